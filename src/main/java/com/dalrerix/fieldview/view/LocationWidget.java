/*
 * Shows the device's location fix as a status line plus a bulb indicator, and passes accepted
 * fixes on to registered LocationListeners. Tracking registers locationCallbacks with the hosting
 * BaseLocationActivity. Incoming fixes are filtered by accuracy and age, then stored through
 * setLastLocation. Every connection or settings event, and every location change, calls
 * onStateChange. onStateChange first rebuilds the text and click action, and sets hasError while
 * doing so. It then updates the bulb, which reads hasError. A stored starting location can be
 * seeded with setInitialLastLocation without notifying listeners as a real change.
 */
package com.dalrerix.fieldview.view;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.activity.BaseLocationActivity;
import com.dalrerix.fieldview.fragment.dialog.ErrorDialogFragment;
import com.dalrerix.fieldview.fragment.dialog.GpsOptionsDialogFragment;
import com.dalrerix.fieldview.interfaces.LocationBulb;
import com.dalrerix.fieldview.interfaces.LocationCallbacks;
import com.dalrerix.fieldview.util.FragmentUtil;
import com.dalrerix.fieldview.util.Log;
import com.dalrerix.fieldview.util.PackageUtil;
import com.dalrerix.fieldview.util.PermissionUtil;
import com.dalrerix.fieldview.util.UpgradeUtil;

import java.util.HashSet;
import java.util.Set;

public class LocationWidget extends FrameLayout {
    private TextView text;
    private LocationBulb bulb;

    private boolean readOnly;
    private boolean isTrackingLocation;
    /**
     * Written only by updateTextState and read by updateBulbState, so it reflects the most recent
     * text update.
     */
    private boolean hasError;

    private LocationManager locationManager;

    /**
     * Listeners outside the widget. A HashSet ignores a listener that is added twice.
     */
    private Set<LocationListener> wrappedListeners = new HashSet<>();
    private Location lastLocation;
    private LocationCallbacks locationCallbacks = new LocationCallbacks() {
        @Override
        public void onLocationChanged(Location location) {
            // if the given location isn't as accurate as the last one, and it isn't old,
            // then discard this update
            if (lastLocation != null && location != null && !((((int) location.getAccuracy()) <= ((int) lastLocation.getAccuracy()) ||
                    (location.getTime() - lastLocation.getTime()) > ACCURATE_FIX_LOCK_TIME))) {
                return;
            }

            // Fixes from the activity are passed to listeners with the flag set to true.
            setLastLocation(location, true);
        }

        @Override
        public void onConnected() {
            onStateChange();
        }

        @Override
        public void onDisconnected() {
            onStateChange();
        }

        @Override
        public void onConnectionFailed(ConnectionResult result) {
            onStateChange();
        }

        @Override
        public void onLocationSettingsChanged() {
            onStateChange();
        }
    };

    private View.OnClickListener showOptionsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            BaseLocationActivity activity = getActivity();
            if (activity != null) {
                // Passes readOnly so the options dialog knows whether location may be changed.
                FragmentUtil.showDialog(activity.getSupportFragmentManager(),
                        GpsOptionsDialogFragment.getInstance(LocationWidget.this, readOnly), "gps_options_dialog_fragment");
            }
        }
    };

    private View.OnClickListener enableGpsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            BaseLocationActivity activity = getActivity();
            if (activity != null) {
                boolean isSotiInstalled = PackageUtil.isSotiInstalled(activity);

                AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                        .setTitle(R.string.gps_error_gps_disabled_title)
                        .setMessage(R.string.gps_error_gps_disabled_message);

                // When PackageUtil reports that package as installed, the dialog offers only OK
                // and no link to location settings.
                if (isSotiInstalled) {
                    builder.setPositiveButton(R.string.ok, null);
                } else {
                    builder.setPositiveButton(R.string.gps_location_settings, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            activity.startLocationSettingsActivity();
                        }
                    }).setNegativeButton(R.string.cancel, null);
                }

                builder.create().show();
            }
        }
    };

    /**
     * Age in milliseconds after which a less accurate fix may replace the stored one.
     */
    private static final long ACCURATE_FIX_LOCK_TIME = 6000;
    /**
     * Accuracy in metres at or below which a fix counts as accurate. Example: 10.0 is accurate,
     * 10.5 is not.
     */
    private static final int ACCURATE_FIX_THRESHOLD = 10;
    /**
     * Provider name that marks a location seeded by setInitialLastLocation rather than reported by
     * the device.
     */
    private static final String DUMMY_LOCATION_PROVIDER = "location_widget_provider";

    public LocationWidget(Context context) {
        super(context);

        init(context);
    }

    public LocationWidget(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public LocationWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(context);
    }

    private void init(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        // The children must be inflated before initComponents looks them up, and onStateChange
        // needs both of them.
        inflate(context, R.layout.view_location_widget, this);

        initComponents();
    }

    private void initComponents() {
        text = (TextView) findViewById(R.id.text);
        bulb = (LocationBulb) findViewById(R.id.target_bulb);

        onStateChange();
    }

    public void startTrackingLocation() {
        BaseLocationActivity activity = getActivity();
        // The flag keeps the callbacks from being registered twice. Without a BaseLocationActivity
        // host nothing happens and the flag stays false.
        if (activity != null && !isTrackingLocation) {
            activity.addLocationListener(locationCallbacks);

            isTrackingLocation = true;

            onStateChange();
        }
    }

    public void stopTrackingLocation() {
        BaseLocationActivity activity = getActivity();
        if (activity != null && isTrackingLocation) {
            activity.removeLocationListener(locationCallbacks);
            isTrackingLocation = false;

            onStateChange();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Unregisters from the activity so it no longer calls back into a detached view.
        stopTrackingLocation();
    }

    //---- State Handling ----------------------------------------

    public void onStateChange() {
        // Order matters: updateTextState sets hasError, and updateBulbState uses it to decide
        // whether the bulb animates.
        updateTextState();
        updateBulbState();
    }

    private void updateBulbState() {
        bulb.setVisibility(View.VISIBLE);
        // Animates only while tracking without an error.
        bulb.setAnimating(isTrackingLocation && !hasError);

        LocationBulb.Accuracy accuracy;
        boolean isRealLocation;

        if (hasLocation()) {
            boolean hasAccurateLocation = hasAccurateLocation();
            accuracy = hasAccurateLocation ? LocationBulb.Accuracy.ACCURATE : LocationBulb.Accuracy.INNACCURATE;
            // A location seeded through setInitialLastLocation is shown as not real. If there is
            // no stored location, this branch is not reached.
            isRealLocation = lastLocation == null || !DUMMY_LOCATION_PROVIDER.equals(lastLocation.getProvider());
        } else {
            accuracy = LocationBulb.Accuracy.NONE;
            isRealLocation = true;
        }

        bulb.setAccuracy(accuracy, isRealLocation);
    }

    private void updateTextState() {
        String textMessage;
        OnClickListener clickListener;

        // Defaults for the case with no location and no tracking: the no-fix text, the options
        // dialog on tap, and no error.
        textMessage = getContext().getString(R.string.gps_no_fix);
        clickListener = showOptionsClickListener;
        hasError = false;

        // A stored fix takes priority over every error check. The text shows its accuracy as whole
        // metres.
        if (hasLocation()) {
            int accuracy = (int) lastLocation.getAccuracy();
            textMessage = getContext().getString(R.string.gps_accuracy_message, accuracy);
        } else if (isTrackingLocation()) {
            int playServicesAvailable = getPlayServicesStatus();
            // Errors are checked in order: Play services unavailable, then GPS provider off, then
            // location client not connected. Only the first one that applies is shown.
            if (playServicesAvailable != ConnectionResult.SUCCESS) {
                boolean fromAmazon = UpgradeUtil.wasInstalledFromAmazon();

                String serviceAvailableReason;

                if (fromAmazon) {
                    // The device label depends on whether the manufacturer and model match the
                    // values in the resources. The label is then inserted into the store error
                    // message.
                    String device = Build.MANUFACTURER.equals(getResources().getString(R.string.windows_manufacturer)) && Build.MODEL.equals(getResources().getString(R.string.windows_model)) ?
                            getResources().getString(R.string.windows_device_type)
                            : getResources().getString(R.string.amazon_device_type);

                    serviceAvailableReason = String.format(getResources().getString(R.string.gps_error_amazon_store), device);
                } else {
                    serviceAvailableReason = GooglePlayServicesUtil.getErrorString(playServicesAvailable);
                }

                String errorMessage = getContext().getString(R.string.gps_error_play_services, serviceAvailableReason);
                textMessage = getContext().getString(R.string.gps_error);

                clickListener = getErrorClickListener(errorMessage, fromAmazon);
                hasError = true;
            } else if (!isGpsEnabled()) {
                textMessage = getContext().getString(R.string.gps_error);
                clickListener = enableGpsClickListener;
                hasError = true;
            } else if (!isConnectedOrConnecting()) {
                textMessage = getContext().getString(R.string.gps_error);
                clickListener = getErrorClickListener(R.string.gps_error_connection_failed);
                hasError = true;
            } else {
                textMessage = getContext().getString(R.string.gps_connecting);
            }
        }

        setText(textMessage);
        setOnClickListener(clickListener);
    }

    private boolean isGpsEnabled() {
        boolean isEnabled = locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        // Also reports false while read-only.
        return isEnabled  && !isReadOnly();
    }

    private int getPlayServicesStatus() {
        return GooglePlayServicesUtil.isGooglePlayServicesAvailable(getContext());
    }

    private OnClickListener getErrorClickListener(int errorMessageRes) {
        return getErrorClickListener(getContext().getString(errorMessageRes), false);
    }

    /**
     * Each call builds a new listener that holds the message for the dialog opened on tap.
     */
    private OnClickListener getErrorClickListener(final String errorMessage, final boolean fromAmazon) {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseLocationActivity activity = getActivity();
                if (activity != null) {
                    FragmentUtil.showDialog(activity.getSupportFragmentManager(),
                            ErrorDialogFragment.getInstance(errorMessage, fromAmazon), "error_dialog_fragment");
                }
            }
        };
    }

    //---- Helpers ----------------------------------------

    private void setText(String message) {
        text.setText(message);
    }

    private BaseLocationActivity getActivity() {
        Context context = getContext();
        BaseLocationActivity activity = null;

        // Location features need the hosting context to be a BaseLocationActivity. Any other
        // context is logged and yields null, so callers check for null.
        if (context instanceof BaseLocationActivity) {
            activity = ((BaseLocationActivity) context);
        } else {
            Log.e("LocationWidget must be inside of a BaseLocationActivity to track device location");
        }

        return activity;
    }

    public boolean isConnectedOrConnecting() {
        BaseLocationActivity activity = getActivity();
        if (activity != null) {
            GoogleApiClient client = activity.getLocationClient();
            // Counts a client that is still connecting as fine, so the widget shows "connecting"
            // rather than an error.
            return client != null && (client.isConnected() || client.isConnecting());
        } else {
            return false;
        }
    }

    /**
     * Sets the last location, refreshes the widget state and passes the location
     * on to all registered listeners.
     *
     * @param location The location object to set as the last location, may be null
     */
    public void setLastLocation(Location location, boolean notifyListeners) {
        lastLocation = location;

        // The display is refreshed before listeners run, so a listener that reads the widget sees
        // the new state.
        onStateChange();

        for (LocationListener listener : wrappedListeners) {
            listener.onLocationChanged(lastLocation, notifyListeners);
        }
    }

    /**
     * The flag passed on to listeners is false, which separates a seeded value from a fix the
     * widget received.
     */
    public void setInitialLastLocation(double latitude, double longitude, float accuracy) {
        Location location = null;

        // Any zero among the three values leaves the location null. Example: latitude 0 with a
        // valid longitude and accuracy clears the location instead of seeding it.
        if (latitude != 0 && longitude != 0 && accuracy != 0) {
            location = new Location(DUMMY_LOCATION_PROVIDER);
            location.setLatitude(latitude);
            location.setLongitude(longitude);
            location.setAccuracy(accuracy);
        }

        setLastLocation(location, false);
    }

    public void clearLastLocation() {
        // Skips the refresh and the listener calls when nothing is stored.
        if(lastLocation != null) {
            setLastLocation(null, true);
        }
    }

    public boolean hasAccurateLocation() {
        // Uses the untruncated accuracy, unlike the filter in onLocationChanged.
        return lastLocation != null && lastLocation.getAccuracy() <= ACCURATE_FIX_THRESHOLD;
    }

    public void addLocationListener(LocationListener listener) {
        wrappedListeners.add(listener);
    }

    public void removeLocationListener(LocationListener listener) {
        wrappedListeners.remove(listener);
    }

    //---- Event Handlers ----------------------------------------

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Intercept all touch events so child views never receive them
        return true;
    }

    //---- Accessors ----------------------------------------

    public void setReadOnly(boolean readOnly) {
        // Turning read-only on stops tracking. Turning it off starts tracking only for a new
        // record with no location and only with fine location permission. The field is assigned
        // after that step.
        if (readOnly) {
            stopTrackingLocation();
        } else if (!hasLocation() && getActivity().isNewRecord() &&
                PermissionUtil.hasPermissions(getContext(), Manifest.permission.ACCESS_FINE_LOCATION)) {
            startTrackingLocation();
        }

        this.readOnly = readOnly;
    }

    public Location getLastLocation() {
        return lastLocation;
    }

    public boolean hasLocation() {
        return lastLocation != null;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public boolean isTrackingLocation() {
        return isTrackingLocation;
    }

    //---- Other Types ----------------------------------------

    public interface LocationListener {
        /**
         * changedFromWidget is true for fixes received by the widget and for clearLastLocation,
         * and false for seeded values.
         */
        void onLocationChanged(Location location, boolean changedFromWidget);
    }
}
