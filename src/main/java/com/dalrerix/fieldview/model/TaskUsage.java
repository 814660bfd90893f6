/*
 * Carries one row of a user's task usage as plain fields: four setters carry a Mapper name for the
 * PackageID, TaskTypeID, TaskUsageID and UserID columns, and the two description setters carry
 * none.
 */
package com.dalrerix.fieldview.model;

import com.dalrerix.fieldview.util.typewriter.annotation.Mapper;

/**
 * A recently used task description of one user, from tbl_TSK_TaskUsage joined to its package.
 */
public class TaskUsage {

    /**
     * The usage id is held as text, while the user, package and task type ids are longs.
     */
    private String taskUsageId;
    private String description;
    private long userId;
    private long packageId;
    private String packageDescription;
    private long taskTypeId;

    public String getDescription() {
        return description;
    }

    public String getPackageDescription() {
        return packageDescription;
    }

    public long getPackageId() {
        return packageId;
    }

    public long getTaskTypeId() {
        return taskTypeId;
    }

    public String getTaskUsageId() {
        return taskUsageId;
    }

    public long getUserId() {
        return userId;
    }

    /**
     * Unlike the id setters below, this setter and setPackageDescription have no Mapper
     * annotation.
     */
    public void setDescription(String description) {
        this.description = description;
    }

    public void setPackageDescription(String packageDescription) {
        this.packageDescription = packageDescription;
    }

    /**
     * Each Mapper value names the column whose value this setter receives.
     */
    @Mapper("PackageID")
    public void setPackageId(long packageId) {
        this.packageId = packageId;
    }

    @Mapper("TaskTypeID")
    public void setTaskTypeId(long taskTypeId) {
        this.taskTypeId = taskTypeId;
    }

    @Mapper("TaskUsageID")
    public void setTaskUsageId(String taskUsageId) {
        this.taskUsageId = taskUsageId;
    }

    @Mapper("UserID")
    public void setUserId(long userId) {
        this.userId = userId;
    }
}
