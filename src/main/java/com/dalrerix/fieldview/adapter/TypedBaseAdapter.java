package com.dalrerix.fieldview.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Base for list adapters over a List of T: holds the context weakly and the list as given, and
 * answers count, item and id from it. Subclasses supply getView.
 */
public abstract class TypedBaseAdapter<T> extends BaseAdapter {

    /**
     * Held weakly so the adapter does not keep the context alive; inflating a row after it has
     * been collected fails.
     */
    protected final WeakReference<Context> context;
    /**
     * Not final, because setList swaps it out. The list must not be null, since count and items
     * are read from it directly.
     */
    private List<T> list;

    public TypedBaseAdapter(Context context, List<T> list) {
        this.context = new WeakReference<>(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public T getItem(int position) {
        // An out-of-range position throws, as List.get does.
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they are not stable when the list changes.
        return position;
    }

    /**
     * The list itself, not a copy; changes made through it show after notifyDataSetChanged.
     */
    public List<T> getList() {
        return list;
    }

    /**
     * Does not call notifyDataSetChanged; the caller must do that after swapping the list.
     */
    public void setList(List<T> list) {
        this.list = list;
    }
}
