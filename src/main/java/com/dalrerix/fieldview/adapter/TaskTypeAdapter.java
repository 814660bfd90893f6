/*
 * Fills in the task-type case of POITypeListAdapter: each TaskType shows its description and is
 * reported under POIType.TASK.
 */
package com.dalrerix.fieldview.adapter;

import android.content.Context;

import com.dalrerix.fieldview.model.POIType;
import com.dalrerix.fieldview.model.TaskType;

import java.util.List;

public class TaskTypeAdapter extends POITypeListAdapter<TaskType> {

    public TaskTypeAdapter(Context context, List<TaskType> list) {
        super(context, list);
    }

    @Override
    protected String getText(TaskType taskType) {
        return taskType.getDescription();
    }

    @Override
    protected POIType getPoiType() {
        return POIType.TASK;
    }

    /**
     * The marker label is the same description used as the row text.
     */
    @Override
    protected String getMarkerLabel(TaskType taskType) {
        return taskType.getDescription();
    }
}
