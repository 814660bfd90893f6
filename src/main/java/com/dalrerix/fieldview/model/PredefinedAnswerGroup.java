/*
 * Bean for a group of predefined answers: a description, an id and four settings held as ints.
 * Only the id setter has a Mapper name.
 */
package com.dalrerix.fieldview.model;

import com.dalrerix.fieldview.util.typewriter.annotation.Mapper;

public class PredefinedAnswerGroup {
    /**
     * allowOther, hierarchical, measurement and parentsCanBeAnswers are ints rather than booleans.
     * This class gives no meaning to their values and offers no boolean view of them.
     */
    private int allowOther;
    private String description;
    private int hierarchical;
    private int measurement;
    private int parentsCanBeAnswers;
    private long predefinedAnswerGroupId;

    public int getAllowOther() {
        return allowOther;
    }

    public String getDescription() {
        return description;
    }

    public int getHierarchical() {
        return hierarchical;
    }

    public int getMeasurement() {
        return measurement;
    }

    public int getParentsCanBeAnswers() {
        return parentsCanBeAnswers;
    }

    public long getPredefinedAnswerGroupId() {
        return predefinedAnswerGroupId;
    }

    public void setAllowOther(int allowOther) {
        this.allowOther = allowOther;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setHierarchical(int hierarchical) {
        this.hierarchical = hierarchical;
    }

    public void setMeasurement(int measurement) {
        this.measurement = measurement;
    }

    public void setParentsCanBeAnswers(int parentsCanBeAnswers) {
        this.parentsCanBeAnswers = parentsCanBeAnswers;
    }

    /**
     * Names the key PredefinedAnswerGroupID, whose capital ID differs from the property name.
     */
    @Mapper("PredefinedAnswerGroupID")
    public void setPredefinedAnswerGroupId(long predefinedAnswerGroupId) {
        this.predefinedAnswerGroupId = predefinedAnswerGroupId;
    }
}
