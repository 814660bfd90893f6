/*
 * Notified when a Marker is selected or deselected, with the ImagePoint where the tap landed; drag
 * handling belongs in Draggable.
 */
package com.dalrerix.fieldview.interfaces;

import com.dalrerix.fieldview.model.Marker;
import com.dalrerix.fieldview.view.zellige.deepzoom.ImagePoint;

/**
 * Use the Draggable interface if required.
 */
public interface OnMarkerSelected {
    void onDeselect(Marker marker, ImagePoint tapPoint);

    void onSelected(Marker marker, ImagePoint tapPoint);
}
