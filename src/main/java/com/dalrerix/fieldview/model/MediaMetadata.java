/*
 * Holds one photo metadata row as plain fields with getters and setters. The resolutions are
 * primitive longs, so they read 0 when never set, while the three GPS values are boxed Doubles
 * that read null instead. Setters tagged @Mapper name the column they take.
 */
package com.dalrerix.fieldview.model;

import com.dalrerix.fieldview.util.typewriter.annotation.Mapper;

/**
 * A row of tbl_MDA_MediaMetadata: when and where a photo was taken and its size, linked to its
 * media row through MediaID. The GPS values are boxed and stay null when no fix was known.
 */
public class MediaMetadata {

    private String mediaID;
    private String dateTimeTaken;
    private long xResolution;
    private long yResolution;
    /**
     * Boxed so that a missing fix can stay null rather than become 0.0, which is a real
     * coordinate.
     */
    private Double gpsLatitude;
    private Double gpsLongitude;
    private Double gpsAccuracy;

    public String getDateTimeTaken() {
        return dateTimeTaken;
    }

    /**
     * May return null; assigning the result to a plain double throws NullPointerException, so
     * check it first.
     */
    public Double getGpsAccuracy() {
        return gpsAccuracy;
    }

    public Double getGpsLatitude() {
        return gpsLatitude;
    }

    public Double getGpsLongitude() {
        return gpsLongitude;
    }

    public String getMediaID() {
        return mediaID;
    }

    public long getXResolution() {
        return xResolution;
    }

    public long getYResolution() {
        return yResolution;
    }

    @Mapper("DateTimeTaken")
    public void setDateTimeTaken(String dateTimeTaken) {
        this.dateTimeTaken = dateTimeTaken;
    }

    /**
     * Accepts null, which is how a photo with no known accuracy is stored.
     */
    @Mapper("GPSAccuracy")
    public void setGpsAccuracy(Double gpsAccuracy) {
        this.gpsAccuracy = gpsAccuracy;
    }

    @Mapper("GPSLatitude")
    public void setGpsLatitude(Double gpsLatitude) {
        this.gpsLatitude = gpsLatitude;
    }

    @Mapper("GPSLongitude")
    public void setGpsLongitude(Double gpsLongitude) {
        this.gpsLongitude = gpsLongitude;
    }

    @Mapper("MediaID")
    public void setMediaID(String mediaID) {
        this.mediaID = mediaID;
    }

    @Mapper("XResolution")
    public void setXResolution(long xResolution) {
        this.xResolution = xResolution;
    }

    @Mapper("YResolution")
    public void setYResolution(long yResolution) {
        this.yResolution = yResolution;
    }
}
