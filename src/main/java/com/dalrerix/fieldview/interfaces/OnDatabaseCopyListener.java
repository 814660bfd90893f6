/*
 * Reports whether a database copy succeeded.
 */
package com.dalrerix.fieldview.interfaces;

public interface OnDatabaseCopyListener {
    void onDatabaseCopy(boolean success);
}
