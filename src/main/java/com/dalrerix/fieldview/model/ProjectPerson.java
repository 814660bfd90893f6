/*
 * Links a person, held as a String id, to a project and a project organisation tree entry, plus a
 * String deviceProjectPersonId. Every setter carries a Mapper name spelling ID in capitals, such
 * as ProjectOrganisationTreeID.
 */
package com.dalrerix.fieldview.model;

import com.dalrerix.fieldview.util.typewriter.annotation.Mapper;

public class ProjectPerson {
    /**
     * Both person identifiers are Strings while the project ids are longs. Until they are set, the
     * getters return null for the former and 0 for the latter.
     */
    private String deviceProjectPersonId;
    private String personId;
    private long projectId;
    private long projectOrganisationTreeId;

    public String getDeviceProjectPersonId() {
        return deviceProjectPersonId;
    }

    public String getPersonId() {
        return personId;
    }

    public long getProjectId() {
        return projectId;
    }

    public long getProjectOrganisationTreeId() {
        return projectOrganisationTreeId;
    }

    @Mapper("DeviceProjectPersonID")
    public void setDeviceProjectPersonId(String deviceProjectPersonId) {
        this.deviceProjectPersonId = deviceProjectPersonId;
    }

    @Mapper("PersonID")
    public void setPersonId(String personId) {
        this.personId = personId;
    }

    @Mapper("ProjectID")
    public void setProjectId(long projectId) {
        this.projectId = projectId;
    }

    @Mapper("ProjectOrganisationTreeID")
    public void setProjectOrganisationTreeId(long projectOrganisationTreeId) {
        this.projectOrganisationTreeId = projectOrganisationTreeId;
    }
}
