package com.dalrerix.fieldview.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.dalrerix.fieldview.P2D2;
import com.dalrerix.fieldview.database.MediaHandler;
import com.dalrerix.fieldview.model.Media;
import com.dalrerix.fieldview.model.MediaChosenMetadata;
import com.dalrerix.fieldview.model.MediaMetadata;
import com.dalrerix.fieldview.model.OperationResult;

/**
 * Stores one photo (from the camera or the gallery) as media of an owner: the photo is downsized,
 * stamped with the time it was taken and saved with its metadata (time, size, GPS position). Call
 * clear() when done to free the thumbnail.
 */
public class CameraManager {

    private final Uri imageUri;
    private final boolean errorCheckImage;
    private byte[] imageBytes;
    private Bitmap thumbnail;

    /**
     * @param imageUri        the photo (content or file Uri)
     * @param errorCheckImage check that the stored photo is a readable image (for camera photos,
     *                        whose file the camera app may have left empty or broken)
     */
    public CameraManager(Uri imageUri, boolean errorCheckImage) {
        this.imageUri = imageUri;
        this.errorCheckImage = errorCheckImage;
    }

    /**
     * The result's item is the media row (with no id when it was not stored); it succeeds only
     * when the photo and its metadata are stored.
     */
    public OperationResult<Media> saveImage(String ownerId, int mediaTypeId) {
        Context context = P2D2.getContext();
        Media media = new Media();
        media.setOwnerId(ownerId);
        media.setMediaTypeId(mediaTypeId);
        media.setComments("");
        media.setDateRecorded(DateTimeUtil.getCurrentUtcDateTimeString());
        // A new row is marked dirty (1) from the start.
        media.setDirtyFlag(1);

        BitmapUtils.MediaChosen chosen = BitmapUtils.downsizeAndWatermarkImage(context, imageUri,
                BitmapUtils.MAX_IMAGE_WIDTH, BitmapUtils.MAX_IMAGE_HEIGHT, true, errorCheckImage);
        // A null result stores nothing. imageBytes stays unset, so getImageThumbnailBitmap keeps
        // returning null.
        if (chosen == null) {
            return new OperationResult<>(media, false);
        }
        // These are the downsized, watermarked bytes, the same ones that get stored, so the
        // thumbnail matches what was saved.
        imageBytes = chosen.mediaBytes;
        media.setMedia(imageBytes);

        OperationResult<Media> result = new MediaHandler(context).insert(media, toMediaMetadata(chosen));
        if (!result.isSuccess()) {
            // The returned id names no stored photo.
            media.setMediaId(null);
        }
        return result;
    }

    private static MediaMetadata toMediaMetadata(BitmapUtils.MediaChosen chosen) {
        MediaChosenMetadata source = chosen.metadata;
        MediaMetadata metadata = new MediaMetadata();
        // With no taken date in the photo's metadata, the time of saving is used instead. GPS
        // fields stay unset only when there is no metadata at all.
        if (source != null && source.getDateTaken() != null) {
            metadata.setDateTimeTaken(DateTimeUtil.getUtcDateTimeString(source.getDateTaken()));
        } else {
            metadata.setDateTimeTaken(DateTimeUtil.getCurrentUtcDateTimeString());
        }
        // The resolution is that of the downsized image, not of the photo as it was taken.
        metadata.setXResolution(chosen.width);
        metadata.setYResolution(chosen.height);
        if (source != null) {
            metadata.setGpsLatitude(source.getLatitude());
            metadata.setGpsLongitude(source.getLongitude());
            metadata.setGpsAccuracy(source.getAccuracy());
        }
        return metadata;
    }

    /**
     * A thumbnail of the stored photo; null before a successful saveImage.
     */
    public Bitmap getImageThumbnailBitmap() {
        // Made once and then cached. After clear() both fields are null, so this returns null
        // until the next saveImage.
        if (thumbnail == null && imageBytes != null) {
            Bitmap bitmap = BitmapUtils.getDownsizedImageFromByteArray(imageBytes,
                    BitmapUtils.MAX_THUMBNAIL_DIMENSION, BitmapUtils.MAX_THUMBNAIL_DIMENSION);
            thumbnail = BitmapUtils.getImageThumbnailBitmap(bitmap);
            // The thumbnail call may hand back the very bitmap it was given. Recycling it then
            // would recycle the thumbnail.
            if (thumbnail != bitmap) {
                BitmapUtils.clearBitmap(bitmap);
            }
        }
        return thumbnail;
    }

    /**
     * Lets go of the photo's bytes. The thumbnail is not recycled, since the screen may be
     * showing it.
     */
    public void clear() {
        imageBytes = null;
        thumbnail = null;
    }
}
