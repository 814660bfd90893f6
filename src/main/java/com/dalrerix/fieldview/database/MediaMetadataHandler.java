/*
 * Inserts media metadata rows and reports success through isValidInsertId. The marshaller writes
 * the MediaID link, the capture time, the X and Y resolution and the GPS latitude, longitude and
 * accuracy. MediaHandler.insert sets the MediaID before calling insert here, which ties each
 * metadata row to its media row.
 */
package com.dalrerix.fieldview.database;

import android.content.ContentValues;
import android.content.Context;

import com.dalrerix.fieldview.model.MediaMetadata;
import com.dalrerix.fieldview.model.OperationResult;
import com.dalrerix.fieldview.provider.uri.Uris;
import com.dalrerix.fieldview.util.typewriter.content.ContentValuesMarshaller;

public class MediaMetadataHandler extends BaseHandler<MediaMetadata> {

    public MediaMetadataHandler(Context context) {
        super(context);
    }

    /**
     * Unlike the Person and Media inserts, the returned id is not written back onto the object,
     * which is returned as it was passed in.
     */
    public OperationResult<MediaMetadata> insert(MediaMetadata mediaMetadata) {
        String insertId = insert(Uris.MEDIA_METADATA, mediaMetadata);
        boolean success = isValidInsertId(insertId);
        return new OperationResult<>(mediaMetadata, success);
    }

    @Override
    public Class<MediaMetadata> getType() {
        return MediaMetadata.class;
    }

    @Override
    public ContentValuesMarshaller<MediaMetadata> getContentValuesMarshaller() {
        return new ContentValuesMarshaller<MediaMetadata>() {
            @Override
            public ContentValues from(MediaMetadata object) {
                ContentValues values = new ContentValues();
                values.put("MediaID", object.getMediaID());
                values.put("DateTimeTaken", object.getDateTimeTaken());
                values.put("XResolution", object.getXResolution());
                values.put("YResolution", object.getYResolution());
                values.put("GPSLatitude", object.getGpsLatitude());
                values.put("GPSLongitude", object.getGpsLongitude());
                values.put("GPSAccuracy", object.getGpsAccuracy());
                return values;
            }
        };
    }
}
