/*
 * Reads users through the content provider and maps a User into ContentValues for writes. The
 * user-list URI depends on the stored schema version, so older databases are read through their
 * own endpoints.
 */
package com.dalrerix.fieldview.database;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.dalrerix.fieldview.model.User;
import com.dalrerix.fieldview.model.Version;
import com.dalrerix.fieldview.provider.uri.Uris;
import com.dalrerix.fieldview.util.typewriter.content.ContentValuesMarshaller;

import java.util.List;

public class UserHandler extends BaseHandler<User> {

    public UserHandler(Context context) {
        super(context);
    }

    public User get(long id) {
        final Uri uri = Uris.USERS.buildUpon().appendPath(String.valueOf(id)).build();
        return get(uri);
    }

    public List<User> getUsers() {
        // The checks run from oldest to newest. For example, a schema of 2.26 fails the 2.25
        // check, passes the 2.29 check and uses USERS_OLD_2_28. Anything at 2.29 or later uses
        // USERS.
        final Version schemaVersion = Version.getSchemaVersion(getContext());
        Uri uri = Uris.USERS;
        if (schemaVersion.isOlderThan(new Version(2, 25))) {
            uri = Uris.USERS_OLD_2_24;
        } else if (schemaVersion.isOlderThan(new Version(2, 29))) {
            uri = Uris.USERS_OLD_2_28;
        }
        return getMarshalledList(uri, User.class);
    }

    @Override
    public Class<User> getType() {
        return User.class;
    }

    @Override
    public ContentValuesMarshaller<User> getContentValuesMarshaller() {
        final ContentValuesMarshaller<User> marshaller = new ContentValuesMarshaller<User>() {
            @Override
            public ContentValues from(final User user) {
                final ContentValues values = new ContentValues();
                // The column keys do not match the getter names: loginName takes getUsername and
                // username takes getFullname.
                values.put("userId", user.getUserId());
                values.put("loginName", user.getUsername());
                values.put("password", user.getPassword());
                values.put("OfflinePassword", user.getOfflinePassword());
                values.put("username", user.getFullname());
                values.put("jobTitle", user.getJobTitle());
                values.put("organisationId", user.getOrganisationId());
                values.put("Locked", user.getLocked());
                return values;
            }
        };
        return marshaller;
    }
}
