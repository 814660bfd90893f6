/*
 * Keeps a horizontal drill-down of location lists: a stack of location and fragment pairs, each
 * fragment added to one container and tagged with its depth from the root. Navigating with at
 * pushes a child list and highlights the chosen location in the list before it, while remove and
 * clear pop entries and take their fragments out in a single transaction. fromPath rebuilds the
 * whole stack from the root. refreshLocationLists reloads the lists and gives a completion
 * callback, built from the weakly held progress indicator, to just one list so the indicator is
 * hidden once. clear, at and remove lock the stack while changing it.
 */
package com.dalrerix.fieldview.fragment.location;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dalrerix.fieldview.interfaces.IndeterminateProgressIndicator;
import com.dalrerix.fieldview.model.Location;
import com.dalrerix.fieldview.model.LocationPath;

import java.lang.ref.WeakReference;
import java.util.Stack;

public class LocationFragmentManager {
    private final int containerLayoutResId;
    private final FragmentManager fragmentManager;
    /**
     * The bottom entry is the root list at depth 0; index i holds the list shown at depth i, which
     * is also the number in its fragment tag.
     */
    private final Stack<LocationFragmentPair> paths = new Stack<>();
    private RefreshComplete refreshCompleteCallback;
    /**
     * Null until setIndeterminateProgressIndicatorCallback is called; weak so a stored indicator
     * is not kept alive by this manager.
     */
    private WeakReference<IndeterminateProgressIndicator> progressCallback;
    private boolean showCounts;
    public static final String FRAGMENT_TAG_BASE = "location_";

    public LocationFragmentManager(FragmentManager fragmentManager, int containerLayoutResId, boolean showCounts, boolean addRootLocation) {
        this.fragmentManager = fragmentManager;
        this.containerLayoutResId = containerLayoutResId;
        this.showCounts = showCounts;
        // Without the root entry, the first at call adds its location's list as depth 0 and tags
        // it location_0.
        if (addRootLocation) {
            addRootLocationToPath();
        }
    }

    public void clearListener() {
        this.progressCallback.clear();
    }

    public static LocationFragmentManager from(FragmentManager fragmentManager, int containerLayoutResId, boolean showCounts, boolean addRootLocation) {
        return new LocationFragmentManager(fragmentManager, containerLayoutResId, showCounts, addRootLocation);
    }

    /**
     * The root list gets element id 0 and tag location_0, the tag refreshRoot later looks it up
     * by.
     */
    private void addRootLocationToPath() {
        appendLocation(Location.getRoot(),
                getFragment(0L),
                getFragmentTag(0));
    }

    /**
     * The tag uses the stack size before the push, so a list's tag matches its index; with the
     * root and one child already stacked, the next list is tagged location_2.
     */
    private void appendLocation(Location location) {
        appendLocation(location,
                getFragment(location.getElementId()),
                getFragmentTag(paths.size()));
    }

    private void appendLocation(Location location, Fragment fragment, String tag) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(containerLayoutResId, fragment, tag);
        // Commit allowing state loss lets navigation go on even after the host's state was saved;
        // the stack is updated at once while the fragment transaction is carried out later.
        transaction.commitAllowingStateLoss();
        paths.push(LocationFragmentPair.from(location, fragment));
    }

    private LocationListFragment getFragment(long elementId) {
        return LocationListFragment.newInstance(elementId, showCounts);
    }

    /**
     * Pops every entry and removes all their fragments in one transaction; nothing is committed
     * when the stack is already empty.
     */
    public void clear() {
        synchronized (paths) {
            if (!paths.isEmpty()) {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                while (!paths.isEmpty()) {
                    LocationFragmentPair pair = paths.pop();
                    if (pair == null)
                        break;
                    transaction.remove(pair.fragment.get());
                }
                transaction.commitAllowingStateLoss();
            }
        }
    }

    /**
     * Clears first so the rebuilt path starts from an empty container, then adds the root and one
     * list per path segment, in path order.
     */
    public void fromPath(LocationPath path) {
        clear();
        addRootLocationToPath();
        for (Location segment : path.getPath()) {
            at(segment);
        }
    }

    public void at(Location location) {
        synchronized (paths) {
            // The highlight is skipped when the stack is empty, since there is no previous list to
            // mark.
            if (!paths.empty() && !doesPathContainLocation(location)) {
                //Only highlight the previous list, don't select the last item, because we're about to navigate from it
                ((LocationListFragment) paths.peek().fragment.get()).highlightSelectedLocation(location);
            }
            appendLocation(location);
        }
    }

    /**
     * Pops level + 1 entries from the top: level 0 removes only the deepest list, level 1 the last
     * two; level must be below the stack size or Stack.pop throws EmptyStackException.
     */
    public void remove(int level) {
        synchronized (paths) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            for (int i = 0; i <= level; i++) {
                LocationFragmentPair pair = paths.pop();
                transaction.remove(pair.fragment.get());
            }
            transaction.commitAllowingStateLoss();
        }
    }

    private boolean doesPathContainLocation(Location location) {
        return paths.contains(location);
    }

    public static String getFragmentTag(int depth) {
        return FRAGMENT_TAG_BASE + depth;
    }

    /**
     * The root is refreshed by tag and gets the completion callback only when it is the only list;
     * otherwise the deepest non-root list receives it and intermediate lists get null, so
     * completion is reported from just one list.
     */
    public void refreshLocationLists(boolean showIndefiniteProgress) {
        if (showIndefiniteProgress) {
            if (progressCallback != null) {
                IndeterminateProgressIndicator listener = progressCallback.get();
                if (listener != null) {
                    listener.displayProgressIndicator();
                }
            }
        }
        if (paths.size() > 1) {
            refreshRoot();
        } else {
            refreshRoot(refreshCompleteCallback);
        }
        for (int i = 0; i < paths.size(); i++) {
            LocationFragmentPair pair = paths.get(i);
            LocationListFragment fragment = (LocationListFragment) pair.fragment.get();
            // Entries with element id 0 are skipped because the root list was already refreshed
            // above.
            if (pair.location.getElementId() != 0L) {
                if (i == paths.size() - 1) {
                    //Only set the end refresh complete listener on the last fragment
                    fragment.setRefreshCompleteCallback(refreshCompleteCallback);
                } else {
                    //All other intermediate paths should have null callbacks
                    fragment.setRefreshCompleteCallback(null);
                }
                fragment.refresh();
            }
        }
    }

    private void refreshRoot() {
        refreshRoot(null);
    }

    private void refreshRoot(RefreshComplete refreshCompleteCallback) {
        LocationListFragment fragment = (LocationListFragment) fragmentManager.findFragmentByTag(getFragmentTag(0));
        if (fragment != null) {
            fragment.setRefreshCompleteCallback(refreshCompleteCallback);
            fragment.refresh();
        }
    }

    /**
     * Static and given only the weak reference, so the callback holds neither the manager nor the
     * indicator strongly; it hides the indicator only if that still exists.
     */
    private static RefreshComplete getRefreshCompleteCallback(WeakReference<IndeterminateProgressIndicator> progressCallback) {
        return new RefreshComplete() {
            @Override
            public void onRefreshComplete() {
                if (progressCallback != null) {
                    IndeterminateProgressIndicator listener = progressCallback.get();
                    if (listener != null) {
                        listener.hideProgressIndicator();
                    }
                }
            }
        };
    }

    /**
     * Until this is called, refreshCompleteCallback stays null and refreshes report completion to
     * no one.
     */
    public void setIndeterminateProgressIndicatorCallback(IndeterminateProgressIndicator progressCallback) {
        this.progressCallback = new WeakReference<>(progressCallback);
        refreshCompleteCallback = getRefreshCompleteCallback(this.progressCallback);
    }

    public interface RefreshComplete {
        void onRefreshComplete();
    }

    /**
     * The fragment is held weakly, so get() can return null once nothing else keeps that fragment.
     */
    private static class LocationFragmentPair {
        Location location;
        WeakReference<Fragment> fragment;

        static LocationFragmentPair from(Location location, Fragment fragment) {
            LocationFragmentPair pair = new LocationFragmentPair();
            pair.location = location;
            pair.fragment = new WeakReference<>(fragment);
            return pair;
        }
    }
}
