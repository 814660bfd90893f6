package com.dalrerix.fieldview.util;

import android.graphics.Color;

/**
 * Text colours that stay readable on a given background colour.
 */
public class Colour {

    /** Dark text: black at 87% and, disabled, at 38%. */
    public static final int enabledTextDark = 0xDE000000;
    /**
     * The alphas are 0xDE = 222 of 255, 0x61 = 97 and 0x80 = 128.
     */
    public static final int disabledTextDark = 0x61000000;
    /** Light text: white and, disabled, white at 50%. */
    public static final int enabledTextLight = 0xFFFFFFFF;
    public static final int disabledTextLight = 0x80FFFFFF;

    /** Darken keeps this share of the colour's brightness. */
    private static final float DARKEN_FACTOR = 0.8f;

    /**
     * Dark text on a light background, white text on a dark one.
     */
    public static int visibleContrast(int backgroundColour) {
        return isLight(backgroundColour) ? enabledTextDark : enabledTextLight;
    }

    /**
     * As visibleContrast, in the faded colour of disabled text.
     */
    public static int visibleContrastDisabled(int backgroundColour) {
        return isLight(backgroundColour) ? disabledTextDark : disabledTextLight;
    }

    /**
     * The same hue with less brightness; the alpha is kept.
     */
    public static int darken(int colour) {
        float[] hsv = new float[3];
        Color.colorToHSV(colour, hsv);
        // Only the value component shrinks. Pure red 0xFFFF0000 becomes 0xFFCC0000, since 255 ×
        // 0.8 = 204 = 0xCC.
        hsv[2] *= DARKEN_FACTOR;
        return Color.HSVToColor(Color.alpha(colour), hsv);
    }

    /**
     * Perceived brightness (ITU-R BT.601 weights) of at least half counts as light; a mostly
     * transparent colour shows the (light) screen behind it, so it counts as light too.
     */
    private static boolean isLight(int colour) {
        // An alpha below 128 means the colour is less than half opaque.
        if (Color.alpha(colour) < 128) {
            return true;
        }
        // Mid grey (128,128,128) gives 0.502, which counts as light. Pure blue (0,0,255) gives
        // 0.114, which counts as dark, so text on it is white.
        double brightness = (0.299 * Color.red(colour) + 0.587 * Color.green(colour) + 0.114 * Color.blue(colour)) / 255;
        return brightness >= 0.5;
    }
}
