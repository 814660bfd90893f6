/*
 * Keeps a checked flag for a relative layout and mirrors it in both the selected state and a
 * background colour: light blue when checked, transparent otherwise.
 */
package com.dalrerix.fieldview.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.RelativeLayout;

import com.dalrerix.fieldview.R;

public class CheckableRelativeLayout extends RelativeLayout implements Checkable {
    private boolean isChecked;

    public CheckableRelativeLayout(Context context) {
        super(context);
        init();
    }

    public CheckableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CheckableRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @Override
    public void setChecked(boolean checked) {
        isChecked = checked;
        setState();
    }

    @Override
    public void toggle() {
        isChecked = !isChecked;
        setState();
    }

    /**
     * Runs on every setChecked and toggle, and each time resolves the colour resources to ARGB
     * values through getResources.
     */
    private void setState() {
        if (isChecked) {
            // Selected is set to true when checked and cleared when unchecked.
            setSelected(true);
            setBackgroundColor(getResources().getColor(R.color.blue_light));
        } else {
            // Unchecking clears the selected state and applies a transparent background.
            setSelected(false);
            setBackgroundColor(getResources().getColor(R.color.transparent));
        }
    }

    private void init() {
        // Only the flag is reset; the selected state and background stay as inflated until the
        // first setChecked or toggle.
        isChecked = false;
    }

    @Override
    public boolean isChecked() {
        return isChecked;
    }
}
