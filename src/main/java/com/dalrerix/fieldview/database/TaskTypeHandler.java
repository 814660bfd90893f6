/*
 * Looks up task types by numeric id through the content provider; the base class does the
 * marshalling from the type given below. No ContentValues marshaller is provided.
 */
package com.dalrerix.fieldview.database;

import android.content.ContentUris;
import android.content.Context;

import com.dalrerix.fieldview.model.TaskType;
import com.dalrerix.fieldview.provider.uri.Uris;
import com.dalrerix.fieldview.util.typewriter.content.ContentValuesMarshaller;

public class TaskTypeHandler extends BaseHandler<TaskType> {

    public TaskTypeHandler(final Context context) {
        super(context);
    }

    public TaskType get(final long id) {
        return get(ContentUris.withAppendedId(Uris.TASK_TYPE, id));
    }

    @Override
    public Class<TaskType> getType() {
        return TaskType.class;
    }

    @Override
    public ContentValuesMarshaller<TaskType> getContentValuesMarshaller() {
        return null;
    }
}
