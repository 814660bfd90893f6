/*
 * Notified when a filter is applied and when it is reset.
 */
package com.dalrerix.fieldview.interfaces;

public interface OnFilterSetListener {
    void onFilterSet();
    void onFilterReset();
}
