/*
 * Callback for new text, with an overload that also flags whether the text has become null.
 */
package com.dalrerix.fieldview.interfaces.form;

public interface OnTextSetListener {
    void onTextSet(String newText);
    void onTextSet(String newText, boolean hasBecomeNull);
}
