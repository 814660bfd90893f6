/*
 * Receives the outcome of a download: an open file descriptor, or a message explaining the
 * failure.
 */
package com.dalrerix.fieldview.interfaces;

import java.io.FileDescriptor;

public interface DownloadResultCallbacks {
    void onMediaDownloadSuccess(FileDescriptor fileDescriptor);

    void onMediaDownloadError(String errorMessage);
}
