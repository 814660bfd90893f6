/*
 * Shows the location hierarchy of the current location as a breadcrumb bar and opens dropdowns
 * from it in the hosting LocationActivity. While the fragment is resumed it listens on the shared
 * bus, and each Location event stores the element id, passes it to P2D2 and restarts a loader that
 * queries the location URI for that id. Loaded locations are pushed into BreadcrumbView, and any
 * open dropdown is then closed on a later message-loop pass. Tapping an item or the arrow toggles
 * a dropdown positioned from the tapped view's on-screen left edge and clamped to the screen
 * width, and dragging the bar closes it.
 */
package com.dalrerix.fieldview.fragment;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.squareup.otto.Subscribe;
import com.dalrerix.fieldview.P2D2;
import com.dalrerix.fieldview.activity.LocationActivity;
import com.dalrerix.fieldview.model.Location;
import com.dalrerix.fieldview.provider.uri.Uris;
import com.dalrerix.fieldview.util.BusProvider;
import com.dalrerix.fieldview.util.Dimension;
import com.dalrerix.fieldview.util.typewriter.loader.TypedLoader;
import com.dalrerix.fieldview.view.BreadcrumbView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class BreadcrumbFragment extends Fragment implements LoaderManager.LoaderCallbacks<List<Location>> {

    /**
     * Read by onCreateLoader to build the query URI, so reload must set it before restarting the
     * loader.
     */
    private long currentLocationElementId;
    private BreadcrumbView breadcrumbView;
    /**
     * Derived from this instance's hash, so each fragment instance asks the loader manager for its
     * own loader id.
     */
    private final int LOADER_ID = this.hashCode();
    /**
     * Item whose dropdown was opened last; tapping it again while the dropdown is visible closes
     * the dropdown instead of reopening it.
     */
    private View currentBreadcrumbItem;
    /**
     * Screen width in pixels, 0 until calculateMarginLeft first needs it, then cached for later
     * calls.
     */
    private int screenWidth;

    /**
     * Null when the host is another activity or the fragment is detached; most callers dereference
     * the result directly and so assume a LocationActivity host.
     */
    private LocationActivity getLocationActivity() {
        return (this.getActivity() instanceof LocationActivity) ? (LocationActivity) this.getActivity() : null;
    }

    private Context getApplicationContext() {
        Activity activity = this.getActivity();
        return activity != null ? activity.getApplicationContext() : null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulling the view makes the next onCreateView build a fresh BreadcrumbView rather than
        // reuse one tied to the destroyed hierarchy.
        breadcrumbView.cleanup();
        breadcrumbView = null;
        currentBreadcrumbItem = null;
    }

    /**
     * Delivered only between onResume and onPause, because the bus registration is made and
     * removed there.
     */
    @SuppressWarnings("unused")
    @Subscribe
    public void locationChange(Location location) {
        reload(location.getElementId());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Each listener reaches the fragment through a weak reference created in a static factory,
        // so the view's listeners do not keep the fragment strongly reachable.
        if (breadcrumbView == null) {
            breadcrumbView = new BreadcrumbView(getActivity());
            breadcrumbView.setScrollViewTouchListener(getScrollViewTouchListener(this));
            breadcrumbView.setOnBreadcrumbLocationSelectedListener(getBreadcrumbItemSelectedListener(this));
            breadcrumbView.setOnArrowSelectedListener(getArrowSelectedListener(this));
        }

        return breadcrumbView.getView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initProjectBreadcrumbItem();
    }

    private void initProjectBreadcrumbItem() {
        // Fills the bar with an empty location list before any location has been loaded.
        breadcrumbView.updateLocations(new ArrayList<Location>(), true);
    }

    private void reload(long elementId) {
        currentLocationElementId = elementId;
        P2D2.setCurrentElementID(elementId);
        // restartLoader discards any load still running, so only the result for the newest element
        // id reaches onLoadFinished.
        getLoaderManager().restartLoader(LOADER_ID, null, this);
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

    private static View.OnTouchListener getScrollViewTouchListener(final BreadcrumbFragment breadcrumbFragment) {
        final WeakReference<BreadcrumbFragment> breadcrumbFragmentReference = new WeakReference<>(breadcrumbFragment);

        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only drag movement closes the dropdown; returning false leaves the event to the
                // scroll view so scrolling still happens.
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    breadcrumbFragmentReference.get().removeDropdown();
                }

                return false;
            }
        };
    }

    @Override
    public Loader<List<Location>> onCreateLoader(int id, Bundle args) {
        // For example, element id 42 gives LOCATION_PATH with /42 appended.
        Uri uri = ContentUris.withAppendedId(Uris.LOCATION_PATH, currentLocationElementId);
        Loader<List<Location>> l = new TypedLoader<>(getApplicationContext(), Location.class, uri, null, null, null, null);
        l.forceLoad();
        return l;
    }

    @Override
    public void onLoadFinished(Loader<List<Location>> loader, List<Location> data) {
        // Results arriving after the fragment is detached are dropped.
        if (!isAdded())
            return;
        loadLocationsIntoBreadcrumb(data);

        WeakReference<BreadcrumbFragment> breadcrumbFragmentReference = new WeakReference<>(this);

        // Posting defers closing the dropdown to a later pass of the main thread's message loop,
        // after the bar has been given the new locations.
        new Handler().post(getLoadFinishedRunnable(breadcrumbFragmentReference));
    }

    private static Runnable getLoadFinishedRunnable(final WeakReference<BreadcrumbFragment> breadcrumbFragmentReference) {
        return new Runnable() {
            public void run() {
                breadcrumbFragmentReference.get().removeDropdown();
            }
        };
    }

    @Override
    public void onLoaderReset(Loader<List<Location>> loader) {
        loader.forceLoad();
    }

    private void loadLocationsIntoBreadcrumb(List<Location> locations) {
        breadcrumbView.updateLocations(locations, true);
    }

    private static BreadcrumbView.OnBreadcrumbItemSelectedListener getBreadcrumbItemSelectedListener(final BreadcrumbFragment breadcrumbFragment) {
        final WeakReference<BreadcrumbFragment> breadcrumbFragmentReference = new WeakReference<>(breadcrumbFragment);
        return new BreadcrumbView.OnBreadcrumbItemSelectedListener() {
            @Override
            public void onBreadcrumbItemSelectedListener(View view, Location location) {
                // Same item tapped again with its dropdown visible closes it and forgets the item;
                // any other tap opens the dropdown at the tapped item and records it.
                if (view == breadcrumbFragmentReference.get().currentBreadcrumbItem
                        && breadcrumbFragmentReference.get().getLocationActivity().isBreadcrumbDropdownFragmentVisible()) {
                    breadcrumbFragmentReference.get().removeDropdown();
                    breadcrumbFragmentReference.get().currentBreadcrumbItem = null;
                } else {
                    breadcrumbFragmentReference.get().showBreadcrumbDropdownFragment(view, location);
                    breadcrumbFragmentReference.get().currentBreadcrumbItem = view;
                }
            }
        };
    }

    private static BreadcrumbView.OnBreadcrumbItemSelectedListener getArrowSelectedListener(final BreadcrumbFragment breadcrumbFragment) {
        final WeakReference<BreadcrumbFragment> breadcrumbFragmentReference = new WeakReference<>(breadcrumbFragment);
        return new BreadcrumbView.OnBreadcrumbItemSelectedListener() {
            @Override
            public void onBreadcrumbItemSelectedListener(View clickedView, Location location) {
                boolean dropdownCurrentlyVisible = breadcrumbFragmentReference.get().getLocationActivity().isBreadcrumbDropdownFragmentVisible();
                if (dropdownCurrentlyVisible) {
                    breadcrumbFragmentReference.get().removeDropdown();
                } else {
                    // The arrow dropdown always uses the minimum list width, and its left edge is
                    // shifted right by the arrow width.
                    int width = BreadcrumbDropdownFragment.MINIMUM_LIST_WIDTH_PX;
                    int marginLeft = breadcrumbFragmentReference.get().calculateMarginLeft(clickedView, width, breadcrumbFragmentReference.get().breadcrumbView.getArrowWidth());
                    breadcrumbFragmentReference.get().getLocationActivity().showBreadcrumbDropdownFragment(0L, location.getElementId(), width, marginLeft);
                }
            }
        };
    }

    private void removeDropdown() {
        LocationActivity activity = this.getLocationActivity();
        if (activity != null) {
            activity.removeBreadcrumbDropdownFragment();
        }
    }

    private void showBreadcrumbDropdownFragment(View v, Location l) {
        // An item dropdown is at least as wide as the item and is keyed by the location's element
        // id and parent id.
        int width = this.calculateWidth(v);
        int marginLeft = this.calculateMarginLeft(v, width);
        this.getLocationActivity().showBreadcrumbDropdownFragment(l.getElementId(), l.getParentId(), width, marginLeft);
    }

    private int calculateWidth(View v) {
        int min = BreadcrumbDropdownFragment.MINIMUM_LIST_WIDTH_PX;
        // For example, a 150px item with a 200px minimum and a 40px arrow gives 200 + 40 + the
        // pixel value of 2dp.
        int width = Math.max(v.getWidth(), min);
        int arrowWidth = this.breadcrumbView.getArrowWidth();
        int fixFlickeringPadding = Dimension.convertDPtoPX(2);
        int totalWidth = width + arrowWidth + fixFlickeringPadding;
        return totalWidth;
    }

    private int calculateMarginLeft(View v, int totalWidth) {
        return calculateMarginLeft(v, totalWidth, 0);
    }

    private int calculateMarginLeft(View v, int totalWidth, int oldArrowWidth) {
        int containerLeft = this.breadcrumbView.getContainerLeft();
        int viewLeft = v.getLeft();
        int arrowWidth = oldArrowWidth;
        int currentScrollX = this.breadcrumbView.getCurrentScrollX();
        // Converts the view's position inside the scrolled container into a screen offset. For
        // example, container left 10, view left 300, no arrow and scroll 100 give 210.
        int marginLeft = (containerLeft + viewLeft + arrowWidth) - currentScrollX;
        if (screenWidth == 0) {
            screenWidth = getScreenWidth();
        }
        // Continuing the example, a 300px dropdown on a 480px screen would end at 510, so the
        // margin becomes 480 - 300 = 180; a negative margin is raised to 0.
        boolean breadcrumDropdownFragmentTooFarRight = (marginLeft + totalWidth) > screenWidth;
        if (breadcrumDropdownFragmentTooFarRight) {
            marginLeft = screenWidth - totalWidth;
        } else if (marginLeft < 0) {
            marginLeft = 0;
        }
        return marginLeft;
    }

    private int getScreenWidth() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // Reads the default display of the hosting LocationActivity.
        getLocationActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.widthPixels;
    }
}
