/*
 * Looks up an object of a requested type from a container.
 */
package com.dalrerix.fieldview;

public interface FVResolvableContainer {
    <T> T Resolve(Class<T> type);
}
