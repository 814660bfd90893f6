/*
 * getInstance stores the destination in the fragment arguments, and onCreate reads it back, so it
 * survives the fragment being recreated. onResume joins the host activity's location listeners and
 * registers for the rotation vector sensor, and onPause removes both registrations. Each location
 * fix feeds the bearing to the destination into CompassView, and each sensor event feeds it the
 * heading. Both updates are skipped while the view is gone. The two float arrays are scratch space
 * that every sensor event reuses.
 */
package com.dalrerix.fieldview.fragment.dialog;

import android.app.Dialog;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.google.android.gms.common.ConnectionResult;
import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.activity.BaseLocationActivity;
import com.dalrerix.fieldview.interfaces.LocationCallbacks;
import com.dalrerix.fieldview.view.CompassView;

/**
 * Points from the device's current location toward a destination. Location updates come from the
 * hosting BaseLocationActivity and the heading from the rotation vector sensor, both only while
 * the dialog is resumed.
 */
public class CompassDialogFragment extends StateDependentDialogFragment implements LocationCallbacks, SensorEventListener {

    public static final String FRAGMENT_TAG = "compass_dialog_fragment";
    private static final String KEY_DESTINATION = "destination";

    private Location destination;
    private CompassView compassView;
    private SensorManager sensorManager;

    /**
     * These hold the 3x3 rotation matrix and the azimuth, pitch and roll, and are refilled on
     * every event rather than allocated.
     */
    private final float[] rotationMatrix = new float[9];
    private final float[] orientation = new float[3];

    public static CompassDialogFragment getInstance(Location destination) {
        Bundle args = new Bundle();
        // The framework keeps arguments across recreation, but it does not keep plain fields.
        args.putParcelable(KEY_DESTINATION, destination);
        CompassDialogFragment fragment = new CompassDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            destination = getArguments().getParcelable(KEY_DESTINATION);
        }
        // This is fetched once; the null checks in onResume and onPause cover a missing service.
        sensorManager = (SensorManager) requireContext().getSystemService(Context.SENSOR_SERVICE);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // This must run before the dialog's content is set, which DialogFragment does after this
        // method returns.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dialog_compass, container, false);
        compassView = (CompassView) view.findViewById(R.id.compass_view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so that location and sensor callbacks arriving after the view is destroyed hit
        // the null checks and do nothing.
        compassView = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        BaseLocationActivity activity = getLocationActivity();
        if (activity != null) {
            activity.addLocationListener(this);
        }
        if (sensorManager != null) {
            // Without a rotation vector sensor, no heading updates arrive and only the bearing is
            // set.
            Sensor rotationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
            if (rotationSensor != null) {
                sensorManager.registerListener(this, rotationSensor, SensorManager.SENSOR_DELAY_UI);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        BaseLocationActivity activity = getLocationActivity();
        if (activity != null) {
            activity.removeLocationListener(this);
        }
        if (sensorManager != null) {
            // This drops every sensor registered for this listener.
            sensorManager.unregisterListener(this);
        }
    }

    private BaseLocationActivity getLocationActivity() {
        // Any other host gives null, and then the dialog gets no location updates.
        return getActivity() instanceof BaseLocationActivity ? (BaseLocationActivity) getActivity() : null;
    }

    // region LocationCallbacks

    @Override
    public void onLocationChanged(Location location) {
        if (compassView != null) {
            compassView.setBearing(location, destination);
        }
    }

    /**
     * The compass only needs location fixes, so these callbacks do nothing.
     */
    @Override
    public void onLocationSettingsChanged() {
    }

    @Override
    public void onConnected() {
    }

    @Override
    public void onDisconnected() {
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    // endregion

    // region SensorEventListener

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Other sensor types are ignored, as are events that arrive while there is no view to
        // update.
        if (event.sensor.getType() != Sensor.TYPE_ROTATION_VECTOR || compassView == null) {
            return;
        }
        SensorManager.getRotationMatrixFromVector(rotationMatrix, event.values);
        SensorManager.getOrientation(rotationMatrix, orientation);
        // orientation[0] is the azimuth in radians, -PI..PI; the compass expects 0..360 degrees.
        float azimuth = (float) Math.toDegrees(orientation[0]);
        // Adding 360 before the modulo maps negative angles: -90 becomes 270, and 45 becomes 405 %
        // 360 = 45.
        compassView.onOrientationChange((azimuth + 360f) % 360f);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    // endregion
}
