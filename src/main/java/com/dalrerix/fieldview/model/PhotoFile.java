/*
 * Pairs a photo's Uri with a flag for whether it came from the camera; both are fixed at
 * construction.
 */
package com.dalrerix.fieldview.model;

import android.net.Uri;

public class PhotoFile {

    private Uri uri;

    private boolean fromCamera;

    public PhotoFile(Uri uri, boolean fromCamera) {
        this.uri = uri;
        this.fromCamera = fromCamera;
    }

    public boolean getCamera() {
        return fromCamera;
    }

    public Uri getUri() {
        return uri;
    }

}
