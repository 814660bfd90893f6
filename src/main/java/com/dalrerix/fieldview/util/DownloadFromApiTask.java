/*
 * Runs a content-resolver query for a media URI in the background and turns the first result row
 * into a callback. Column 0 is a file URI, column 1 a comma-separated list of paths, and column 2
 * a document flag.
 */
package com.dalrerix.fieldview.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.dalrerix.fieldview.interfaces.MediaResultCallbacks;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;

class DownloadFromApiTask extends AsyncTask<Uri, Cursor, Cursor> {
    MediaResultCallbacks callbacks;
    private final WeakReference<Context> context;

    public DownloadFromApiTask(Context context, MediaResultCallbacks callbacks) {
        this.context = new WeakReference<>(context);
        this.callbacks = callbacks;
    }

    protected Cursor doInBackground(Uri...uris) {

        return context.get().getContentResolver().query(uris[0], null, null, null, null);
    }

    protected void onPostExecute(Cursor cursor) {

        Uri uri = null;
        // Stays true when the cursor is null or empty; a null flag column parses as false.
        boolean isDocument = true;
        String[] stringArray = {};

        try {
            if (cursor != null && cursor.moveToFirst()) {
                String file = cursor.getString(0);
                String paths = cursor.getString(1);
                isDocument = Boolean.parseBoolean(cursor.getString(2));

                if(file != null && !file.isEmpty()) {
                    uri = Uri.parse(file);
                }

                if (paths != null && !paths.isEmpty()) {
                    stringArray =  TextUtils.split(paths, ",");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            // The cursor is closed here whether or not reading succeeded, because the callback
            // receives only the extracted values.
            if(cursor != null) {
                cursor.close();
            }
        }


        ArrayList<String> pathList= new ArrayList<>(Arrays.asList(stringArray));

        // Called on every path, even after a failure, and then with a null uri and an empty list.
        callbacks.onMediaDownloaded(isDocument, uri, pathList);
    }
}
