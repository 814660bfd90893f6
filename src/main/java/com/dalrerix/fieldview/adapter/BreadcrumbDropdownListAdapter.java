/*
 * Rows are inflated from list_item_breadcrumb_dropdown only when no row is offered for reuse; each
 * row's text view is kept as its tag, so reused rows skip the lookup.
 */
package com.dalrerix.fieldview.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.model.Location;

import java.util.List;

/**
 * The sibling locations under a breadcrumb, one description per row.
 */
public class BreadcrumbDropdownListAdapter extends TypedBaseAdapter<Location> {

    public BreadcrumbDropdownListAdapter(Context context, List<Location> locations) {
        super(context, locations);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView text;
        if (convertView == null) {
            convertView = LayoutInflater.from(context.get()).inflate(R.layout.list_item_breadcrumb_dropdown, parent, false);
            text = convertView.findViewById(android.R.id.text1);
            // The tag is the TextView itself, so the else branch casts it straight back; reused
            // rows must come from this adapter.
            convertView.setTag(text);
        } else {
            text = (TextView) convertView.getTag();
        }

        // Set on every bind, since a reused row still shows its previous location.
        text.setText(getItem(position).getDescription());
        return convertView;
    }
}
