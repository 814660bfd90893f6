/*
 * Notified after the filter tiles have been reordered.
 */
package com.dalrerix.fieldview.interfaces;

public interface OnFilterTilesReorderedListener {
    void onFilterTilesReordered();
}
