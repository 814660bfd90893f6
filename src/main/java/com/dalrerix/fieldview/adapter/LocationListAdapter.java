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
import com.dalrerix.fieldview.model.Location;

import java.util.ArrayList;
import java.util.List;

/**
 * One column of the location tree. Each row shows the location's workflow colour, its
 * description, the counts of its tasks, forms, processes and assets (when the query supplied
 * them) and a plan icon when it has a plan. Item ids are element ids.
 */
public class LocationListAdapter extends TypedBaseAdapter<Location> {

    private static class ViewHolder {
        View colour;
        TextView description;
        TextView counts;
        ImageView plan;
    }

    public LocationListAdapter(Context context, List<Location> locations) {
        super(context, locations);
    }

    /**
     * The element id, which the list uses to find the row of a location to highlight.
     */
    @Override
    public long getItemId(int position) {
        return getItem(position).getElementId();
    }

    @Override
    public boolean hasStableIds() {
        // This holds only while element ids are unique within the list.
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context.get()).inflate(R.layout.list_item_location, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.colour = convertView.findViewById(R.id.location_colour);
            viewHolder.description = convertView.findViewById(android.R.id.text1);
            viewHolder.counts = convertView.findViewById(android.R.id.text2);
            viewHolder.plan = convertView.findViewById(R.id.image);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Location location = getItem(position);
        viewHolder.description.setText(location.getDescription());
        // Rows without a usable colour show a transparent bar.
        viewHolder.colour.setBackgroundColor(getColour(location));

        // Every field is set on each bind, since rows are recycled across locations.
        String counts = getCounts(location);
        viewHolder.counts.setText(counts);
        viewHolder.counts.setVisibility(TextUtils.isEmpty(counts) ? View.GONE : View.VISIBLE);
        // INVISIBLE rather than GONE keeps the space, so rows stay aligned. The icon shows only
        // for the value 1.
        viewHolder.plan.setVisibility(location.getHasPlan() == 1 ? View.VISIBLE : View.INVISIBLE);

        return convertView;
    }

    /**
     * Transparent without a workflow colour or with one that cannot be parsed.
     */
    private int getColour(Location location) {
        // Null or empty colours are not parsed.
        if (!TextUtils.isEmpty(location.getColour())) {
            try {
                return Color.parseColor(location.getColour());
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        return Color.TRANSPARENT;
    }

    /**
     * Non-zero counts only, e.g. "Tasks 3 • Assets 1"; empty when all are zero, as they are when
     * the query did not count.
     */
    private String getCounts(Location location) {
        Context context = this.context.get();
        List<String> counts = new ArrayList<>();
        addCount(counts, context, R.string.tasks, location.getTaskCount());
        addCount(counts, context, R.string.forms, location.getFormCount());
        addCount(counts, context, R.string.processes, location.getProcessCount());
        addCount(counts, context, R.string.assets, location.getAssetCount());
        // The counts are joined with a bullet, e.g. "Tasks 3 • Forms 2".
        return TextUtils.join(" \u2022 ", counts);
    }

    private static void addCount(List<String> counts, Context context, int nameResId, int count) {
        // Zero and negative counts are left out.
        if (count > 0) {
            counts.add(context.getString(nameResId) + " " + count);
        }
    }
}
