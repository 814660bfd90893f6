package com.dalrerix.fieldview.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Root layout of a filter tile. Checking it marks the tile as chosen: the background switches to
 * the checked colour (see CheckableLinearLayout), and the checked state is passed to the drawable
 * state so children that duplicate the parent state can follow it.
 */
public class FilterTileViewLayout extends CheckableLinearLayout {

    private static final int[] CHECKED_STATE_SET = {android.R.attr.state_checked};

    public FilterTileViewLayout(Context context) {
        super(context);
    }

    public FilterTileViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        // The drawable state is rebuilt only on refresh, so without this the checked look would
        // wait for some other state change.
        refreshDrawableState();
    }

    @Override
    public void toggle() {
        super.toggle();
        refreshDrawableState();
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is requested so that merging state_checked fits at the end of the array.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }
}
