/*
 * Holds a package's id, its description and the id of the organisation it is issued to, with
 * setters tagged by @Mapper names.
 */
package com.dalrerix.fieldview.model;

import com.dalrerix.fieldview.util.typewriter.annotation.Mapper;

public class Package {
    private long packageId;
    private String description;
    private long issuedToOrganisationId;

    public Package() {
    }

    /**
     * issuedToOrganisationId is left at 0 here.
     */
    public Package(long id, String description) {
        packageId = id;
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public long getIssuedToOrganisationId() {
        return issuedToOrganisationId;
    }

    public long getPackageId() {
        return packageId;
    }

    @Mapper("Description")
    public void setDescription(String description) {
        this.description = description;
    }

    @Mapper("IssuedToOrganisationID")
    public void setIssuedToOrganisationId(long issuedTo) {
        this.issuedToOrganisationId = issuedTo;
    }

    @Mapper("PackageID")
    public void setPackageId(long id) {
        this.packageId = id;
    }

    /**
     * Returns the bare description, which is null until it is set.
     */
    @Override
    public String toString() {
        return description;
    }
}
