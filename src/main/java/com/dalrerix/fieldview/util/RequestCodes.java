/*
 * Holds the integer codes that tell apart camera, gallery, form, annotation, dashboard and
 * permission requests and their results; each value from 1 to 10 appears once.
 */
package com.dalrerix.fieldview.util;

public class RequestCodes {
    public static final int TASK_CAMERA = 1;
    public static final int ATTACHMENT_CAMERA = 5;
    public static final int ATTACHMENT_GALLERY = 6;

    public static final int FORM_ACTIVITY_CAMERA = 2;
    public static final int FORM_ACTIVITY_GALLERY = 3;

    public static final int FORM_ACTIVITY = 4;
    public static final int IMAGE_ANNOTATION = 7;

    public static final int TASK_GALLERY = 8;
    public static final int DASHBOARD_ACTIVITY = 9;
    public static final int GALLERY_PERMISSION = 10;
}
