package com.dalrerix.fieldview.util;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

public class TypefaceUtil {
    private static final HashMap<String, Typeface> cache = new HashMap<String, Typeface>();

    public static Typeface get(Context context, String font) {
        synchronized (cache) {
            try {
                if (!cache.containsKey(font)) {
                    Typeface typeface = Typeface.createFromAsset(context.getAssets(), font);
                    cache.put(font, typeface);
                    return typeface;
                }
                return cache.get(font);
            } catch (Exception e) {
                Log.e("Could not get typeface '" + font
                        + "' because " + e.getMessage());
            }
            return null;
        }
    }
}
