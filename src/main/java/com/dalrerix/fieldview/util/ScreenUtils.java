/*
 * Hides the soft keyboard for a view and reads the screen's pixel width and height into a small
 * immutable DisplayDimensions holder; the Activity overload simply forwards its window manager.
 */
package com.dalrerix.fieldview.util;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

public class ScreenUtils {

    public static void hideKeyboard(Context context, View view) {
        // A null context or view, or a missing input service, makes this a silent no-op.
        if (context != null && view != null) {
            InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

            if (inputManager != null) {
                // The window token ties the request to the view's window, and flag 0 sets no extra
                // conditions for hiding.
                inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    public static DisplayDimensions getDisplayDimensions(WindowManager windowManager){
        DisplayMetrics metrics = new DisplayMetrics();
        // Values come from the default display's metrics, so they are physical pixels, not
        // density-independent units.
        windowManager.getDefaultDisplay().getMetrics(metrics);

        int height = metrics.heightPixels;
        int width = metrics.widthPixels;

        return new DisplayDimensions(width, height);
    }

    public static DisplayDimensions getDisplayDimensions(Activity activity){
        return getDisplayDimensions(activity.getWindowManager());
    }

    public static class DisplayDimensions{
        private int widthPixels;
        private int heightPixels;

        DisplayDimensions(int widthPixels, int heightPixels){
            this.widthPixels = widthPixels;
            this.heightPixels = heightPixels;
        }

        public int getHeightPixels(){return heightPixels;}

        public int getWidthPixels(){return widthPixels;}
    }

}
