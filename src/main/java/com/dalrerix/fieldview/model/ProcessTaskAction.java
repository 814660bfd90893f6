/*
 * Records the element, process and task that an action belongs to, all set once in the
 * constructor. There are no setters, so the values stay as constructed.
 */
package com.dalrerix.fieldview.model;

public class ProcessTaskAction {
    private long elementId;
    private long processId;
    private String processName;
    /**
     * The task id is a String while the process id is a long, matching the taskId field in
     * PointOfInterest.
     */
    private String processTaskId;
    private String processTaskDescription;

    public ProcessTaskAction(long elementId, long processId, String processName, String processTaskId, String processTaskDescription) {
        this.elementId = elementId;
        this.processId = processId;
        this.processName = processName;
        this.processTaskId = processTaskId;
        this.processTaskDescription = processTaskDescription;
    }

    public long getElementId() {
        return elementId;
    }

    public long getProcessId() {
        return processId;
    }

    public String getProcessName() {
        return processName;
    }

    public String getProcessTaskDescription() {
        return processTaskDescription;
    }

    public String getProcessTaskId() {
        return processTaskId;
    }
}
