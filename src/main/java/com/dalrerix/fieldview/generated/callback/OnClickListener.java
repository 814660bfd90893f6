/*
 * Forwards a view click to a shared Listener along with the fixed source id given at construction,
 * so one listener can tell which bound view was clicked.
 */
package com.dalrerix.fieldview.generated.callback;

import android.view.View;

public final class OnClickListener implements android.view.View.OnClickListener {
    final Listener mListener;
    final int mSourceId;

    public OnClickListener(Listener listener, int sourceId) {
        mListener = listener;
        mSourceId = sourceId;
    }

    public void onClick(android.view.View __view) {
        mListener._internalCallbackOnClick(
            mSourceId,
            __view
        );
    }
    public interface Listener {
        void _internalCallbackOnClick(int sourceId, android.view.View callbackArg_0
            );
    }
}
