/*
 * Contract for a form element that exposes its view, its context, a title that can be read and
 * replaced, and a read-only description.
 */
package com.dalrerix.fieldview.interfaces.form;

import android.content.Context;
import android.view.View;

public interface FormElement {
    View getView();
    Context getContext();

    String getTitle();
    void setTitle(String title);
    String getDescription();
}
