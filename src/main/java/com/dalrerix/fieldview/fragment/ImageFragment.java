/*
 * Shows one pannable, zoomable image as a page of an ImageGalleryFragment. Each onResume loads a
 * bitmap sized to the parent gallery. If that bitmap is a thumbnail, the full-size image is
 * requested through DownloadHandler, and its callbacks either swap the image in or bring the
 * download button back. Taps on a full image go to the gallery, while taps on a thumbnail show a
 * toast. When the page becomes visible, the gallery is told which Media record it shows; for
 * database images this waits until loading has fetched the record.
 */
package com.dalrerix.fieldview.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.database.MediaHandler;
import com.dalrerix.fieldview.fragment.dialog.ImageGalleryFragment;
import com.dalrerix.fieldview.interfaces.DownloadHandler;
import com.dalrerix.fieldview.model.Media;
import com.dalrerix.fieldview.util.ToastUtil;
import com.dalrerix.fieldview.view.imagezoomview.ImageViewTouch;

import java.io.FileDescriptor;
import java.lang.ref.WeakReference;

public class ImageFragment extends AbsImageFragment {
    private ImageViewTouch image;
    private Button downloadButton;
    private View error;
    private ProgressBar imageLoadingBar;
    private Bitmap bitmap;

    // Whether a thumbnail (at most 200x140) should trigger a download of the full-size image.
    // Cleared when such a download is started and set again once a download succeeds.
    private boolean shouldAttemptDownload = true;

    // Boolean to decide if we should cache the guid that is downloaded.
    private boolean cacheGuid = false;

    /**
     * Stays null until the deferred path in loadAndDisplayImage fetches it; setUserVisibleHint
     * uses null to mean not yet loaded.
     */
    private Media media;


    /**
     * Gets instance.
     * @param mediaId the mediaId of the image to generate an instance based on.
     */
    public static ImageFragment getInstance(String mediaId) {
        return (ImageFragment) getInstance(new ImageFragment(), mediaId);
    }

    /**
     * Gets instance.
     * @param fileUri an image file.
     */
    public static ImageFragment getInstance(Uri fileUri) {
        return (ImageFragment) getInstance(new ImageFragment(), fileUri);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_image, container, false);

        downloadButton = (Button) view.findViewById(R.id.download_full_size);
        downloadButton.setOnClickListener(downloadButtonTapListener);

        imageLoadingBar = (ProgressBar) view.findViewById(R.id.image_loading_bar);

        image = (ImageViewTouch) view.findViewById(R.id.image);
        image.setSingleTapListener(imageTapListener);

        error = view.findViewById(R.id.image_error);

        setUpPagingIfInGallery();

        return view;
    }

    /**
     * Displays the full-size image from the server
     */
    private void DownloadFullSize() {
        // Requests the image by mediaId. This fragment receives the result through
        // onMediaDownloadSuccess or onMediaDownloadError.
        cacheGuid = true;
        DownloadHandler handler = new DownloadHandler(getActivity(), this);
        imageLoadingBar.setVisibility(View.VISIBLE);
        handler.DownloadMedia(mediaId);
    }

    private View.OnClickListener downloadButtonTapListener = getDownloadButtonTapListener(this);

    private static View.OnClickListener getDownloadButtonTapListener(ImageFragment fragment) {
        // The listener holds the fragment only weakly, so the listener alone does not keep a
        // discarded fragment reachable; a cleared reference makes a tap do nothing.
        final WeakReference<ImageFragment> imageFragmentWeakReference = new WeakReference<>(fragment);

        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageFragment fragment = imageFragmentWeakReference.get();
                if(fragment == null)
                    return;
                // Disabled so repeated taps don't start more downloads; onMediaDownloadError
                // enables it again.
                fragment.downloadButton.setEnabled(false);
                fragment.DownloadFullSize();
            }
        };
    }

    @Override
    public void onMediaDownloadSuccess(FileDescriptor fd) {
        if (isAdded()) {  // only decode the full-size image while attached
            // Re-armed so a later load that still finds a thumbnail may request the full image
            // again.
            shouldAttemptDownload = true;
            bitmap = BitmapFactory.decodeFileDescriptor(fd);
            image.setImageBitmap(bitmap);
            downloadButton.setVisibility(View.GONE);
            imageLoadingBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onMediaDownloadError(String errorMessage) {
        // The button is restored and re-enabled so the user can retry; a null message skips the
        // toast.
        downloadButton.setEnabled(true);
        downloadButton.setVisibility(View.VISIBLE);
        imageLoadingBar.setVisibility(View.GONE);
        if (errorMessage != null) {
           ToastUtil.show(getContext(), errorMessage);
        }
    }

    private boolean isImageThumbnail() {
        if (bitmap == null) {
            return false;
        }

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        // A bitmap counts as a thumbnail when one side hits its limit exactly and the other is
        // within it. For example, 200x140, 200x100 and 150x140 qualify, while 150x100 and 201x140
        // do not.
        return (width == 200 && height <= 140) || (width <= 200 && height == 140);
    }

    private ImageViewTouch.OnImageViewTouchSingleTapListener imageTapListener = new ImageViewTouch.OnImageViewTouchSingleTapListener() {
        @Override
        public void onSingleTapConfirmed() {
            if (!isImageThumbnail()) {
                ImageGalleryFragment fragment = getParentGallery();
                if (fragment != null) {
                    // The image is identified by mediaId for database images and by its Uri string
                    // otherwise.
                    fragment.onImageTap(ImageFragment.this, isDatabaseImage() ? mediaId : imageFileUri.toString(), cacheGuid);
                }
            } else {
                ToastUtil.show(getContext(), R.string.image_need_full_size);
            }
        }
    };

    /**
     * Determines if this fragment is hosted in an image gallery and sets a listener if so
     * This is to disable the ViewPager from scrolling if we are panning around the image
     */
    private void setUpPagingIfInGallery() {

        // No listener is set when the parent is not a gallery, so paging is then never switched.
        final ImageGalleryFragment parentGallery = getParentGallery();

        if (parentGallery != null) {
            image.setIsPageableListener(new ImageViewTouch.IsPageableListener() {
                @Override
                public void enablePaging() {
                    parentGallery.activateViewPager();
                }

                @Override
                public void disablePaging() {
                    parentGallery.deactivateViewPager();
                }
            });
        }
    }

    private void loadAndDisplayImage() {
        // The coming bitmap is local, so the downloaded-guid flag is reset.
        cacheGuid = false;
        ImageGalleryFragment parentGallery = getParentGallery();
        // Without a parent gallery nothing is loaded, and the error view is shown.
        bitmap = parentGallery != null ?
                loadImage(parentGallery.getWidth(), parentGallery.getHeight()) : null;

        if (bitmap != null) {
            // The flag stops each onResume from issuing another request while a download is still
            // pending.
            if (isImageThumbnail() && shouldAttemptDownload) {
                shouldAttemptDownload = false;
                DownloadFullSize();
            }

            // Completes a notification deferred by setUserVisibleHint: the record is fetched by
            // mediaId first, so the gallery receives it.
            if (callListenerWhenLoaded) {
                MediaHandler handler = new MediaHandler(getContext());
                media = handler.get(mediaId);
                onMediaLoaded();
                callListenerWhenLoaded = false;
            }

            image.setImageBitmap(bitmap);
        } else {
            // A failed load hides the image and shows the error view instead.
            image.setVisibility(View.GONE);
            error.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The bitmap is recycled only when the fragment itself is destroyed, not when its view is.
        releaseCurrentBitmap();
    }

    private void releaseCurrentBitmap() {
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    private boolean callListenerWhenLoaded = false;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // if the image is from the database but I haven't finished loading metadata, set a
            // boolean value as true to set this fragment onMediaLoaded once the image is done loading
            if (isDatabaseImage() && media == null) {
                callListenerWhenLoaded = true;
            } else {
                // File images, or database images whose record is already loaded, notify at once;
                // for file images media may still be null.
                onMediaLoaded();
            }
        }
    }

    private void onMediaLoaded() {
        ImageGalleryFragment parentGallery = getParentGallery();

        if (parentGallery != null) {
            parentGallery.onMediaLoaded(media);
        }
    }

    private ImageGalleryFragment getParentGallery() {
        try {
            // getParentFragment can return null, which casts to null; a parent of another type
            // throws, and that is mapped to null here.
            return (ImageGalleryFragment) getParentFragment();
        } catch (ClassCastException e) {
            return null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The image is reloaded on every resume, which also rechecks for a thumbnail and any
        // deferred notification.
        loadAndDisplayImage();
    }

}
