/*
 * Abstract dialog base that lets subclasses share the latest sync log as plain text through the
 * system share chooser. shareLog reads the whole log with readLog on the calling thread and puts
 * it in the text extra of a send intent.
 */
package com.dalrerix.fieldview.fragment.dialog;

import android.content.Intent;
import android.util.Log;

import androidx.fragment.app.DialogFragment;

import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.util.SyncLogUtil;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

public abstract class LogSharingDialogFragment extends DialogFragment{

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Launches the share sheet, which will share the {@link com.dalrerix.fieldview.util.SyncLogUtil#LOG_LATEST_SYNC} latest sync log
     */
    protected void shareLog() {
        Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, readLog());
        startActivity(Intent.createChooser(sendIntent, getActivity().getString(R.string.share_with)));
    }

    /**
     * Reads {@link com.dalrerix.fieldview.util.SyncLogUtil#LOG_LATEST_SYNC}
     * @return content of log file
     */
    protected String readLog() {
        StringBuilder log = new StringBuilder();
        FileInputStream fis = null;
        BufferedReader br = null;

        // readLine strips line terminators, so each line is ended again with "\n"; a file holding
        // "a\r\nb" gives "a\nb\n". A missing file or a read error logs a warning and returns
        // whatever was read so far, which is empty when the file was not found.
        try
        {
            fis = new FileInputStream(SyncLogUtil.LOG_LATEST_SYNC);
            br = new BufferedReader(new InputStreamReader(fis));
            String line = br.readLine();
            while (line != null)
            {
                log.append(line).append("\n");
                line = br.readLine();
            }
        }
        catch (FileNotFoundException fNF)
        {
            Log.w("SyncLogDialogFragment", "File not found at loadFileIntoList()" + fNF);
        }
        catch (IOException ioe)
        {
            Log.w("SyncLogDialogFragment", "IOException at loadFileIntoList()" + ioe);
        }
        finally {
            // Close failures are ignored, since the text has already been gathered.
            if (null != fis) try {fis.close();} catch (IOException ignored) {}
            if (null != br) try {br.close();} catch (IOException ignored) {}
        }

        return log.toString();
    }

}
