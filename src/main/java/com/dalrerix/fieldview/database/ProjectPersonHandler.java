/*
 * Inserts project-person links at the project-person URI and keeps the id returned by the insert
 * as the item's device project-person id.
 */
package com.dalrerix.fieldview.database;

import android.content.ContentValues;
import android.content.Context;

import com.dalrerix.fieldview.model.ProjectPerson;
import com.dalrerix.fieldview.provider.uri.Uris;
import com.dalrerix.fieldview.util.typewriter.content.ContentValuesMarshaller;

public class ProjectPersonHandler extends BaseHandler<ProjectPerson> {

    public ProjectPersonHandler(Context context) {
        super(context);
    }

    /**
     * The id string comes from the inherited insert(Uri, item) and is set on the same item that is
     * returned.
     */
    public ProjectPerson insert(ProjectPerson item) {
        String id = insert(Uris.PROJECT_PERSON, item);
        item.setDeviceProjectPersonId(id);
        return item;
    }

    @Override
    public Class<ProjectPerson> getType() {
        return ProjectPerson.class;
    }

    @Override
    public ContentValuesMarshaller<ProjectPerson> getContentValuesMarshaller() {
        return new ContentValuesMarshaller<ProjectPerson>() {
            public ContentValues from(ProjectPerson data) {
                ContentValues cv = new ContentValues();
                cv.put("ProjectID", data.getProjectId());
                cv.put("PersonID", data.getPersonId());
                cv.put("ProjectOrganisationTreeID", data.getProjectOrganisationTreeId());
                // Every marshalled row is written as active, whatever the item holds.
                cv.put("Active", 1);
                return cv;
            }
        };
    }
}
