package com.dalrerix.fieldview.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.model.POIType;
import com.dalrerix.fieldview.plan.PreviewMarkerIconRenderer;

import java.util.List;

/**
 * Rows of things that can be placed on a plan: a preview marker of the item's type, labelled with
 * the first letter of its marker label, next to the item's text.
 */
public abstract class POITypeListAdapter<T> extends TypedBaseAdapter<T> {

    private static class ViewHolder {
        ImageView marker;
        TextView text;
    }

    public POITypeListAdapter(Context context, List<T> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context.get()).inflate(R.layout.list_item_poi_type, parent, false);

            viewHolder = new ViewHolder();
            // Image view that receives the rendered preview marker bitmap.
            viewHolder.marker = convertView.findViewById(R.id.poi_type);
            viewHolder.text = convertView.findViewById(android.R.id.text1);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        T item = getItem(position);
        viewHolder.text.setText(getText(item));
        // The marker is drawn for every bind, since a recycled row may have shown another type.
        viewHolder.marker.setImageBitmap(PreviewMarkerIconRenderer.makePreviewIcon(context.get(), getPoiType(item), getMarkerColour(item), getMarkerLabel(item)));
        return convertView;
    }

    /**
     * Red when the item has no colour or one that cannot be parsed, as the preview renderer's
     * default.
     */
    private int getMarkerColour(T item) {
        String colour = getColour(item);
        // Null and empty are screened out here, since the catch below covers only
        // IllegalArgumentException.
        if (!TextUtils.isEmpty(colour)) {
            try {
                // Takes "#RRGGBB", "#AARRGGBB" or a colour name, e.g. "#FF0000" gives 0xFFFF0000.
                return Color.parseColor(colour);
            } catch (IllegalArgumentException e) {
                // A bad colour string is only logged; the row still draws, using the default.
                e.printStackTrace();
            }
        }
        return Color.RED;
    }

    /**
     * The marker colour as a colour string, or null for the default.
     */
    protected String getColour(T item) {
        return null;
    }

    /**
     * For lists that mix types; by default every row has the adapter's type.
     */
    protected POIType getPoiType(T item) {
        // Override this to give each row its own type; the default returns the same type for all
        // rows.
        return getPoiType();
    }

    /**
     * Text shown next to the marker.
     */
    protected abstract String getText(T item);

    protected abstract POIType getPoiType();

    protected abstract String getMarkerLabel(T item);
}
