/*
 * Reads a deep zoom image descriptor from an XML stream into a TileLayout holding tile size,
 * overlap, formats and full image size. from registers android.sax listeners on the Image root and
 * its Size child, then parses the stream synchronously. The listeners fill one layout through its
 * setters as each start tag is seen, and the populated layout is returned once parsing ends.
 * Values the document does not supply keep their defaults: 0 for numbers and null for strings.
 */
package com.dalrerix.fieldview.view.zellige.deepzoom;

import android.sax.Element;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.dalrerix.fieldview.view.zellige.tile.TileLayout;

import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class DeepZoomLayout implements DeepZoomSchema, TileLayout {

    public static final String URI_PARAMETER = "uri";

    private int tileSize;
    private int overlap;
    private String format;
    private String serverFormat;
    private int width;
    private int height;

    /**
     * schemaVersion is the namespace both element names are matched in. IOException and
     * SAXException from reading or parsing pass to the caller.
     */
    public static TileLayout from(InputStream imageFile, String schemaVersion)
            throws IOException, SAXException {

        final DeepZoomLayout layout = new DeepZoomLayout();
        RootElement root = new RootElement(schemaVersion, IMAGE_TAG);
        root.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attributes) {
                // Integer.parseInt throws NumberFormatException when an attribute is absent or not
                // a whole number, and that escapes from the parse. ServerFormat is read as a plain
                // string and may be null.
                layout.setTileSize(Integer.parseInt(attributes.getValue(TILE_SIZE_ATTR)));
                layout.setOverlap(Integer.parseInt(attributes.getValue(OVERLAP_ATTR)));
                layout.setFormat(attributes.getValue(FORMAT_ATTR));
                layout.setServerFormat(attributes.getValue(SERVER_FORMAT_ATTR));
            }
        });

        // Only a Size element directly under the root is matched; without one, width and height
        // stay 0.
        Element size = root.getChild(schemaVersion, SIZE_TAG);
        size.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attributes) {
                layout.setWidth(Integer.parseInt(attributes.getValue(WIDTH_ATTR)));
                layout.setHeight(Integer.parseInt(attributes.getValue(HEIGHT_ATTR)));
            }
        });

        // Blocks the calling thread until the whole stream is parsed, so both listeners have run
        // before layout is returned.
        Xml.parse(imageFile, Xml.Encoding.UTF_8, root.getContentHandler());

        return layout;
    }

    @Override
    public String toString() {
        return "DeepZoomLayout{" +
                "tileSize=" + tileSize +
                ", overlap=" + overlap +
                ", format='" + format + '\'' +
                ", serverFormat='" + serverFormat + '\'' +
                ", width=" + width +
                ", height=" + height +
                '}';
    }

    @Override
    public String getFormat() {
        return format;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public int getOverlap() {
        return overlap;
    }

    @Override
    public String getServerFormat() {
        return serverFormat;
    }

    @Override
    public int getTileSize() {
        return tileSize;
    }

    @Override
    public int getWidth() {
        return width;
    }

    /**
     * For SAX Callback
     */
    public void setFormat(String format) {
        this.format = format;
    }

    /**
     * For SAX Callback
     */
    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * For SAX Callback
     */
    public void setOverlap(int overlap) {
        this.overlap = overlap;
    }

    /**
     * For SAX Callback
     */
    public void setServerFormat(String serverFormat) {
        this.serverFormat = serverFormat;
    }

    /**
     * For SAX Callback
     */
    public void setTileSize(int tileSize) {
        this.tileSize = tileSize;
    }

    /**
     * For SAX Callback
     */
    public void setWidth(int width) {
        this.width = width;
    }
}
