/*
 * Callbacks for a file deletion run: it started, it completed (saying whether the batch has more
 * files), or it was cancelled.
 */
package com.dalrerix.fieldview.util;

public interface OnDeleteFileListener {
    void onStart();
    void onComplete(boolean isBatchHaveMoreFiles);
    void onCancelled();
}
