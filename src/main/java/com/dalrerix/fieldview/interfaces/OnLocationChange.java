/*
 * Receives a new Location together with an index position.
 */
package com.dalrerix.fieldview.interfaces;

import com.dalrerix.fieldview.model.Location;

public interface OnLocationChange {
    void onLocationChange(Location location, int index);
}
