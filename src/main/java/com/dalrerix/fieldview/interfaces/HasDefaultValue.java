/*
 * Lets a component receive a default value given as a string.
 */
package com.dalrerix.fieldview.interfaces;

public interface HasDefaultValue {
    void setDefaultValue(String defaultValue);
}
