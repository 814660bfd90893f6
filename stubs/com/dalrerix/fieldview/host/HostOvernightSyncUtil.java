// Stands in for the managed host's overnight sync scheduler (the host side of
// util/BaseOvernightSyncUtil): plain, nothing is scheduled and there is no QA screen.
package com.dalrerix.fieldview.host;

import android.content.Context;

import com.dalrerix.fieldview.util.BaseOvernightSyncUtil;

public class HostOvernightSyncUtil extends BaseOvernightSyncUtil {

    @Override
    public void ScheduleOvernightSyncs() {
    }

    @Override
    public void OpenQAScreen(Context context) {
    }
}
