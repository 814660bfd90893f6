/*
 * Builds SQL strings over tbl_DVC_TableKey, which keeps a per-table NextID counter alongside a
 * DeviceID and a sync timestamp.
 */
package com.dalrerix.fieldview.provider.sql;

import com.dalrerix.fieldview.util.DateTimeUtil;

import java.util.Calendar;
import java.util.Date;

public class TableKeySql
{
  public static String incrementTableKey(String tableName)
  {
    return "Update tbl_DVC_TableKey set NextID = NextID + 1, DirtyFlag = 1, SyncUTC = '" + DateTimeUtil.getCurrentUtcDateTimeString() + "' Where tbl_DVC_TableKey.TableName = '" + tableName + "'";
  }

  public static String getTableKey(String tableName)
  {
    // The key is DeviceID, a dot, then NextID, so device 7 with NextID 42 gives 7.42.
    return "Select cast(DeviceID as varchar(10)) || '.' || cast(NextID as varchar) from tbl_DVC_TableKey Where tbl_DVC_TableKey.TableName = '" + tableName + "'";
  }
  public static String getNextId(String tableName)
  {
    return "Select NextID from tbl_DVC_TableKey Where tbl_DVC_TableKey.TableName = '" + tableName + "'";
  }

  public static String getClockInconsistencies()
  {
    // Counts rows whose SyncUtc, compared as text, is more than 30 seconds ahead of the current
    // time.
    Date midifedNow = new Date();

    Calendar cal = Calendar.getInstance();
    cal.setTime(midifedNow);
    cal.add(Calendar.SECOND, 30);

    return "SELECT count(*) FROM tbl_DVC_Tablekey WHERE SyncUtc > '" + DateTimeUtil.getUtcDateTimeString(cal.getTime()) + "';";
  }

  public static String getTableKeys()
  {
    return "SELECT TableKeyID, TableName, DeviceID FROM tbl_DVC_TableKey ORDER BY TableKeyID ASC";
  }
}
