/*
 * Hides the soft keyboard whenever the attached view gains focus, and logs any failure from the
 * hide call instead of letting it propagate.
 */
package com.dalrerix.fieldview.util;

import android.view.View;

public class HideKeyboardOnFocusGainedFocusChangeListener implements View.OnFocusChangeListener {

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if(hasFocus && v != null) {
            try {
                ScreenUtils.hideKeyboard(v.getContext(), v);
            }
            catch(Exception e) {
                e.printStackTrace();
            }
        }
    }
}
