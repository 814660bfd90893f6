/*
 * Converts between dp and pixels using the display density of the app context.
 */
package com.dalrerix.fieldview.util;

import com.dalrerix.fieldview.P2D2;

public class Dimension {

    public static int convertDPtoPX(int dp) {
        final float scale = P2D2.getContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to nearest: 3dp at density 1.5 is 4.5, plus 0.5 gives 5.
        return (int) (dp * scale + 0.5f);
    }

    public static int convertPXtoDP(int px) {
        final float scale = P2D2.getContext().getResources().getDisplayMetrics().density;
        return (int) ((px - 0.5f) / scale);
    }
}
