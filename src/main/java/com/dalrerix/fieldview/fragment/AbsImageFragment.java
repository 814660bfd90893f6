/*
 * Loads a downsized bitmap for an image fragment from one of three sources set by its arguments: a
 * cache guid that starts a download, a media record read through the content resolver, or a file
 * URI. Static factories write the source into the arguments bundle of a subclass instance, and
 * onCreate copies it into fields. loadImage then picks the source by checking cache, then
 * database, then file. Database and file loads keep the raw bytes in originalMediaBytes next to
 * the returned bitmap, and onDestroyView clears the source fields and media.
 */
package com.dalrerix.fieldview.fragment;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.dalrerix.fieldview.interfaces.DownloadHandler;
import com.dalrerix.fieldview.interfaces.DownloadResultCallbacks;
import com.dalrerix.fieldview.model.Media;
import com.dalrerix.fieldview.provider.uri.Uris;
import com.dalrerix.fieldview.util.BitmapUtils;
import com.dalrerix.fieldview.util.typewriter.content.TypedResolver;

public abstract class AbsImageFragment extends Fragment implements DownloadResultCallbacks {
    protected static final String KEY_CACHE_GUID = "cache_guid";
    protected static final String KEY_MEDIA_ID = "media_id";
    protected static final String KEY_IMAGE_FILE_URI = "image_file_uri";

    protected String mediaId;
    protected Uri imageFileUri;
    private boolean cacheGuid = false; // boolean flag used to indicate use of cache guid in retrival of image.

    protected Media media;
    /**
     * Raw bytes behind the last loaded bitmap; database and file loads set it, while cache loads
     * and onDestroyView leave it as it was.
     */
    protected byte[] originalMediaBytes = null;

    /**
     * Both id factories store the id under KEY_MEDIA_ID, but this one leaves KEY_CACHE_GUID unset,
     * so the fragment reads it as false and loads from the database.
     */
    protected static Fragment getInstance(AbsImageFragment fragment, String cacheGuid) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_MEDIA_ID, cacheGuid);
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * Setting KEY_CACHE_GUID makes loadImage take the cache branch even though mediaId is set as
     * well.
     */
    protected static Fragment getInstanceFromCache(AbsImageFragment fragment, String cacheGuid) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_MEDIA_ID, cacheGuid);
        bundle.putBoolean(KEY_CACHE_GUID, true);
        fragment.setArguments(bundle);

        return fragment;
    }

    protected static Fragment getInstance(AbsImageFragment fragment, Uri imagePathUri) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_IMAGE_FILE_URI, imagePathUri);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initFromArgs();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        media = null;
        mediaId = null;
        imageFileUri = null;
    }

    private void initFromArgs() {
        if (getArguments() != null) {
            // Missing keys fall back to false or null, so a fragment built by the URI factory has
            // no mediaId and only isFileImage holds.
            cacheGuid = getArguments().getBoolean(KEY_CACHE_GUID, false);
            mediaId = getArguments().getString(KEY_MEDIA_ID);
            imageFileUri = getArguments().getParcelable(KEY_IMAGE_FILE_URI);
        }
    }

    protected Bitmap loadImage(int displayWidth, int displayHeight) {
        Bitmap image = null;

        // Cache is checked first because cache-built arguments also set mediaId; arguments
        // {media_id, cache_guid=true} satisfy both isCachedImage and isDatabaseImage, yet only the
        // cache loader runs. With no source set the result is null.
        if (isCachedImage()) {
            image = loadImageFromCache(displayWidth, displayHeight);
        } else if (isDatabaseImage()) {
            image = loadImageFromDatabase(displayWidth, displayHeight);
        } else if (isFileImage()) {
            image = loadImageFromFile(displayWidth, displayHeight);
        }

        return image;
    }

    private Bitmap loadImageFromCache(int displayWidth, int displayHeight) {
        // The fragment itself is passed as the DownloadResultCallbacks receiver; this path returns
        // null whatever happens and never uses the display size.
        if (cacheGuid) {
            // Use cacheGuid to download the image.
            DownloadHandler downloadHandler = new DownloadHandler(getActivity(), this);
            downloadHandler.DownloadMedia(mediaId);
        }

        // set the media object to use below.
        if (!TextUtils.isEmpty(mediaId)) {
            media = getMedia(mediaId);
        }

        // return null here.
        return null;
    }

    protected Bitmap loadImageFromDatabase(int displayWidth, int displayHeight) {
        Bitmap image = null;

        // load the image from the database.
        if (!TextUtils.isEmpty(mediaId)) {
            media = getMedia(mediaId);

            // we have some non null media with bytes...
            if (isValidMedia(media)) {
                image = getBitmapFromMedia(media, displayWidth, displayHeight);
            }
        }

        return image;
    }

    protected Media getMedia(String mediaId) {
        // get the cursor to the current media.
        Uri pointerUri = Uris.MEDIA_ID.buildUpon().appendPath(mediaId).build();
        Media media = null;

        ContentResolver cr = getActivity().getContentResolver();
        TypedResolver typedResolver = new TypedResolver(cr);
        media = typedResolver.get(pointerUri, Media.class);

        return media;
    }

    protected boolean isValidMedia(Media media) {
        // A media counts as usable only if it exists, has a non-empty id and carries a byte array;
        // an empty array still passes.
        return ((media != null) && (!TextUtils.isEmpty(media.getMediaId())) && (media.getMedia() != null));
    }

    protected Bitmap getBitmapFromMedia(Media media, int displayWidth, int displayHeight) {
        // The full-size bytes are kept while the bitmap is downsized to the display bounds.
        originalMediaBytes = media.getMedia();
        Bitmap image = BitmapUtils.getDownsizedImageFromByteArray(originalMediaBytes, displayWidth, displayHeight);

        return image;
    }

    protected Bitmap loadImageFromFile(int displayWidth, int displayHeight) {
        BitmapUtils.MediaChosen mediaChosen = BitmapUtils.downsizeAndWatermarkImage(getContext(), imageFileUri, displayWidth, displayHeight, false, false);

        // If no media was chosen, originalMediaBytes keeps whatever it held before, so the
        // converted bitmap may come from an earlier load or from null.
        if (null != mediaChosen) {
            originalMediaBytes = mediaChosen.mediaBytes;
        }

        return BitmapUtils.byteArrayToBitmap(originalMediaBytes);
    }

    protected boolean isDatabaseImage() {
        return !TextUtils.isEmpty(mediaId);
    }

    protected boolean isCachedImage() {
        return cacheGuid;
    }

    protected boolean isFileImage() {
        return imageFileUri != null;
    }
}
