/*
 * Pairs a drawable path with its optional stroke colour string.
 */
package com.dalrerix.fieldview.plan;

import android.graphics.Path;

public class PathColorPair {
    public Path path;
    public String color;
}
