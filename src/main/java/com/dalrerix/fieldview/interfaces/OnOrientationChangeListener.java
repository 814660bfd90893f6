/*
 * Receives a new heading whenever the orientation changes.
 */
package com.dalrerix.fieldview.interfaces;

public interface OnOrientationChangeListener {
    void onOrientationChange(float heading);
}
