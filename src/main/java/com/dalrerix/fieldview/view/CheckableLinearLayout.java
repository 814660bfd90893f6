/*
 * Keeps a checked flag for a linear layout and shows it by swapping between two background
 * resources. The checked background defaults to pale blue and the unchecked one to transparent,
 * unless the XML background attribute supplies a resource id.
 */
package com.dalrerix.fieldview.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.LinearLayout;

import com.dalrerix.fieldview.R;

public class CheckableLinearLayout extends LinearLayout implements Checkable {

    /**
     * The flag starts false, but no background is applied until setChecked or toggle, so the
     * layout first keeps whatever background it was inflated with.
     */
    private boolean isChecked;
    private int checkedBackgroundResourceId;
    private int defaultBackgroundResourceId;


    public CheckableLinearLayout(Context context) {
        super(context);
        init();
    }

    public CheckableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
        // Runs after init so that a declared background overrides the transparent default; the
        // one-argument constructor never reads attributes.
        initAttributes(attrs);
    }

    private void init() {
        checkedBackgroundResourceId = R.color.blue_pale;
        defaultBackgroundResourceId = com.dalrerix.fieldview.R.color.transparent;
        isChecked = false;
    }

    private void initAttributes(AttributeSet attrs) {
        if (attrs != null) {
            int[] attributes = new int[]{android.R.attr.background};
            TypedArray typedArray = getContext()
                    .obtainStyledAttributes(attrs, attributes);
            // Falls back to the current default when the background is absent or is not a resource
            // reference, such as a raw colour literal.
            defaultBackgroundResourceId = typedArray.getResourceId(0,
                    defaultBackgroundResourceId);
            typedArray.recycle();
        }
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
            setBackgroundResource(checkedBackgroundResourceId);
        } else {
            setBackgroundResource(defaultBackgroundResourceId);
        }
    }

    @Override
    public boolean isChecked() {
        return isChecked;
    }

    /**
     * A new id takes effect only on the next setChecked or toggle; the current background is left
     * as it is.
     */
    public void setCheckedBackgroundResourceId(int checkedBackgroundResourceId) {
        this.checkedBackgroundResourceId = checkedBackgroundResourceId;
    }

    public void setDefaultBackgroundResourceId(int defaultBackgroundResourceId) {
        this.defaultBackgroundResourceId = defaultBackgroundResourceId;
    }
}
