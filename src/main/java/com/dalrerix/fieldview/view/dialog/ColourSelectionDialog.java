/*
 * Builds the body of a colour-picking dialog. getContentView inflates the layout, binds eight
 * colour swatches to click listeners and finds the alpha slider. A swatch click reports its fixed
 * colour to the stored listener and then dismisses the dialog, and the slider is given that same
 * listener. alphaSlider is assigned only in getContentView, so setCurrentColour and
 * setOnColourSelectedListener must run after it or they throw NullPointerException.
 */
package com.dalrerix.fieldview.view.dialog;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;

import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.fragment.ImageAnnotateFragment;
import com.dalrerix.fieldview.view.ColourAlphaSlider;

import java.lang.ref.WeakReference;

public class ColourSelectionDialog extends AbsSelectionDialog {
    private ImageAnnotateFragment.OnColourSelectedListener onColourSelectedListener;
    private ColourAlphaSlider alphaSlider;
    private View view;

    public ColourSelectionDialog(Context context, int onTop, int onBottom) {
        super(context, onTop, onBottom);
    }

    @Override
    protected View getContentView() {
        // Kept in a field because initColours and initAlphaSlider look up children in it, so it
        // must be assigned before they run.
        view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_colour_selection, null);
        initColours();
        initAlphaSlider();
        return view;
    }

    private void initColours() {
        initColour(R.id.colour_selection_red, Color.RED);
        initColour(R.id.colour_selection_blue, Color.BLUE);
        initColour(R.id.colour_selection_green, Color.GREEN);
        initColour(R.id.colour_selection_purple, Color.MAGENTA);
        initColour(R.id.colour_selection_yellow, Color.YELLOW);
        initColour(R.id.colour_selection_black, Color.BLACK);
        initColour(R.id.colour_selection_cyan, Color.CYAN);
        initColour(R.id.colour_selection_white, Color.WHITE);
    }

    private void initColour(int viewId, int colour) {
        view.findViewById(viewId).setOnClickListener(getColourClickListener(this, colour));
    }

    /**
     * Static, so the listener holds no hidden reference to the dialog and reaches it only through
     * the weak reference; once the dialog is collected, a click does nothing.
     */
    private static View.OnClickListener getColourClickListener(ColourSelectionDialog outer, int colour) {
        WeakReference<ColourSelectionDialog> weakReference = new WeakReference<>(outer);
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ColourSelectionDialog outer = weakReference.get();

                // The listener hears the choice before dismissal; with no listener set, the click
                // still closes the dialog.
                if (outer != null && outer.onColourSelectedListener != null)
                    outer.onColourSelectedListener.onColourSelected(colour);

                if (outer != null)
                    outer.dismiss();
            }
        };
    }

    private void initAlphaSlider() {
        alphaSlider = (ColourAlphaSlider) view.findViewById(R.id.colour_alpha_slider);
    }

    public void setCurrentColour(int colour) {
        alphaSlider.setColour(colour);
    }

    public void setOnColourSelectedListener(ImageAnnotateFragment.OnColourSelectedListener onColourSelectedListener) {
        this.onColourSelectedListener = onColourSelectedListener;
        // Colours picked on the slider therefore reach the same callback as swatch clicks.
        alphaSlider.setOnColourSelectedListener(onColourSelectedListener);
    }
}
