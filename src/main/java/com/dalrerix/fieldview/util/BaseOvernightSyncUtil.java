/*
 * Abstract contract for scheduling overnight syncs and for opening a QA screen.
 */
package com.dalrerix.fieldview.util;

import android.content.Context;

public abstract class BaseOvernightSyncUtil
{
    public abstract void ScheduleOvernightSyncs();

    public abstract void OpenQAScreen(Context context);
}
