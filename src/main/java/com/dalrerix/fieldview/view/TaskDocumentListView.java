/*
 * A ListView whose measured height is not capped by its parent, so it reports the full height of
 * all its rows.
 */
package com.dalrerix.fieldview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * Expands ListView to show all items without scrolling.
 */
public class TaskDocumentListView extends ListView {
    public TaskDocumentListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TaskDocumentListView(Context context) {
        super(context);
    }

    public TaskDocumentListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 is the largest size a MeasureSpec can hold, since its top two
        // bits carry the mode; with AT_MOST the list measures every row and reports their total
        // height.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
