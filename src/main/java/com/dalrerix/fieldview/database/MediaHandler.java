/*
 * Reads, inserts, updates and deletes media records, addressed either by media id or by owner id.
 * Insert writes the media row first and then, only if that worked, a metadata row through a second
 * handler that carries the new media id. Both results are combined into one OperationResult. The
 * marshaller maps seven Media fields to fixed column names.
 */
package com.dalrerix.fieldview.database;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.dalrerix.fieldview.model.Media;
import com.dalrerix.fieldview.model.MediaMetadata;
import com.dalrerix.fieldview.model.OperationResult;
import com.dalrerix.fieldview.provider.uri.Uris;
import com.dalrerix.fieldview.util.typewriter.content.ContentValuesMarshaller;

import java.util.function.Consumer;

public class MediaHandler extends BaseHandler<Media> {

    /**
     * Created in the constructor with the same context and used only when insert is given
     * metadata.
     */
    MediaMetadataHandler mediaMetadataHandler;

    public MediaHandler(Context context) {
        super(context);
        mediaMetadataHandler = new MediaMetadataHandler(context);
    }

    public Media get(String mediaId) {
        // The media id string becomes the last path segment of MEDIA_ID.
        return get(Uris.MEDIA_ID.buildUpon().appendPath(mediaId).build());
    }

    public OperationResult<Media> insert(Media media, MediaMetadata metadata) {

        String insertId = insert(Uris.MEDIA, media);
        // The returned id is stored on the media before its validity is checked, so the result
        // object always carries whatever id came back.
        media.setMediaId(insertId);

        boolean success = isValidInsertId(insertId);
        // Metadata is written only after a valid media insert. Success then reflects the metadata
        // insert, and with null metadata it reflects the media insert alone.
        if( metadata != null && success) {
            metadata.setMediaID(insertId);
            success = mediaMetadataHandler.insert(metadata).isSuccess();
        }
        return new OperationResult<>(media, success);
    }

    public void update(Media media) {
        // Without a media id there is no row URI to target, so the call does nothing.
        if (media == null || TextUtils.isEmpty(media.getMediaId())) {
            return;
        }

        Uri uri = Uris.MEDIA_ID.buildUpon()
                .appendPath(media.getMediaId()).build();
        update(uri, media);
    }

    public Media getForOwner(String ownerId, long mediaTypeId) {
        // Owner id goes in the path and the media type in the media_type_id query parameter;
        // getForOwnerAsync builds the same URI.
        return get(Uris.MEDIA_FOR_OWNER.buildUpon().appendPath(ownerId)
                .appendQueryParameter("media_type_id", String.valueOf(mediaTypeId))
                .build());
    }

    public void getForOwnerAsync(String ownerId,
                                 long mediaTypeId,
                                 Consumer<Media> callback) {
        Uri uri = Uris.MEDIA_FOR_OWNER.buildUpon().appendPath(ownerId)
                .appendQueryParameter("media_type_id", String.valueOf(mediaTypeId))
                .build();
        getAsync(uri,callback);
    }

    /**
     * Uses the MEDIA_OWNER URI rather than MEDIA_FOR_OWNER and returns the row count from the
     * inherited delete.
     */
    public int deleteForOwner(String ownerId) {
        Uri uri = Uris.MEDIA_OWNER.buildUpon().appendPath(ownerId).build();
        return delete(uri);
    }

    @Override
    public ContentValuesMarshaller<Media> getContentValuesMarshaller() {
        // MediaID is part of the values, so the id set on a Media object is written with the row.
        return new ContentValuesMarshaller<Media>() {
            @Override
            public ContentValues from(Media object) {
                ContentValues values = new ContentValues();
                values.put("MediaID", object.getMediaId());
                values.put("OwnerID", object.getOwnerId());
                values.put("DateRecorded", object.getDateRecorded());
                values.put("Media", object.getMedia());
                values.put("Comments", object.getComments());
                values.put("MediaTypeID", object.getMediaTypeId());
                values.put("ProjectID", object.getProjectId());
                return values;
            }
        };
    }

    @Override
    public Class<Media> getType() {
        return Media.class;
    }
}
