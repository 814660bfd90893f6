/*
 * Lays each section out as a block of its adapter's count plus one positions, with the header at
 * the block's first position. getItem, getItemViewType and getView walk the sections in order,
 * subtracting each block's size until the position falls inside one. Header views come from an
 * internal ArrayAdapter of titles whose indices run in step with the sections list. Section view
 * types are shifted past the header type so that no two sections share a type, and a single shared
 * observer forwards each section's changes.
 */
package com.dalrerix.fieldview.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;

import com.dalrerix.fieldview.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Joins several adapters into one list, each under a header row with its section title. Header
 * rows are not clickable; for them getItem gives the title. Changes reported by a section adapter
 * are passed on to the list.
 */
public class SeparatedListAdapter extends BaseAdapter {

    /**
     * Headers take type 0, so section types are numbered from 1 upward.
     */
    private static final int TYPE_SECTION_HEADER = 0;

    /**
     * Index i here and index i in sections belong to the same section; addSection is the only
     * place that adds to either list, and it adds to both.
     */
    private final ArrayAdapter<String> headers;
    private final List<Adapter> sections = new ArrayList<>();

    /**
     * Shared by every section, so a change in any one makes the whole list recount and redraw.
     */
    private final DataSetObserver sectionObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            notifyDataSetInvalidated();
        }
    };

    public SeparatedListAdapter(Context context) {
        headers = new ArrayAdapter<>(context, R.layout.list_header, R.id.list_header_text);
    }

    /**
     * Sections are shown in the order they are added.
     */
    public void addSection(String title, Adapter adapter) {
        headers.add(title);
        sections.add(adapter);
        adapter.registerDataSetObserver(sectionObserver);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        int count = 0;
        for (Adapter adapter : sections) {
            // The extra one is the header row. For example, sections of 3 and 0 items give 4 + 1 =
            // 5 rows.
            count += adapter.getCount() + 1;
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        for (int section = 0; section < sections.size(); section++) {
            Adapter adapter = sections.get(section);
            int size = adapter.getCount() + 1;

            // Trace for sections of 2 and 3 items at position 4: the first block has size 3, so
            // the position becomes 1; the second block has size 4, so the result is item 0 of the
            // second section.
            if (position == 0) {
                return headers.getItem(section);
            }
            if (position < size) {
                return adapter.getItem(position - 1);
            }

            position -= size;
        }
        // Positions past the last block fall through to here.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * One type for the headers, then the types of each section in turn.
     */
    @Override
    public int getViewTypeCount() {
        int total = 1;
        for (Adapter adapter : sections) {
            total += adapter.getViewTypeCount();
        }
        return total;
    }

    @Override
    public int getItemViewType(int position) {
        // For example, if the first section has 2 view types, they map to 1 and 2, and the second
        // section starts at 3.
        int typeOffset = TYPE_SECTION_HEADER + 1;
        for (Adapter adapter : sections) {
            int size = adapter.getCount() + 1;

            if (position == 0) {
                return TYPE_SECTION_HEADER;
            }
            if (position < size) {
                return typeOffset + adapter.getItemViewType(position - 1);
            }

            position -= size;
            typeOffset += adapter.getViewTypeCount();
        }
        // Positions past the last block get the type the ListView does not recycle.
        return IGNORE_ITEM_VIEW_TYPE;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // This works only because the offset keeps every section type above 0.
        return getItemViewType(position) != TYPE_SECTION_HEADER;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        for (int section = 0; section < sections.size(); section++) {
            Adapter adapter = sections.get(section);
            int size = adapter.getCount() + 1;

            if (position == 0) {
                return headers.getView(section, convertView, parent);
            }
            if (position < size) {
                // The ListView recycles views by the types above, so any convertView it passes was
                // built by this same section.
                return adapter.getView(position - 1, convertView, parent);
            }

            position -= size;
        }
        return null;
    }
}
