package com.dalrerix.fieldview.interfaces;

/**
 * Lets an implementer handle a back press.
 */
public interface OnBackPressedListener {
    /**
     * Back was pressed.
     * @return true if event was handled and should be withheld, else, false.
     */
    boolean onBackPressed();
}
