package com.dalrerix.fieldview.interfaces;

import com.dalrerix.fieldview.view.zellige.TiledImageView;
import com.dalrerix.fieldview.view.zellige.deepzoom.ImagePoint;

/**
 * Taps are offered to each layer; returning true stops lower Z layers from receiving the same tap.
 */
public interface Tappable {
    /**
     * Called when tapable area is tapped. Allows objects in lower Z layers to use the event
     * even if an object above handles the event.
     * @param tilePoint point relative to the upper left corner of the tile image.
     * @return true if the tap was handled and should be stopped.
     */
    boolean tap(ImagePoint tilePoint, TiledImageView outerView);
}
