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

    private void setState() {
        if (isChecked) {
            // Selected is set to true when checked but never cleared when unchecked.
            setSelected(true);
            setBackgroundColor(getResources().getColor(R.color.blue_light));
        } else {
            // Unchecking keeps whatever background is current, so after a check it stays
            // blue_light; transparent is only applied when there is no background at all.
            Drawable background = getBackground();
            if (background == null) {
                setBackgroundColor(getResources().getColor(R.color.transparent));
            } else {
                setBackgroundDrawable(background);
            }
        }
    }

    private void init() {
        isChecked = false;
    }

    @Override
    public boolean isChecked() {
        return isChecked;
    }
}
