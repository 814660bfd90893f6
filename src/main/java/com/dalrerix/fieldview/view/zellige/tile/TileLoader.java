/*
 * Contract for turning a Tile into a Bitmap, allowing IOException on failure.
 */
package com.dalrerix.fieldview.view.zellige.tile;

import android.graphics.Bitmap;

import java.io.IOException;

public interface TileLoader {
    public Bitmap load(Tile tile) throws IOException;
}
