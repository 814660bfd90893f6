/*
 * Carries no data; its type alone signals that a snapshot was cancelled.
 */
package com.dalrerix.fieldview.model.event;

public class SnapshotCancelEvent {
}
