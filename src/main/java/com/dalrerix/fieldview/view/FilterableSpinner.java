package com.dalrerix.fieldview.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A spinner the user can type into: tapping it opens the whole list, typing narrows the list to
 * the items matching any typed word, and picking an item shows its text and reports it through
 * the OnItemSelectedListener. Leaving the field without picking restores the selected item's text.
 * Positions given to setListSelection index the adapter's full list; positions reported after a
 * pick from the list index the filtered list the adapter then holds.
 */
public class FilterableSpinner extends AutoCompleteTextView {

    /**
     * An adapter that keeps its full list and a filtered copy; getItem, getCount and getView work
     * on the filtered copy.
     */
    public interface FilterableSpinnerAdapter<T> extends ListAdapter, Filterable {
        List<T> getUnfilteredList();

        T getUnfilteredItem(int position);

        T getFilteredItem(int position);

        List<T> getFilteredList();

        /**
         * The filtered position drawn in bold as the current selection, or -1 for none.
         */
        void setHighlightedPosition(int position);

        /**
         * Keeps the items whose text contains every typed word, ignoring case, at the start of
         * one of its words; an empty constraint keeps them all.
         */
        abstract class AnyWordFilter<T> extends Filter {

            protected abstract List<T> getList();

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Copied when filtering starts, on the filter's worker thread, so later changes to
                // the list do not affect this pass.
                List<T> source = new ArrayList<>(getList());
                List<T> matches;
                // Null or whitespace-only text keeps every item.
                if (constraint == null || constraint.toString().trim().isEmpty()) {
                    matches = source;
                } else {
                    // Trimmed before splitting so there is no empty first word, which every item
                    // word would start with. For example, "new yo" gives new and yo: "New York"
                    // matches, "Newark" does not.
                    String[] words = constraint.toString().toLowerCase(Locale.getDefault()).trim().split("\\s+");
                    matches = new ArrayList<>();
                    for (T item : source) {
                        // Null items are dropped whenever the text narrows the list.
                        if (item != null && matchesAllWords(getItemText(item), words)) {
                            matches.add(item);
                        }
                    }
                }
                FilterResults results = new FilterResults();
                results.values = matches;
                results.count = matches.size();
                return results;
            }

            /**
             * The text an item is matched on: its toString, as the spinner rows show it.
             */
            protected String getItemText(T item) {
                return item.toString();
            }

            private boolean matchesAllWords(String text, String[] words) {
                // Only whitespace separates words, so in "St.Kilda" the text "kilda" starts no
                // word.
                String[] itemWords = text.toLowerCase(Locale.getDefault()).split("\\s+");
                for (String word : words) {
                    boolean found = false;
                    for (String itemWord : itemWords) {
                        if (itemWord.startsWith(word)) {
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        return false;
                    }
                }
                return true;
            }
        }
    }

    private Object selectedItem;
    private int selectedPosition = -1;
    private AdapterView.OnItemSelectedListener onItemSelectedListener;

    public FilterableSpinner(Context context) {
        super(context);
        init();
    }

    public FilterableSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FilterableSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setThreshold(1);
        setSingleLine(true);
        // The shown selection is selected on focus, so typing replaces it.
        setSelectAllOnFocus(true);
        // The picking relies on this listener. A caller's setOnItemClickListener would replace it
        // and stop picks from selecting.
        super.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position in the filtered list.
                select(getFilteredItem(position), position, view);
            }
        });
    }

    @Override
    public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
        // Kept here rather than given to the drop-down, so the listener hears only picks and
        // setListSelection, not highlight moves.
        onItemSelectedListener = listener;
    }

    @Override
    public AdapterView.OnItemSelectedListener getOnItemSelectedListener() {
        return onItemSelectedListener;
    }

    /**
     * Selects the item at the given position of the adapter's full list, shows it and reports it
     * to the OnItemSelectedListener.
     */
    @Override
    public void setListSelection(int position) {
        FilterableSpinnerAdapter<?> adapter = getFilterableAdapter();
        // Ignored, without calling the listener, when there is no filterable adapter or the
        // position is outside the full list.
        if (adapter == null || position < 0 || position >= adapter.getUnfilteredList().size()) {
            return;
        }
        select(adapter.getUnfilteredItem(position), position, null);
    }

    public Object getSelectedItem() {
        return selectedItem;
    }

    public int getSelectedItemPosition() {
        return selectedPosition;
    }

    private void select(Object item, int position, View view) {
        selectedItem = item;
        selectedPosition = position;
        showSelectedText();
        dismissDropDown();
        if (onItemSelectedListener != null) {
            // The parent is always null and the id is the position.
            onItemSelectedListener.onItemSelected(null, view, position, position);
        }
    }

    private Object getFilteredItem(int position) {
        FilterableSpinnerAdapter<?> adapter = getFilterableAdapter();
        // With a plain adapter the position indexes its own items.
        return adapter != null ? adapter.getFilteredItem(position) : getAdapter().getItem(position);
    }

    private FilterableSpinnerAdapter<?> getFilterableAdapter() {
        ListAdapter adapter = getAdapter();
        return adapter instanceof FilterableSpinnerAdapter ? (FilterableSpinnerAdapter<?>) adapter : null;
    }

    /**
     * Shows the selected item's text without starting a filter.
     */
    private void showSelectedText() {
        CharSequence text = "";
        if (selectedItem != null) {
            text = convertSelectionToString(selectedItem);
            if (getAdapter() instanceof FilterableSpinnerAdapter) {
                List<?> filtered = ((FilterableSpinnerAdapter<?>) getAdapter()).getFilteredList();
                // Matched with equals. An item filtered out of the list keeps its
                // convertSelectionToString text.
                int index = filtered.indexOf(selectedItem);
                text = index >= 0 ? getItemText(index, text) : text;
            }
        }
        // false means no filter runs, so the list does not open for this text.
        setText(text, false);
    }

    /**
     * The text the adapter shows for the item, read from its row view; falls back to toString.
     */
    private CharSequence getItemText(int filteredPosition, CharSequence fallback) {
        // A new row is built on every call, with a null parent, which the adapter must accept.
        View row = getAdapter().getView(filteredPosition, null, null);
        View text = row != null ? row.findViewById(android.R.id.text1) : null;
        if (text == null && row instanceof android.widget.TextView) {
            text = row;
        }
        return text instanceof android.widget.TextView ? ((android.widget.TextView) text).getText() : fallback;
    }

    /**
     * Opens the whole list, with the current selection in bold.
     */
    public void showAll() {
        FilterableSpinnerAdapter<?> adapter = getFilterableAdapter();
        if (adapter == null || !isEnabled()) {
            return;
        }
        // Filtering runs off the UI thread, and the listener is called back on it later.
        adapter.getFilter().filter(null, new Filter.FilterListener() {
            @Override
            public void onFilterComplete(int count) {
                // The view may have left its window meanwhile, and the popup needs a window to
                // show in.
                if (getWindowToken() == null) {
                    return;
                }
                // -1, which is no highlight, when nothing is selected or the selection is not in
                // the list.
                adapter.setHighlightedPosition(adapter.getFilteredList().indexOf(selectedItem));
                if (count > 0) {
                    showDropDown();
                }
            }
        });
    }

    @Override
    public boolean enoughToFilter() {
        // Always true, so even empty text filters and opens the list.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = super.onTouchEvent(event);
        // Each tap opens the whole list unless it is already open, after the text field has
        // handled the tap.
        if (isEnabled() && event.getAction() == MotionEvent.ACTION_UP && !isPopupShowing()) {
            showAll();
        }
        return handled;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if (!focused) {
            // Typed text is replaced by the selected item's text, or cleared when nothing is
            // selected.
            showSelectedText();
        }
    }
}
