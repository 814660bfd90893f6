/*
 * A PointOfInterest for a process, adding closed and total task counts and its own process id.
 */
package com.dalrerix.fieldview.model;

import com.dalrerix.fieldview.util.typewriter.annotation.Mapper;

public class Process extends PointOfInterest {

    /**
     * Hides the inherited processId; because both accessors below are overridden, only this field
     * is read or written through them.
     */
    private long processId;
    private int closedTasks;
    private int totalTasks;

    /**
     * Always reports PROCESS and ignores any value given to setType.
     */
    @Override
    public String getType() {
        return POIType.PROCESS.toString();
    }

    public int getClosedTasks() {
        return closedTasks;
    }

    public long getProcessId() {
        return processId;
    }

    public int getTotalTasks() {
        return totalTasks;
    }

    public void setClosedTasks(int closedTasks) {
        this.closedTasks = closedTasks;
    }

    @Mapper("ProcessID")
    public void setProcessId(long processId) {
        this.processId = processId;
    }

    public void setTotalTasks(int totalTasks) {
        this.totalTasks = totalTasks;
    }
}
