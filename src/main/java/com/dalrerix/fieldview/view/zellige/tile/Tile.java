/*
 * Immutable value for one tile: owning project, deep zoom source string, column, row, zoom level
 * and size. Equality and hashing use only column, row, level and the source string. So tiles from
 * different projects, or with different sizes, compare equal when those four match.
 */
package com.dalrerix.fieldview.view.zellige.tile;

public class Tile {
    private final int projectId;
    private final String deepZoomUri;
    private final int column;
    private final int row;
    private final int level;
    private final int tileSize;

    public int getColumn() {
        return column;
    }

    public String getDeepZoomUri() {
        return deepZoomUri;
    }

    public int getLevel() {
        return level;
    }

    public int getProjectID() {
        return projectId;
    }

    public int getRow() {
        return row;
    }

    public int getTileSize() {
        return tileSize;
    }

    public Tile(final int projectID, final String deepZoomUri, final int column, final int row, final int level, final int tileSize) {
        super();
        this.projectId = projectID;
        this.deepZoomUri = deepZoomUri;
        this.column = column;
        this.row = row;
        this.level = level;
        this.tileSize = tileSize;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null) {
            return false;
        }

        // Comparing exact classes rather than using instanceof means a subclass instance never
        // equals a plain Tile.
        if (this.getClass() != obj.getClass()) {
            return false;
        }

        final Tile other = (Tile)obj;
        if (this.column != other.column) {
            return false;
        }

        // A null source string equals only another null source string.
        if (this.deepZoomUri == null) {
            if (other.deepZoomUri != null) {
                return false;
            }
        } else if (!this.deepZoomUri.equals(other.deepZoomUri)) {
            return false;
        }

        if (this.level != other.level) {
            return false;
        }

        if (this.row != other.row) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Mixes the same four fields that equals compares, so equal tiles get equal hashes; for
        // column 2, null source, level 3, row 4: 31+2=33, 33*31+0=1023, 1023*31+3=31716,
        // 31716*31+4=983200.
        final int prime = 31;
        int result = 1;
        result = prime * result + this.column;
        result = prime * result + (this.deepZoomUri == null ? 0 : this.deepZoomUri.hashCode());
        result = prime * result + this.level;
        result = prime * result + this.row;

        return result;
    }

    @Override
    public String toString() {
        return "Tile{" + "uri=" + this.deepZoomUri + "column=" + this.column + ", row=" + this.row + ", level=" + this.level + '}';
    }
}
