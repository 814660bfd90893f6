/*
 * Callback that receives the Location newly set on an element.
 */
package com.dalrerix.fieldview.interfaces.form;

import com.dalrerix.fieldview.model.Location;

public interface OnElementSetListener {
    void onElementSet(Location newLink);
}
