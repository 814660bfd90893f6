package com.dalrerix.fieldview.interfaces;

/**
 * Implement if the object can return its numerical ID.
 */
public interface HasNumericId {
    /**
     * @return the numeric ID of the object
     */
    long getNumericId();
}
