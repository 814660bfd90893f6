package com.dalrerix.fieldview.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrerix.fieldview.R;

import java.util.List;

/**
 * Items of the action bar's list navigation, shown by their toString: the closed spinner in the
 * action bar and the drop-down rows under it.
 */
public class NavigationAdapter<T> extends SimpleSpinnerAdapter<T> {

    public NavigationAdapter(Context context, List<T> items) {
        super(context, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The closed spinner in the action bar uses the platform item layout.
        return getTextView(android.R.layout.simple_spinner_item, position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // The drop-down rows use the app's toolbar layout instead, so the open list can look
        // different from the closed spinner.
        return getTextView(R.layout.vp_toolbar_spinner_item, position, convertView, parent);
    }

    /**
     * The closed view and the drop-down rows use different layouts, and the spinner recycles each
     * kind only for itself, so convertView can be reused as it is.
     */
    private View getTextView(int layoutResId, int position, View convertView, ViewGroup parent) {
        // Inflation happens only when the spinner has no recycled view to hand back.
        View view = convertView != null ? convertView : LayoutInflater.from(context.get()).inflate(layoutResId, parent, false);
        // Both layouts must hold a TextView text1.
        TextView text = view.findViewById(android.R.id.text1);
        text.setText(getItemText(getItem(position)));
        return view;
    }
}
