/*
 * Represents an element classification with a numeric id and a description. The id is exposed
 * through HasNumericId and the description through toString, so the object displays as its
 * description wherever toString is used for rendering.
 */
package com.dalrerix.fieldview.model;

import com.dalrerix.fieldview.interfaces.HasNumericId;
import com.dalrerix.fieldview.util.typewriter.annotation.Mapper;

public class ElementClassification implements HasNumericId {

    private String
            description;

    private long
            elementClassificationId;

    @Override
    public long getNumericId() {
        // Delegates to the classification id, so the generic numeric id and the mapped
        // ElementClassificationID always agree.
        return getElementClassificationId();
    }

    public String getDescription() {
        return description;
    }

    public long getElementClassificationId() {
        return elementClassificationId;
    }

    /**
     * Unlike the id setter, this setter carries no Mapper annotation.
     */
    public void setDescription(String description) {
        this.description = description;
    }

    @Mapper("ElementClassificationID")
    public void setElementClassificationId(long elementClassificationId) {
        this.elementClassificationId = elementClassificationId;
    }

    @Override
    public String toString() {
        // Returns null when no description has been set.
        return description;
    }
}
