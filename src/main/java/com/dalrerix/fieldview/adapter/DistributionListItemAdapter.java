package com.dalrerix.fieldview.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.model.DistributionListItem;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Checkable rows of people or organisations for a form's distribution, with a filter on name,
 * organisation and e-mail. Parties already on the distribution start selected and cannot be
 * unselected; a tap on any other row selects or unselects it. Selections survive filtering.
 */
public class DistributionListItemAdapter<T extends DistributionListItem> extends TypedBaseAdapter<T> implements Filterable {

    /**
     * The full list the filter always searches, held as passed in. The adapter's own list starts
     * as a copy and is replaced by each filter result.
     */
    private final List<T> allItems;
    /**
     * Held apart from the shown list, so rows hidden by the filter keep their selection. As a set
     * it holds no duplicates; contains and remove rely on the items' equals and hashCode.
     */
    private final Set<T> selectedItems = new LinkedHashSet<>();

    private static class ViewHolder {
        CheckBox check;
        TextView name;
        TextView detail;
    }

    public DistributionListItemAdapter(Context context, List<T> items) {
        // A copy, so the list shown can be replaced without touching allItems.
        super(context, new ArrayList<>(items));
        this.allItems = items;
        // Parties already on the distribution start selected and are never removed, since their
        // rows ignore taps.
        for (T item : items) {
            if (item.isChecked()) {
                selectedItems.add(item);
            }
        }
    }

    /**
     * Every selected item, including hidden ones and those already on the distribution, in the
     * order they were selected.
     */
    public List<T> getSelectedItems() {
        return new ArrayList<>(selectedItems);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context.get()).inflate(R.layout.list_item_distribution, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.check = convertView.findViewById(android.R.id.checkbox);
            viewHolder.name = convertView.findViewById(android.R.id.text1);
            viewHolder.detail = convertView.findViewById(android.R.id.text2);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final T item = getItem(position);
        viewHolder.name.setText(item.getName());
        String detail = getDetail(item);
        viewHolder.detail.setText(detail);
        viewHolder.detail.setVisibility(TextUtils.isEmpty(detail) ? View.GONE : View.VISIBLE);

        viewHolder.check.setChecked(selectedItems.contains(item));
        // Existing parties stay selected; their rows are drawn disabled and ignore taps.
        viewHolder.check.setEnabled(!item.isChecked());
        // Set on every bind because rows are recycled. Null clears a listener left behind by the
        // previous item of this row.
        convertView.setOnClickListener(item.isChecked() ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle(item);
            }
        });

        return convertView;
    }

    private void toggle(T item) {
        // remove returns false when the item was not selected, so one call both unselects and
        // tells when to select.
        if (!selectedItems.remove(item)) {
            selectedItems.add(item);
        }
        // Rebinds the rows so the check boxes show the new selection.
        notifyDataSetChanged();
    }

    /**
     * Organisation and e-mail, whichever are present, e.g. "Acme Ltd - jo@acme.example".
     */
    private String getDetail(T item) {
        List<String> parts = new ArrayList<>();
        if (!TextUtils.isEmpty(item.getOrg())) {
            parts.add(item.getOrg());
        }
        if (!TextUtils.isEmpty(item.getEmail())) {
            parts.add(item.getEmail());
        }
        return TextUtils.join(" - ", parts);
    }

    /**
     * Keeps the items whose name, organisation or e-mail contains the text, ignoring case; empty
     * text shows every item again.
     */
    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                List<T> matches = new ArrayList<>();
                // A null constraint acts as empty text. The text is trimmed and lower-cased in the
                // default locale, and contains lower-cases the fields in the same locale, so both
                // sides compare alike.
                String text = constraint == null ? "" : constraint.toString().trim().toLowerCase(Locale.getDefault());
                for (T item : allItems) {
                    if (text.isEmpty() || contains(item.getName(), text) || contains(item.getOrg(), text) || contains(item.getEmail(), text)) {
                        matches.add(item);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = matches;
                results.count = matches.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Android calls performFiltering on a worker thread and publishResults on the UI
                // thread, so the shown list is only replaced here.
                setList((List<T>) results.values);
                notifyDataSetChanged();
            }
        };
    }

    private static boolean contains(String value, String lowerCaseText) {
        // A null field never matches.
        return value != null && value.toLowerCase(Locale.getDefault()).contains(lowerCaseText);
    }
}
