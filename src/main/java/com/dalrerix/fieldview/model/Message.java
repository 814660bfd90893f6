/*
 * Represents a message with a numeric id, text, a type from the TYPE_ constants, and an optional
 * icon URI. The icon can be stored directly or derived from the type.
 */
package com.dalrerix.fieldview.model;

import android.net.Uri;

public class Message {
    public static final int TYPE_WARNING = 1;
    public static final int TYPE_INFO = 2;
    public static final int TYPE_SYNC_SUCCESS = 3;
    public static final int TYPE_SYNC_ERROR = 4;

    private long id;
    private int messageTypeId;
    private String message;
    /**
     * Set on its own; setMessageTypeId does not update it.
     */
    private Uri iconUri;


    /**
     * Maps the type to a drawable name and appends it to an android.resource base URI for this app
     * package. Type 4 gives ic_sync_error, while type 2 and any unknown value, including 0, give
     * ic_info. The stored iconUri is ignored.
     */
    public Uri getIconUriFromMessageTypeId() {
        String icon;

        switch (this.messageTypeId) {
            case TYPE_WARNING:
                icon = "ic_warning";
                break;
            case TYPE_SYNC_SUCCESS:
                icon = "ic_sync_success";
                break;
            case TYPE_SYNC_ERROR:
                icon = "ic_sync_error";
                break;
            case TYPE_INFO:
            default:
                icon = "ic_info";
                break;

        }

        return Uri.withAppendedPath(Uri.parse("android.resource://com.dalrerix.fieldview/drawable"), icon);
    }

    public Uri getIconUri() {
        return iconUri;
    }

    public long getId() {
        return id;
    }

    public String getMessage() {
        return message;
    }

    public int getMessageTypeId() {
        return messageTypeId;
    }

    public void setIconUri(Uri iconUri) {
        this.iconUri = iconUri;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setMessageTypeId(int messageTypeId) {
        this.messageTypeId = messageTypeId;
    }


}
