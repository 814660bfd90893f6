/*
 * Pairs a form type id with its description, filled through the @Mapper-tagged setters; toString
 * returns only the description, so the object appears as that text wherever it is turned into a
 * string.
 */
package com.dalrerix.fieldview.model;

import com.dalrerix.fieldview.util.typewriter.annotation.Mapper;

public class FormType {

    private String description;
    private long formTypeId;

    public String getDescription() {
        return description;
    }

    public long getFormTypeId() {
        return formTypeId;
    }

    @Mapper("Description")
    public void setDescription(String description) {
        this.description = description;
    }

    @Mapper("FormTypeID")
    public void setFormTypeId(long formTypeId) {
        this.formTypeId = formTypeId;
    }

    @Override
    public String toString() {
        // Returns null if no description was set.
        return this.description;
    }
}
