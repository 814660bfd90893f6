/*
 * Reads drawables, colors and strings by resource id through the resources of the context returned
 * by P2D2.getContext(), so callers need no Context of their own.
 */
package com.dalrerix.fieldview.util;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.dalrerix.fieldview.P2D2;

public class Resource {

    public static Drawable getDrawable(int id){
        return getResources().getDrawable(id);
    }

    public static int getColor(int id){
        return getResources().getColor(id);
    }

    public static String getString(int id){
        return getResources().getString(id);
    }

    private static Resources getResources(){
        return P2D2.getContext().getResources();
    }

}
