/*
 * Generic single-method callback that every loader here uses to hand back its result.
 */
package com.dalrerix.fieldview.loader;

public interface OnLoadFinished<T> {
    void loaded(T data);
}
