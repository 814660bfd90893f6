package com.dalrerix.fieldview.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * Base for list rows of one text; subclasses supply the text of each item, the caller the row
 * layout and the id of its TextView.
 */
public abstract class SimpleListAdapter<T> extends TypedBaseAdapter<T> {

    private final int layoutResId;
    /**
     * Id of the TextView inside layoutResId that receives the item text.
     */
    private final int textViewResId;

    public SimpleListAdapter(Context context, List<T> list, int layoutResId, int textViewResId) {
        super(context, list);
        this.layoutResId = layoutResId;
        this.textViewResId = textViewResId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView text;
        if (convertView == null) {
            convertView = LayoutInflater.from(context.get()).inflate(layoutResId, parent, false);
            text = convertView.findViewById(textViewResId);
            // The only view of the row is kept in the tag, so rebinds skip findViewById.
            convertView.setTag(text);
        } else {
            text = (TextView) convertView.getTag();
        }

        text.setText(getText(getItem(position)));
        return convertView;
    }

    /**
     * Returns the text shown for the item.
     */
    protected abstract String getText(T item);
}
