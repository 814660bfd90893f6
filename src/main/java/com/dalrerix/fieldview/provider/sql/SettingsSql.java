/*
 * Builds parameterised queries on tbl_SET_Setting, mostly taking the setting name from the URI's
 * last path segment.
 */
package com.dalrerix.fieldview.provider.sql;

import android.net.Uri;

public class SettingsSql
{
    public static final String REQUIRED_TABLE = "tbl_SET_Setting";

    public static SqlQuery getSettingValue(Uri uri)
    {
        String name = uri.getLastPathSegment();

        // LIKE matches the name ignoring ASCII case and lets % or _ in it act as wildcards.
        return new SqlQuery("SELECT SettingValue FROM tbl_SET_Setting WHERE SettingName LIKE ?",
                name);
    }

    public static SqlQuery getProjectSettings(Uri uri)
    {
        String name = uri.getLastPathSegment();

        // An aggregate without GROUP BY always yields one row; SettingValue is "0" when no row has
        // the value 1.
        return new SqlQuery("SELECT ? as SettingName, Cast(count(*) as text) as SettingValue FROM tbl_SET_Setting WHERE SettingName = ? and SettingValue = '1'",
                name, name);
    }

    public static SqlQuery getOvernightSyncScheduleSettings()
    {
        return new SqlQuery("SELECT * FROM tbl_SET_Setting WHERE SettingName LIKE 'OvernightSyncSchedule' AND (SettingValue LIKE 'Any|%'" +
                "   OR SettingValue LIKE 'Android|%');");
    }
}
