/*
 * Represents one selectable entry in a distribution list. Its name, organisation name and email
 * are mapped from columns, and a Checked flag is kept as an int.
 */
package com.dalrerix.fieldview.model;

import com.dalrerix.fieldview.util.typewriter.annotation.Mapper;

public class DistributionListItem {

    private String
            name,
            org,
            email;

    private int checked;

    public int getChecked() {
        return checked;
    }

    public String getEmail() {
        return email;
    }

    public String getName() {
        return name;
    }

    public String getOrg() {
        return org;
    }

    /**
     * Any positive value counts as checked, while 0 and negative values read as unchecked. For
     * example, a Checked column holding 1 gives true.
     */
    public boolean isChecked() { return checked > 0; }

    @Mapper("Checked")
    public void setChecked(int checked) {
        this.checked = checked;
    }

    @Mapper("Email")
    public void setEmail(String email) {
        this.email = email;
    }

    @Mapper("Name")
    public void setName(String name) {
        this.name = name;
    }

    @Mapper("OrganisationName")
    public void setOrg(String org) {
        this.org = org;
    }

}
