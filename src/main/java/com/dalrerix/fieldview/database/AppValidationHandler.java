/*
 * Answers yes-or-no questions about the local database by querying the content resolver. It checks
 * whether the last sync is flagged valid, whether the schema version table matches the sync
 * version, whether device and table-key rows exist, and whether the stored schema version matches
 * the app version. Each query-based check starts from false, prints and swallows any exception,
 * and closes its cursor in a finally block, so a failure reads as invalid instead of propagating.
 */
package com.dalrerix.fieldview.database;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.dalrerix.fieldview.model.Version;
import com.dalrerix.fieldview.provider.uri.Uris;
import com.dalrerix.fieldview.util.SyncUtils;

import java.lang.ref.WeakReference;

public class AppValidationHandler {

    private final WeakReference<Context> context;

    public AppValidationHandler(Context context) {
        this.context = new WeakReference<>(context);
    }

    /**
     * Check the LastSyncValid property
     */
    public boolean isLastSyncValid() {
        Cursor cursor = null;
        boolean valid = false;
        try {
            cursor = context.get().getContentResolver().query(Uris.LAST_SYNC_VALID, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                // True when the first column of the first row is 1, or when SyncUtils reports a
                // sample database; with no row at all the result stays false.
                valid = cursor.getInt(0) == 1 || SyncUtils.checkForSampleDatabase();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return valid;
    }

    public boolean isSchemaVersionValid() {
        Cursor cursor = null;
        boolean valid = false;
        try {
            cursor = context.get().getContentResolver().query(Uris.SCHEMA_VERSION_TABLE, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                String schemaVersionTableName = cursor.getString(cursor.getColumnIndexOrThrow("name"));
                if (!TextUtils.isEmpty(schemaVersionTableName)) {
                    // For example, the name tbl_VER_SchemaVersion_3.2.1 splits into an empty
                    // string and 3.2.1, giving two parts; a name without that text stays as one
                    // part, which leaves the check false.
                    String[] parts = schemaVersionTableName.split("tbl_VER_SchemaVersion_");
                    if (parts.length == 2) {
                        String schemaVersionNumber = parts[1];
                        Version schemaVersion = new Version(schemaVersionNumber);
                        Version syncVersion = new Version(SyncUtils.getSyncVersion(context.get()));
                        // Only the major and minor numbers take part in the comparison.
                        valid = schemaVersion.getMajor() == syncVersion.getMajor()
                                && schemaVersion.getMinor() == syncVersion.getMinor();
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return valid;
    }

    public boolean isDatabaseValid() {
        // The &= operator does not short-circuit, so both tables are queried even when the device
        // check fails; the result is true only when both have at least one row.
        boolean isValid = doesDeviceRecordExist();
        isValid &= doTableKeyRecordsExist();
        return isValid;
    }

    private boolean doesDeviceRecordExist() {
        Cursor cursor = null;
        boolean exists = false;
        try {
            cursor = context.get().getContentResolver().query(Uris.DEVICE, null, null, null, null);
            // Returning inside the try still runs the finally block, which has nothing to close
            // for a null cursor.
            if (cursor == null) {
                return false;
            }
            exists = cursor.getCount() > 0;
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return exists;
    }

    private boolean doTableKeyRecordsExist() {
        Cursor cursor = null;
        boolean exists = false;
        try {
            cursor = context.get().getContentResolver().query(Uris.TABLE_KEYS, null, null, null, null);
            if (cursor == null) {
                return false;
            }
            exists = cursor.getCount() > 0;
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return exists;
    }

    /**
     * Unlike the query-based checks, nothing is caught here, so any exception from the Version
     * helpers reaches the caller.
     */
    public boolean isDatabaseVersionCompatible() {
        // get schema version saved into the database on the last sync
        Version databaseSchemaVersion = Version.getSchemaVersion(context.get()).getMajorMinor();
        // get app version
        Version appVersion = Version.getAppVersion(context.get()).getMajorMinor();
        // compare version and schema version
        return appVersion.isEqualTo(databaseSchemaVersion);
    }
}
