/*
 * Callback that reports either a signature as a Bitmap together with its Person, or that the
 * signature was cleared.
 */
package com.dalrerix.fieldview.interfaces.form;

import android.graphics.Bitmap;

import com.dalrerix.fieldview.model.Person;

public interface OnSignatureSetListener {
    void onSignatureSet(Bitmap bitmap, Person person);
    void onSignatureCleared();
}
