/*
 * Pairs the parsed sync log items with the character count read from the log file.
 */
package com.dalrerix.fieldview.util;

import com.dalrerix.fieldview.model.SyncLogItem;

import java.util.ArrayList;

public class SyncLogUtilResult {
	public long FilePosition;
	public ArrayList<SyncLogItem> LogItemList;
}
