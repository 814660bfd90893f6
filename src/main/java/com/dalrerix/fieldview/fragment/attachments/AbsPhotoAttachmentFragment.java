/*
 * Shows the photo attachments of one owner as a thumbnail grid and lets the user add more by
 * camera or gallery, or tap a thumbnail to open a gallery dialog. Loaded results fill
 * thumbnailList once, and later saves are put at its front, so the grid shows the newest first.
 * Camera and gallery are started from the parent fragment, and their results arrive in
 * onActivityResult, which saves each image through CameraManager and refreshes the shared adapter.
 * A pending camera Uri is kept across instance state, and an event bus subscriber lives from
 * onCreate to onDestroy to refresh a changed image. Subclasses decide whether adding is allowed
 * and which media type id is saved.
 */
package com.dalrerix.fieldview.fragment.attachments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.squareup.otto.Subscribe;
import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.activity.FormActivity;
import com.dalrerix.fieldview.adapter.MediaGridAdapter;
import com.dalrerix.fieldview.fragment.dialog.ImageGalleryFragment;
import com.dalrerix.fieldview.model.Media;
import com.dalrerix.fieldview.model.OperationResult;
import com.dalrerix.fieldview.model.event.ImageUpdateEvent;
import com.dalrerix.fieldview.util.BitmapUtils;
import com.dalrerix.fieldview.util.BusProvider;
import com.dalrerix.fieldview.util.CameraManager;
import com.dalrerix.fieldview.util.CameraUtils;
import com.dalrerix.fieldview.util.FragmentUtil;
import com.dalrerix.fieldview.util.GalleryUtils;
import com.dalrerix.fieldview.util.PermissionUtil;
import com.dalrerix.fieldview.util.RequestCodes;
import com.dalrerix.fieldview.util.SimpleAlertBuilder;
import com.dalrerix.fieldview.util.ToastUtil;
import com.dalrerix.fieldview.util.telemetry.TelemetryHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

abstract public class AbsPhotoAttachmentFragment extends AbsBaseAttachmentFragment<Media>
        implements PermissionUtil.PermissionRequester {

    /**
     * Bundle key for imageUri, so a camera capture still in progress can be saved after the
     * fragment is recreated.
     */
    private static final String KEY_STATE_IMAGE_URI = "image_uri";

    /**
     * The same list instance is handed to the adapter and read by the click listener and the bus
     * subscriber, so every change must be followed by notifyDataSetChanged on the adapter.
     */
    private ArrayList<Media> thumbnailList = new ArrayList<>();
    /**
     * Target of the camera capture: set when the camera is launched, read in onCameraResult and
     * cleared by onImageSaved.
     */
    private Uri imageUri;
    /**
     * Set after the first onListLoaded, so a second delivery of results can't add the same media
     * again.
     */
    private boolean loaded;
    /**
     * A separate subscriber object is registered on the bus rather than the fragment, and this
     * exact instance must be the one unregistered.
     */
    private Object eventBusProxy;
    private MediaGridAdapter thumbnailGridAdapter;
    private View photoLoading;
    private View photoEmpty;
    /**
     * Id of the last tapped thumbnail, which the image update handler reloads from the database.
     */
    private String selectedMediaId;

    private GridView thumbnailGridView;
    private View photoInputContainer;

    private AdapterView.OnItemClickListener photoClickedListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Ids are collected in grid order so the tapped position indexes the same media, e.g.
            // position 2 picks the third id.
            ArrayList<String> mediaIdList = new ArrayList<>();
            for (Media media : thumbnailList) {
                mediaIdList.add(media.getMediaId());
            }
            selectedMediaId = mediaIdList.get(position);
            // When the user can't add photos, the gallery dialog opens in view-only mode.
            boolean viewOnlyMode = !canUserAddNewPhotos();
            ImageGalleryFragment dialog = ImageGalleryFragment.getInstance(mediaIdList, position, viewOnlyMode);
            FragmentUtil.showDialog(getFragmentManager(), dialog, "image_gallery_fragment");
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_photo_attachment, container, false);

        thumbnailGridView = view.findViewById(R.id.image_grid_view);
        thumbnailGridView.setOnItemClickListener(photoClickedListener);

        photoInputContainer = view.findViewById(R.id.photo_attachments_button_container);
        // The camera and gallery buttons are hidden entirely when adding isn't allowed.
        int visibility = canUserAddNewPhotos() ? View.VISIBLE : View.GONE;
        photoInputContainer.setVisibility(visibility);

        photoEmpty = view.findViewById(R.id.photo_empty);
        photoLoading = view.findViewById(R.id.photo_loading);
        view.findViewById(R.id.photo_add).setOnClickListener(photoAddClickListener);
        view.findViewById(R.id.photo_gallery).setOnClickListener(photoGalleryClickListener);

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restores the pending camera Uri before any activity result is handled.
        restoreState(savedInstanceState);
        registerWithEventBus();
    }

    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            imageUri = savedInstanceState.getParcelable(KEY_STATE_IMAGE_URI);
        }
    }

    private void registerWithEventBus() {
        eventBusProxy = new Object() {
            @Subscribe
            public void onImageUpdate(ImageUpdateEvent imageUpdateEvent) {
                // Reloads only the thumbnail of selectedMediaId and copies its media into the
                // matching list entry; if the database returns null, no entry changes but the grid
                // is still refreshed.
                setPhotoLoadingVisible();
                Media updatedImageMedia = BitmapUtils.getThumbnailMediaFromDatabase(getContext(), selectedMediaId);
                for (Media media : thumbnailList) {
                    if (updatedImageMedia != null && media.getMediaId().equals(updatedImageMedia.getMediaId())) {
                        media.setMedia(updatedImageMedia.getMedia());
                    }
                }
                if (thumbnailGridAdapter != null) {
                    thumbnailGridAdapter.notifyDataSetChanged();
                }
                setPhotoLoadingGone();
            }
        };
        BusProvider.getInstance().register(eventBusProxy);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Without this the bus would keep a reference to the destroyed fragment through the proxy.
        BusProvider.getInstance().unregister(eventBusProxy);
    }

    private View.OnClickListener photoGalleryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The gallery is started from the parent fragment; inside a FormActivity the owner id
            // is first recorded as the pending answer.
            Fragment attachmentDialog = getParentFragment();
            if (attachmentDialog != null && attachmentDialog.getActivity() instanceof FormActivity) {
                ((FormActivity) attachmentDialog.getActivity()).setPendingActionAnswerId(ownerId);
            }
            if (attachmentDialog != null) {
                GalleryUtils.startGalleryActivity(attachmentDialog, RequestCodes.ATTACHMENT_GALLERY);
            }
        }
    };

    @Override
    protected void onListLoaded(List<Media> results) {
        // Ignores any results after the first load.
        if (loaded) return;
        boolean load = !results.isEmpty();
        // While the loading view shows, this hides it and shows the grid when there are results or
        // the empty view when there are none.
        if (isLoadingViewVisible()) {
            setContainerVisibility(load);
        }
        if (load) {
            setContainerVisibility(true);
            // Results are appended and then reversed, e.g. [A, B, C] becomes [C, B, A].
            for (int i = 0; i < results.size(); i++) {
                thumbnailList.add(results.get(i));
            }
            Collections.reverse(thumbnailList);
        }
        // The adapter is created even for an empty list, so later saves have something to notify.
        thumbnailGridAdapter = new MediaGridAdapter(getContext(), thumbnailList);
        thumbnailGridView.setAdapter(thumbnailGridAdapter);
        loaded = true;
    }

    private View.OnClickListener photoAddClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Fragment attachmentDialog = getParentFragment();
            if (attachmentDialog != null) {
                // The returned Uri is kept for onCameraResult; passing this fragment as permission
                // requester lets onRequestPermissionsResult run this listener again once the
                // camera permission is granted.
                imageUri = CameraUtils.startCameraActivity(
                        attachmentDialog, getPermissionRequestor(),
                        RequestCodes.ATTACHMENT_CAMERA, ownerId);
            }
        }
    };

    private PermissionUtil.PermissionRequester getPermissionRequestor() {
        return this;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 5: camera capture, 6: gallery pick
        switch (requestCode) {
            case RequestCodes.ATTACHMENT_CAMERA:
                onCameraResult(resultCode);
                break;
            case RequestCodes.ATTACHMENT_GALLERY:
                onGalleryResult(resultCode, data);
                break;
        }
    }

    private void onCameraResult(int resultCode) {
        // A cancelled capture or a lost Uri saves nothing; camera images are saved with the error
        // check on.
        if (resultCode == Activity.RESULT_OK && imageUri != null) {
            setPhotoLoadingVisible();
            Media saved = saveImage(getActivity(), imageUri, true);
            if (saved != null) {
                // Put at index 0 to keep the newest photo first.
                thumbnailList.add(0, saved);
            }
            if (thumbnailGridAdapter != null) {
                thumbnailGridAdapter.notifyDataSetChanged();
            }
            setPhotoLoadingGone();
        }
    }

    private void onGalleryResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            final List<Uri> galleryFiles = GalleryUtils.getImagesFromGalleryIntentData(getActivity(), data);
            if (galleryFiles != null) {
                showConfirmGallerySelectionDialog(galleryFiles);
            } else {
                ToastUtil.show(getActivity(), R.string.image_gallery_could_not_load);
            }
        }
    }

    private void showConfirmGallerySelectionDialog(final List<Uri> galleryFiles) {
        final FragmentActivity activity = getActivity();
        Dialog dialog = GalleryUtils.getSavePhotoConfirmationDialog(activity, galleryFiles, new GalleryUtils.OnGalleryFileConfirmationListener() {
            @Override
            public void onConfirmation() {
                setPhotoLoadingVisible();
                // Reversing and then inserting each at index 0 keeps the picked order at the top:
                // picks [X, Y] become [Y, X], Y goes in first and X ends up above it, giving [X,
                // Y, ...].
                Collections.reverse(galleryFiles);
                for (Uri imagePath : galleryFiles) {
                    Media saved = saveImage(activity, imagePath, false);
                    if (saved != null) {
                        thumbnailList.add(0, saved);
                    }
                }

                if (thumbnailGridAdapter != null) {
                    thumbnailGridAdapter.notifyDataSetChanged();
                }
                setPhotoLoadingGone();

                // Hook for subclasses, called once after all picked files are handled.
                onGalleryConfirmation();
            }
        });
        if (dialog != null) {
            dialog.show();
        }
    }

    @Nullable
    private Media saveImage(FragmentActivity activity, Uri imagePath, boolean errorCheckImage) {
        Media saved = null;
        if (imagePath != null) {
            CameraManager cameraManager = new CameraManager(imagePath, errorCheckImage);
            OperationResult<Media> result = cameraManager.saveImage(ownerId, getMediaTypeId());
            saved = result.getItem();
            if (!result.isSuccess() || saved.getMediaId() == null) {
                TelemetryHelper.TrackEvent("CameraManager.Error", new HashMap<String, String>() {
                    {
                        put("Source", "Attachment");
                    }
                });
                SimpleAlertBuilder.build(getActivity(), R.string.error, R.string.form_photo_answer_error, SimpleAlertBuilder.getEmptyListener()).show();
                saved = null;
            } else {
                Bitmap thumbnail = cameraManager.getImageThumbnailBitmap();
                if (thumbnail != null) {
                    displayPhoto(activity, thumbnail, saved.getMediaId());
                }
                updatePhotoCount();
                onImageSaved(saved);
            }
            cameraManager.clear();
        }
        return saved;
    }

    /**
     * Makes the grid visible before the thumbnail is drawn into it.
     */
    public void displayPhoto(FragmentActivity activity, Bitmap image, String mediaId) {
        setContainerVisibility(true);
        thumbnailGridView.setTag("AttachmentFragment");
        BitmapUtils.displayThumbnailImage(activity, thumbnailGridView, image, mediaId);
    }

    /**
     * The default clears the pending camera Uri; an override that doesn't call super keeps it.
     */
    protected void onImageSaved(Media media) {
        imageUri = null;
    }

    protected void onGalleryConfirmation() {
    }

    /**
     * Also hides the loading view, so it can't stay on screen once the grid or empty view is
     * chosen.
     */
    private void setContainerVisibility(boolean hasImage) {
        setPhotoLoadingGone();
        thumbnailGridView.setVisibility(hasImage ? View.VISIBLE : View.GONE);
        photoEmpty.setVisibility(hasImage ? View.GONE : View.VISIBLE);
    }


    private boolean isLoadingViewVisible() {
        return photoLoading.getVisibility() == View.VISIBLE;
    }

    private void setPhotoLoadingVisible() {
        photoLoading.setVisibility(View.VISIBLE);
    }

    private void setPhotoLoadingGone() {
        photoLoading.setVisibility(View.GONE);
    }

    /**
     * When the parent isn't an AbsAttachmentDialogFragment, the ClassCastException is only printed
     * and the parent isn't told about the photo.
     */
    private void updatePhotoCount() {
        try {
            AbsAttachmentDialogFragment attachmentDialog = (AbsAttachmentDialogFragment) getParentFragment();
            attachmentDialog.newPhoto();
        } catch (ClassCastException e) {
            e.printStackTrace();
        }

    }

    @Override
    protected Class<Media> getType() {
        return Media.class;
    }

    protected abstract boolean canUserAddNewPhotos();

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only written when a capture is pending, so restoreState finds no key otherwise and
        // leaves imageUri null.
        if (imageUri != null) {
            outState.putParcelable(KEY_STATE_IMAGE_URI, imageUri);
        }
    }

    protected abstract int getMediaTypeId();

    @Override
    public int getRequestCode() {
        // Request code under which this requester asks for the camera permission.
        return PermissionUtil.PermissionRequester.REQUEST_CODES.START_CAMERA_PERMISSION;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Once the camera permission is granted, the add click is replayed; the null view is fine
        // because the listener doesn't read it.
        if (PermissionUtil.cameraPermissionAccepted(requestCode, permissions, grantResults)) {
            photoAddClickListener.onClick(null);
        }
    }
}
