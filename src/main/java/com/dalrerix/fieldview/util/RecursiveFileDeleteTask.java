/*
 * Deletes a file or a whole directory tree on a background thread and reports start, completion or
 * cancellation to an optional listener.
 */
package com.dalrerix.fieldview.util;

import android.os.AsyncTask;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * A class that deletes a directory on a background thread, executing callbacks based on events.
 */
public class RecursiveFileDeleteTask extends AsyncTask<File, Void, Boolean> {

    /**
     * Held weakly so the task does not keep the listener alive; once the listener is collected,
     * its callbacks are skipped.
     */
    private final WeakReference<OnDeleteFileListener> callbackRef;

    public RecursiveFileDeleteTask(OnDeleteFileListener callback) {
        this.callbackRef = new WeakReference<>(callback);
    }

    @Override
    protected Boolean doInBackground(File... params) {
        // Only the first argument is used; a null or missing file, or a thrown exception, gives
        // false.
        File fileToDelete = params[0];
        if (fileToDelete != null && fileToDelete.exists()) {
            try {
                return recursiveDelete(fileToDelete);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    private boolean recursiveDelete(File fileToDelete) {
        // listFiles returns null for a plain file, which goes straight to delete. Results of
        // deleting children are ignored; only the final delete counts, and it fails if any child
        // is left.
        File[] children = fileToDelete.listFiles();
        if (children != null && children.length != 0) {
            for (File child : children) {
                if (child.isDirectory()) {
                    recursiveDelete(child);
                } else {
                    child.delete();
                }
            }
        }
        return fileToDelete.delete();
    }

    @Override
    protected void onPreExecute() {
        OnDeleteFileListener callback = this.callbackRef.get();
        if (callback != null) {
            callback.onStart();
        }
    }

    @Override
    protected void onPostExecute(final Boolean result) {
        OnDeleteFileListener callback = this.callbackRef.get();
        if (callback != null) {
            callback.onComplete(result);
        }
    }

    @Override
    protected void onCancelled() {
        OnDeleteFileListener callback = this.callbackRef.get();
        if (callback != null) {
            callback.onCancelled();
        }
    }

    public interface OnDeleteFileListener {
        void onStart();
        void onComplete(boolean result);
        void onCancelled();
    }
}
