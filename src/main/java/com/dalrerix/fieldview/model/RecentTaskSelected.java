/*
 * Wraps one TaskUsage, fixed at construction and exposed only through its getter.
 */
package com.dalrerix.fieldview.model;

public class RecentTaskSelected {

    private TaskUsage recentTask;

    public RecentTaskSelected(TaskUsage recentTask) {
        this.recentTask = recentTask;
    }

    public TaskUsage getRecentTask() {
        return recentTask;
    }
}
