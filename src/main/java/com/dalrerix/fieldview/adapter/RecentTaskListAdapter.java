/*
 * Shows recent task usages in two-line rows, with the task description as the title and its
 * package description as the subtitle.
 */
package com.dalrerix.fieldview.adapter;

import android.content.Context;

import com.dalrerix.fieldview.model.TaskUsage;

import java.util.List;

public class RecentTaskListAdapter extends SimpleTwoLineAdapter<TaskUsage> {

    public RecentTaskListAdapter(Context context, List<TaskUsage> items) {
        super(context, items);
    }

    protected String getTitle(TaskUsage item) {
        return item.getDescription();
    }

    protected String getSubTitle(TaskUsage item) {
        return item.getPackageDescription();
    }

}
