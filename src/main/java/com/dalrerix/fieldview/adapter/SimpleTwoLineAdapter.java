/*
 * Shows a list of items as two text lines, a title and a subtitle, with the strings for each
 * coming from the subclass through getTitle and getSubTitle. Rows are inflated from the given
 * layout, or the platform two-line item by default. The text1 and text2 views are looked up once
 * per new row and kept in a holder stored as the view's tag, so recycled rows skip the lookups.
 */
package com.dalrerix.fieldview.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalrerix.fieldview.R;

import java.lang.ref.WeakReference;
import java.util.List;

public abstract class SimpleTwoLineAdapter<T> extends BaseAdapter {

    private final int layoutResId;
    /**
     * Held weakly; it is dereferenced when inflating rows and when reading the title colours.
     */
    private final WeakReference<Context> context;
    private List<T> list;

    public SimpleTwoLineAdapter(Context context, List<T> list) {
        this(context, list, android.R.layout.simple_list_item_2);
    }

    public SimpleTwoLineAdapter(Context context, List<T> list, int layoutResId) {
        this.context = new WeakReference<>(context);
        this.list = list;
        this.layoutResId = layoutResId;
    }


    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public T getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Colours are set only when a row is first built, since they are the same for every row;
        // text is set on every call because a recycled row still holds the previous item's text.
        if (convertView == null) {
            convertView = LayoutInflater.from(context.get()).inflate(layoutResId, null);

            viewHolder = new ViewHolder();
            viewHolder.title = (TextView) convertView.findViewById(android.R.id.text1);
            viewHolder.subTitle = (TextView) convertView.findViewById(android.R.id.text2);
            viewHolder.title.setTextColor(getTitleTextColour());
            viewHolder.subTitle.setTextColor(getSubTitleTextColour());
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.title.setText(getTitle(getItem(position)));
        viewHolder.subTitle.setText(getSubTitle(getItem(position)));
        return convertView;
    }

    private int getTitleTextColour() {
        return context.get().getResources().getColor(R.color.gray10);
    }

    private int getSubTitleTextColour() {
        return context.get().getResources().getColor(R.color.gray08);
    }

    protected abstract String getTitle(T item);

    protected abstract String getSubTitle(T item);

    /**
     * Only swaps the reference and does not notify observers, so the caller must call
     * notifyDataSetChanged for the list to redraw.
     */
    public void setList(List<T> list) {
        this.list = list;
    }

    private static class ViewHolder {
        private TextView title;
        private TextView subTitle;
    }
}
