/*
 * Spinner adapter that keeps the full item list in the base class and a separate filtered list
 * that getItem and getCount expose, so positions seen by the spinner are positions in the filtered
 * list. The filter from getFilter matches against the full list and replaces the filtered contents
 * when it publishes results, while setList resets the filtered list to every item.
 */
package com.dalrerix.fieldview.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.TextView;

import com.dalrerix.fieldview.view.FilterableSpinner;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SimpleFilterableSpinnerAdapter<T> extends SimpleSpinnerAdapter<T> implements FilterableSpinner.FilterableSpinnerAdapter<T> {
    private final List<T> _filteredList;
    /**
     * Defaults to 0, so the first row is bold until another position is set; it is compared
     * against filtered positions.
     */
    private int _highlightedPosition;

    public SimpleFilterableSpinnerAdapter(Context context, List<T> list) {
        super(context, list);
        // The filtered list starts as a copy of all items, and a new list from setList replaces it.
        _filteredList = new ArrayList<>(list);
    }

    @Override
    public void setList(List<T> items) {
        _filteredList.clear();
        _filteredList.addAll(items);
        super.setList(items);
    }

    public List<T> getUnfilteredList() {
        return getList();
    }

    public T getUnfilteredItem(int position) {
        return getList().get(position);
    }

    public T getFilteredItem(int position) {
        return _filteredList.get(position);
    }

    @Override
    public T getItem(int position) {
        return _filteredList.get(position);
    }

    @Override
    public int getCount() {
        return _filteredList.size();
    }

    @Override
    public View getView(int position, final View convertView, final ViewGroup parent) {
        // The typeface is never reset here, and needs no reset, because the base class inflates a
        // fresh view on every call.
        final View view = super.getView(position, convertView, parent);
        if (position == _highlightedPosition && view instanceof TextView) {
            ((TextView) view).setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }
        return view;
    }

    @Override
    public Filter getFilter() {
        // Results are published by clearing and refilling the same filtered list object, so a
        // reference taken from getFilteredList sees the change.
        return new AnyWordFilter<T>() {
            protected List<T> getList() {
                return SimpleFilterableSpinnerAdapter.this.getUnfilteredList();
            }

            @Override
            protected void publishResults(CharSequence charSequence, Filter.FilterResults filterResults) {
                _filteredList.clear();
                //noinspection unchecked
                _filteredList.addAll((Collection<T>) filterResults.values);
                SimpleFilterableSpinnerAdapter.this.notifyDataSetChanged();
            }
        };
    }

    public void setHighlightedPosition(int position) {
        _highlightedPosition = position;
    }

    public List<T> getFilteredList() {
        return _filteredList;
    }
}
