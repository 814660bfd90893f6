/*
 * Basic spinner adapter that shows each item's toString text in a single TextView, using one
 * layout for the closed spinner and the platform dropdown layout for the open list, with an
 * optional text size in sp.
 */
package com.dalrerix.fieldview.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalrerix.fieldview.R;

import java.lang.ref.WeakReference;
import java.util.List;

public class SimpleSpinnerAdapter<T> extends BaseAdapter {

    /**
     * Stored by reference, not copied, so changes the caller makes to the list show after
     * notifyDataSetChanged.
     */
    protected List<T> list;
    protected WeakReference<Context> context;
    /**
     * Becomes true only through setList, letting callers tell a list set later from the one given
     * to the constructor.
     */
    private boolean hasLoaded = false;
    protected float textSize;

    public SimpleSpinnerAdapter(Context context, List<T> items) {
        this.context = new WeakReference<>(context);
        this.list = items;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public T getItem(int position) {
        // Returns null past the end instead of throwing; getItemText turns that null into an empty
        // string.
        return list.size() > position ? list.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final String itemText = getItemText(getItem(position));
        return getLayout(R.layout.vp_spinner_item, itemText, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        final String itemText = getItemText(getItem(position));
        return getLayout(android.R.layout.simple_spinner_dropdown_item, itemText, parent);
    }

    /**
     * Inflates a new view on every call and ignores convertView; the layout must contain a
     * TextView with id android.R.id.text1. A textSize of 0, the default, keeps the layout's own
     * size.
     */
    private View getLayout(int layoutId, String text, ViewGroup parent) {
        final View view = LayoutInflater.from(context.get()).inflate(layoutId, parent, false);
        final TextView textView = view.findViewById(android.R.id.text1);

        textView.setText(text);
        if (textSize > 0) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        }
        return view;
    }

    protected String getItemText(T listItem) {
        return listItem != null ? listItem.toString() : "";
    }

    public void setList(List<T> items) {
        this.list = items;
        this.hasLoaded = true;
        notifyDataSetChanged();
    }

    public boolean getHasLoaded() {
        return hasLoaded;
    }

    public List<T> getList() {
        return list;
    }

    public void setTextSizeSp(float size) {
        this.textSize = size;
    }
}
