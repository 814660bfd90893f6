/*
 * Wraps a unit of work that runs when doWork is called.
 */
package com.dalrerix.fieldview.interfaces;

public interface PendingWork {
    void doWork();
}
