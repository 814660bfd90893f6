/*
 * Reads, inserts and deletes clipboard items under Uris.CLIPBOARD_ITEM, and addresses single rows
 * by appending a numeric id to that URI. Each item is written as a task id plus its copy and cut
 * values.
 */
package com.dalrerix.fieldview.database;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;

import com.dalrerix.fieldview.model.ClipboardItem;
import com.dalrerix.fieldview.provider.uri.Uris;
import com.dalrerix.fieldview.util.typewriter.content.ContentValuesMarshaller;

public class ClipboardHandler extends BaseHandler<ClipboardItem> {
    public ClipboardHandler(Context context) {
        super(context);
    }

    public ClipboardItem get(long id) {
        return get(ContentUris.withAppendedId(Uris.CLIPBOARD_ITEM, id));
    }

    public ClipboardItem insert(ClipboardItem clipboardItem) {
        // The returned id segment is parsed as a long, so a non-numeric segment throws
        // NumberFormatException instead of returning an item.
        clipboardItem.setId(Long.parseLong(insert(Uris.CLIPBOARD_ITEM, clipboardItem)));
        return clipboardItem;
    }

    public int delete(long id) {
        return delete(ContentUris.withAppendedId(Uris.CLIPBOARD_ITEM, id));
    }

    public int deleteAll() {
        // Passes the collection URI with no id or selection; as with every delete here, the base
        // method records the URI through telemetry before deleting.
        return delete(Uris.CLIPBOARD_ITEM);
    }

    @Override
    public Class<ClipboardItem> getType() {
        return ClipboardItem.class;
    }

    @Override
    public ContentValuesMarshaller<ClipboardItem> getContentValuesMarshaller() {
        return new ContentValuesMarshaller<ClipboardItem>() {
            @Override
            public ContentValues from(ClipboardItem item) {
                ContentValues cv = new ContentValues();

                cv.put("TaskID", item.getTaskId());
                cv.put("Copy", item.getCopy());
                cv.put("Cut", item.getCut());

                return cv;
            }
        };
    }
}
