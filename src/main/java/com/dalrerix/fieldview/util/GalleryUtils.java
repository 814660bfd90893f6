/*
 * Starts a system picker for one or more images, turns the returned intent into a list of Uris,
 * and builds a dialog of their thumbnails for the user to confirm. The caller starts the picker
 * with a request code, passes the intent from onActivityResult to getImagesFromGalleryIntentData,
 * then hands that list to getSavePhotoConfirmationDialog; Save calls the listener, which does the
 * storing.
 */
package com.dalrerix.fieldview.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.adapter.PhotoGridAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks pictures from the device's gallery (one or more) and asks the user to confirm them before
 * they are stored.
 */
public class GalleryUtils {

    private static final String IMAGE_TYPE = "image/*";

    /**
     * Told when the user confirms the picked pictures.
     */
    public interface OnGalleryFileConfirmationListener {
        void onConfirmation();
    }

    public static void startGalleryActivity(Activity activity, int requestCode) {
        try {
            activity.startActivityForResult(getPickIntent(), requestCode);
        } catch (ActivityNotFoundException e) {
            Log.e("No gallery app found", e);
            ToastUtil.show(activity, R.string.image_gallery_could_not_load);
        }
    }

    /**
     * As above; the result goes to the fragment's onActivityResult.
     */
    public static void startGalleryActivity(Fragment fragment, int requestCode) {
        try {
            fragment.startActivityForResult(getPickIntent(), requestCode);
        } catch (ActivityNotFoundException e) {
            Log.e("No gallery app found", e);
            ToastUtil.show(fragment.requireContext(), R.string.image_gallery_could_not_load);
        }
    }

    private static Intent getPickIntent() {
        // CATEGORY_OPENABLE limits results to Uris that can be opened as streams, and
        // EXTRA_ALLOW_MULTIPLE lets the picker return several items.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType(IMAGE_TYPE);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        return intent;
    }

    /**
     * The picked pictures, in the order given; null when the result holds none.
     */
    public static List<Uri> getImagesFromGalleryIntentData(Context context, Intent data) {
        if (data == null) {
            return null;
        }
        List<Uri> images = new ArrayList<>();
        ClipData clipData = data.getClipData();
        // Several picks arrive as ClipData items. Items without a Uri are skipped, so three items
        // with one null Uri give a list of two.
        if (clipData != null) {
            for (int i = 0; i < clipData.getItemCount(); i++) {
                Uri uri = clipData.getItemAt(i).getUri();
                if (uri != null) {
                    images.add(uri);
                }
            }
        }
        // getData is read only when ClipData gave nothing, so a single pick that fills both is not
        // added twice.
        if (images.isEmpty() && data.getData() != null) {
            images.add(data.getData());
        }
        // Callers test for null, not for an empty list.
        return images.isEmpty() ? null : images;
    }

    /**
     * A dialog showing the picked pictures with Save and Cancel; Save tells the listener. Null
     * when there is nothing to show.
     */
    public static Dialog getSavePhotoConfirmationDialog(Activity activity, List<Uri> galleryFiles,
                                                        final OnGalleryFileConfirmationListener listener) {
        // Callers must check for null before showing the dialog.
        if (activity == null || galleryFiles == null || galleryFiles.isEmpty()) {
            return null;
        }
        GridView grid = new GridView(activity);
        // setColumnWidth takes pixels; AUTO_FIT fits as many thumbnail-wide columns as the
        // dialog's width allows.
        grid.setNumColumns(GridView.AUTO_FIT);
        grid.setColumnWidth(BitmapUtils.MAX_THUMBNAIL_DIMENSION);
        grid.setAdapter(new PhotoGridAdapter(activity, galleryFiles));

        return new AlertDialog.Builder(activity)
                .setTitle(R.string.image_gallery_default_title)
                .setView(grid)
                .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The listener gets no arguments, so it must keep the picked Uris itself;
                        // the dialog closes after either button.
                        listener.onConfirmation();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }
}
