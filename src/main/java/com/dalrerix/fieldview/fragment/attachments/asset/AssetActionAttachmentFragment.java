/*
 * Provides the actions tab of an asset's attachment dialog and turns each user choice into
 * navigation in the hosting LocationActivity. It points the shared action list at the asset's task
 * and form URIs and checks whether the user may add tasks. Starting a new task or form happens in
 * three steps. First a pending action for the asset is stored on P2D2. Then a blocking overlay is
 * shown, and clicking it clears both pending actions and pops back to "asset_list". Finally the
 * dialog closes and the picker fragment is swapped into the detail container. Opening an existing
 * form hands off to the host's startFormActivity instead.
 */
package com.dalrerix.fieldview.fragment.attachments.asset;

import android.app.Activity;
import android.content.ContentUris;
import android.net.Uri;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.dalrerix.fieldview.P2D2;
import com.dalrerix.fieldview.activity.LocationActivity;
import com.dalrerix.fieldview.database.UserRightHandler;
import com.dalrerix.fieldview.fragment.FormTypeListFragment;
import com.dalrerix.fieldview.fragment.TaskTypeListFragment;
import com.dalrerix.fieldview.fragment.attachments.AbsActionAttachmentFragment;
import com.dalrerix.fieldview.fragment.task.TaskDetailsFragment;
import com.dalrerix.fieldview.model.Asset;
import com.dalrerix.fieldview.model.AssetFormAction;
import com.dalrerix.fieldview.model.AssetTaskAction;
import com.dalrerix.fieldview.model.FormStackItem;
import com.dalrerix.fieldview.model.PointOfInterest;
import com.dalrerix.fieldview.provider.uri.Uris;
import com.dalrerix.fieldview.util.UriUtils;

public class AssetActionAttachmentFragment extends AbsActionAttachmentFragment {
    /**
     * Set by a cast in onAttach, so attaching to any host that is not a LocationActivity throws
     * ClassCastException; every navigation path below dereferences it.
     */
    private LocationActivity activity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (LocationActivity) activity;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared with the view, so displayFragment must not run after onDestroyView or it hits a
        // null activity.
        activity = null;
    }

    @Override
    protected Uri getTaskListUri() {
        // The owner id string is turned into a long and appended as the trailing id segment of the
        // asset tasks URI; getFormListUri does the same with the asset forms URI.
        return ContentUris.withAppendedId(Uris.ASSET_TASKS, UriUtils.toLong(ownerId));
    }

    @Override
    protected Uri getFormListUri() {
        return ContentUris.withAppendedId(Uris.ASSET_FORMS, UriUtils.toLong(ownerId));
    }

    @Override
    protected boolean userCanCreateNewTaskActions() {
        UserRightHandler rightHandler = new UserRightHandler(getActivity());
        // Asks the rights table whether the current user holds right 172; adding forms has no
        // matching check.
        return rightHandler.isRightEnabled(P2D2.getCurrentUser(), 172);
    }

    @Override
    protected void initializeNewTaskAction() {
        Asset asset = getOwner(Asset.class);
        // With no Asset owner nothing happens: no pending action, no overlay and no navigation.
        if (asset != null) {
            // Stored on P2D2 before the overlay and navigation, so the pending action already
            // exists when TaskTypeListFragment is shown.
            P2D2.setAssetTaskAction(new AssetTaskAction(asset.getElementId(), asset.getDescription()));
            displayOverlay("Adding Task For Asset \'" +  asset.getDescription() + "\'");

            displayFragment(new TaskTypeListFragment());
        }
    }

    @Override
    protected void initializeNewFormAction() {
        Asset asset = getOwner(Asset.class);
        if (asset != null) {
            P2D2.setAssetFormAction(new AssetFormAction(asset.getElementId()));
            displayOverlay("Adding Form For Asset \'" +  asset.getDescription() + "\'");

            displayFragment(new FormTypeListFragment());
        }
    }

    @Override
    protected void viewTaskDetails(PointOfInterest poi) {
        displayFragment(TaskDetailsFragment.getInstance(poi.getTaskId()));
    }

    private void displayFragment(Fragment fragment) {
        // Dismisses the attachment dialog before the detail container changes.
        closeDialog();

        // An expanded detail container is collapsed first, then the new fragment is placed in it.
        if (activity.isDetailContainerExpanded()) {
            activity.setDetailContainerExpanded(false);
        }

        activity.displayFragmentInDetailContainer(fragment);
    }

    private void displayOverlay(String description) {
        // Captured in a final local so the click listener keeps its host reference even after the
        // field is set to null in onDestroyView.
        final LocationActivity host = activity;
        host.showLocationBlockerOverlay(description, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clear asset action state
                P2D2.clearAssetTaskAction();
                P2D2.clearAssetFormAction();

                // Return to asset list
                host.popFragmentBackStack("asset_list");
            }
        });
    }

    @Override
    protected void viewForm(PointOfInterest poi) {
        String formAnswerId = poi.getTaskId();
        // The stack entry records the form answer id, ASSET as origin and P2D2's current element
        // id as a string, not this fragment's ownerId.
        FormStackItem formStackItem = new FormStackItem(formAnswerId, FormStackItem.Origin.ASSET, String.valueOf(P2D2.getCurrentElementID()));
        activity.startFormActivity(formAnswerId, formStackItem);
    }

    @Override
    protected boolean userCanCreateNewFormActions() {
        // Any user may add forms on an asset; no right is checked.
        return true;
    }
}
