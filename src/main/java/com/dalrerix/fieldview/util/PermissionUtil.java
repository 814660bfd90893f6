/*
 * Shows an explanation dialog before asking for runtime permissions. The Request*IfNeeded methods
 * check current grants; if any is missing, they show an AlertDialog whose OK button calls back
 * into a PermissionRequester to start the system request under a request code. They return true
 * when the dialog was shown and false when everything is already granted. The sync path checks
 * grants through PackageManager for a fixed package name. On OK it launches a permission activity
 * in that package, and falls back to a second dialog that opens the app's settings screen when
 * that activity cannot be found.
 */
package com.dalrerix.fieldview.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.Html;

import androidx.core.content.ContextCompat;

import com.dalrerix.fieldview.R;

import java.util.Arrays;
import java.util.List;

public class PermissionUtil {
    /**
     * Intent extra key under which SendSyncPermissionIntent passes the permission array.
     */
    private static final String EXTRA_KEY_PERMISSIONS = "PERMISSIONS";
    public static final String CAMERA_PERMISSION = "android.permission.CAMERA";
    public static final String LOCATION_PERMISSION = "android.permission.ACCESS_FINE_LOCATION";
    public static final int NO_REQUEST_CODE = 0;
    /**
     * Fallback set used when a caller passes an empty permissions array to the private
     * RequestPermissionsIfNeeded; it holds only fine location.
     */
    private static final String[] PERMISSIONS = new String[]{ LOCATION_PERMISSION };

    /**
     * Returns false below API 29 without showing anything. The activity must also implement
     * PermissionRequester, or the cast throws ClassCastException. The result comes back to that
     * requester under request code 10.
     */
    public static <T extends Activity> boolean RequestMediaLocationPermissionIfNeeded(T permissionRequester) {

        // ACCESS_MEDIA_LOCATION only exists on API 29+
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q) {
            return false;
        }

        return RequestPermissionsIfNeeded(permissionRequester,
                                          permissionRequester.getString(R.string.gallery_permission_request_title),
                                          permissionRequester.getString(R.string.gallery_permission_request_message),
                                          (PermissionRequester) permissionRequester,
                                          10,
                                          new String[]{android.Manifest.permission.ACCESS_MEDIA_LOCATION});
    }

    /**
     * The intersection bound makes the compiler check that the argument is both an Activity and a
     * PermissionRequester. It then delegates to the Context overload, which uses the requester's
     * own getRequestCode().
     */
    public static <T extends Activity & PermissionUtil.PermissionRequester> boolean RequestLocationPermissionIfNeeded(T permissionRequester) {
        return RequestLocationPermissionIfNeeded((Context) permissionRequester, permissionRequester);
    }

    /**
     * Returns true if the result belongs to the camera permission request and the camera permission was granted.
     */
    public static boolean cameraPermissionAccepted(int requestCode, String[] permissions, int[] grantResults) {
        // Only a result carrying START_CAMERA_PERMISSION (300) is considered. For example,
        // permissions {CAMERA} with grantResults {PERMISSION_GRANTED} gives index 0 and returns
        // true. The empty arrays of a cancelled request return false.
        if (requestCode == PermissionRequester.REQUEST_CODES.START_CAMERA_PERMISSION) {
            List permissionsList = Arrays.asList(permissions);
            boolean hasCameraPermission = permissionsList.contains(android.Manifest.permission.CAMERA);
            if (hasCameraPermission) {
                return grantResults[permissionsList.indexOf(android.Manifest.permission.CAMERA)] == PackageManager.PERMISSION_GRANTED;
            }
        }
        return false;
    }

    /**
     * Uses the fixed camera code rather than the requester's own code, so cameraPermissionAccepted
     * can recognise the result.
     */
    public static boolean RequestCameraPermissionIfNeeded(Context ctx, PermissionUtil.PermissionRequester permissionRequester) {

        return RequestPermissionsIfNeeded(ctx,
                ctx.getString(R.string.camera_permission_request_title),
                ctx.getString(R.string.camera_permission_request_message),
                permissionRequester,
                PermissionRequester.REQUEST_CODES.START_CAMERA_PERMISSION,
                android.Manifest.permission.CAMERA
        );
    }


    public static boolean RequestLocationPermissionIfNeeded(Context context, PermissionRequester permissionRequester) {
        // The request code comes from the requester, typically one of the REQUEST_CODES values,
        // and the requester uses it to match the result.
        return RequestPermissionsIfNeeded(context, R.string.location_permission_request_title, R.string.location_permission_request_message, permissionRequester, android.Manifest.permission.ACCESS_FINE_LOCATION);
    }

    private static boolean RequestPermissionsIfNeeded(Context context, int titleId, int messageId, PermissionRequester permissionRequester, String... permissions) {
        return RequestPermissionsIfNeeded(context, context.getString(titleId), context.getString(messageId), permissionRequester, permissionRequester.getRequestCode(), permissions);
    }

    private static boolean RequestPermissionsIfNeeded(Context context, String title, String message, PermissionRequester permissionRequester, int requestCode, String... permissions) {
        // An empty varargs call falls back to PERMISSIONS.
        final String[] permissionsToCheck = (permissions.length == 0 ) ? PERMISSIONS : permissions;
        // If any single permission is missing, the whole set, including ones already granted, goes
        // to the dialog and to the request.
        if (!hasPermissions(context, permissionsToCheck)) {
            RequestPermissions(context, title, message, permissionRequester, requestCode, permissionsToCheck);
            return true;
        }
        return false;
    }

    /**
     * Stops at the first permission that is not granted. An empty array returns true.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Nothing is requested until OK is pressed. If the dialog is dismissed another way, the
     * permissions stay unrequested and the requester gets no result.
     */
    private static void RequestPermissions(Context context, String title, String message, PermissionRequester permissionRequester, int requestCode, String... permissions) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                permissionRequester.requestPermissions(permissions, requestCode);
            }
        });
        // The message is rendered as HTML, so string resources can carry markup such as bold text
        // or line breaks.
        builder.setMessage(Html.fromHtml(message));
        builder.show();
    }

    /**
     * Passes no permissions, which later resolves to the API-dependent default set in
     * SyncNeedsPermissions.
     */
    public static boolean RequestSyncPermissionsIfNeeded(final Context context) {
        return RequestSyncPermissionsIfNeeded(context,
                context.getString(R.string.new_sync_permission_request_title),
                context.getString(R.string.new_sync_permission_request_message));
    }

    /**
     * Requests the default sync permissions.
     */
    private static boolean RequestSyncPermissionsIfNeeded(final Context context, final String title, final String message) {
        // The bare null is passed as a null array, not as a one-element array;
        // SyncNeedsPermissions treats null and empty the same way.
        return RequestSyncPermissionsIfNeeded(context, title, message, null);
    }
    /**
     * Returns true when the explanation dialog was shown, and false when the package already holds
     * every permission checked.
     */
    public static boolean RequestSyncPermissionsIfNeeded(final Context context, final String title, final String message, final String... permissions) {
        if (SyncNeedsPermissions(context, permissions)) {
            RequestSyncPermissions(context, title, message, permissions);
            return true;
        }
        return false;
    }

    public static boolean SyncNeedsPermissions(Context context, String... permissions) {
        // Default set: READ_PHONE_STATE alone, plus POST_NOTIFICATIONS on API 33 and above.
        if (permissions == null || permissions.length == 0) {
            if (Build.VERSION.SDK_INT >= 33) {
                permissions = new String[]{android.Manifest.permission.READ_PHONE_STATE, android.Manifest.permission.POST_NOTIFICATIONS};
            } else {
                permissions = new String[]{android.Manifest.permission.READ_PHONE_STATE};
            }
        }
        final PackageManager packageManager = context.getPackageManager();
        for (String permission : permissions) {
            // Ensure that we have the requested permission
            if (packageManager.checkPermission(permission, "com.dalrerix.fieldview") != PackageManager.PERMISSION_GRANTED) {
                return true; // we are missing this permission
            }
        }
        // we have all requested permissions
        return false;
    }

    private static void RequestSyncPermissions(Context context, String title, String message, final String...permissions) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // Starts an activity in the com.dalrerix.fieldview package by explicit
                    // component, passing the permissions under EXTRA_KEY_PERMISSIONS.
                    SendSyncPermissionIntent(context, permissions);
                } catch (ActivityNotFoundException e) {
                    // No permission activity available; fall back to the app settings
                    OpenSyncSettings(context, title);
                }
            }
        });
        builder.setMessage(Html.fromHtml(message));
        builder.show();
    }

    /**
     * Targets an explicit component. If that component does not exist, startActivity throws
     * ActivityNotFoundException, which the OK handler above turns into the settings fallback.
     */
    private static void SendSyncPermissionIntent(Context context, String... permissions) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.dalrerix.fieldview",
                "com.dalrerix.fieldview.PermissionActivity"));
        intent.putExtra(EXTRA_KEY_PERMISSIONS, permissions);
        context.startActivity(intent);
    }

    /**
     * Shows a second dialog with its own fixed message; its OK button opens the system app-details
     * screen for the package, where the user can grant permissions by hand.
     */
    private static void OpenSyncSettings(final Context context, String title) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", "com.dalrerix.fieldview", null);
                intent.setData(uri);
                // NEW_TASK lets the settings screen start even when the context is not an
                // Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
        builder.setMessage(Html.fromHtml(context.getString(R.string.new_sync_settings_permission_request_message)));
        builder.show();
    }

    /**
     * Implemented by the screen that owns the system permission request. requestPermissions
     * forwards to the platform call, and getRequestCode supplies the code for the paths that do
     * not use a fixed one.
     */
    public interface PermissionRequester {
        void requestPermissions(String[] permissions, int requestCode);
        int getRequestCode();

        /**
         * Results are matched to their caller by these codes, so a new code has to differ from the
         * existing ones and from the 10 used for media location.
         */
        class REQUEST_CODES {
            public static final int LOCATION_ACTIVITY_BASELOCATION = 114;
            public static final int LOCATION_FRAGMENT_FORM_GPS_ANSWER = 102;
            public static final int LOCATION_FRAGMENT_TASK_DETAILS = 103;
            public static final int START_CAMERA_PERMISSION = 300;
            public static final int LOCATION_FRAGMENT_GPS_OPTIONS_DIALOG_COMPASS = 120;
            public static final int LOCATION_FRAGMENT_GPS_OPTIONS_DIALOG_RESTART = 121;
            public static final int STORAGE_ACTIVITY_LOGIN = 211;
            public static final int STORAGE_ACTIVITY_SETTINGS = 212;
        }

    }
}
