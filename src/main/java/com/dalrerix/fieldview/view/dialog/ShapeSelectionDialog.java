/*
 * Builds the body of a shape-picking dialog. getContentView inflates the layout, binds eight shape
 * buttons to click listeners and finds the line-width slider. A shape click reports its
 * ImageAnnotation.Shape to the stored listener and then dismisses the dialog. Line-width changes
 * go from the slider straight to its own listener, which this dialog never keeps.
 * setCurrentLineWidth and setOnLineWidthSelectedListener use lineWidthSlider, which is set only in
 * getContentView, so they must come after it. setOnShapeSelectedListener can be called at any
 * time, because the listener is read only when a click happens.
 */
package com.dalrerix.fieldview.view.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.fragment.ImageAnnotateFragment;
import com.dalrerix.fieldview.model.ImageAnnotation;
import com.dalrerix.fieldview.view.LineWidthSlider;

import java.lang.ref.WeakReference;

public class ShapeSelectionDialog extends AbsSelectionDialog {
    private ImageAnnotateFragment.OnShapeSelectedListener onShapeSelectedListener;
    private LineWidthSlider lineWidthSlider;
    private View view;

    public ShapeSelectionDialog(Context context, int onTop, int onBottom) {
        super(context, onTop, onBottom);
    }

    @Override
    protected View getContentView() {
        view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_shape_selection, null);
        initShapes();
        initLineWidthSlider();
        return view;
    }

    private void initShapes() {
        initShape(R.id.shape_selection_pen, ImageAnnotation.Shape.PEN);
        initShape(R.id.shape_selection_rect, ImageAnnotation.Shape.RECT);
        initShape(R.id.shape_selection_oval, ImageAnnotation.Shape.OVAL);
        initShape(R.id.shape_selection_line, ImageAnnotation.Shape.LINE);
        initShape(R.id.shape_selection_arrow, ImageAnnotation.Shape.ARROW);
        initShape(R.id.shape_selection_rect_filled, ImageAnnotation.Shape.RECT_FILLED);
        initShape(R.id.shape_selection_oval_filled, ImageAnnotation.Shape.OVAL_FILLED);
        initShape(R.id.shape_selection_text, ImageAnnotation.Shape.TEXT);
    }

    /**
     * Each id must exist in the inflated layout; if findViewById finds nothing, setOnClickListener
     * is called on null and throws.
     */
    protected void initShape(int viewId, ImageAnnotation.Shape shape) {
        view.findViewById(viewId).setOnClickListener(getShapeClickListener(this, shape));
    }

    /**
     * Static with a weak reference, so a pending click listener does not keep the dialog alive; if
     * the dialog has been collected, the click is ignored.
     */
    private static View.OnClickListener getShapeClickListener(ShapeSelectionDialog outer, ImageAnnotation.Shape shape) {
        WeakReference<ShapeSelectionDialog> weakReference = new WeakReference<>(outer);
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShapeSelectionDialog outer = weakReference.get();

                // The shape is reported before dismissal; with no listener set, the click still
                // closes the dialog.
                if (outer != null && outer.onShapeSelectedListener != null)
                    outer.onShapeSelectedListener.onShapeSelected(shape);

                if (outer != null)
                    outer.dismiss();
            }
        };
    }

    private void initLineWidthSlider() {
        lineWidthSlider = (LineWidthSlider) view.findViewById(R.id.shape_line_slider);
    }

    public void setCurrentLineWidth(float lineWidth) {
        lineWidthSlider.setLineWidth(lineWidth);
    }

    public void setOnLineWidthSelectedListener(ImageAnnotateFragment.OnLineWidthSelectedListener onLineWidthSelectedListener) {
        // Not stored in a field: only the slider keeps and calls this listener.
        lineWidthSlider.setOnLineWidthSelectedListener(onLineWidthSelectedListener);
    }

    public void setOnShapeSelectedListener(ImageAnnotateFragment.OnShapeSelectedListener onShapeSelectedListener) {
        this.onShapeSelectedListener = onShapeSelectedListener;
    }
}
