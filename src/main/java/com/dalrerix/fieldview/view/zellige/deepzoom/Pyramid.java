/*
 * Maps rectangles in full image pixels to the tiles of a resolution pyramid built from a
 * TileLayout. The top level, getLevelCount, is where one tile pixel is one image pixel. Each level
 * below it halves the resolution, so one tile covers twice as many image pixels per side. The
 * other methods give per-level grid sizes and the level for a display scale.
 */
package com.dalrerix.fieldview.view.zellige.deepzoom;

import android.graphics.RectF;

import com.dalrerix.fieldview.view.zellige.tile.Tile;
import com.dalrerix.fieldview.view.zellige.tile.TileLayout;
import com.dalrerix.fieldview.view.zellige.tile.TileMapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Pyramid implements TileMapper {

    private final TileLayout tileLayout;

    private final int projectId;
    private final String deepZoomUri;
    private final RectF fullImageBounds;

    public Pyramid(int projectId, String deepZoomUri, TileLayout layout) {
        this.projectId = projectId;
        this.deepZoomUri = deepZoomUri;
        this.tileLayout = layout;

        int fullWidth = tileLayout.getWidth();
        int fullHeight = tileLayout.getHeight();
        fullImageBounds = new RectF(0, 0, fullWidth, fullHeight);
    }

    @Override
    public List<Tile> tileFor(RectF imageRect, int level) {
        return getTiles(new Viewport(imageRect), level);
    }

    public RectF getFullImageBounds() {
        return fullImageBounds;
    }

    public int getRowCount(int level) {
        return getCount(level, tileLayout.getHeight());
    }

    public int getColumnCount(int level) {
        return getCount(level, tileLayout.getWidth());
    }

    private int getCount(int level, int dimension) {
        // Example: width 3000 and tile size 254 give 12 levels. At level 10 the scaled width is
        // 750, and 750 / 254 ≈ 2.95 rounds up to 3 columns.
        int scaledDimension = (int) (dimension / Math.pow(2, (getLevelCount() - level)));
        double count = scaledDimension / (float) tileLayout.getTileSize();
        return (int) Math.ceil(count);
    }

    public int getLevelCount() {
        int maxDimension = Math.max(tileLayout.getWidth(), tileLayout.getHeight());
        // ceil of log2 of the larger side: for 3000 × 2000, log2(3000) ≈ 11.55, giving 12.
        return Double.valueOf(Math.ceil(Math.log(maxDimension) / Math.log(2))).intValue();
    }

    public float getLevelFor(float scale) {
        float level = Double.valueOf(Math.log(scale) / Math.log(2)).floatValue();
        // A scale of 0.25 gives log2 = -2, so the level count minus 2; any scale of 1 or more is
        // capped at the level count.
        return Math.min(getLevelCount(), getLevelCount() + level);
    }

    public List<Tile> getTiles(Viewport viewport, int level) {
        List<Tile> tiles = new ArrayList<Tile>();
        int tileSize = getTileWidth(level);
        int firstColumn = getTileIndex(viewport.left(), tileSize);
        // Indices come from truncating division by the level's tile footprint and both ends are
        // inclusive; they are clamped to 0 at the start and to the image size at the end. Example:
        // left 500, right 1500 and footprint 254 give columns 1 to 5.
        int lastColumn = getTileIndex(Math.min(viewport.right(), tileLayout.getWidth()), tileSize);
        int firstRow = getTileIndex(viewport.top(), tileSize);
        int lastRow = getTileIndex(Math.min(viewport.bottom(), tileLayout.getHeight()), tileSize);

        for (int column = firstColumn; column <= lastColumn; ++column) {
            for (int row = firstRow; row <= lastRow; ++row) {
                tiles.add(new Tile(projectId, deepZoomUri, column, row, level, tileSize));
            }
        }
        return Collections.unmodifiableList(tiles);
    }

    private int getTileIndex(float offset, int tileSize) {
        int index = (int) (offset / tileSize);
        return index < 0 ? 0 : index;
    }

    private int getTileWidth(int level) {
        int levelDelta = getLevelCount() - level;
        // Footprint in full image pixels of one tile at this level: 254 at the top level and 1016
        // two levels down.
        return (int) (tileLayout.getTileSize() * Math.pow(2, levelDelta));
    }
}
