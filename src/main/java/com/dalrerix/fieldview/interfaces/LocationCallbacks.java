package com.dalrerix.fieldview.interfaces;

import android.location.Location;

import com.google.android.gms.common.ConnectionResult;

/**
 * A base to implement to get location callbacks.
 */
public interface LocationCallbacks {
    /**
     * Receives android.location.Location updates, not the app's own Location model.
     */
    void onLocationChanged(Location location);

    /**
     * The location settings have changed.
     */
    void onLocationSettingsChanged();

    void onConnected();

    void onDisconnected();

    void onConnectionFailed(ConnectionResult connectionResult);
}
