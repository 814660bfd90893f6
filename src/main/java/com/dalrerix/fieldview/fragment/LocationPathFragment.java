/*
 * Shows the chain of locations from the root to the current selection as tiers of child fragments
 * in a horizontal scroll strip, run by a LocationFragmentManager, with the selected chain kept in
 * path. The fragment gets Location and LocationWithDepth events from the Otto bus only between
 * onResume and onPause. A tapped tier updates path and the tiers directly. Other location changes
 * go through LocationPathLoader, whose result is compared with path so that only the differing
 * tiers are rebuilt. Saved state holds the depth, used to drop restored tier fragments, and the
 * element id to reload.
 */
package com.dalrerix.fieldview.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.squareup.otto.Subscribe;
import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.activity.LocationActivity;
import com.dalrerix.fieldview.database.LocationHandler;
import com.dalrerix.fieldview.fragment.location.LocationFragmentManager;
import com.dalrerix.fieldview.loader.LocationPathLoader;
import com.dalrerix.fieldview.model.Location;
import com.dalrerix.fieldview.model.LocationPath;
import com.dalrerix.fieldview.model.LocationWithDepth;
import com.dalrerix.fieldview.util.BusProvider;

import java.lang.ref.WeakReference;

public class LocationPathFragment extends Fragment {

    public static final String TAG = "LocationPathFragment";
    private static final String KEY_STATE_DEPTH = "depth";
    private static final String KEY_STATE_ELEMENT_ID = "element_id";

    private HorizontalScrollView scrollView;
    private LocationFragmentManager manager;
    private LocationPath path;
    private LocationPathLoader loader;

    /**
     * The host must be a LocationActivity, or the cast throws ClassCastException.
     */
    private LocationActivity getLocationActivity() {
        return (LocationActivity)getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_location_path, container, false);
        scrollView = (HorizontalScrollView)view.findViewById(R.id.location_path_scrollview);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.path = new LocationPath();
        // Tier fragments live in the child FragmentManager, so they are saved and restored with
        // this fragment, which is why cleanupPreviousState has to remove them.
        this.manager = new LocationFragmentManager(getChildFragmentManager(), R.id.location_path_container, true, false);
        // The activity acts as the progress callback, so onCreate must not run before the fragment
        // is attached.
        this.manager.setIndeterminateProgressIndicatorCallback(getLocationActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        cleanupPreviousState(savedInstanceState);
        restoreState(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        this.scrollView = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Both listeners are cleared here because they may still be called after the fragment has
        // gone.
        this.manager.clearListener();
        this.manager = null;
        if (this.loader != null) {
            this.loader.clearListener();
            this.loader = null;
        }
        super.onDestroy();
    }

    @Subscribe
    public void locationWithDepth(LocationWithDepth location) {
        updateLocationPath(location.getLocation());
    }

    private void updateLocationPath(Location location) {
        // The event is posted before path changes. If this fragment receives it,
        // onLocationChangeEvent compares element ids with the current path and reloads only when
        // they differ.
        postLocationChangeEvent(location);
        this.manager.remove(getNumberOfPathTiersToRemove(location));
        this.manager.at(location);
        scrollToEnd();
    }

    /**
     * Returns the depth before path.at minus the depth after it. For example, depth 4 before and 2
     * after gives 2 tiers to remove from the manager.
     */
    private int getNumberOfPathTiersToRemove(Location location) {
        int depth = this.path.getDepth();
        this.path.at(location);
        return depth - this.path.getDepth();
    }

    private void postLocationChangeEvent(Location location) {
        BusProvider.getInstance().post(location);
    }

    public void scrollToEnd() {
        // The 100 ms delay gives newly added tiers time to lay out before scrolling to the right
        // edge. This still needs scrollView, so it must be called while the view exists.
        scrollView.postDelayed(getScrollAction(this), 100);
    }

    /**
     * Holds the fragment weakly so a pending scroll does not keep it alive. It does nothing once
     * onDestroyView has set scrollView to null.
     */
    private static Runnable getScrollAction(LocationPathFragment reference) {
        final WeakReference<LocationPathFragment> locationPathFragmentReference = new WeakReference<>(reference);
        return new Runnable() {
            @Override
            public void run() {
                LocationPathFragment locationPathFragment = locationPathFragmentReference.get();
                if (locationPathFragment == null || locationPathFragment.scrollView == null) {
                    return;
                }
                locationPathFragment.scrollView.fullScroll(View.FOCUS_RIGHT);
            }
        };
    }

    /**
     * With an empty path this returns Location.getRoot(), so callers always get a location.
     */
    public Location getCurrentLocation() {
        if (hasLocationBeenSelected()) {
            return this.path.lastElement();
        }
        return Location.getRoot();
    }

    public boolean hasLocationBeenSelected() {
        return this.path.getDepth() > 0;
    }

    private void cleanupPreviousState(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }
        // The saved depth bounds the tags searched. Tags 0 through depth inclusive are tried, so
        // with depth 3 the tags for tiers 0 to 3 are checked.
        int lastTier = savedInstanceState.getInt(KEY_STATE_DEPTH);
        removeAllFragments(lastTier);
    }

    private void removeAllFragments(int lastTier) {
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();

        for (int i = 0; i <= lastTier; ++i) {
            Fragment fragment = fm.findFragmentByTag(LocationFragmentManager.getFragmentTag(i));
            if (fragment != null) {
                transaction.remove(fragment);
            }
        }

        // Committing only when something was removed avoids an empty transaction on the first
        // restore.
        if (!transaction.isEmpty()) {
            transaction.commit();
        }
    }

    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // On recreation the path to the last shown element is reloaded. Without saved state
            // the root location is looked up asynchronously, and nothing loads if it comes back
            // null.
            loadPathToLocation(savedInstanceState.getLong(KEY_STATE_ELEMENT_ID), true);
        }
        else {
            LocationHandler locationHandler = new LocationHandler(getContext());
            locationHandler.getRootLocationAsync(rootLocation -> {
                if (rootLocation != null) {
                    loadPathToLocation(rootLocation.getElementId(), true);
                }
            });
        }
    }

    @Subscribe
    public void onLocationChangeEvent(Location location) {
        Location currentLocation = getCurrentLocation();

        // Comparing ids stops a reload when the event names the location already shown, including
        // events this fragment posted itself.
        if (currentLocation.getElementId() != location.getElementId()) {
            loadPathToLocation(location.getElementId(), false);
        }
    }

    public void loadPathToLocation(long elementId, boolean postLocationChangeEvent) {
        // Any earlier loader's listener is cleared before this.loader is replaced.
        // postLocationChangeEvent decides whether the loaded path's last element is posted on the
        // bus afterwards.
        if (this.loader != null) {
            this.loader.clearListener();
        }
        this.loader = new LocationPathLoader(getActivity(), getLoaderManager(), elementId,
                                             getLocationPathLoadedListener(postLocationChangeEvent, this));
    }

    private static LocationPathLoader.OnLocationPathLoadedListener getLocationPathLoadedListener(final boolean  postLocationChangeEvent,
                                                                                                 LocationPathFragment reference) {
        // The listener holds the fragment weakly, and the null case is handled in
        // loadPathAfterLastCommonAncestor.
        final WeakReference<LocationPathFragment> that = new WeakReference<>(reference);
        return new LocationPathLoader.OnLocationPathLoadedListener() {
            @Override
            public void onLoad(LocationPath newPath) {
                LocationPathFragment locationPathFragment = that.get();
                loadPathAfterLastCommonAncestor(newPath, postLocationChangeEvent, that.get());
            }
        };
    }

    private static void loadPathAfterLastCommonAncestor(final LocationPath newPath, final boolean postLocationChangeEvent,
                                                        LocationPathFragment reference) {
        // make sure if the activity has been destroyed we can abort
        final WeakReference<LocationPathFragment> locationPathFragmentReference = new WeakReference<>(reference);
        // The work is posted to a Handler on the current thread's looper and runs later. At that
        // point the fragment may be gone or detached, so both cases return early without touching
        // tiers or path.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                LocationPathFragment locationPathFragment = locationPathFragmentReference.get();
                if (locationPathFragment == null) {
                    return;
                }
                if (!locationPathFragment.isAdded()) {
                    return;    // fragment not currently added to an activity; ignore.
                }

                int commonLocations = locationPathFragment.getNumberOfCommonLocations(locationPathFragment.path, newPath);
                // When paths share leading locations, only the tiers past the shared part change.
                // Otherwise all tiers are rebuilt from newPath.
                if (commonLocations > 0) {
                    locationPathFragment.loadLocationTreeFromPathWithCommonAncestor(locationPathFragment.path, newPath, commonLocations);
                }
                else {
                    locationPathFragment.loadLocationTreeFromNewPath(newPath);
                }

                locationPathFragment.setPath(newPath);
                locationPathFragment.scrollToEnd();

                if (postLocationChangeEvent) {
                    locationPathFragment.postLocationChangeEvent(locationPathFragment.path.lastElement());
                }
            }
        });
    }

    /**
     * Counts the leading elements of newPath found anywhere in currentPath, stopping at the first
     * miss. For current [A,B,C,D] and new [A,B,E] the result is 2. An empty newPath gives 0.
     */
    private int getNumberOfCommonLocations(LocationPath currentPath, LocationPath newPath) {
        int num = 0;
        for (int i = 0; i < newPath.getPath().size(); ++i) {
            if (!currentPath.contains(newPath.getPath().get(i))) {
                break;
            }
            ++num;
        }
        return num;
    }

    private void setPath(LocationPath newPath) {
        // The old path object is cleared before it is replaced, so anything still holding it sees
        // it empty.
        this.path.clear();
        this.path = newPath;
    }

    private void loadLocationTreeFromPathWithCommonAncestor(LocationPath currentPath, LocationPath newPath, int numCommonTiers) {
        int currentDepth = currentPath.getDepth();
        // Continuing the example, current depth 4 with 2 shared tiers removes 2 tiers.
        int pathTiersToRemove = currentDepth  - numCommonTiers;

        this.manager.remove(pathTiersToRemove);

        // The loop starts at the last shared element (index numCommonTiers - 1). For [A,B,E] with
        // 2 shared, it calls manager.at for B, then for E.
        for (int i = numCommonTiers - 1; i < newPath.getDepth(); ++i) {
            Location location = newPath.getPath().get(i);
            this.manager.at(location);
        }
    }

    private void loadLocationTreeFromNewPath(LocationPath newPath) {
        this.manager.fromPath(newPath);
    }

    public void refreshLocationTree(boolean postCurrentLocation, boolean resetActiveInstallationsOnly) {
        if (postCurrentLocation) {
            // Reposting lets subscribers refresh against the unchanged current location, or root
            // if nothing is selected.
            postLocationChangeEvent(getCurrentLocation());
        }
        this.manager.refreshLocationLists(resetActiveInstallationsOnly);
    }

    @Override
    public void onResume() {
        super.onResume();
        BusProvider.getInstance().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        BusProvider.getInstance().unregister(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The depth is read back by cleanupPreviousState, and the element id by restoreState.
        outState.putInt(KEY_STATE_DEPTH, this.path.getDepth());
        outState.putLong(KEY_STATE_ELEMENT_ID, getCurrentLocation().getElementId());
    }

    public void navigateToElementId(long elementId) {
        LocationHandler locationHandler = new LocationHandler(this.getContext());
        // This lookup runs synchronously on the calling thread.
        Location location = locationHandler.get(elementId);
        long elementIdToLoad;
        // An asset is not shown as its own tier, so the path to its parent is loaded instead.
        if (location.getElementTypeId() == Location.ElementType.ASSET) {
            elementIdToLoad = location.getParentId();
        }
        else {
            elementIdToLoad = location.getElementId();
        }
        loadPathToLocation(elementIdToLoad, true);
    }
}
