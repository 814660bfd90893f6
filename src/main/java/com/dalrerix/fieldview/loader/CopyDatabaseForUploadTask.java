/*
 * Closes the on-device database by broadcast, waits for confirmation, then copies the database
 * file to a timestamped file while a modal progress dialog is shown. doInBackground registers
 * freshLocationReceiver and sends the close request. It then polls the volatile databaseOnline
 * flag that the receiver clears, and copies only once that flag is false. Afterwards it always
 * unregisters and sends the reopen request. One progress bar is shared by the steps: waiting fills
 * 0 to 9 and copying fills 10 to 90, and onPostExecute dismisses the dialog and hands the result
 * to the OnDatabaseCopyListener.
 */
package com.dalrerix.fieldview.loader;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;

import androidx.core.content.ContextCompat;

import com.dalrerix.fieldview.P2D2Sync;
import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.interfaces.OnDatabaseCopyListener;
import com.dalrerix.fieldview.util.DateTime;
import com.dalrerix.fieldview.util.file.BaseFileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

// A class to close the database on device and copy it to a timestamped file
public class CopyDatabaseForUploadTask extends AsyncTask<Object, Void, Boolean> {

    private Activity        activity;
    private ProgressDialog  progressDialog;
    private OnDatabaseCopyListener        callback;

    public CopyDatabaseForUploadTask (Activity activity,
                                      OnDatabaseCopyListener callback) {
        this.activity = activity;
        this.callback = callback;
        this.progressDialog = new ProgressDialog(activity);
    }

    // start of dialog box
    @Override
    protected void onPreExecute()
    {
        this.progressDialog.setMessage(this.activity.getString(R.string.upload_database_progress_description));

        this.progressDialog.setCancelable(false);

        this.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

        this.progressDialog.setTitle(this.activity.getString(R.string.upload_database_progress_title));

        this.progressDialog.show();
    }


    /**
     * Copies srcFile to destFile in 1024-byte chunks, creating or overwriting destFile, and
     * returns false if any open, read, write or close throws.
     */
    public Boolean copyFile (File srcFile, File destFile){
        Boolean copyResult = true;
        byte[] buffer = new byte[1024];
        int length = -1;
        long total = 0;
        long sum = srcFile.length();

        FileInputStream inStream = null;
        FileOutputStream outStream = null;

        try {
            inStream = new FileInputStream(srcFile);
            outStream = new FileOutputStream(destFile);

            while ((length = inStream.read(buffer)) != -1){
                // Example: with a 4096-byte source, the first chunk makes total 1024 and progress
                // 1024*80/4096+10 = 30, and the last chunk reaches 90. An empty source never
                // enters the loop, so sum is never divided by when it is zero.
                total += length;

                // copying covers the 10..90 range of the progress bar
                this.progressDialog.setProgress( (int)((total * 80) / sum + 10)  );
                outStream.write(buffer, 0, length);
            }

            inStream.close();
            outStream.close();

        } catch (Exception e) {
            e.printStackTrace();
            copyResult = false;
        } finally {
            // Runs after success and failure alike; closing an already closed file stream has no
            // effect, and a failing close also makes the result false.
            try {	if (inStream != null)			inStream.close();
                if (outStream != null)			outStream.close();
            } catch (Exception e){
                e.printStackTrace();
                copyResult = false;
            }
        }
        return copyResult;
    }


    @Override
    protected Boolean doInBackground(Object... params)
    {
        Boolean result = false;

        // The receiver is registered and the flag reset before the close request is sent, so a
        // DATABASE_CLOSED reply cannot arrive before anything listens for it.
        setupReceiverForDatabaseClosedBroadcast();
        this.activity.sendBroadcast(
                new Intent("com.dalrerix.fieldview.SyncService.CLOSE_DATABASE"));

        try
        {
            // Track whether or not the database closed while waiting.
            waitForDatabaseToClose();
            // If the wait ran out with the database still open, no copy is attempted and the
            // result stays false.
            if(!databaseOnline) {
                if (makeTimestampedCopyOfDatabase()) {
                    result = true;
                }
            }
            else {
                result = false;
            }
        } finally {
            // Because this is in finally, the receiver is removed and the reopen request is sent
            // even if the copy throws.
            this.activity.unregisterReceiver(this.freshLocationReceiver);
            this.activity.sendBroadcast(
                    new Intent("com.dalrerix.fieldview.SyncService.OPEN_DATABASE"));
        }

        return new Boolean(result);
    }

    private Boolean makeTimestampedCopyOfDatabase() {
        BaseFileUtils fileUtils = P2D2Sync.getInstance().getContainer().Resolve(BaseFileUtils.class);
        this.progressDialog.setMax(100);
        this.progressDialog.setProgressNumberFormat("");
        File srcFile = fileUtils.getDatabaseFile();
        boolean fileExists = srcFile.exists();
        if(fileExists) {
            String timestamp = DateTime.getCurrentLocalDateString("yyyyMMdd-HHmmss");
            File destFile = fileUtils.getTimeStampCopyDestination(srcFile.getName(), timestamp);
            return copyFile(srcFile, destFile);
        }
        else {
            return false;
        }
    }

    private void waitForDatabaseToClose() {

        int sleepWaitTime = 250; // number of milisecond of wait time between checks for the database being closed
        int numAttempts = 60;
        // Polls up to 60 times at 250 ms, about 15 seconds, and stops as soon as the receiver
        // clears databaseOnline. Progress runs 0 to 9, since i*10/60 is at most 590/60 = 9. An
        // interrupted sleep is logged and polling continues.
        for( int i = 0; i < numAttempts && databaseOnline; i++ ) {
            this.progressDialog.setProgress(i * 10 / numAttempts);
            try {
                Thread.sleep(sleepWaitTime);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Written by onReceive on the main thread and read by the polling loop on the background
     * thread; volatile makes that write visible to the loop.
     */
    public volatile boolean databaseOnline = true;

    private void setupReceiverForDatabaseClosedBroadcast() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.dalrerix.fieldview.SyncService.DATABASE_CLOSED");
        // Only senders holding the BROADCAST permission are delivered, the receiver is not
        // exported, and the null scheduler makes onReceive run on the main thread.
        ContextCompat.registerReceiver(this.activity, this.freshLocationReceiver, filter,
                "com.dalrerix.fieldview.BROADCAST", null, ContextCompat.RECEIVER_NOT_EXPORTED);
        databaseOnline = true;
    }

    public BroadcastReceiver freshLocationReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();

            if("com.dalrerix.fieldview.SyncService.DATABASE_CLOSED".equals(action))
            {
                // the database is now closed.
                databaseOnline = false;
            }
        }
    };

    // stop dialog box
    @Override
    protected void onPostExecute(final Boolean result)
    {
        this.progressDialog.dismiss();
        this.callback.onDatabaseCopy(result);
    }
}
