/*
 * Records capture details for a chosen media item: when it was taken, its position, and its
 * orientation.
 */
package com.dalrerix.fieldview.model;

import java.util.Date;

public class MediaChosenMetadata {
    private Date dateTaken;
    /**
     * These are boxed Doubles, so latitude, longitude and accuracy may each be null.
     */
    private Double latitude;
    private Double longitude;
    /**
     * Not set by the constructor, so it stays null until setAccuracy runs.
     */
    private Double accuracy;
    private int orientation;

    /**
     * The Date is stored by reference, not copied, and dateTaken and orientation have no setters.
     */
    public MediaChosenMetadata(Date dateTaken, Double latitude, Double longitude, int orientation) {
        this.dateTaken = dateTaken;
        this.latitude = latitude;
        this.longitude = longitude;
        this.orientation = orientation;
    }

    public Double getAccuracy() {
        return accuracy;
    }

    public Date getDateTaken() {
        return dateTaken;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setAccuracy(Double accuracy) {
        this.accuracy = accuracy;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }
}
