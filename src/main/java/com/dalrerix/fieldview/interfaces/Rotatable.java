/*
 * Lets an object turn compass use on or off and take a rotation angle in whole degrees.
 */
package com.dalrerix.fieldview.interfaces;

public interface Rotatable {
    void usesCompass(boolean usesCompass);
    void setRotationInDegrees(int wrappedVal);
}
