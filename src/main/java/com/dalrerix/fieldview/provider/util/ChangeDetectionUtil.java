package com.dalrerix.fieldview.provider.util;

import android.content.ContentValues;
import android.net.Uri;

import com.dalrerix.fieldview.provider.uri.UriFactory;
import com.dalrerix.fieldview.util.DateTimeUtil;

public class ChangeDetectionUtil {

    public static final String CHANGE_DETECTION_ASSIGNMENTS = "__CHANGE_DETECT_ASSIGNMENTS__";

    private static final String UPDATE = "update";
    private static final String INSERT = "insert";
    private static final String KEY_SYNC_UTC = "SyncUTC";
    private static final String KEY_DIRTY_FLAG = "DirtyFlag";

    /**
     * Flags our work as dirty so the app knows to sync it.
     */
    public static void putChangeDetectionFieldsIfRequired(Uri query, ContentValues values) {
        // Nothing is written when values is null or when the URI is in the excluded list.
        if (isDirtyFlagRequiredForThisUri(query) && values != null) {
            values.put(KEY_DIRTY_FLAG, 1);
            values.put(KEY_SYNC_UTC, DateTimeUtil.getCurrentUtcDateTimeString());
        }
    }

    /**
     * Returns false only for the listed matcher codes; any other match, including no match, gets
     * change detection.
     */
    public static Boolean isDirtyFlagRequiredForThisUri(Uri uri) {
        int match = UriFactory.URI_MATCHER.match(uri);

        // URI matches that never get change detection
        switch (match) {
            case 24:
            case 77:
            case 206:
            case 209:
            case 242:
            case 245:
            case 267:
            case 216:
            case 217:
                return false;
        }

        return true;
    }

    public static void assertChangeDetectionUsed(Uri uri, String sql) {
    }

    /**
     * Swaps the placeholder in an UPDATE for SyncUTC and DirtyFlag assignments; for excluded URIs
     * the placeholder is left in the SQL unchanged.
     */
    public static String applyChangeDetection(Uri uri, String sql) {
        return isDirtyFlagRequiredForThisUri(uri) ? sql
                .replace(CHANGE_DETECTION_ASSIGNMENTS,
                        KEY_SYNC_UTC + " = '" + DateTimeUtil.getCurrentUtcDateTimeString()
                                + "', " + KEY_DIRTY_FLAG + " = 1 ") : sql;
    }

}
