package com.dalrerix.fieldview.util;

import java.util.Collection;

/**
 * Helpers that treat a null collection like an empty one.
 */
public class ListUtils {

    /**
     * True for a null or empty collection.
     */
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
