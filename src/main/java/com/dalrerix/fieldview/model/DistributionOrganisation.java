/*
 * Extends the list item with the organisation's int id, mapped from the OrganisationID column,
 * while name, email and checked state come from the inherited setters.
 */
package com.dalrerix.fieldview.model;

import com.dalrerix.fieldview.util.typewriter.annotation.Mapper;

public class DistributionOrganisation extends DistributionListItem {

    private int
            organisationId;

    public int getOrganisationId() {
        return organisationId;
    }

    @Mapper("OrganisationID")
    public void setOrganisationId(int organisationId) {
        this.organisationId = organisationId;
    }
}
