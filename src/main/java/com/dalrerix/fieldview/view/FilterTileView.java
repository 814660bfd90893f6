/*
 * Renders one filter tile, with a title, a count of matching items, a list of filter attributes
 * and an overflow menu. An existing tile loads its detail rows with AttributesLoaderTask, then
 * counts matching items with CountLoaderTask built from those details. A new, unsaved tile shows
 * its name in an edit field, disables the overflow menu, displays the given details at once and
 * goes straight to the count. Each background task reports through a weakly held listener field
 * that updates the widgets on the main thread. reload() fetches the tile again by id through
 * FilterTileLoaderTask, which restarts the attribute-then-count chain. The overflow menu renames,
 * edits filters through a dialog fragment, or deletes the tile, saving through FilterTileHandler.
 */
package com.dalrerix.fieldview.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.database.FilterTileHandler;
import com.dalrerix.fieldview.database.LocationHandler;
import com.dalrerix.fieldview.fragment.dialog.FilterDialogFragment;
import com.dalrerix.fieldview.interfaces.OnFilterTileActionListener;
import com.dalrerix.fieldview.model.Filter;
import com.dalrerix.fieldview.model.FilterTile;
import com.dalrerix.fieldview.model.FilterTileDetail;
import com.dalrerix.fieldview.model.POIType;
import com.dalrerix.fieldview.util.DialogUtil;
import com.dalrerix.fieldview.util.FadeUtil;
import com.dalrerix.fieldview.util.FragmentUtil;
import com.dalrerix.fieldview.util.ScreenUtils;
import com.dalrerix.fieldview.util.ToastUtil;
import com.dalrerix.fieldview.util.typewriter.cursor.CursorMarshaller;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * View containing a filter tile name, filter count, filter attribute display, and overflow options menu.
 */
public class FilterTileView extends AbsFilterTileView {

    /**
     * Held weakly. Most methods call context.get() without a null check, so they assume the
     * context is still alive.
     */
    private final WeakReference<Context> context;
    /**
     * Used only to show the edit-filters dialog fragment.
     */
    private final FragmentManager fragmentManager;

    /**
     * Existing filter tile to display.
     */
    private FilterTile filterTile;

    /**
     * Detail list to display when creating a new filter tile.
     */
    private List<FilterTileDetail> filterTileDetails;

    /**
     * POI type to use when calculating the tile count if one is not already set.
     */
    private POIType filterItemType;

    /**
     * Name shown for a new, unsaved tile.
     */
    private String filterTileName;

    /**
     * Null until the first build(), which also marks whether the components have been found.
     */
    private FilterTileViewLayout view;
    private View title;
    private TextView titleText;
    private EditText titleEdit;
    private TextView countText;
    private ScrollView attributeScrollView;
    private LinearLayout attributeContainer;
    private TextView attributeToggle;
    private View overflow;
    /**
     * Built from the details in loadCount. It stays null until the first count load and is passed
     * to the edit-filters dialog and getFilter().
     */
    private Filter filter;
    /**
     * Zero until CountLoaderTask reports, then the last loaded count.
     */
    private int count;

    private EditText.OnEditorActionListener titleEditActionListener = new EditText.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Only an Enter key event is consumed, after hiding the keyboard. IME action callbacks
            // with a null event return false and keep their default handling.
            if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                ScreenUtils.hideKeyboard(context.get(), v);
                return true;
            }

            return false;
        }
    };

    private View.OnClickListener attributeToggleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The title and the attribute scroll view take turns being shown, and the scroll
            // view's visibility decides which way the swap goes.
            boolean attributesShown = attributeScrollView.getVisibility() == View.VISIBLE;

            View showView = attributesShown ? title : attributeScrollView;
            View hideView = attributesShown ? attributeScrollView : title;

            // Stop current animation just in case it's mid-change
            showView.animate().cancel();
            hideView.animate().cancel();

            // Cross-fades over 200 ms. The toggle text is then set to the new state, so it reads
            // "hide" while attributes are showing.
            FadeUtil.toggleViewVisibility(showView, hideView, 200);
            updateAttributeToggleText(!attributesShown);
        }

    };

    private interface OnFilterTileLoadedListener {
        void onFilterTileLoaded(FilterTile filterTile);
    }
    /**
     * These listener fields are strong references, and the tasks hold only weak ones, so a field
     * keeps its callback alive for as long as the view.
     */
    private OnFilterTileLoadedListener onFilterTileLoaded = new OnFilterTileLoadedListener() {
        @Override
        public void onFilterTileLoaded(FilterTile filterTile) {
            initFromTile(filterTile);
        }
    };

    private interface OnAttributesLoadedListener {
        void onAttributesLoaded(List<FilterTileDetail> filterTileDetails);
    }
    private OnAttributesLoadedListener onAttributesLoaded = new OnAttributesLoadedListener() {
        @Override
        public void onAttributesLoaded(List<FilterTileDetail> filterTileDetails) {
            // Attributes are shown before the count is requested, and the count filter is built
            // from the same detail list.
            displayAttributes(filterTileDetails);
            loadCount(filterTileDetails);
        }
    };

    private interface OnCountLoadedListener {
        void onCountLoaded(int count);
    }
    private OnCountLoadedListener onCountLoaded = new OnCountLoadedListener() {
        @Override
        public void onCountLoaded(int count) {
            // Stored so getCount() can return the value after display.
            FilterTileView.this.count = count;
            displayCount(count);
        }
    };

    private View.OnClickListener overflowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A new menu is inflated on each click and anchored to the overflow view.
            PopupMenu popupMenu = new PopupMenu(context.get(), overflow);
            MenuInflater inflater = popupMenu.getMenuInflater();
            inflater.inflate(R.menu.filter_tile_view, popupMenu.getMenu());

            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    int itemId = item.getItemId();
                    if (itemId == R.id.edit_name) {
                        displayEditNameDialog();
                    } else if (itemId == R.id.edit_filters) {
                        displayEditFiltersDialog();
                    } else if (itemId == R.id.delete) {
                        confirmDeleteTile();
                    }
                    // Returns true for every item, including ids not matched above.
                    return true;
                }
            });

            popupMenu.show();
        }
    };

    /**
     * The dialog hands back the same tile it was opened with, together with the entered text.
     */
    private DialogUtil.OnEditTextDialogSavedListener<FilterTile> onNameUpdatedListener = new DialogUtil.OnEditTextDialogSavedListener<FilterTile>() {
        @Override
        public void onTextSaved(FilterTile item, String value) {
            updateName(item, value);
        }
    };

    /**
     * The filter tile for this view, used for performing tile actions.
     */
    public FilterTileView(Context context, FragmentManager fragmentManager, FilterTile filterTile) {
        this.context = new WeakReference<>(context);
        this.fragmentManager = fragmentManager;
        this.filterTile = filterTile;
    }

    /**
     * Creates a view for a new, unsaved tile from its name and filter tile details.
     */
    public FilterTileView(Context context, FragmentManager fragmentManager, POIType filterItemType, String filterTileName, List<FilterTileDetail> filterTileDetails) {
        // In this mode filterTile stays null, so getFilterTile() returns a new empty FilterTile on
        // each call until a reload sets one.
        this.context = new WeakReference<>(context);
        this.fragmentManager = fragmentManager;
        this.filterItemType = filterItemType;
        this.filterTileName = filterTileName;
        this.filterTileDetails = filterTileDetails;
    }

    @Override
    public FilterTileViewLayout build() {
        // The components must be found before initTile runs, because initialization writes into
        // those widgets straight away.
        if (view == null) {
            view = inflateLayout();
            findComponents(view);
            initTile();
        }

        return view;
    }

    private FilterTileViewLayout inflateLayout() {
        LayoutInflater inflater = LayoutInflater.from(context.get());
        // Inflated with no parent, so the caller must attach the returned layout itself.
        return (FilterTileViewLayout) inflater.inflate(R.layout.view_filter_tile, null);
    }

    private void findComponents(View view) {
        title = view.findViewById(R.id.filter_tile_title);
        titleText = (TextView) view.findViewById(R.id.filter_tile_title_text);
        titleEdit = (EditText) view.findViewById(R.id.filter_tile_title_edit);
        titleEdit.setOnEditorActionListener(titleEditActionListener);
        countText = (TextView) view.findViewById(R.id.filter_tile_count);
        attributeScrollView = (ScrollView) view.findViewById(R.id.filter_tile_attribute_scrollview);
        attributeContainer = (LinearLayout) view.findViewById(R.id.filter_tile_attribute_container);
        attributeToggle = (TextView) view.findViewById(R.id.filter_tile_attribute_toggle);
        attributeToggle.setOnClickListener(attributeToggleClickListener);
        overflow = view.findViewById(R.id.filter_tile_overflow);
        overflow.setOnClickListener(overflowClickListener);

        // The toggle starts with the "show" text, as the state passed here is "not showing".
        updateAttributeToggleText(false);
    }

    private void updateAttributeToggleText(boolean showing) {
        Context context = this.context.get();
        // If the context has been released, the toggle keeps its current text.
        if (context == null) {
            return;
        }

        int stringRes = showing ? R.string.filter_tile_attribute_hide : R.string.filter_tile_attribute_show;
        String text = context.getString(stringRes);
        // The label is wrapped in <u> tags and parsed with Html.fromHtml so it renders underlined.
        String html = "<u>" + text + "</u>";
        attributeToggle.setText(Html.fromHtml(html));
    }

    private void initTile() {
        // An existing tile takes precedence. With neither a tile nor a non-empty name, nothing
        // loads and the widgets stay as inflated.
        if (filterTile != null) {
            initFromTile(filterTile);
        } else if (!TextUtils.isEmpty(filterTileName)) {
            initFromNameAndDetails(filterTileName, filterTileDetails);
        }
    }

    /**
     * Initialization from a filter tile ID.
     */
    private void initFromTileId(String filterTileId) {
        // Called by reload(). The loaded tile goes to onFilterTileLoaded and then initFromTile,
        // which reloads attributes and the count.
        new FilterTileLoaderTask(context.get(), filterTileId, onFilterTileLoaded).execute();
    }

    /**
     * Initialization from a filter tile.
     */
    private void initFromTile(FilterTile filterTile) {
        this.filterTile = filterTile;
        // Sets the item type that CountLoaderTask later uses to pick its count column.
        this.filterItemType = POIType.from(filterTile.getItemType());

        displayTitle(this.filterTile.getName());
        loadAttributes(this.filterTile.getFilterTileId());
    }

    /**
     * Initializer for new, non-persisted filter tiles.
     */
    private void initFromNameAndDetails(String filterTileName, List<FilterTileDetail> filterTileDetails) {
        // Set title immediately
        titleText.setVisibility(View.GONE);
        // An unsaved tile shows its name in an editable field, and getEditedTitle() reads it back
        // from there.
        titleEdit.setVisibility(View.VISIBLE);
        titleEdit.setText(filterTileName);

        // Disable overflow menu for unsaved tile
        overflow.setOnClickListener(null);

        // Display details
        displayAttributes(filterTileDetails);

        // Get count
        loadCount(filterTileDetails);
    }

    private void loadAttributes(String filterTileId) {
        // The result arrives in onAttributesLoaded, which then triggers the count load.
        new AttributesLoaderTask(context.get(), filterTileId, onAttributesLoaded).execute();
    }

    private void loadCount(List<FilterTileDetail> filterTileDetails) {
        // The filter is kept so that the edit-filters dialog opens with the same criteria used for
        // the count.
        filter = FilterTileDetail.filterFromList(filterTileDetails);
        new CountLoaderTask(context.get(), filterItemType, filter, onCountLoaded).execute();
    }

    private void displayAttributes(List<FilterTileDetail> filterTileDetails) {
        // Clearing first keeps rows from piling up when attributes are displayed again after a
        // reload.
        attributeContainer.removeAllViews();

        LayoutInflater inflater = LayoutInflater.from(context.get());

        // The item-type row is always added first, ahead of the detail rows.
        displayAttribute(inflater, context.get().getString(R.string.filter_item_type), getItemTypeText());

        for (FilterTileDetail filterTileDetail : filterTileDetails) {
            String name = filterTileDetail.getFilterName();
            String value = filterTileDetail.getFilterValueText();

            // Details without a name or without a value text are left out of the list.
            if (TextUtils.isEmpty(name) || TextUtils.isEmpty(value)) {
                continue;
            }

            displayAttribute(inflater, name, value);
        }
    }

    private String getItemTypeText() {
        Context context = this.context.get();
        // Returns null if the context is gone. filterItemType must be non-null here, because its
        // resource id is read without a check.
        return (context == null) ? null : context.getString(filterItemType.getTranslatedNameResourceId());
    }

    private void displayAttribute(LayoutInflater inflater, String name, String value) {
        // Inflated against the container so its layout params resolve, but not attached. addView
        // attaches it below.
        View view = inflater.inflate(R.layout.view_filter_tile_attribute, attributeContainer, false);

        TextView nameText = (TextView) view.findViewById(R.id.filter_tile_attribute_name);
        TextView valueText = (TextView) view.findViewById(R.id.filter_tile_attribute_value);
        nameText.setText(getReadableFilterName(name));
        valueText.setText(value);

        attributeContainer.addView(view);
    }

    /**
     * The first matching prefix is removed and the rest trimmed, so "TaskStatus" becomes "Status"
     * and "Form Name" becomes "Name". A name matching no prefix is returned unchanged.
     */
    private String getReadableFilterName(String name) {
        final String[] prefixes = new String[] {"Task", "Form", "Process", "Asset"};

        for (String prefix : prefixes) {
            if (name.startsWith(prefix)) {
                return removePrefix(name, prefix);
            }
        }

        return name;
    }

    private String removePrefix(String name, String prefix) {
        return name.substring(prefix.length()).trim();
    }

    private void displayTitle(String title) {
        titleText.setText(title);
    }

    private void displayCount(int count) {
        String text = String.valueOf(count);
        countText.setText(text);

        // Fades the count in over 200 ms.
        FadeUtil.show(countText, 200L);
    }

    /**
     * Loads count of filter item type from database, using filters.
     */
    private static class CountLoaderTask extends AsyncTask<Void, Void, Cursor> {

        private final WeakReference<Context> context;
        private final WeakReference<OnCountLoadedListener> callbackRef;
        private final POIType type;
        private final Uri uri;

        private CountLoaderTask(Context context, POIType type, Filter filter, OnCountLoadedListener callback) {
            this.context = new WeakReference<>(context.getApplicationContext());

            this.type = type;
            // The filter is turned into a query URI here, on the calling thread. Only the query
            // itself runs in doInBackground.
            this.uri = LocationHandler.buildChildrenUri(0, true, filter);

            callbackRef = new WeakReference<>(callback);
        }

        @Override
        protected Cursor doInBackground(Void... params) {
            // The raw cursor is returned. Reading and closing it happen in onPostExecute on the
            // main thread.
            return context.get().getContentResolver().query(uri, null, null, null, null);
        }

        @Override
        protected void onPostExecute(Cursor cursor) {
            OnCountLoadedListener callback = callbackRef.get();
            if (callback != null) {
                // The count stays 0 for a null cursor, an empty cursor, or a missing column.
                int count = 0;

                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        // With type FORM and a first row holding FormCount=7, the count is 7. Only
                        // the first row is read.
                        switch (type) {
                            case ASSET:
                                count = getCount(cursor, "AssetCount");
                                break;
                            case FORM:
                                count = getCount(cursor, "FormCount");
                                break;
                            case PROCESS:
                                count = getCount(cursor, "ProcessCount");
                                break;
                            case TASK:
                                count = getCount(cursor, "TaskCount");
                                break;
                        }
                    }

                    cursor.close();
                }

                callback.onCountLoaded(count);
            }
        }

        private int getCount(Cursor cursor, String column) {
            int columnIndex = cursor.getColumnIndex(column);
            // getColumnIndex returns -1 for an absent column, and 0 is returned in that case.
            return columnIndex > -1 ? cursor.getInt(columnIndex) : 0;
        }
    }

    /**
     * Loads details/attributes from database, using filter tile id.
     */
    private static class AttributesLoaderTask extends AsyncTask<Void, Void, Cursor> {

        private final WeakReference<Context> context;
        private final WeakReference<OnAttributesLoadedListener> callbackRef;
        private final String filterTileId;

        private AttributesLoaderTask(Context context, String filterTileId, OnAttributesLoadedListener callback) {
            this.context = new WeakReference<>(context.getApplicationContext());
            this.filterTileId = filterTileId;

            callbackRef = new WeakReference<>(callback);
        }

        @Override
        protected Cursor doInBackground(Void... params) {
            Uri uri = FilterTileHandler.buildDetailsUri(filterTileId);
            return context.get().getContentResolver().query(uri, null, null, null, null);
        }

        @Override
        protected void onPostExecute(Cursor cursor) {
            List<FilterTileDetail> details = new ArrayList<>();

            // Each row is mapped to a FilterTileDetail by CursorMarshaller, on the main thread.
            CursorMarshaller marshaller = new CursorMarshaller<>(FilterTileDetail.class);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    details.add((FilterTileDetail) marshaller.marshall(cursor));
                }

                // The cursor is closed before the callback is checked. A null cursor still
                // delivers an empty list.
                cursor.close();
            }
            OnAttributesLoadedListener callback = callbackRef.get();
            if (callback != null) {
                callback.onAttributesLoaded(details);
            }
        }
    }

    /**
     * Loads filter tile from database, using filter tile id.
     */
    private static class FilterTileLoaderTask extends AsyncTask<Void, Void, FilterTile> {

        private final WeakReference<Context> context;
        private final WeakReference<OnFilterTileLoadedListener> callbackRef;
        private final String filterTileId;

        private FilterTileLoaderTask(Context context, String filterTileId, OnFilterTileLoadedListener callback) {
            this.context = new WeakReference<>(context.getApplicationContext());
            this.filterTileId = filterTileId;

            callbackRef = new WeakReference<>(callback);
        }

        @Override
        protected FilterTile doInBackground(Void... params) {
            FilterTileHandler handler = new FilterTileHandler(context.get());
            // The lookup by id runs on the background thread through FilterTileHandler.
            return handler.get(filterTileId);
        }

        @Override
        protected void onPostExecute(FilterTile filterTile) {
            OnFilterTileLoadedListener callback = callbackRef.get();
            if (callback != null) {
                callback.onFilterTileLoaded(filterTile);
            }
        }
    }

    private void confirmDeleteTile() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context.get());
        builder.setTitle(R.string.filter_tile_delete_title);
        builder.setMessage(R.string.filter_tile_delete_message);
        // Deletion runs only after the positive button is tapped. Cancel just dismisses the
        // dialog.
        builder.setPositiveButton(R.string.delete,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteTile();
            }
        });

        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
    }

    private void deleteTile() {
        FilterTile filterTile = getFilterTile();
        FilterTileHandler handler = new FilterTileHandler(context.get());
        // The listener and the success toast fire only when the delete returns true. Otherwise
        // nothing is shown.
        if (handler.delete(filterTile)) {
            OnFilterTileActionListener actionListener = getActionListener();
            if (actionListener != null) {
                actionListener.onFilterTileDeleted(filterTile);
            }

            ToastUtil.show(context.get(), R.string.filter_tile_delete_success);
        }
    }

    private void displayEditNameDialog() {
        // Reachable only from the overflow menu, which is disabled for unsaved tiles, so an
        // existing tile is expected here.
        FilterTile filterTile = getFilterTile();
        DialogUtil.displayEditTextDialog(
                context.get(),
                R.string.filter_tile_edit_name_title,
                filterTile,
                filterTile.getName(),
                true,
                onNameUpdatedListener
        );
    }

    private void updateName(FilterTile filterTile, String name) {
        // An empty name is rejected with an error toast. An unchanged name is skipped without
        // writing to storage.
        if (TextUtils.isEmpty(name)) {
            ToastUtil.show(context.get(), R.string.filter_tile_edit_name_error);
            return;
        }

        if (!name.equals(filterTile.getName())) {
            FilterTileHandler handler = new FilterTileHandler(context.get());
            filterTile.setName(name);
            if (handler.update(filterTile)) {
                // The title changes only after a successful update.
                displayTitle(name);
                ToastUtil.show(context.get(), R.string.filter_tile_edit_name_success);
            }
        }
    }

    private void displayEditFiltersDialog() {
        FilterTile filterTile = getFilterTile();
        String filterTileId = filterTile.getFilterTileId();

        // The dialog is seeded with the filter from the most recent loadCount, together with the
        // tile id.
        FilterDialogFragment fragment = FilterDialogFragment.getInstance(filter, filterTileId);
        FragmentUtil.showDialog(fragmentManager, fragment, "filter_dialog_fragment");
    }

    @Override
    public void reload() {
        // Re-fetches the tile by its id and reruns the whole display chain.
        String filterTileId = getFilterTile().getFilterTileId();
        initFromTileId(filterTileId);
    }

    public FilterTile getFilterTile() {
        // Never returns null. When no tile is set, each call builds a new empty FilterTile, so
        // changes to it are not kept.
        return filterTile == null ? new FilterTile() : filterTile;
    }

    public String getEditedTitle() {
        // Returns the edited title with surrounding whitespace trimmed.
        return titleEdit.getText().toString().trim();
    }

    @Override
    public String getFilterTileId() {
        return getFilterTile().getFilterTileId();
    }

    public int getCount() {
        return count;
    }

    public Filter getFilter() {
        return filter;
    }

    public FilterTileViewLayout getView() {
        return view;
    }
}
