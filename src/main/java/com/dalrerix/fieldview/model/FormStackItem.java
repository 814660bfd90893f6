/*
 * Describes a form to open and where it was opened from: an Origin kind plus any number of origin
 * id strings. Ids are read by position, either as text or parsed to a long, with null or -1
 * returned when an id is absent.
 */
package com.dalrerix.fieldview.model;

import java.util.Arrays;

public class FormStackItem {
    private String formId;
    private String[] originId;
    private Origin origin;

    /**
     * Leaves originId null, so getOriginId(i) gives null for every index and getOriginId() gives
     * an empty array.
     */
    public FormStackItem(String formId) {
        this.origin = Origin.NONE;
        this.formId = formId;
    }

    public FormStackItem(Origin origin, String... originId) {
        this(null, origin, originId);
    }

    public FormStackItem(String formId, Origin origin, String... originId) {
        this.origin = Origin.NONE;
        this.formId = formId;
        this.origin = origin;
        this.originId = originId;
    }

    public String getOriginId(int index) {
        if (originId != null && originId.length > index) {
            return originId[index];
        }
        return null;
    }

    /**
     * Gives -1 both for a missing id and for one that is not a number; e.g. "42" gives 42, but
     * "abc" prints a stack trace and gives -1.
     */
    public long getNumericOriginId(int index) {
        String oId = getOriginId(index);
        if (oId != null) {
            try {
                return Long.parseLong(oId);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    @Override
    public String toString() {
        return "Form: " + formId + ", Origin: " + origin + ", OriginId: " + (originId != null ? Arrays.toString(originId) : "");
    }

    public String getFormId() {
        return formId;
    }

    public Origin getOrigin() {
        return origin;
    }

    /**
     * Hands back the stored array itself, so writes into it change this item.
     */
    public String[] getOriginId() {
        if (originId == null)
            return new String[0];
        return originId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public enum Origin {
        LOCATION, ASSET, PROCESS_TASK, FORM, PLAN, NONE
    }
}
