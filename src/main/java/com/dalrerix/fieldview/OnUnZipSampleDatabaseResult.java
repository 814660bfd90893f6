/*
 * Callback reporting whether unzipping the sample database succeeded.
 */
package com.dalrerix.fieldview;

public interface OnUnZipSampleDatabaseResult {
    void onUnZipSampleDatabaseResult(boolean success);
}
