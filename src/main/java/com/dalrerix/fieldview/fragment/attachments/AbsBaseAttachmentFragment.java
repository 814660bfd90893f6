/*
 * Shows a list of items attached to one owner, for use inside an attachment dialog. onCreate reads
 * the owner id from the arguments, and onActivityCreated starts loader 0. That loader is a
 * TypedLoader built from the subclass's getType and getUri, and each loaded list is passed
 * straight to onListLoaded. reloadList restarts the same loader to fetch the data again. Owner
 * state is reached through the parent AbsAttachmentDialogFragment, which is how
 * ownerIsSecureOrDisabled reads its flag.
 */
package com.dalrerix.fieldview.fragment.attachments;

import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.dalrerix.fieldview.interfaces.HasAttachmentCountsViewModel;
import com.dalrerix.fieldview.util.typewriter.loader.TypedLoader;

import java.util.List;

public abstract class AbsBaseAttachmentFragment<T> extends Fragment implements LoaderManager.LoaderCallbacks<List<T>> {

    /**
     * Stays null when the fragment has no arguments or the arguments lack an "owner_id" entry.
     */
    protected String ownerId;
    protected static final int LOADER_ID = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            ownerId = getArguments().getString("owner_id");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initLoader reuses an existing loader with this id, for example after a configuration
        // change, so onCreateLoader runs only when none exists yet.
        getLoaderManager().initLoader(LOADER_ID, null, this);
    }

    @Override
    public Loader<List<T>> onCreateLoader(int id, Bundle args) {


        TypedLoader<T> loader = new TypedLoader<T>(getActivity(), getType(), getUri(), null, null, null, null);
        // forceLoad starts the query immediately instead of waiting for the loader to be started.
        loader.forceLoad();

        return loader;
    }

    @Override
    public void onLoadFinished(Loader<List<T>> loader, List<T> data) {
        onListLoaded(data);
    }

    @Override
    public void onLoaderReset(Loader<List<T>> loader) {
         //Not used
    }

    protected abstract Uri getUri();

    protected abstract Class<T> getType();

    protected abstract void onListLoaded(List<T> result);

    protected void reloadList() {
        // restartLoader discards the current loader and calls onCreateLoader again, so a fresh
        // query runs and its result reaches onListLoaded.
        getLoaderManager().restartLoader(LOADER_ID, null, this);
    }

    /**
     * Gets the OWNER of this fragment
     * @param ownerClass class surrounding owned object
     * @param <U> owner type
     * @return the object's owner
     */
    protected <U> U getOwner(Class<U> ownerClass) {

        // Find parent fragment...
        AbsAttachmentDialogFragment parentFragment = getParentAttachmentDialogFragment();

        // Null when there is no dialog parent; the cast throws ClassCastException if the owner is
        // not an instance of ownerClass.
        return parentFragment != null ? ownerClass.cast(parentFragment.getOwner()) : null;
    }

    /**
     * Gets this fragment's parent fragment, safely
     * @return AbsAttachmentDialogFragment parent
     */
    protected AbsAttachmentDialogFragment getParentAttachmentDialogFragment() {

        if (getParentFragment() != null) {
            try {
                // A parent of another type is logged and treated the same as having no parent.
                return (AbsAttachmentDialogFragment) getParentFragment();
            } catch (ClassCastException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    protected boolean ownerIsSecureOrDisabled() {

        boolean isSecured = false;
        HasAttachmentCountsViewModel hasAttachmentCountsViewModel =
                getOwner(HasAttachmentCountsViewModel.class);

        // An owner that is missing, or a flag whose value has not been set, leaves the result
        // false.
        if (hasAttachmentCountsViewModel != null &&
                hasAttachmentCountsViewModel.getIsSecureOrDisabled().getValue() != null) {
            isSecured = hasAttachmentCountsViewModel.getIsSecureOrDisabled().getValue();
        }

        return isSecured;
    }
}
