/*
 * Receives a signature drawn by the user as a Bitmap.
 */
package com.dalrerix.fieldview.interfaces;

import android.graphics.Bitmap;

public interface OnSignatureDrawnListener {
    void signatureDrawn(Bitmap signature);
}
