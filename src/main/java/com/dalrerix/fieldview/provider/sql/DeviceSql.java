/*
 * Holds the name of the device table and the query that reads every device row's ID and name.
 */
package com.dalrerix.fieldview.provider.sql;

public class DeviceSql
{
    public static final String REQUIRED_TABLE = "tbl_DVC_Device";

    public static String getDevice()
    {
        return "SELECT DeviceID, Name " +
        "FROM tbl_DVC_Device";
    }
}
