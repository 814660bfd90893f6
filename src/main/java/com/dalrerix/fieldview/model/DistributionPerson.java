/*
 * Extends the list item with a person id kept as a String, mapped from the PersonID column
 * alongside the inherited mappings.
 */
package com.dalrerix.fieldview.model;

import com.dalrerix.fieldview.util.typewriter.annotation.Mapper;

public class DistributionPerson extends DistributionListItem {

    private String
            personId;

    public String getPersonId() {
        return personId;
    }

    @Mapper("PersonID")
    public void setPersonId(String personId) {
        this.personId = personId;
    }
}
