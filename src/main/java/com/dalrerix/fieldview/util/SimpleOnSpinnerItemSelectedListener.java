/*
 * Gives spinner selection listeners an empty onNothingSelected, so subclasses only need to
 * implement the remaining callbacks.
 */
package com.dalrerix.fieldview.util;

import com.dalrerix.fieldview.loader.SpinnerLoader;

public abstract class SimpleOnSpinnerItemSelectedListener<T> implements SpinnerLoader.OnSpinnerItemSelectedListener<T> {
    @Override
    public void onNothingSelected() {

    }
}
