/*
 * Shows each process as a two-line row through SimpleTwoLineAdapter, with the description as the
 * title and a subtitle built from the process's closed and total task counts.
 */
package com.dalrerix.fieldview.adapter;

import android.content.Context;

import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.model.Process;

import java.util.List;

public class ProcessListAdapter extends SimpleTwoLineAdapter<Process> {

    String subtitleFormat;

    public ProcessListAdapter(Context context, List<Process> list) {
        super(context, list, R.layout.list_item_process);
        // The format string is read once here. getSubTitle passes the closed count first and the
        // total second, for example 3 and 10, and the resource decides the wording.
        subtitleFormat = context.getString(R.string.location_summary_count);
    }

    @Override
    protected String getTitle(Process process) {
        return process.getDescription();
    }

    @Override
    protected String getSubTitle(Process process) {
        return String.format(subtitleFormat, process.getClosedTasks(), process.getTotalTasks());
    }

}
