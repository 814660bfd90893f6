package com.dalrerix.fieldview.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.model.Package;

import java.util.List;

/**
 * Package descriptions for the single-choice package filter of the task library; the checked row
 * is drawn highlighted.
 */
public class PackageListAdapter extends TypedBaseAdapter<Package> {

    public PackageListAdapter(Context context, List<Package> packages) {
        super(context, packages);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView text;
        if (convertView == null) {
            convertView = LayoutInflater.from(context.get()).inflate(R.layout.list_item_package, parent, false);
            // The row has only one view, so the TextView itself serves as the tag instead of a
            // holder.
            text = convertView.findViewById(android.R.id.text1);
            convertView.setTag(text);
        } else {
            text = (TextView) convertView.getTag();
        }

        String description = getItem(position).getDescription();
        // A package without a description is still listed, under "No package".
        text.setText(TextUtils.isEmpty(description) ? context.get().getString(R.string.no_package) : description);
        return convertView;
    }
}
