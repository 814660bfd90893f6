/*
 * Reads the EXIF capture date, GPS position and orientation from the image behind a content Uri
 * and returns them as a MediaChosenMetadata. Each attribute is read in its own try block, so one
 * bad tag leaves only that field at its default while the others are still filled. Every failure
 * is logged and reported to telemetry rather than thrown, so callers always get a model back.
 */
package com.dalrerix.fieldview.util;

import android.content.Context;
import android.net.Uri;

import androidx.exifinterface.media.ExifInterface;

import com.dalrerix.fieldview.model.MediaChosenMetadata;
import com.dalrerix.fieldview.util.telemetry.TelemetryHelper;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MediaMetadataUtil {


    public static MediaChosenMetadata getMediaMetadataModel(Context context, Uri uri) {

        // These defaults are what the model gets when a tag is absent or cannot be read: null date
        // and coordinates, and orientation 0.
        Date date = null;
        Double lat = null;
        Double lon = null;
        int orientation = 0;

        try {
            InputStream iStream = context.getContentResolver().openInputStream(uri);
            ExifInterface exifInterface = new ExifInterface(iStream);

            try {
                // EXIF DateTime is stored with colons in the date part and carries no time zone,
                // so it is parsed as local time in the device's default zone.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.getDefault());
                String dateStr = exifInterface.getAttribute(ExifInterface.TAG_DATETIME);
                if (dateStr != null) {
                    date = sdf.parse(dateStr);
                }
            } catch (Exception ex) {
                Log.e("Error getting image date");
                TelemetryHelper.reportException(MediaChosenMetadata.class, ex);
            }

            try { // Retrieve latitude/longitude
                float[] latlng = new float[2];
                // getLatLong fills the array with decimal degrees, latitude first and longitude
                // second. It returns false when the GPS tags are missing, which leaves lat and lon
                // null.
                if (exifInterface.getLatLong(latlng)) {
                    lat = Double.valueOf(latlng[0]);
                    lon = Double.valueOf(latlng[1]);
                }
            } catch (Exception ex) {
                Log.e("Error getting image Lat/Long");
                TelemetryHelper.reportException(MediaChosenMetadata.class, ex);
            }

            try {
                String orientationStr = exifInterface.getAttribute(ExifInterface.TAG_ORIENTATION);
                if (orientationStr != null) {
                    // Non-numeric orientation text makes Integer.valueOf throw
                    // NumberFormatException; the catch below handles it and orientation stays 0.
                    orientation = Integer.valueOf(orientationStr);
                }
            } catch (Exception ex) {
                Log.e("Error getting image date");
                TelemetryHelper.reportException(MediaChosenMetadata.class, ex);
            }

            iStream.close();
        } catch (Exception ex) {
            Log.e("Error getting image metadata");
            TelemetryHelper.reportException(MediaChosenMetadata.class, ex);
        }

        return new MediaChosenMetadata(date, lat, lon, orientation);
    }
}
