package com.dalrerix.fieldview.model;

import com.dalrerix.fieldview.util.typewriter.annotation.Mapper;

/**
 * Default resolution periods in days for a new task, from TaskSql.getResolutionPeriod: the
 * project's, the task type's and the package's. A period that is not set reads as 0.
 */
public class ResolutionPeriod {

    /**
     * In days. 0 means not set, so a caller choosing among the three must treat 0 as missing, not
     * as a same-day period.
     */
    private int projectResolutionPeriod;
    private int taskTypeResolutionPeriod;
    private int packageResolutionPeriod;

    public int getPackageResolutionPeriod() {
        return packageResolutionPeriod;
    }

    public int getProjectResolutionPeriod() {
        return projectResolutionPeriod;
    }

    public int getTaskTypeResolutionPeriod() {
        return taskTypeResolutionPeriod;
    }

    /**
     * Lowercase aliases as TaskSql.getResolutionPeriod names them, unlike the PascalCase columns
     * elsewhere.
     */
    @Mapper("packageResolutionPeriod")
    public void setPackageResolutionPeriod(int packageResolutionPeriod) {
        this.packageResolutionPeriod = packageResolutionPeriod;
    }

    @Mapper("projectResolutionPeriod")
    public void setProjectResolutionPeriod(int projectResolutionPeriod) {
        this.projectResolutionPeriod = projectResolutionPeriod;
    }

    @Mapper("taskTypeResolutionPeriod")
    public void setTaskTypeResolutionPeriod(int taskTypeResolutionPeriod) {
        this.taskTypeResolutionPeriod = taskTypeResolutionPeriod;
    }
}
