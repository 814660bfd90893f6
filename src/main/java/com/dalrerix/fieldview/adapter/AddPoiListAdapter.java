package com.dalrerix.fieldview.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.model.POIType;
import com.dalrerix.fieldview.plan.PreviewMarkerIconRenderer;

/**
 * The kinds of item that can be added at a location, in the row order AddPoiFragment expects:
 * task, form, asset. Each row shows the type's preview marker and its name.
 */
public class AddPoiListAdapter extends ArrayAdapter<POIType> {

    private static class ViewHolder {
        ImageView marker;
        TextView text;
    }

    public AddPoiListAdapter(Context context) {
        super(context, R.layout.list_item_poi_type);
        // AddPoiFragment acts on row positions, so reordering these rows changes what each row
        // adds.
        add(POIType.TASK);
        add(POIType.FORM);
        add(POIType.ASSET);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_poi_type, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.marker = convertView.findViewById(R.id.poi_type);
            viewHolder.text = convertView.findViewById(android.R.id.text1);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The list holds only the three types added in the constructor, so every position has an
        // item.
        POIType type = getItem(position);
        viewHolder.text.setText(type.getTranslatedNameResourceId());
        // An empty label, so the marker shows only the type's shape.
        viewHolder.marker.setImageBitmap(PreviewMarkerIconRenderer.makePreviewIcon(getContext(), type, ""));
        return convertView;
    }
}
