/*
 * Receives the id of a notification the user has acknowledged.
 */
package com.dalrerix.fieldview.interfaces;

public interface OnMessageAcknowledgedListener {
    void onMessageAcknowledged(long notificationId);
}
