/*
 * Returns fixed, argument-free SQLite query strings for device, project, schema-version and
 * last-sync details, alongside two table-name constants.
 */
package com.dalrerix.fieldview.provider.sql;

public class ProjectSql {
    public static final String REQUIRED_TABLE = "tbl_PRJ_Project";
    public static final String VALID_SYNC_REQUIRED_TABLE = "tbl_DVC_LastSync";

    public static String getDeviceName() {
        return "SELECT name FROM tbl_DVC_Device";
    }

    public static String getProjectName() {
        return "SELECT ProjectID, Name FROM tbl_PRJ_Project " +
                "WHERE ProjectID = (Select ProjectID from tbl_DVC_Device)";
    }

    public static String getProjectId() {
        return "SELECT ProjectID "
                + "FROM tbl_DVC_Device LIMIT 1";
    }

    public static String getDeviceId() {
        return "SELECT DeviceID FROM tbl_DVC_TableKey LIMIT 1;";
    }

    /**
     * In LIKE the underscore before % also matches any single character.
     */
    public static String getSchemaVersionTable() {
        return "SELECT name "
                + "FROM sqlite_master "
                + "WHERE type = 'table' "
                + "AND name LIKE 'tbl_VER_SchemaVersion_%'";
    }

    public static String getSyncDate() {
        return "SELECT LastSync FROM tbl_DVC_LastSync";
    }

    /**
     * Yields 1 when LastSync is less than 8 days from now in either direction, e.g. 3 days ago
     * gives 1 and 10 days ago 0, or when the device name starts with zzMCS; with no LastSync row
     * it returns no rows.
     */
    public static String getSyncValid() {
        return "SELECT CASE "
                + "WHEN ABS(julianday('now') - julianday(LastSync)) < 8 "
                + "OR (SELECT CASE WHEN name Like 'zzMCS%' THEN 1 ELSE 0 END FROM tbl_DVC_Device) = 1 "
                + "THEN 1 ELSE 0 END AS ValidSync "
                + "FROM tbl_DVC_LastSync";
    }
}
