/*
 * Holds one asset row as plain fields, each with a getter and setter, on top of the location
 * fields it inherits from Location. No method checks or derives anything, so each getter returns
 * exactly what was last set, and unset fields keep Java defaults: 0 for numbers and null for
 * strings. The three count accessors marked @Override fulfil HasAttachmentCounts, so code holding
 * that interface can read and change the comment, photo and action counts without knowing it has
 * an asset. Setters tagged @Mapper name the column they take.
 */
package com.dalrerix.fieldview.model;

import com.dalrerix.fieldview.interfaces.HasAttachmentCounts;
import com.dalrerix.fieldview.util.typewriter.annotation.Mapper;

/**
 * An asset: an element of tbl_GEO_Element with ElementTypeID 2. The location columns are held by
 * Location; this class adds the asset columns of AssetSql.getAsset and getAssetsForParentElement,
 * and the hierarchy columns written when a new asset is saved. Level is the depth below the
 * parent the list was built from and is not stored.
 */
public class Asset extends Location implements HasAttachmentCounts {

    private int quantity;
    private String elementCode;
    private String expiryDate;
    private String barcode;
    private String elementModelNo;
    private String drawingNo;
    /**
     * A String, unlike the long responsibleOrganisationId below; this matches Person, whose id is
     * also a string.
     */
    private String responsiblePersonId;
    private long responsibleOrganisationId;
    private long elementClassificationId;
    /**
     * The three counts start at 0 and change only through their setters, so a new asset shows no
     * attachments until they are set.
     */
    private int commentCount;
    private int photoCount;
    private int actionCount;
    private long organisationId;
    private int sortOrder;
    private String path;
    private String reversePath;
    /**
     * Kept as the raw int; no accessor here turns it into a boolean.
     */
    private int active;
    private long deviceRecordPoolDeviceId;
    private long projectId;
    /**
     * Filled by whoever builds the list, and 0 until then.
     */
    private int level;

    /**
     * Part of HasAttachmentCounts, like the comment and photo counts.
     */
    @Override
    public int getActionCount() {
        return actionCount;
    }

    public int getActive() {
        return active;
    }

    public String getBarcode() {
        return barcode;
    }

    @Override
    public int getCommentCount() {
        return commentCount;
    }

    public long getDeviceRecordPoolDeviceId() {
        return deviceRecordPoolDeviceId;
    }

    public String getDrawingNo() {
        return drawingNo;
    }

    public long getElementClassificationId() {
        return elementClassificationId;
    }

    public String getElementCode() {
        return elementCode;
    }

    public String getElementModelNo() {
        return elementModelNo;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    public int getLevel() {
        return level;
    }

    public long getOrganisationId() {
        return organisationId;
    }

    public String getPath() {
        return path;
    }

    @Override
    public int getPhotoCount() {
        return photoCount;
    }

    public long getProjectId() {
        return projectId;
    }

    public int getQuantity() {
        return quantity;
    }

    public long getResponsibleOrganisationId() {
        return responsibleOrganisationId;
    }

    public String getResponsiblePersonId() {
        return responsiblePersonId;
    }

    public String getReversePath() {
        return reversePath;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    /**
     * Replaces the count outright rather than adding to it, so a caller adding one attachment must
     * pass the old count plus one.
     */
    @Override
    public void setActionCount(int actionCount) {
        this.actionCount = actionCount;
    }

    public void setActive(int active) {
        this.active = active;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    @Override
    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    /**
     * The column name has a capital ID while the Java name uses Id, so the setter names it
     * explicitly.
     */
    @Mapper("DeviceRecordPoolDeviceID")
    public void setDeviceRecordPoolDeviceId(long deviceRecordPoolDeviceId) {
        this.deviceRecordPoolDeviceId = deviceRecordPoolDeviceId;
    }

    public void setDrawingNo(String drawingNo) {
        this.drawingNo = drawingNo;
    }

    @Mapper("ElementClassificationID")
    public void setElementClassificationId(long elementClassificationId) {
        this.elementClassificationId = elementClassificationId;
    }

    public void setElementCode(String elementCode) {
        this.elementCode = elementCode;
    }

    public void setElementModelNo(String elementModelNo) {
        this.elementModelNo = elementModelNo;
    }

    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }

    /**
     * No column is named here because level is never read from a row.
     */
    public void setLevel(int level) {
        this.level = level;
    }

    @Mapper("OrganisationID")
    public void setOrganisationId(long organisationId) {
        this.organisationId = organisationId;
    }

    public void setPath(String path) {
        this.path = path;
    }

    @Override
    public void setPhotoCount(int photoCount) {
        this.photoCount = photoCount;
    }

    @Mapper("ProjectID")
    public void setProjectId(long projectId) {
        this.projectId = projectId;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    @Mapper("ResponsibleOrganisationID")
    public void setResponsibleOrganisationId(long responsibleOrganisationId) {
        this.responsibleOrganisationId = responsibleOrganisationId;
    }

    /**
     * Takes the String form of a person id.
     */
    @Mapper("ResponsiblePersonID")
    public void setResponsiblePersonId(String responsiblePersonId) {
        this.responsiblePersonId = responsiblePersonId;
    }

    public void setReversePath(String reversePath) {
        this.reversePath = reversePath;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }
}
