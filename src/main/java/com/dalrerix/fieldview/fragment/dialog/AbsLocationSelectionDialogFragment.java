/*
 * Base dialog for choosing a location by stepping through a hierarchy shown as horizontally
 * scrolling lists, which LocationFragmentManager manages. When an initial location id is given,
 * its path is loaded asynchronously, the lists are rebuilt from it, and the last location is
 * posted on the event bus; otherwise the lists start from the root. While resumed, a proxy
 * subscriber receives LocationWithDepth events. Each event trims the path and the lists back to
 * the selected location, notifies the subclass listener and scrolls to the end. Subclasses supply
 * the content view, which must contain the ids looked up here; pausing unregisters and dismisses.
 */
package com.dalrerix.fieldview.fragment.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;

import com.squareup.otto.Subscribe;
import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.fragment.location.LocationFragmentManager;
import com.dalrerix.fieldview.interfaces.form.OnElementSetListener;
import com.dalrerix.fieldview.loader.LocationPathLoader;
import com.dalrerix.fieldview.model.Location;
import com.dalrerix.fieldview.model.LocationPath;
import com.dalrerix.fieldview.model.LocationWithDepth;
import com.dalrerix.fieldview.util.BusProvider;
import com.dalrerix.fieldview.util.ScreenUtils;

/**
 * Abstract superclass providing common functionality for selecting a location for anything
 */
public abstract class AbsLocationSelectionDialogFragment extends DialogFragment {

    /**
     * Argument key for the starting location; missing arguments or a missing key give 0.
     */
    protected static final String KEY_INITIALLOCATIONID = "initialLocationId";

    /**
     * A value above 0 triggers path loading; 0 or less means start at the root.
     */
    protected long initialLocationId;

    /**
     * Path from the root to the current selection. It is replaced by a loaded path and shortened
     * on each selection.
     */
    protected LocationPath locationPath;
    protected LocationFragmentManager locationFragmentManager;
    protected HorizontalScrollView locationScrollView;

    protected Location selectedLocation;

    protected OnElementSetListener onElementSetListener;
    private OnLocationSelectedListener onLocationSelectedListener;

    /**
     * Kept so that the same subscriber instance registered in onResume can be unregistered in
     * onPause.
     */
    private Object locationEventProxy;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initialLocationId = getArguments() == null ? 0 : getArguments().getLong(KEY_INITIALLOCATIONID, 0);

        locationPath = new LocationPath();

        // Must come after initialLocationId is read, because shouldAddRootLocation depends on it.
        locationFragmentManager = LocationFragmentManager.from(getChildFragmentManager(),
                R.id.location_list_container, false, shouldAddRootLocation());

        if (initialLocationId > 0) {
            getPathForElement(initialLocationId);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        locationPath = null;
        locationFragmentManager = null;
        locationScrollView = null;
        selectedLocation = null;

        onElementSetListener = null;
        onLocationSelectedListener = null;
        locationEventProxy = null;
    }

    private void getPathForElement(long initialLocationid) {
        // The loader reports the finished path to locationPathLoaded.
        new LocationPathLoader(getActivity(), getLoaderManager(),
                initialLocationid, locationPathLoaded);
    }

    private LocationPathLoader.OnLocationPathLoadedListener locationPathLoaded = new LocationPathLoader.OnLocationPathLoadedListener() {
        @Override
        public void onLoad(final LocationPath path) {
            // The old path is cleared before the field is pointed at the loaded one.
            locationPath.clear();
            locationPath = path;
            // The rebuild is deferred to a later pass of the current thread's looper. It then
            // posts the last element with its depth, which a registered subscriber handles like a
            // user selection.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    locationFragmentManager.fromPath(path);
                    LocationWithDepth locationWithDepth = new LocationWithDepth(path.lastElement(), path.getDepth());
                    BusProvider.getInstance().post(locationWithDepth);
                }
            });
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The subclass view is created first because the sizing and lookup below need its ids.
        View rootView = getContentView(inflater, container, savedInstanceState);
        initDialogContainer(rootView);

        initComponents(rootView);

        return rootView;
    }

    protected abstract View getContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    private void initDialogContainer(View rootView) {
        ScreenUtils.DisplayDimensions screenDim = ScreenUtils.getDisplayDimensions(requireActivity());

        // Sizes the dialog to 95% of screen width and 90% of height; for example 1080x1920 gives
        // 1026x1728.
        int width = (int) (screenDim.getWidthPixels() * 0.95);
        int height = (int) (screenDim.getHeightPixels() * 0.9);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
        View container = rootView.findViewById(R.id.dialog_container);
        container.setLayoutParams(layoutParams);
    }

    private void initComponents(View rootView) {
        locationScrollView = (HorizontalScrollView) rootView.findViewById(R.id.location_list_scrollview);
    }

    @Override
    public void setupDialog(final Dialog dialog, int style) {
        dialog.requestWindowFeature(STYLE_NO_TITLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A fresh proxy is registered on every resume and unregistered in onPause.
        registerWithEventBus();
    }

    private void registerWithEventBus() {
        locationEventProxy = new Object() {
            @Subscribe
            public void onLocationSelectedEvent(LocationWithDepth location) {
                onLocationSelected(location);
            }
        };
        BusProvider.getInstance().register(locationEventProxy);
    }

    @Override
    public void onPause() {
        super.onPause();
        BusProvider.getInstance().unregister(locationEventProxy);
        // Pausing also dismisses the dialog, so it does not stay open after the user leaves the
        // screen.
        this.dismiss();
    }

    private void onLocationSelected(LocationWithDepth locationWithDepth) {
        selectedLocation = locationWithDepth.getLocation();


        // The lists to drop equal how much at() shortens the path. For example, if the depth goes
        // from 4 to 2, two list fragments are removed before the selected one is shown.
        int locationDepth = locationPath.getDepth();
        locationPath.at(selectedLocation);
        int removedLocationCount = locationDepth - locationPath.getDepth();

        locationFragmentManager.remove(removedLocationCount);
        locationFragmentManager.at(selectedLocation);

        if (onLocationSelectedListener != null) {
            onLocationSelectedListener.onLocationSelected(locationWithDepth);
        }
        scrollToEnd();
    }

    private void scrollToEnd() {
        // Scrolls right after 200 ms. The null check covers the case where onDestroyView has
        // already cleared the view.
        locationScrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (locationScrollView == null) {
                    return;
                }
                locationScrollView.fullScroll(View.FOCUS_RIGHT);
            }
        }, 200);
    }

    private boolean shouldAddRootLocation() {
        // The root list is added only when no initial location is given.
        return initialLocationId > 0 ? false : true;
    }

    public void setOnElementSetListener(OnElementSetListener onElementSetListener) {
        // Cleared in onDestroyView, so it must be set again if the view is recreated.
        this.onElementSetListener = onElementSetListener;
    }

    protected void setOnLocationSelectedListener(OnLocationSelectedListener onLocationSelectedListener) {
        this.onLocationSelectedListener = onLocationSelectedListener;
    }

    /**
     * Lets subclasses react to each selection after the path and lists are updated.
     */
    protected interface OnLocationSelectedListener {
        void onLocationSelected(LocationWithDepth location);
    }
}
