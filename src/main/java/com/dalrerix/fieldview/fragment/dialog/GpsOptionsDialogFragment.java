/*
 * Shows a LocationWidget's current location and lets the user record, restart, clear or open a
 * compass on it, with state kept in the widget itself. onViewCreated registers locationListener on
 * the widget and renders the last location, and each later change runs onLocationChange again,
 * which switches the flipper and refreshes which buttons show. Restart and compass may first need
 * location permission: savedRequestCode records which action is waiting, PermissionUtil reads it
 * through getRequestCode, and onRequestPermissionsResult runs that action's core method once fine
 * location is granted. The listener is removed in onDestroy.
 */
package com.dalrerix.fieldview.fragment.dialog;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.util.Dimension;
import com.dalrerix.fieldview.util.FragmentUtil;
import com.dalrerix.fieldview.util.PermissionUtil;
import com.dalrerix.fieldview.util.SimpleAlertBuilder;
import com.dalrerix.fieldview.view.LocationWidget;

import java.util.Arrays;
import java.util.List;

/**
 * Dialog that allows the user to edit gps.
 * <p/>
 */
public class GpsOptionsDialogFragment extends StateDependentDialogFragment implements PermissionUtil.PermissionRequester {

    // region Init

    /**
     * Dialog width in density independent pixels
     */
    private static final int DIALOG_WIDTH_DP = 350;

    /**
     * Tag under which callers can add or look up this dialog in a fragment manager.
     */
    public static final String FRAGMENT_TAG = "gps_options_dialog_fragment";

    /**
     * Child indexes in the view flipper: onLocationChange shows 1 when a location exists and 0
     * when it does not.
     */
    private static final int VIEW_FLIPPER_EMPTY = 0;
    private static final int VIEW_FLIPPER_LOCATION = 1;

    // Request code for if request permissions; is used to keep track of which request initiated the request
    private int savedRequestCode = 0;

    private ViewFlipper viewFlipper;
    private TextView latitude;
    private TextView longitude;
    private TextView accuracy;

    private View recordGps;
    private View restartGps;
    private View clearGps;
    private View compass;

    /**
     * Shared with the caller; every button acts directly on this widget's tracking state and last
     * location.
     */
    private LocationWidget locationWidget;
    /**
     * When true, record, restart and clear stay hidden, but the compass can still appear.
     */
    private boolean readOnly;

    /**
     * The widget is held only in a field, not in arguments, so a dialog rebuilt by the system has
     * a null widget and closes itself.
     */
    public static GpsOptionsDialogFragment getInstance(LocationWidget locationWidget, boolean readOnly) {
        final GpsOptionsDialogFragment frag = new GpsOptionsDialogFragment();
        frag.setLocationWidget(locationWidget);
        frag.setReadOnly(readOnly);
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_dialog_gps_options, container, false);
        initViewFlipper(view);
        initLabels(view);
        initButtons(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A dialog without a widget, as after being rebuilt by the system, closes at once instead
        // of using a null widget.
        if (locationWidget == null) {
            dismiss();
            return;
        }
        locationWidget.addLocationListener(locationListener);
        // Renders the current state straight away rather than waiting for the next location
        // change.
        onLocationChange(locationWidget.getLastLocation());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Cancel request
        if (requestCode == 0) {
            return;
        }

        // Only do things if any of the request codes match
        if (requestCode != getRequestCode()) {
            return;
        }

        // grantResults is parallel to permissions, so the result for fine location is read at that
        // permission's index.
        final List<String> requestedList = Arrays.asList(permissions);
        if (requestedList.contains(Manifest.permission.ACCESS_FINE_LOCATION)) {
            if (grantResults[requestedList.indexOf(Manifest.permission.ACCESS_FINE_LOCATION)] == PackageManager.PERMISSION_GRANTED) {
                // Restart tracking request
                if (requestCode == PermissionUtil.PermissionRequester.REQUEST_CODES.LOCATION_FRAGMENT_GPS_OPTIONS_DIALOG_RESTART) {
                    restartLocationTrackingCore();
                }

                // Open compass request
                if (requestCode == PermissionUtil.PermissionRequester.REQUEST_CODES.LOCATION_FRAGMENT_GPS_OPTIONS_DIALOG_COMPASS) {
                    openCompassCore();
                }
            }
        }

        // Reset tracking request codes
        savedRequestCode = 0;
    }

    private void initViewFlipper(View view) {
        viewFlipper = (ViewFlipper) view.findViewById(R.id.gps_view_flipper);
        viewFlipper.setInAnimation(getActivity(), android.R.anim.fade_in);
        viewFlipper.setOutAnimation(getActivity(), android.R.anim.fade_out);
    }

    private void initLabels(View view) {
        latitude = (TextView) view.findViewById(R.id.gps_latitude);
        longitude = (TextView) view.findViewById(R.id.gps_longitude);
        accuracy = (TextView) view.findViewById(R.id.gps_accuracy);
    }

    private void initButtons(View view) {
        recordGps = view.findViewById(R.id.gps_record);
        recordGps.setOnClickListener(recordGpsClickListener);

        restartGps = view.findViewById(R.id.gps_restart);
        restartGps.setOnClickListener(restartGpsClickListener);

        clearGps = view.findViewById(R.id.gps_clear);
        clearGps.setOnClickListener(clearGpsClickListener);

        compass = view.findViewById(R.id.gps_compass);
        compass.setOnClickListener(compassClickListener);
    }

    private View.OnClickListener recordGpsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Unlike clear, this does not call clearLastLocation, so the location last shown stays
            // on the widget while tracking stops.
            locationWidget.stopTrackingLocation();
            dismiss();
        }
    };

    private View.OnClickListener restartGpsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Confirmation is asked only when there is a location that restarting would discard.
            if (locationWidget.hasLocation()) {
                showConfirmRestartTrackingDialog();
            } else {
                restartLocationTracking();
            }
        }
    };

    private void showConfirmRestartTrackingDialog() {
        SimpleAlertBuilder.build(getActivity(),
                R.string.gps_start_tracking_title,
                R.string.gps_start_tracking_message, new SimpleAlertBuilder.SimpleAlertPositiveListener() {
                    @Override
                    public void onPositiveClick() {
                        restartLocationTracking();
                    }
                })
                .show();
    }

    private void restartLocationTracking() {
        // The old location is cleared before the permission check, so it is gone even if the
        // request is then denied.
        locationWidget.clearLastLocation();

        // Set before calling PermissionUtil so the permission result callback can match it and run
        // the restart.
        savedRequestCode = PermissionUtil.PermissionRequester.REQUEST_CODES.LOCATION_FRAGMENT_GPS_OPTIONS_DIALOG_RESTART;
        // If a request is not needed
        if (!PermissionUtil.RequestLocationPermissionIfNeeded(getContext(), this)) {
            restartLocationTrackingCore();
        }
    }

    private void restartLocationTrackingCore() {
        locationWidget.startTrackingLocation();
        // Tracking restarts in the widget and the dialog closes; new fixes are no longer shown
        // here.
        dismiss();
    }

    private View.OnClickListener compassClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            openCompass();
        }
    };

    private void openCompass() {
        Location lastLocation = locationWidget.getLastLocation();
        // Without a location nothing happens; the compass button is hidden in that state anyway.
        if (lastLocation != null) {

            savedRequestCode = PermissionUtil.PermissionRequester.REQUEST_CODES.LOCATION_FRAGMENT_GPS_OPTIONS_DIALOG_COMPASS;
            // If a request is not needed
            if (!PermissionUtil.RequestLocationPermissionIfNeeded(getContext(), this)) {
                openCompassCore();
            }
        }
    }

    private void openCompassCore() {
        dismiss();
        // Reads the location at this point, which may come after a permission round trip, rather
        // than reusing the value from openCompass.
        final Location lastLocation = locationWidget.getLastLocation();
        final CompassDialogFragment frag = CompassDialogFragment.getInstance(lastLocation);
        // Uses the activity's fragment manager because this dialog has just been dismissed and
        // will not host the compass.
        FragmentUtil.showDialog(getActivity().getSupportFragmentManager(), frag, "compass_dialog_fragment");
    }

    private View.OnClickListener clearGpsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Confirmation is asked only when a location would actually be lost.
            if (locationWidget.hasLocation()) {
                showConfirmClearDialog();
            } else {
                clearLocation();
            }
        }
    };

    private void showConfirmClearDialog() {
        SimpleAlertBuilder.build(getActivity(),
                R.string.gps_clear_location_title,
                R.string.gps_clear_location_message, new SimpleAlertBuilder.SimpleAlertPositiveListener() {
                    @Override
                    public void onPositiveClick() {
                        clearLocation();
                    }
                })
                .show();
    }

    private void clearLocation() {
        // Tracking is stopped first so a fix arriving later does not put a location back after the
        // clear.
        if (locationWidget.isTrackingLocation()) {
            locationWidget.stopTrackingLocation();
        }
        locationWidget.clearLastLocation();
        dismiss();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getDialog() != null) {
            // The title is set on the dialog once it exists, since the layout comes from
            // onCreateView.
            getDialog().setTitle(R.string.gps_options_title);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Set in onStart because the dialog's window exists by then; the width is fixed and the
        // height wraps the content.
        setFixedDialogWidth();
    }

    private void setFixedDialogWidth() {
        if ((getDialog() != null) && (getDialog().getWindow() != null)) {
            int width = Dimension.convertDPtoPX(DIALOG_WIDTH_DP);
            int height = WindowManager.LayoutParams.WRAP_CONTENT;
            getDialog().getWindow().setLayout(width, height);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (locationWidget != null) {
            // Null when the dialog dismissed itself in onViewCreated, in which case no listener
            // was added.
            locationWidget.removeLocationListener(locationListener);
        }
    }

    // endregion

    // region Events

    private LocationWidget.LocationListener locationListener = new LocationWidget.LocationListener() {
        @Override
        public void onLocationChanged(Location location, boolean fromUser) {
            onLocationChange(location);
        }
    };

    /**
     * Called whenever the location change.
     */
    private void onLocationChange(Location location) {
        final int visibleView;
        if (location != null) {
            latitude.setText(String.valueOf(location.getLatitude()));
            longitude.setText(String.valueOf(location.getLongitude()));
            // Accuracy is truncated to whole units, so 4.7 is shown as "4".
            accuracy.setText(getString(R.string.gps_accuracy, String.valueOf((int) location.getAccuracy())));
            visibleView = VIEW_FLIPPER_LOCATION;
        } else {
            visibleView = VIEW_FLIPPER_EMPTY;
        }

        // Switches only when the target differs, so the fade animation is not replayed on every
        // update.
        if (viewFlipper.getDisplayedChild() != visibleView) {
            viewFlipper.setDisplayedChild(visibleView);
        }

        refreshButtonVisibility();
    }

    private void refreshButtonVisibility() {
        boolean trackingLocation = locationWidget.isTrackingLocation();
        boolean hasLocation = locationWidget.hasLocation();
        // Example: editable, tracking, no fix yet: record GONE, restart GONE, clear VISIBLE,
        // compass GONE; after a fix arrives, record also shows.
        recordGps.setVisibility(!readOnly && trackingLocation && hasLocation ? View.VISIBLE : View.GONE);
        restartGps.setVisibility(!readOnly && !trackingLocation ? View.VISIBLE : View.GONE);
        clearGps.setVisibility(!readOnly && (hasLocation || trackingLocation) ? View.VISIBLE : View.GONE);
        // Compass shows only for a fixed location that is not being tracked, and ignores readOnly.
        compass.setVisibility((!hasLocation || trackingLocation) ? View.GONE : View.VISIBLE);
    }

    // endregion

    // region Helper

    @Override
    public int getRequestCode() {
        // Zero means no permission request is pending from this dialog.
        return savedRequestCode;
    }

    public void setLocationWidget(LocationWidget locationWidget) {
        this.locationWidget = locationWidget;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    // endregion
}
