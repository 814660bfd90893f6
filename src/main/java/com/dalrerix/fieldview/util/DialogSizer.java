package com.dalrerix.fieldview.util;

import android.app.Dialog;
import android.util.DisplayMetrics;
import android.view.Window;

/**
 * Sizes a dialog's window, for example to 70% of the screen width:
 * DialogSizer.forDialog(dialog).width(DialogDimensionWidth.relativeToScreen(0.7f)).apply().
 * A dimension that is not given keeps the window's current value. Call it once the dialog has
 * been created (onActivityCreated or later), when it has a window.
 */
public class DialogSizer {

    private final Dialog dialog;
    private DialogDimensionWidth width;
    private DialogDimensionHeight height;

    private DialogSizer(Dialog dialog) {
        this.dialog = dialog;
    }

    public static DialogSizer forDialog(Dialog dialog) {
        return new DialogSizer(dialog);
    }

    public DialogSizer width(DialogDimensionWidth width) {
        this.width = width;
        return this;
    }

    public DialogSizer height(DialogDimensionHeight height) {
        this.height = height;
        return this;
    }

    public void apply() {
        // With no dialog or no window yet, this does nothing and raises no error.
        Window window = dialog == null ? null : dialog.getWindow();
        if (window == null) {
            return;
        }
        DisplayMetrics metrics = dialog.getContext().getResources().getDisplayMetrics();
        // A kept value may be MATCH_PARENT or WRAP_CONTENT (negative constants) rather than
        // pixels. setLayout accepts both.
        int newWidth = width != null ? width.pixels(metrics) : window.getAttributes().width;
        int newHeight = height != null ? height.pixels(metrics) : window.getAttributes().height;
        window.setLayout(newWidth, newHeight);
    }

    public static abstract class DialogDimensionWidth {

        abstract int pixels(DisplayMetrics metrics);

        /**
         * A share of the screen width, e.g. 0.9f for 90%.
         */
        public static DialogDimensionWidth relativeToScreen(final float fraction) {
            return new DialogDimensionWidth() {
                @Override
                int pixels(DisplayMetrics metrics) {
                    // For example, 0.7f on a screen 1080 px wide gives 756 px.
                    return Math.round(metrics.widthPixels * fraction);
                }
            };
        }

        /**
         * A form-sized width of 480dp, never wider than 90% of the screen.
         */
        public static DialogDimensionWidth sensibleFixedWidth() {
            return new DialogDimensionWidth() {
                @Override
                int pixels(DisplayMetrics metrics) {
                    // At density 2.0 this is 960 px. On a 1080 px screen, 90% is 972, so 960 is
                    // used. On a 720 px screen the cap of 648 is used.
                    int fixed = Math.round(SENSIBLE_WIDTH_DP * metrics.density);
                    return Math.min(fixed, Math.round(metrics.widthPixels * 0.9f));
                }
            };
        }

        private static final int SENSIBLE_WIDTH_DP = 480;
    }

    public static abstract class DialogDimensionHeight {

        abstract int pixels(DisplayMetrics metrics);

        /**
         * A share of the screen height, e.g. 0.9f for 90%.
         */
        public static DialogDimensionHeight relativeToScreen(final float fraction) {
            return new DialogDimensionHeight() {
                @Override
                int pixels(DisplayMetrics metrics) {
                    return Math.round(metrics.heightPixels * fraction);
                }
            };
        }
    }
}
