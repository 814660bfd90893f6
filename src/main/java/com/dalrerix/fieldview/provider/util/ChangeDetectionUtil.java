/*
 * Marks written rows for sync by setting DirtyFlag to 1 and SyncUTC to the current UTC time,
 * unless the Uri matches one of the excluded codes. For ContentValues,
 * putChangeDetectionFieldsIfRequired adds the two columns. For raw SQL, applyChangeDetection
 * replaces the placeholder token with the matching SET assignments.
 */
package com.dalrerix.fieldview.provider.util;

import android.content.ContentValues;
import android.net.Uri;

import com.dalrerix.fieldview.provider.uri.UriFactory;
import com.dalrerix.fieldview.util.DateTimeUtil;

public class ChangeDetectionUtil {

    /**
     * Placeholder that raw SQL puts where SET assignments belong, for example UPDATE t SET x = 1,
     * __CHANGE_DETECT_ASSIGNMENTS__ WHERE ...
     */
    public static final String CHANGE_DETECTION_ASSIGNMENTS = "__CHANGE_DETECT_ASSIGNMENTS__";

    private static final String UPDATE = "update";
    private static final String INSERT = "insert";
    private static final String KEY_SYNC_UTC = "SyncUTC";
    private static final String KEY_DIRTY_FLAG = "DirtyFlag";

    /**
     * Flags our work as dirty so the app knows to sync it.
     */
    public static void putChangeDetectionFieldsIfRequired(Uri query, ContentValues values) {
        // A null values object is skipped, so nothing is flagged.
        if (isDirtyFlagRequiredForThisUri(query) && values != null) {
            values.put(KEY_DIRTY_FLAG, 1);
            values.put(KEY_SYNC_UTC, DateTimeUtil.getCurrentUtcDateTimeString());
        }
    }

    public static Boolean isDirtyFlagRequiredForThisUri(Uri uri) {
        // A Uri that the matcher does not recognise falls through the switch and still gets change
        // detection.
        int match = UriFactory.URI_MATCHER.match(uri);

        // URI matches that never get change detection
        switch (match) {
            case UriFactory.URI_CODES.UPDATE_RIGHTS:
            case UriFactory.URI_CODES.CLIPBOARD_ITEM:
            case UriFactory.URI_CODES.FORM_POPULATE_REQUIRED_QUESTIONS:
            case UriFactory.URI_CODES.DYNAMIC_TABLE_GROUP_ROW_POPULATE_REQUIRED_QUESTIONS:
            case UriFactory.URI_CODES.CREATE_DOCUMENT_CACHE:
            case UriFactory.URI_CODES.DOCUMENT:
            case UriFactory.URI_CODES.UPDATE_FORM_RIGHTS:
            case UriFactory.URI_CODES.FORM_POPULATE_DISTRIBUTION_ON_WORKFLOW_CHANGE:
            case UriFactory.URI_CODES.FORM_MARK_ANSWERS_IN_GROUP_AS_DELETED:
                return false;
        }

        return true;
    }

    public static void assertChangeDetectionUsed(Uri uri, String sql) {
    }

    public static String applyChangeDetection(Uri uri, String sql) {
        // Every occurrence of the token becomes SyncUTC = '<now>', DirtyFlag = 1 . When the Uri is
        // excluded, the SQL comes back unchanged with the token still in it.
        return isDirtyFlagRequiredForThisUri(uri) ? sql
                .replace(CHANGE_DETECTION_ASSIGNMENTS,
                        KEY_SYNC_UTC + " = '" + DateTimeUtil.getCurrentUtcDateTimeString()
                                + "', " + KEY_DIRTY_FLAG + " = 1 ") : sql;
    }

}
