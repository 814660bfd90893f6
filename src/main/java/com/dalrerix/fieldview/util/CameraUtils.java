package com.dalrerix.fieldview.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.dalrerix.fieldview.P2D2;
import com.dalrerix.fieldview.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Starts the device camera to take a photo into a new file of the app. The camera writes the
 * photo to the content Uri it is given (served by the app's FileProvider); the caller keeps that
 * Uri and reads the photo from it when the result comes back.
 */
public class CameraUtils {

    /** Authority of the app's androidx FileProvider (see the manifest and res/xml/file_paths). */
    public static String getFileProviderAuthority(Context context) {
        return context.getPackageName() + ".fileprovider";
    }

    public static Uri startCameraActivity(Activity activity, PermissionUtil.PermissionRequester permissionRequester, int requestCode) {
        return startCameraActivity(activity, permissionRequester, requestCode, null);
    }

    /**
     * @param namePrefix put at the start of the photo's file name (e.g. the owner's id); may be
     *                   null
     * @return the Uri the camera writes to, or null when the camera was not started (the camera
     * permission is being asked for first, or there is no camera app)
     */
    public static Uri startCameraActivity(Activity activity, PermissionUtil.PermissionRequester permissionRequester, int requestCode, String namePrefix) {
        // True means the permission is being asked for, so nothing is started and null is
        // returned.
        if (PermissionUtil.RequestCameraPermissionIfNeeded(activity, permissionRequester)) {
            return null;
        }
        Uri uri = createImageUri(activity, namePrefix);
        if (uri == null) {
            return null;
        }
        try {
            // With EXTRA_OUTPUT set, camera apps commonly return no data in the result. The Uri
            // returned here is then the only way to find the photo.
            activity.startActivityForResult(getCaptureIntent(uri), requestCode);
        } catch (ActivityNotFoundException e) {
            Log.e("No camera app found", e);
            ToastUtil.show(activity, R.string.form_photo_answer_error);
            return null;
        }
        return uri;
    }

    public static Uri startCameraActivity(Fragment fragment, PermissionUtil.PermissionRequester permissionRequester, int requestCode) {
        return startCameraActivity(fragment, permissionRequester, requestCode, null);
    }

    /**
     * As above; the result goes to the fragment's onActivityResult.
     */
    public static Uri startCameraActivity(Fragment fragment, PermissionUtil.PermissionRequester permissionRequester, int requestCode, String namePrefix) {
        // requireContext throws when the fragment is not attached.
        Context context = fragment.requireContext();
        if (PermissionUtil.RequestCameraPermissionIfNeeded(context, permissionRequester)) {
            return null;
        }
        Uri uri = createImageUri(context, namePrefix);
        if (uri == null) {
            return null;
        }
        try {
            fragment.startActivityForResult(getCaptureIntent(uri), requestCode);
        } catch (ActivityNotFoundException e) {
            Log.e("No camera app found", e);
            ToastUtil.show(context, R.string.form_photo_answer_error);
            return null;
        }
        return uri;
    }

    private static Intent getCaptureIntent(Uri uri) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // The camera app runs as another app. Without these grants it could not write the photo
        // through the FileProvider Uri.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    private static Uri createImageUri(Context context, String namePrefix) {
        // Every character other than a letter, digit, _ or - becomes _. For example "a/b c" gives
        // "a_b_c", so the prefix cannot point into another folder.
        String prefix = TextUtils.isEmpty(namePrefix) ? "photo" : namePrefix.replaceAll("[^A-Za-z0-9_-]", "_");
        File file = createTempImageFile(prefix);
        if (file == null) {
            return null;
        }
        return FileProvider.getUriForFile(context, getFileProviderAuthority(context), file);
    }

    /**
     * A new, empty .jpg file named prefix_time_..., in the app's pictures folder (its cache when
     * there is no external storage); null when it cannot be made.
     */
    public static File createTempImageFile(String prefix) {
        Context context = P2D2.getContext();
        // This folder is null when shared storage is not available.
        File folder = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (folder == null) {
            // The cache folder must also be listed in the FileProvider paths, or getUriForFile
            // throws for files in it.
            folder = new File(context.getCacheDir(), "images");
        }
        // isDirectory is tested first because mkdirs returns false for a folder that already
        // exists.
        if (!folder.isDirectory() && !folder.mkdirs()) {
            Log.e("Cannot create the image folder " + folder);
            return null;
        }
        // Locale.US keeps the digits ASCII whatever the device language.
        String time = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        try {
            // createTempFile adds a random part, so two photos taken in the same second still get
            // different names, e.g. photo_yyyyMMdd_HHmmss_<random>.jpg.
            return File.createTempFile(prefix + "_" + time + "_", ".jpg", folder);
        } catch (IOException e) {
            Log.e("Cannot create an image file in " + folder, e);
            return null;
        }
    }
}
