/*
 * Previews a filter tile built from a point-of-interest type, a name and a list of detail rows,
 * and saves it on request. The values come through setters rather than the arguments bundle, so a
 * copy recreated by the system has them null, and onCreate dismisses it when the type or details
 * are missing. Save reads the title edited in the tile. An empty title only shows a toast. A set
 * tile id selects updating that stored tile; otherwise a new tile and its details are inserted. On
 * success it toasts, dismisses, and reports the tile to the host activity if it implements
 * OnFilterTileActionListener.
 */
package com.dalrerix.fieldview.fragment.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import com.dalrerix.fieldview.P2D2;
import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.activity.DashboardActivity;
import com.dalrerix.fieldview.database.FilterTileDetailHandler;
import com.dalrerix.fieldview.database.FilterTileHandler;
import com.dalrerix.fieldview.interfaces.OnFilterTileActionListener;
import com.dalrerix.fieldview.model.FilterTile;
import com.dalrerix.fieldview.model.FilterTileDetail;
import com.dalrerix.fieldview.model.POIType;
import com.dalrerix.fieldview.util.ScreenUtils;
import com.dalrerix.fieldview.util.ToastUtil;
import com.dalrerix.fieldview.view.FilterTileView;
import com.dalrerix.fieldview.view.FilterTileViewLayout;

import java.util.List;

public class FilterTilePreviewDialogFragment extends StateDependentDialogFragment {
    public static final String FRAGMENT_TAG = "filter_tile_preview_dialog_fragment";

    /**
     * Null when the host does not implement the listener; saving then still works but nobody is
     * told.
     */
    private OnFilterTileActionListener callback;
    private FilterTileView filterTileView;
    private LinearLayout container;
    private List<FilterTileDetail> filterTileDetails;
    /**
     * filterTileId being non-null is what makes this an update rather than a create, for the
     * title, the save path and the messages.
     */
    private String filterTileId, filterTileName;
    private POIType poiType;

    /**
     * Create form. The null id makes isUpdate false.
     */
    public static FilterTilePreviewDialogFragment getInstance(POIType poiType, String filterName,
                                                              List<FilterTileDetail> details) {
        return getInstance(poiType, null, filterName, details);
    }

    public static FilterTilePreviewDialogFragment getInstance(POIType poiType, String filterId,
                                                              String filterName, List<FilterTileDetail> details) {
        FilterTilePreviewDialogFragment fragment = new FilterTilePreviewDialogFragment();
        fragment.setPoiType(poiType);
        fragment.setFilterTileId(filterId);
        fragment.setFilterTileName(filterName);
        fragment.setFilterTileDetails(details);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof OnFilterTileActionListener) {
            callback = (OnFilterTileActionListener) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no type or details the dialog cannot build a tile, so it closes before any view is
        // made.
        if (poiType == null || filterTileDetails == null) {
            dismiss();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        poiType = null;
        if (filterTileDetails != null) {
            // The list is the same object passed to getInstance, so clearing it here also empties
            // the caller's list.
            filterTileDetails.removeAll(filterTileDetails);
            filterTileDetails = null;
        }
        container = null;
        filterTileView = null;
        callback = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dialog_filter_tile_preview, container, false);
        initContainer(view);
        initButtons(view);
        // Called after initContainer because it adds the built tile to that container.
        initTile();
        return view;
    }

    private void initContainer(View parent) {
        container = (LinearLayout) parent.findViewById(R.id.filter_tile_preview_container);
    }

    private void initTile() {
        FragmentActivity activity = getActivity();
        if (activity == null) { return; }
        filterTileView = new FilterTileView(activity, activity.getSupportFragmentManager(),
                poiType, filterTileName, filterTileDetails);
        FilterTileViewLayout layout = filterTileView.build();
        LinearLayout.LayoutParams params = getFilterTileParams();
        container.addView(layout, params);
    }

    private LinearLayout.LayoutParams getFilterTileParams() {
        ScreenUtils.DisplayDimensions dimensions =
                ScreenUtils.getDisplayDimensions(getActivity());
        // The preview matches a dashboard tile. On a 1080x1920 screen with 4 page rows it is 360
        // wide and 1920/4 - 40 = 440 high.
        int tileWidth = dimensions.getWidthPixels() / 3;
        int tileHeight = (dimensions.getHeightPixels() / DashboardActivity.getPageRows(getActivity())) - 40;
        return new LinearLayout.LayoutParams(tileWidth, tileHeight);
    }

    private void initButtons(View parent) {
        parent.findViewById(R.id.cancel).setOnClickListener(cancelClickListener);
        parent.findViewById(R.id.save).setOnClickListener(saveClickListener);
    }

    private View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override public void onClick(View view) {
            dismiss();
        }
    };

    private View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override public void onClick(View view) {
            validateAndSave();
        }
    };

    private void validateAndSave() {
        String name = filterTileView.getEditedTitle();
        // Safe to dereference because onCreate dismissed the dialog when poiType was null.
        int poiType = this.poiType.getValue();
        if (TextUtils.isEmpty(name)) {
            ToastUtil.show(getActivity(), R.string.filter_tile_preview_name_empty);
            return;
        }
        if (isUpdate()) {
            updateFilterTile(name, poiType, filterTileDetails);
        } else {
            createFilterTile(name, poiType, filterTileDetails);
        }
    }

    private void updateFilterTile(String name, int poiType, List<FilterTileDetail> details) {
        FilterTileHandler filterHandler = new FilterTileHandler(getActivity());
        // Loads the stored tile by id and changes only its name and type. The handler writes the
        // tile together with the new details. If update returns false, the dialog stays open with
        // no message.
        FilterTile filterTile = filterHandler.get(filterTileId);
        filterTile.setName(name);
        filterTile.setItemType(poiType);
        if (filterHandler.update(filterTile, details)) {
            saveSuccessfull(filterTile);
        }
    }

    private void createFilterTile(String name, int poiType, List<FilterTileDetail> details) {
        FilterTile filterTile = new FilterTile();
        filterTile.setName(name);
        // Project, owner and sort order are filled in here. Only name and type come from the
        // preview.
        filterTile.setProjectId(P2D2.getProject().getProjectId());
        filterTile.setUserId(P2D2.getCurrentUser().getUserId());
        filterTile.setItemType(poiType);
        filterTile.setSortOrder(getNextSortOrder());
        FilterTileHandler filterHandler = new FilterTileHandler(getActivity());
        FilterTileDetailHandler detailHandler = new FilterTileDetailHandler(getActivity());
        // Details are inserted only after the tile insert succeeds, keyed by the tile's id read at
        // that point.
        if (filterHandler.insert(filterTile)) {
            detailHandler.insertAll(filterTile.getFilterTileId(), details);
            saveSuccessfull(filterTile);
        }
    }

    private void saveSuccessfull(FilterTile filterTile) {
        int messageId = isUpdate() ?
                R.string.filter_tile_update_filters_success :
                R.string.filter_tile_created_success;
        ToastUtil.show(getActivity(), messageId);
        // Dismissing before the callback means the host reacts after the dialog is already
        // closing.
        dismiss();
        if (callback != null) {
            if (isUpdate()) {
                callback.onFilterTileUpdated(filterTile);
            } else {
                callback.onFilterTileAdded(filterTile);
            }
        }
    }

    private int getNextSortOrder() {
        FilterTileHandler tileHandler = new FilterTileHandler(getActivity());
        // The next slot is looked up for the current user only, so each user's tiles keep their
        // own ordering.
        return tileHandler.getNextSortOrder(P2D2.getCurrentUser().getUserId());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The title depends on filterTileId, so the setters must run before the dialog is created.
        dialog.setTitle(getTitle());
        return dialog;
    }

    private int getTitle() {
        return isUpdate() ?
                R.string.filter_tile_update_preview_title :
                R.string.filter_tile_preview_title;
    }

    private boolean isUpdate() {
        return filterTileId != null;
    }

    public void setFilterTileDetails(List<FilterTileDetail> filterTileDetails) {
        this.filterTileDetails = filterTileDetails;
    }

    public void setFilterTileId(String filterTileId) {
        this.filterTileId = filterTileId;
    }

    public void setFilterTileName(String filterTileName) {
        this.filterTileName = filterTileName;
    }

    public void setPoiType(POIType poiType) {
        this.poiType = poiType;
    }
}
