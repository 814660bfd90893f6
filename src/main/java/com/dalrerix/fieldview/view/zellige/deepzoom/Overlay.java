/*
 * Draws extra content on a canvas for a given TiledImageView.
 */
package com.dalrerix.fieldview.view.zellige.deepzoom;

import android.graphics.Canvas;

import com.dalrerix.fieldview.view.zellige.TiledImageView;

public interface Overlay {

    void draw(Canvas canvas, TiledImageView view);
}
