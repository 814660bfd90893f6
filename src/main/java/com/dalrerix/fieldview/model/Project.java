/*
 * Holds the project's id and name as plain fields with a getter and setter each. Only the id
 * setter carries @Mapper.
 */
package com.dalrerix.fieldview.model;

import com.dalrerix.fieldview.util.typewriter.annotation.Mapper;

/**
 * The device's current project, read from tbl_PRJ_Project.
 */
public class Project {

    private long projectId;
    private String name;

    public String getName() {
        return name;
    }

    public long getProjectId() {
        return projectId;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Mapper("ProjectID")
    public void setProjectId(long projectId) {
        this.projectId = projectId;
    }
}
