/*
 * Reads the current project, either directly or through a callback, and the last sync date from
 * the content provider, and supplies no ContentValues marshaller.
 */
package com.dalrerix.fieldview.database;

import android.content.Context;
import android.database.Cursor;

import com.dalrerix.fieldview.P2D2;
import com.dalrerix.fieldview.model.Project;
import com.dalrerix.fieldview.provider.uri.Uris;
import com.dalrerix.fieldview.util.typewriter.content.ContentValuesMarshaller;

import java.util.function.Consumer;

public class ProjectHandler extends BaseHandler<Project> {

    public ProjectHandler(Context context) {
        super(context);
    }

    /**
     * Takes its context from P2D2.getContext() for callers that have none.
     */
    public ProjectHandler() {
        super(P2D2.getContext());
    }

    /**
     * Gets the current project.
     */
    public Project getCurrentProject() {
        return get(Uris.PROJECT_NAME);
    }

    /**
     * Same URI as getCurrentProject, with the result passed to the callback.
     */
    public void getCurrentProjectAsync(Consumer<Project> projectCallback) {
        getAsync(Uris.PROJECT_NAME, projectCallback);
    }

    @Override
    public Class<Project> getType() {
        return Project.class;
    }

    @Override
    public ContentValuesMarshaller<Project> getContentValuesMarshaller() {
        return null;
    }
    
	public String getLastSync() {
		String lastSync = null;
		// Takes the first column of the first row, returns null when there are no rows, and closes
		// the cursor in the finally block.
		Cursor cursor = getContext().getContentResolver().query(Uris.LAST_SYNC_DATE, null, null, null, null);
		try {
			if (cursor.moveToFirst()) {
				lastSync = cursor.getString(0);
			}
		} finally {
			cursor.close();
		}
		return lastSync;
	}
}
