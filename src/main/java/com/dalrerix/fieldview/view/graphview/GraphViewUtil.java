package com.dalrerix.fieldview.view.graphview;

import android.content.Context;
import android.graphics.Color;

/**
 * Colour and size helpers for the graph views.
 */
final class GraphViewUtil {

    /**
     * Brightness factor of a darkened colour: 0.8 keeps 80% of the HSV value.
     */
    private static final float DARKEN_FACTOR = 0.8f;

    private GraphViewUtil() {
    }

    /**
     * The same hue and alpha with 20% less brightness, e.g. #FF0000 becomes #CC0000.
     */
    static int darkenColour(int colour) {
        float[] hsv = new float[3];
        Color.colorToHSV(colour, hsv);
        // Only the value channel is scaled, so hue and saturation stay, and black stays black.
        hsv[2] *= DARKEN_FACTOR;
        return Color.HSVToColor(Color.alpha(colour), hsv);
    }

    /**
     * Whole pixels for the given dp, rounded, e.g. 15dp at density 2 gives 30.
     */
    static int convertDpToPixel(Context context, float dp) {
        // Math.round gives the nearest pixel, e.g. 1.5dp at density 1.5 is 2.25, giving 2.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
