/*
 * Derives a byte budget for an in-memory cache from the memory class the platform reports for this
 * app.
 */
package com.dalrerix.fieldview.view.zellige.cache;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * Collection of static cache utilities.
 */
public class CacheUtil {

    private CacheUtil() {
        // No-op, do not instantiate
    }

    public static int getMaxMemoryCacheSize(Context context, float fractionOfCache) {

        // Accepts fractions in (0, 1], so exactly 1 passes.
        if (fractionOfCache <= 0 || fractionOfCache > 1) {
            throw new IllegalArgumentException("Fraction must be greater than 0 and less than 1");
        }

        int computedCacheSize;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        boolean isLargeHeap = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_LARGE_HEAP) != 0;
        int memClass;
        // Apps declaring largeHeap use the larger memory class.
        if (isLargeHeap) {
            memClass =  am.getLargeMemoryClass();
        } else {
            memClass = am.getMemoryClass();
        }
        computedCacheSize = 1024 * 1024 * memClass;
        // Memory class is in megabytes: 192 with fraction 0.25 gives 201326592 × 0.25 = 50331648
        // bytes.
        return (int)(computedCacheSize * fractionOfCache);
    }
}
