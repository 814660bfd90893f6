/*
 * Holds the data for one point on a map or plan as a mutable bean: GPS position, plan coordinates,
 * organisation and user assignments, task scheduling and workflow references, and sync state.
 * Every instance field starts at its Java default (0, 0.0 or null) and changes only through a
 * setter. The one exception is setIssuedToUser, which fills two fields at once from a User.
 * Process and ProcessTask extend this class, and Process overrides getType and the processId
 * accessors, which changes what callers see for that subtype. The three boxed fields can hold
 * null, unlike the primitive ones.
 */
package com.dalrerix.fieldview.model;

import com.dalrerix.fieldview.util.typewriter.annotation.Mapper;

public class PointOfInterest {
    /**
     * Static, so a single value is shared by every instance, including instances of Process and
     * ProcessTask.
     */
    public static String FORM_ID_PREFIX = "F";
    public static String TASK_ID_PREFIX = "T";

    private long id;
    private long projectId;
    private long scoreId;
    /**
     * The GPS position is stored as two doubles with a float accuracy. Until they are set they
     * read 0.0, which this class cannot tell apart from a real reading at latitude 0, longitude 0.
     */
    private double gpsLatitude;
    private double gpsLongitude;
    private float gpsAccuracy;
    /**
     * Position on a plan as whole-number X and Y values, kept separate from the GPS fields;
     * nothing here converts between the two.
     */
    private int planLocationX;
    private int planLocationY;
    private long elementId;
    private long elementImageId;
    private int right;
    private int library;
    private String description;
    private String notes;
    /**
     * Kept as an int rather than a boolean; this class gives no meaning to its values and only
     * stores what setDirtyFlag receives.
     */
    private int dirtyFlag;
    /**
     * A timestamp held as text; it is neither parsed nor checked here, so any String, including
     * null, is accepted.
     */
    private String syncUtc;
    private long causeId;
    /**
     * hasComment and hasImage are ints, not booleans, and no getter turns them into a true or
     * false view.
     */
    private int hasComment;
    private int hasImage;
    /**
     * Organisations are held as ids, and only the issued-to organisation also carries a name.
     * Nothing here keeps that name in step with issuedToOrganisationId.
     */
    private long priorityId;
    private long issuedToOrganisationId;
    private String issuedToOrganisationName;
    private long causedByOrganisationId;
    private long issuedByOrganisationId;
    private long packageId;
    private long taskTypeId;
    private long parentTypeId;
    /**
     * All date fields in this class are Strings (taskDate, targetDate, plannedStartDate,
     * actualStartDate, actualFinishDate), and none is parsed or format-checked.
     */
    private String taskDate;
    private String taskId;
    private String taskParentId;
    private long userId;
    private long issuedToUserId;
    private String issuedToUserPersonId;
    /**
     * Boxed, so null can mean no value. A caller that unboxes remainingDuration, cost or
     * percentageComplete into a primitive while it is null gets a NullPointerException.
     */
    private Double remainingDuration;
    private Double cost;
    private String targetDate;
    private Integer percentageComplete;
    private String plannedStartDate;
    private String actualStartDate;
    private String actualFinishDate;
    private int sortOrder;
    private String resolution;
    /**
     * Process overrides getType and returns a fixed value, so this field is not read through
     * getType for a Process.
     */
    private String type;
    private String taskTypeDescription;
    private String formTemplateName;
    private long workflowTemplateId;
    private long workflowTemplateDetailId;
    /**
     * Separate from issuedToUserPersonId; setIssuedToUser writes only the latter.
     */
    private String personId;
    /**
     * For a Process, getProcessId and setProcessId are both overridden, so only the subclass field
     * is read or written through them.
     */
    private long processId;
    private String packageDescription;
    /**
     * ProcessTask returns this value from getCurrentWorkflowId.
     */
    private String workflowId;

    /**
     * Copies both identifiers from the one User, so the id and the person id come from the same
     * user. A null user throws NullPointerException before either field changes. No organisation
     * field is touched.
     */
    public void setIssuedToUser(User user) {
        setIssuedToUserId(user.getUserId());
        setIssuedToUserPersonId(user.getPersonId());
    }

    public String getActualFinishDate() {
        return actualFinishDate;
    }

    public String getActualStartDate() {
        return actualStartDate;
    }

    public long getCauseId() {
        return causeId;
    }

    public long getCausedByOrganisationId() {
        return causedByOrganisationId;
    }

    public Double getCost() {
        return cost;
    }

    public String getDescription() {
        return description;
    }

    public int getDirtyFlag() {
        return dirtyFlag;
    }

    public long getElementId() {
        return elementId;
    }

    public long getElementImageId() {
        return elementImageId;
    }

    public String getFormTemplateName() {
        return formTemplateName;
    }

    public float getGpsAccuracy() {
        return gpsAccuracy;
    }

    public double getGpsLatitude() {
        return gpsLatitude;
    }

    public double getGpsLongitude() {
        return gpsLongitude;
    }

    public int getHasComment() {
        return hasComment;
    }

    public int getHasImage() {
        return hasImage;
    }

    public long getId() {
        return id;
    }

    public long getIssuedByOrganisationId() {
        return issuedByOrganisationId;
    }

    public long getIssuedToOrganisationId() {
        return issuedToOrganisationId;
    }

    public String getIssuedToOrganisationName() {
        return issuedToOrganisationName;
    }

    public long getIssuedToUserId() {
        return issuedToUserId;
    }

    public String getIssuedToUserPersonId() {
        return issuedToUserPersonId;
    }

    public int getLibrary() {
        return library;
    }

    public String getNotes() {
        return notes;
    }

    public String getPackageDescription() {
        return packageDescription;
    }

    public long getPackageId() {
        return packageId;
    }

    public long getParentTypeId() {
        return parentTypeId;
    }

    public Integer getPercentageComplete() {
        return percentageComplete;
    }

    public String getPersonId() {
        return personId;
    }

    public int getPlanLocationX() {
        return planLocationX;
    }

    public int getPlanLocationY() {
        return planLocationY;
    }

    public String getPlannedStartDate() {
        return plannedStartDate;
    }

    public long getPriorityId() {
        return priorityId;
    }

    public long getProcessId() {
        return processId;
    }

    public long getProjectId() {
        return projectId;
    }

    public Double getRemainingDuration() {
        return remainingDuration;
    }

    public String getResolution() {
        return resolution;
    }

    public int getRight() {
        return right;
    }

    public long getScoreId() {
        return scoreId;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public String getSyncUtc() {
        return syncUtc;
    }

    public String getTargetDate() {
        return targetDate;
    }

    public String getTaskDate() {
        return taskDate;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getTaskParentId() {
        return taskParentId;
    }

    public String getTaskTypeDescription() {
        return taskTypeDescription;
    }

    public long getTaskTypeId() {
        return taskTypeId;
    }

    public String getType() {
        return type;
    }

    public long getUserId() {
        return userId;
    }

    public String getWorkflowId() {
        return workflowId;
    }

    public long getWorkflowTemplateDetailId() {
        return workflowTemplateDetailId;
    }

    public long getWorkflowTemplateId() {
        return workflowTemplateId;
    }

    public void setActualFinishDate(String date) {
        this.actualFinishDate = date;
    }

    public void setActualStartDate(String date) {
        this.actualStartDate = date;
    }

    public void setCauseId(long causeId) {
        this.causeId = causeId;
    }

    public void setCausedByOrganisationId(long organisationId) {
        this.causedByOrganisationId = organisationId;
    }

    public void setCost(Double cost) {
        this.cost = cost;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDirtyFlag(int dirtyFlag) {
        this.dirtyFlag = dirtyFlag;
    }

    public void setElementId(long elementId) {
        this.elementId = elementId;
    }

    public void setElementImageId(long elementImageId) {
        this.elementImageId = elementImageId;
    }

    public void setFormTemplateName(String formTemplateName) {
        this.formTemplateName = formTemplateName;
    }

    /**
     * The Mapper annotation gives this setter the name GPSAccuracy, whose capitalisation differs
     * from the property name gpsAccuracy. The latitude and longitude setters below do the same.
     */
    @Mapper("GPSAccuracy")
    public void setGpsAccuracy(float gpsAccuracy) {
        this.gpsAccuracy = gpsAccuracy;
    }

    @Mapper("GPSLatitude")
    public void setGpsLatitude(double gpsLatitude) {
        this.gpsLatitude = gpsLatitude;
    }

    @Mapper("GPSLongitude")
    public void setGpsLongitude(double gpsLongitude) {
        this.gpsLongitude = gpsLongitude;
    }

    public void setHasComment(int hasComment) {
        this.hasComment = hasComment;
    }

    public void setHasImage(int hasImage) {
        this.hasImage = hasImage;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setIssuedByOrganisationId(long organisationId) {
        this.issuedByOrganisationId = organisationId;
    }

    public void setIssuedToOrganisationId(long organisationId) {
        this.issuedToOrganisationId = organisationId;
    }

    public void setIssuedToOrganisationName(String organisationName) {
        this.issuedToOrganisationName = organisationName;
    }

    /**
     * Setting this alone leaves issuedToUserPersonId unchanged; setIssuedToUser changes both
     * together.
     */
    public void setIssuedToUserId(long issuedToUserId) {
        this.issuedToUserId = issuedToUserId;
    }

    public void setIssuedToUserPersonId(String issuedToUserPersonId) {
        this.issuedToUserPersonId = issuedToUserPersonId;
    }

    public void setLibrary(int library) {
        this.library = library;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public void setPackageDescription(String packageDescription) {
        this.packageDescription = packageDescription;
    }

    public void setPackageId(long packageId) {
        this.packageId = packageId;
    }

    public void setParentTypeId(long parentTypeId) {
        this.parentTypeId = parentTypeId;
    }

    public void setPercentageComplete(Integer percentageComplete) {
        this.percentageComplete = percentageComplete;
    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }

    public void setPlanLocationX(int planLocationX) {
        this.planLocationX = planLocationX;
    }

    public void setPlanLocationY(int planLocationY) {
        this.planLocationY = planLocationY;
    }

    public void setPlannedStartDate(String plannedStartDate) {
        this.plannedStartDate = plannedStartDate;
    }

    public void setPriorityId(long priorityId) {
        this.priorityId = priorityId;
    }

    public void setProcessId(long processId) {
        this.processId = processId;
    }

    public void setProjectId(long projectId) {
        this.projectId = projectId;
    }

    public void setRemainingDuration(Double remainingDuration) {
        this.remainingDuration = remainingDuration;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public void setRight(int right) {
        this.right = right;
    }

    public void setScoreId(long scoreId) {
        this.scoreId = scoreId;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setSyncUtc(String syncUtc) {
        this.syncUtc = syncUtc;
    }

    public void setTargetDate(String targetDate) {
        this.targetDate = targetDate;
    }

    public void setTaskDate(String taskDate) {
        this.taskDate = taskDate;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public void setTaskParentId(String taskParentId) {
        this.taskParentId = taskParentId;
    }

    public void setTaskTypeDescription(String taskTypeDescription) {
        this.taskTypeDescription = taskTypeDescription;
    }

    public void setTaskTypeId(long taskTypeId) {
        this.taskTypeId = taskTypeId;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setWorkflowId(String workflowId) {
        this.workflowId = workflowId;
    }

    public void setWorkflowTemplateDetailId(long workflowTemplateDetailId) {
        this.workflowTemplateDetailId = workflowTemplateDetailId;
    }

    public void setWorkflowTemplateId(long workflowTemplateId) {
        this.workflowTemplateId = workflowTemplateId;
    }

    /**
     * Returns only the description, so anything that renders this object as text shows that one
     * field. It is null until setDescription is called.
     */
    @Override
    public String toString() {
        return description;
    }
}
