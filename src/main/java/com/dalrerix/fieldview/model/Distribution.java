/*
 * Holds one distribution record: its id, a parent given by id and parent type, a person id, an
 * organisation id and the issuing user's id. Unlike the list item classes, none of its setters
 * carries a Mapper annotation.
 */
package com.dalrerix.fieldview.model;

public class Distribution {

    /**
     * The String ids start as empty strings rather than null, so their getters return "" until
     * they are set.
     */
    private String
            distributionID = "" ,
            parentID       = "" ,
            personID       = "" ;

    /**
     * The int ids read 0 until they are set.
     */
    private int
            parentTypeID = 0,
            organisationID = 0;

    /**
     * This id is a boxed Long, so it can be absent. getIssuedbyUserID returns null until it is
     * set, unlike the int ids, which read 0.
     */
    private Long
            issuedbyUserID;

    public String getDistributionID() {
        return distributionID;
    }

    public Long getIssuedbyUserID() {
        return issuedbyUserID;
    }

    public int getOrganisationID() {
        return organisationID;
    }

    public String getParentID() {
        return parentID;
    }

    public int getParentTypeID() {
        return parentTypeID;
    }

    public String getPersonID() {
        return personID;
    }

    public void setDistributionID(String distributionID) {
        this.distributionID = distributionID;
    }

    public void setIssuedbyUserID(Long issuedbyUserID) {
        this.issuedbyUserID = issuedbyUserID;
    }

    public void setOrganisationID(int organisationID) {
        this.organisationID = organisationID;
    }

    public void setParentID(String parentID) {
        this.parentID = parentID;
    }

    public void setParentTypeID(int parentTypeID) {
        this.parentTypeID = parentTypeID;
    }

    public void setPersonID(String personID) {
        this.personID = personID;
    }
}
