package com.dalrerix.fieldview.util;

import android.os.AsyncTask;

public class AsyncUtil {

    /**
     * Cancels (interrupting if needed) each task that has not finished yet; null tasks are
     * skipped.
     */
    public static void cancelTaskIfRunning(AsyncTask<?, ?, ?>... tasks) {
        if (tasks == null) {
            return;
        }
        for (AsyncTask<?, ?, ?> task : tasks) {
            if (task != null && task.getStatus() != AsyncTask.Status.FINISHED && !task.isCancelled()) {
                task.cancel(true);
            }
        }
    }
}
