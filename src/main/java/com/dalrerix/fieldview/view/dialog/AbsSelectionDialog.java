package com.dalrerix.fieldview.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Small untitled popup dialog placed at a pixel position in the window, next to the tool that
 * opened it. The content view is built in the constructor, so subclasses can be configured as soon
 * as they are created; a tap outside closes it.
 */
public abstract class AbsSelectionDialog extends Dialog {

    /**
     * @param x pixels from the left edge of the window
     * @param y pixels from the top edge of the window
     */
    public AbsSelectionDialog(Context context, int x, int y) {
        super(context);
        // This must come before setContentView, because a window feature cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(getContentView());
        setCanceledOnTouchOutside(true);
        initPosition(x, y);
    }

    private void initPosition(int x, int y) {
        Window window = getWindow();
        // Without a window the dialog keeps its default placement.
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams params = window.getAttributes();
        // Without this gravity the dialog is centred, and x and y would be offsets from the centre
        // instead of from the top-left.
        params.gravity = Gravity.TOP | Gravity.START;
        params.x = x;
        params.y = y;
        window.setAttributes(params);
    }

    /**
     * Builds the dialog's content; called once, from the constructor.
     */
    protected abstract View getContentView();
}
