/*
 * Loads a tile bitmap by putting the tile's identifying fields as query parameters on a root Uri.
 * It then decodes whatever stream the ContentResolver returns for that Uri.
 */
package com.dalrerix.fieldview.view.zellige.tile;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

public class TileUriLoader implements TileLoader {
    public static final String PROJECT_ID = "projectID";
    public static final String URI = "uri";
    public static final String LEVEL = "level";
    public static final String COLUMN = "column";
    public static final String ROW = "row";

    /**
     * Held weakly so the loader does not keep the Context alive.
     */
    private final WeakReference<Context> context;
    private final Uri root;


    public TileUriLoader(final Context context, final Uri root) {
        this.context = new WeakReference<>(context);
        this.root = root;
    }


    @Override
    public Bitmap load(Tile tile) throws IOException {
        // Parameters are appended in the fixed order projectID, uri, level, column, row, with the
        // numbers as decimal strings; level 3 becomes "3". Uri.Builder encodes each value.
        final Uri uri =
                this.root.buildUpon()
                        .appendQueryParameter(PROJECT_ID, Integer.valueOf(tile.getProjectID()).toString())
                        .appendQueryParameter(URI, tile.getDeepZoomUri())
                        .appendQueryParameter(LEVEL, Integer.valueOf(tile.getLevel()).toString())
                        .appendQueryParameter(COLUMN, Integer.valueOf(tile.getColumn()).toString())
                        .appendQueryParameter(ROW, Integer.valueOf(tile.getRow()).toString())
                        .build();
        // Try-with-resources closes the stream even when decoding throws; decodeStream returns
        // null rather than throwing when the data is not a decodable image.
        try (InputStream in = this.context.get().getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in);
        }
    }
}
