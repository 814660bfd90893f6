/*
 * Declares the width, height, tile size, overlap and format strings that a tiled image layout
 * reports.
 */
package com.dalrerix.fieldview.view.zellige.tile;

public interface TileLayout {
    int getHeight();

    String getFormat();

    //TODO needed ?
    String getServerFormat();

    int getTileSize();

    int getWidth();

    int getOverlap();
}
