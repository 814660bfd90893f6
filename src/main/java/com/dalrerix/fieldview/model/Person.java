/*
 * Holds one person row as plain fields with getters and setters; no value is checked or derived.
 * Setters tagged @Mapper name the column they take. toString returns the name, which lets the
 * spinners show a Person directly.
 */
package com.dalrerix.fieldview.model;

import com.dalrerix.fieldview.util.typewriter.annotation.Mapper;

/**
 * A person from tbl_ORG_Person. The id is a string; name is the "Forename Surname" column the
 * person queries build.
 */
public class Person {

    private String id;
    private String forename;
    private String surname;
    /**
     * Nothing here builds name from forename and surname, so changing either leaves name as it
     * was.
     */
    private String name;
    private String jobTitle;
    private long organisationId;
    /**
     * An int flag as stored.
     */
    private int projectOnly;

    public String getForename() {
        return forename;
    }

    public String getId() {
        return id;
    }

    public String getJobTitle() {
        return jobTitle;
    }

    public String getName() {
        return name;
    }

    public long getOrganisationId() {
        return organisationId;
    }

    public int getProjectOnly() {
        return projectOnly;
    }

    public String getSurname() {
        return surname;
    }

    public void setForename(String forename) {
        this.forename = forename;
    }

    @Mapper("PersonID")
    public void setId(String id) {
        this.id = id;
    }

    public void setJobTitle(String jobTitle) {
        this.jobTitle = jobTitle;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Mapper("OrganisationID")
    public void setOrganisationId(long organisationId) {
        this.organisationId = organisationId;
    }

    public void setProjectOnly(int projectOnly) {
        this.projectOnly = projectOnly;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }

    /**
     * Returns the name for display, as the person spinners show it.
     */
    @Override
    public String toString() {
        // Returns null if name was never set.
        return name;
    }
}
