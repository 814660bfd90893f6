/*
 * Concatenates two arrays of the same element type into a new array, with a's elements first and
 * b's after them.
 */
package com.dalrerix.fieldview.util;

import java.util.Arrays;

public class ArrayUtil
{
    private ArrayUtil() {}

    public static <T> T[] concat(T[] a, T[] b)
    {
        T[] c = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, c, a.length, b.length);
        return c;
    }
}
