/*
 * Contract for listing the tiles covering a visible rectangle at a given sample size.
 */
package com.dalrerix.fieldview.view.zellige.tile;

import android.graphics.RectF;

import java.util.List;

public interface TileMapper {
    List<Tile> tileFor(RectF visibleAreaBounds, int sampleSize);
}
