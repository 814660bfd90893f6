/*
 * Names shared by the descriptor parser: two XML namespace strings, the element names Image and
 * Size, and the attribute names read from them.
 */
package com.dalrerix.fieldview.view.zellige.deepzoom;

public interface DeepZoomSchema {

    String NAMESPACE = "http://schemas.microsoft.com/deepzoom/2009";
    String DZI_NAMESPACE = "http://schemas.microsoft.com/deepzoom/2008";

    String IMAGE_TAG = "Image";
    String SIZE_TAG = "Size";

    String TILE_SIZE_ATTR = "TileSize";
    String OVERLAP_ATTR = "Overlap";
    String FORMAT_ATTR = "Format";
    String SERVER_FORMAT_ATTR = "ServerFormat";
    String WIDTH_ATTR = "Width";
    String HEIGHT_ATTR = "Height";
}
