package com.dalrerix.fieldview.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.model.LogLevel;
import com.dalrerix.fieldview.model.SyncLogItem;

import java.util.List;

/**
 * Sync log lines, newest last. Errors are drawn in red and warnings in dark yellow; the rest in
 * the normal text colour. Lines are added as the log file grows.
 */
public class SyncLogAdapter extends ArrayAdapter<SyncLogItem> {

    /**
     * The list is kept and grows with add, so it must be modifiable.
     */
    public SyncLogAdapter(Context context, List<SyncLogItem> items) {
        super(context, R.layout.list_item_sync_log, android.R.id.text1, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The ArrayAdapter binds the message, which is the item's toString.
        View view = super.getView(position, convertView, parent);
        TextView text = view.findViewById(android.R.id.text1);
        // The colour is set on every bind, since a recycled row would otherwise keep the previous
        // line's colour.
        text.setTextColor(getContext().getResources().getColor(getColourResId(getItem(position))));
        return view;
    }

    /**
     * Lower levels are more severe: Error (40) and below are errors, up to Warning (50) warnings.
     * Severity 0 means the line had no level, and is drawn as normal text.
     */
    private static int getColourResId(SyncLogItem item) {
        int severity = item.getSeverityId();
        // For example, severity 40 is drawn red, 45 and 50 dark yellow, and 60 gray.
        if (severity > 0 && severity <= LogLevel.Error.toInt()) {
            return R.color.red_dark;
        } else if (severity > LogLevel.Error.toInt() && severity <= LogLevel.Warning.toInt()) {
            return R.color.yellow_dark;
        }
        // Reached for severity 0 and for anything above Warning.
        return R.color.gray10;
    }
}
