/*
 * Adds location updates to BaseActivity and shares them among registered LocationCallbacks
 * listeners. onCreate builds a GoogleApiClient and LocationRequest only when Google Play services
 * is available. onStart and addLocationListener connect and request fused updates; onStop,
 * removeLocationListener and onDestroy stop them. LocationUpdateStatus records whether updates are
 * registered or waiting for a connection: onConnected resumes a waiting request, and a failed or
 * suspended connection turns registered updates back into waiting. Fused results, provider-change
 * broadcasts and connection events are passed to each listener in registration order.
 */
package com.dalrerix.fieldview.activity;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.interfaces.LocationCallbacks;
import com.dalrerix.fieldview.util.IntentFactory;
import com.dalrerix.fieldview.util.LocationRequestFactory;
import com.dalrerix.fieldview.util.PermissionUtil;
import com.dalrerix.fieldview.util.ToastUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A base class for activities that receive location updates.
 * Provides common location functionality for client application activities.
 */

public abstract class BaseLocationActivity extends BaseActivity implements

        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        PermissionUtil.PermissionRequester {

    /**
     * NONE means nothing requested; AWAITING_UPDATES means requested while the client was not
     * connected; STARTED_UPDATES means fused updates are registered with fusedLocationCallback.
     */
    private enum LocationUpdateStatus { NONE, AWAITING_UPDATES, STARTED_UPDATES }
    private LocationUpdateStatus locationUpdateStatus = LocationUpdateStatus.NONE;
    /**
     * Listener list, shared by reference with the settings receiver, so later adds and removes are
     * seen by it.
     */
    private final List<LocationCallbacks> locationListeners = new ArrayList<>();
    /**
     * Built by a static method so the receiver captures only the list and not the activity.
     */
    private final BroadcastReceiver locationSettingsChangeListener = buildLocationSettingsChangeListener(locationListeners);

    /**
     * Both stay null when Play services was unavailable in onCreate; connectLocationClient then
     * does nothing and startPeriodicUpdates only marks AWAITING_UPDATES.
     */
    private LocationRequest locationRequest;
    private GoogleApiClient locationClient;
    /**
     * One callback instance for every request, so removeLocationUpdates with it cancels whatever
     * was registered.
     */
    private final LocationCallback fusedLocationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(@NonNull LocationResult locationResult) {
            super.onLocationResult(locationResult);
            // Only the most recent location in a result batch is forwarded to listeners.
            BaseLocationActivity.this.onLocationChanged(locationResult.getLastLocation());
        }
    };

    /**
     * Google Play Services connection lifecycle methods
     */
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isPlayServicesConnected()) {
            locationClient = new GoogleApiClient.Builder(this)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
            locationRequest = LocationRequestFactory.newInstance();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        locationClient = null;
        locationRequest = null;
        // Clears the list before stopPeriodicUpdates runs; that call removes any started fused
        // updates and resets the status.
        locationListeners.removeAll(locationListeners);
        stopPeriodicUpdates();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reconnects after onStop only when someone is listening. connect is asynchronous, so the
        // start call usually finds the client not yet connected and sets AWAITING_UPDATES, and
        // onConnected then makes the request.
        if (!locationListeners.isEmpty()) {
            connectLocationClient();
            startPeriodicUpdates();
        }
    }

    @Override
    protected void onStop() {
        // Removes updates and disconnects before the framework stop.
        disconnectLocationClient();
        super.onStop();
    }

    public void connectLocationClient() {
        // Skipped while connected or connecting, so repeated calls from onStart and
        // addLocationListener don't start a second connection.
        if (locationClient != null && !locationClient.isConnected() && !locationClient.isConnecting()) {
            locationClient.connect();
        }
    }

    public void disconnectLocationClient() {
        if (locationClient != null) {
            // Updates are removed only when connected, but disconnect runs either way.
            if (locationClient.isConnected()) {
                stopPeriodicUpdates();
            }
            locationClient.disconnect();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
        // The receiver is registered on each resume and unregistered in onPause. It is exported,
        // and senders must hold the given broadcast permission.
        ContextCompat.registerReceiver(this, locationSettingsChangeListener, filter,
                "com.dalrerix.fieldview.BROADCAST", null, Context.RECEIVER_EXPORTED);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(locationSettingsChangeListener);
    }

    private static BroadcastReceiver buildLocationSettingsChangeListener(final List<LocationCallbacks> locationListeners) {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Ignores any other action the receiver might be given.
                if (LocationManager.PROVIDERS_CHANGED_ACTION.equals(intent.getAction())) {
                    for (LocationCallbacks listener : locationListeners) {
                        listener.onLocationSettingsChanged();
                    }
                }
            }
        };
    }

    /**
     * LocationClient subscribers use these methods to hook into location updates
     */
    public void addLocationListener(LocationCallbacks listener) {
        // Duplicate listeners are ignored. Connecting and requesting are skipped when updates are
        // already registered, so a second listener shares the first one's updates.
        if (!locationListeners.contains(listener)) {
            locationListeners.add(listener);
            if (locationUpdateStatus != LocationUpdateStatus.STARTED_UPDATES) {
                connectLocationClient();
                startPeriodicUpdates();
            }
        }
    }

    public void removeLocationListener(LocationCallbacks listener) {
        locationListeners.remove(listener);
        // Updates stop only when the last listener leaves; the client stays connected until
        // onStop.
        if (locationListeners.isEmpty()) {
            stopPeriodicUpdates();
        }
    }

    /*
     * Location updates handling logic
     */

    private void startPeriodicUpdates() {
        if (locationClient != null && locationClient.isConnected()) {
            locationClient.registerConnectionCallbacks(this);
            boolean isNotGrantedFineLocation = (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED);
            boolean isNotGrantedCoarseLocation = (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED);
            // A request is made only when both fine and coarse location are denied; either one is
            // enough to request updates. While waiting for the grant, the status is left as it
            // was.
            if (isNotGrantedFineLocation && isNotGrantedCoarseLocation) {
                // The answer comes back through onRequestPermissionsResult, which retries this
                // method on a grant.
                PermissionUtil.RequestLocationPermissionIfNeeded(this);
            } else {
                FusedLocationProviderClient locationProvider = LocationServices.getFusedLocationProviderClient(this);
                // The same callback is always used, so a new request replaces the previous one and
                // stopPeriodicUpdates can remove it. A null looper sends results to the calling
                // thread's looper.
                locationProvider.requestLocationUpdates(locationRequest, fusedLocationCallback, null);
                locationUpdateStatus = LocationUpdateStatus.STARTED_UPDATES;
            }
        } else {
            // Also reached when locationClient is null, so a missing client looks like a pending
            // connection.
            locationUpdateStatus = LocationUpdateStatus.AWAITING_UPDATES;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Calls super first so BaseActivity forwards every result to P2D2Sync before this filter.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != getRequestCode()) {
            return;
        }

        // Each grant result is matched to its permission by index, so order does not matter. For
        // example, permissions [FINE, COARSE] with results [DENIED, GRANTED] gives granted_coarse
        // true and retries.
        List<String> permissionList = Arrays.asList(permissions);
        boolean granted_fine = permissionList.contains(Manifest.permission.ACCESS_FINE_LOCATION) &&
                (grantResults[permissionList.indexOf(Manifest.permission.ACCESS_FINE_LOCATION)] == PackageManager.PERMISSION_GRANTED);
        boolean granted_coarse = permissionList.contains(Manifest.permission.ACCESS_COARSE_LOCATION) &&
                (grantResults[permissionList.indexOf(Manifest.permission.ACCESS_COARSE_LOCATION)] == PackageManager.PERMISSION_GRANTED);
        if (granted_fine || granted_coarse) {
            startPeriodicUpdates();
        }
    }

    private void stopPeriodicUpdates() {
        // Removal applies only to registered updates, but the status is reset to NONE in every
        // case, which also drops a pending AWAITING_UPDATES request.
        if (locationUpdateStatus == LocationUpdateStatus.STARTED_UPDATES) {
            LocationServices.getFusedLocationProviderClient(this).removeLocationUpdates(fusedLocationCallback);
        }
        locationUpdateStatus = LocationUpdateStatus.NONE;
    }

    /**
     * Google Play services connection feature & status
     */
    private boolean isPlayServicesConnected() {
        // Only an exact SUCCESS counts; any other status leaves location unsupported for this
        // activity.
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS;
    }

    /**
     * Google Play services connection event handlers
     */
    @Override public void onConnected(Bundle bundle) {
        // Makes a request left pending by an earlier start before notifying listeners.
        if (locationUpdateStatus == LocationUpdateStatus.AWAITING_UPDATES) {
            startPeriodicUpdates();
        }

        for (LocationCallbacks listener : locationListeners) {
            listener.onConnected();
        }
    }

    @Override public void onConnectionFailed(ConnectionResult connectionResult) {
        // Internal state is updated before listeners hear of the failure, so a listener that
        // re-adds itself sees AWAITING_UPDATES.
        this.onConnectionFailure();

        for (LocationCallbacks listener : locationListeners) {
            listener.onConnectionFailed(connectionResult);
        }
    }

    @Override
    public void onConnectionSuspended (int cause) {
        // A suspension is handled like a failure, but listeners receive onDisconnected.
        this.onConnectionFailure();

        for (LocationCallbacks listener : locationListeners) {
            listener.onDisconnected();
        }
    }

    private void onLocationChanged(Location location) {
        for (LocationCallbacks listener : locationListeners) {
            listener.onLocationChanged(location);
        }
    }

    private void onConnectionFailure() {
        // A started state becomes AWAITING_UPDATES; in that state onConnected will request
        // updates again after a reconnect.
        if (locationUpdateStatus == LocationUpdateStatus.STARTED_UPDATES) {
            LocationServices.getFusedLocationProviderClient(this).removeLocationUpdates(fusedLocationCallback);
            locationUpdateStatus = LocationUpdateStatus.AWAITING_UPDATES;
        }
    }

    /**
     * If no installed activity handles the settings intent, the error is caught and a toast is
     * shown instead.
     */
    public void startLocationSettingsActivity() {
        Intent intent = IntentFactory.getLocationSettingsIntent();
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            ToastUtil.show(this, R.string.gps_settings_not_found);
        }
    }

    public abstract boolean isNewRecord();

    /**
     * May return null when Play services was unavailable or after onDestroy.
     */
    public GoogleApiClient getLocationClient() {
        return this.locationClient;
    }

    /**
     * This code is compared in onRequestPermissionsResult to pick out this class's permission
     * results.
     */
    @Override public int getRequestCode() { return PermissionUtil.PermissionRequester.REQUEST_CODES.LOCATION_ACTIVITY_BASELOCATION; }
}
