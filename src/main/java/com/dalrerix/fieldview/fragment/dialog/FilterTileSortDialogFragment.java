/*
 * Shows the signed-in user's filter tiles in a drag-sortable list inside a dialog and writes their
 * new order back to the database on Save. A CursorLoader fetches the tiles and onLoadFinished
 * turns the cursor into the filterTiles list shared by the adapter, the drop listener and
 * saveNewOrder. Each drop moves one tile within filterTiles and refreshes the list. Save passes
 * the whole list to FilterTileHandler.updateSortOrder; on success the dialog closes and an
 * attached activity that implements OnFilterTilesReorderedListener is told.
 */
package com.dalrerix.fieldview.fragment.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.dalrerix.fieldview.P2D2;
import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.adapter.SimpleListAdapter;
import com.dalrerix.fieldview.database.FilterTileHandler;
import com.dalrerix.fieldview.interfaces.OnFilterTilesReorderedListener;
import com.dalrerix.fieldview.model.FilterTile;
import com.dalrerix.fieldview.util.ScreenUtils;
import com.dalrerix.fieldview.util.ToastUtil;
import com.dalrerix.fieldview.util.typewriter.cursor.CursorMarshaller;
import com.dalrerix.fieldview.view.dragsortlistview.DragSortListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Dialog that allows the user to reorder the user define filter tiles
 */
public class FilterTileSortDialogFragment extends DialogFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Tag under which callers can add or look up this dialog in a fragment manager.
     */
    public static final String FRAGMENT_TAG = "filter_tile_sort_dialog_fragment";

    // region Init

    private DragSortListView list;
    /**
     * Created on the first load finish and then reused, so later loads only swap its list.
     */
    private FilterTileListAdapter listAdapter;

    /**
     * Current order as the user sees it; drops reorder it in place and save persists it as it
     * stands.
     */
    private List<FilterTile> filterTiles;

    /**
     * Null unless the host activity implements the interface, in which case a successful save only
     * dismisses without notifying anyone.
     */
    private OnFilterTilesReorderedListener filterTilesReorderedListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (activity instanceof OnFilterTilesReorderedListener) {
            filterTilesReorderedListener = (OnFilterTilesReorderedListener) activity;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dialog_filter_tile_sort, container, false);
        initList(view);
        initButtons(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Release the list
        if (list != null) {
            list = null;
        }

        // Reset filterTiles
        if (filterTiles != null) {
            // Removing the list from itself empties it in place before the reference is dropped.
            filterTiles.removeAll(filterTiles);
            filterTiles = null;
        }

        // Dropped here, so a host attached again goes through onAttach to be set once more.
        filterTilesReorderedListener = null;
    }

    private void initList(View view) {
        View emptyView = view.findViewById(R.id.empty);
        list = (DragSortListView) view.findViewById(R.id.list);
        // Drops are routed to listItemDropListener, which reorders filterTiles.
        list.setDropListener(listItemDropListener);
        list.setEmptyView(emptyView);
        list.setDivider(null);
        // With no divider drawable, the divider height becomes a padding-sized gap between tiles.
        list.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.padding));
        list.setHeaderDividersEnabled(true);

        // Empty header and footer views, together with header dividers enabled, make the same gap
        // appear above the first tile and below the last.
        list.addHeaderView(new View(getActivity()));
        list.addFooterView(new View(getActivity()));
        list.setSelector(R.color.transparent);
    }

    // endregion

    // region Lifecycle

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loading starts here, after the view and the list exist, because onLoadFinished writes
        // into the list.
        load();
        // Sized here because the dialog window is available by this point; with no dialog or
        // window the size is left unchanged.
        setExplicitDialogDimensions(getDialog());
    }

    private void load() {
        getLoaderManager().initLoader(LOADER_ID, null, this);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setTitle(R.string.dashboard_reorder);
        return dialog;
    }

    private void setExplicitDialogDimensions(Dialog dialog) {
        if (dialog != null && dialog.getWindow() != null) {
            // Always 90% of the display height
            final int width = WindowManager.LayoutParams.WRAP_CONTENT;
            // Height is 90% of the display: a 1920 px tall display gives (int) (1920 * 0.90) =
            // 1728 px, while the width wraps the content.
            final int height = (int) (ScreenUtils.getDisplayDimensions(getActivity()).getHeightPixels() * 0.90);
            dialog.getWindow().setLayout(width, height);
        }
    }

    // endregion

    // region Database

    private static final int LOADER_ID = 0x00;

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Load filter tile data
        final Uri uri = FilterTileHandler.buildForReOrderList(P2D2.getCurrentUser().getUserId());
        // Null projection, selection and sort order ask the provider for every column of the rows
        // behind the user's re-order URI.
        return new CursorLoader(getActivity(), uri, null, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // The loader owns the cursor and closes it
        filterTiles = from(data);

        // The first delivery creates the adapter, and later deliveries reuse it with the newly
        // read list.
        if (list.getAdapter() == null) {
            listAdapter = new FilterTileListAdapter(getActivity(), filterTiles);
            list.setAdapter(listAdapter);
        } else {
            listAdapter.setList(filterTiles);
            listAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Reads every row into a FilterTile, leaving the cursor open for the loader; a null cursor gives an empty list.
     */
    private List<FilterTile> from(Cursor cursor) {
        final List<FilterTile> output = new ArrayList<>();

        if (cursor != null) {
            final CursorMarshaller<FilterTile> marshaller = new CursorMarshaller<>(FilterTile.class);
            // Rewinds first so every row is read even if the cursor's position was moved before
            // delivery.
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                output.add(marshaller.marshall(cursor));
            }
        }

        return output;
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        final List<FilterTile> list = Collections.emptyList();
        // Swaps in an empty list so the adapter holds no tiles from a cursor that is no longer
        // valid.
        listAdapter.setList(list);
    }

    // endregion

    // region Events

    private void initButtons(View view) {
        view.findViewById(R.id.cancel).setOnClickListener(cancelClickListener);
        view.findViewById(R.id.save).setOnClickListener(saveClickListener);
    }

    private View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };

    private View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            saveNewOrder();
        }
    };

    private DragSortListView.DropListener listItemDropListener = new DragSortListView.DropListener() {
        @Override
        public void drop(int from, int to) {
            // Rejects positions outside filterTiles; since to < size, the add below stays in range
            // after the removal shrinks the list by one.
            if ((filterTiles == null)
                    || (from < 0) || (to < 0)
                    || (from >= filterTiles.size()) || (to >= filterTiles.size())) {
                return;
            }

            FilterTile tile = filterTiles.get(from);
            // Remove then insert: with [A, B, C], from 0 to 2 gives [B, C] and then [B, C, A].
            filterTiles.remove(from);
            filterTiles.add(to, tile);

            listAdapter.notifyDataSetChanged();
        }
    };

    private void saveNewOrder() {
        // With nothing to reorder, the dialog closes without touching the database.
        if (filterTiles == null || filterTiles.isEmpty()) {
            dismiss();
            return;
        }

        final FilterTileHandler handler = new FilterTileHandler(getActivity());
        // If the update reports failure, no toast appears and the dialog stays open so the user
        // can try again or cancel.
        if (handler.updateSortOrder(filterTiles)) {
            ToastUtil.show(getActivity(), R.string.filter_tile_reorder_success);
            dismiss();
            if (filterTilesReorderedListener != null) {
                filterTilesReorderedListener.onFilterTilesReordered();
            }
        }
    }

    // endregion

    // region Adapter

    private static class FilterTileListAdapter extends SimpleListAdapter<FilterTile> {

        public FilterTileListAdapter(Context context, List<FilterTile> list) {
            super(context, list, R.layout.list_item_filter_tile, R.id.text);
        }

        @Override
        protected String getText(FilterTile item) {
            // Each row shows only the tile's name, placed in the R.id.text view of the item
            // layout.
            return item.getName();
        }
    }

    // endregion
}
