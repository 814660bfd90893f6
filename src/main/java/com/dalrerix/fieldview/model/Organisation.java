/*
 * Models an organisation record with a numeric id, name, parent id, GUID, active flag and tree id,
 * and exposes the id through HasNumericId. Most setters carry @Mapper names, but three do not.
 */
package com.dalrerix.fieldview.model;

import com.dalrerix.fieldview.interfaces.HasNumericId;
import com.dalrerix.fieldview.util.typewriter.annotation.Mapper;

public class Organisation implements HasNumericId {
    private long id;
    private String name;
    private long parentId;
    private String organisationGuid;
    /**
     * Stored as an int; nothing here limits it to particular values.
     */
    private int active;
    private long projectOrganisationTreeId;
    private String salesforceId;

    public Organisation() {
    }

    /**
     * Assigns the id through setId rather than writing the field directly.
     */
    public Organisation(long id) {
        setId(id);
    }

    /**
     * Delegates to getId, so the HasNumericId value always equals id.
     */
    @Override
    public long getNumericId() {
        return getId();
    }

    public int getActive() {
        return active;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getOrganisationGuid() {
        return organisationGuid;
    }

    public long getParentId() {
        return parentId;
    }

    public long getProjectOrganisationTreeId() {
        return projectOrganisationTreeId;
    }

    public String getSalesforceId() {
        return salesforceId;
    }

    public void setActive(int active) {
        this.active = active;
    }

    @Mapper("OrganisationID")
    public void setId(long id) {
        this.id = id;
    }

    @Mapper("NAME")
    public void setName(String name) {
        this.name = name;
    }

    public void setOrganisationGuid(String organisationGiud) {
        this.organisationGuid = organisationGiud;
    }

    @Mapper("ParentID")
    public void setParentId(long parentId) {
        this.parentId = parentId;
    }

    @Mapper("ProjectOrganisationTreeID")
    public void setProjectOrganisationTreeId(long projectOrganisationTreeId) {
        this.projectOrganisationTreeId = projectOrganisationTreeId;
    }

    public void setSalesforceId(String salesforceId) {
        this.salesforceId = salesforceId;
    }

    /**
     * Returns the bare name, which is null until setName runs, so string concatenation of an
     * unnamed organisation shows null.
     */
    @Override
    public String toString() {
        return name;
    }
}
