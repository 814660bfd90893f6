package com.dalrerix.fieldview.model;

import android.content.Context;
import android.text.TextUtils;

import com.dalrerix.fieldview.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * The outcome of a project's last sync, read from its Database/SyncStatus.txt. The sync writes
 * that file as "key=value" lines (java.util.Properties):
 * <pre>
 * Success=true
 * DateTime=2024-05-01 14:30:00
 * Message=optional text for the user
 * </pre>
 * DateTime is local time in "yyyy-MM-dd HH:mm:ss", the pattern the project screens parse it with.
 */
public class SyncStatus {

    public static final String KEY_SUCCESS = "Success";
    public static final String KEY_DATE_TIME = "DateTime";
    public static final String KEY_MESSAGE = "Message";

    private final boolean success;
    private final String dateTime;
    private final String message;

    /**
     * Reads the status without closing the stream. A stream with no Success entry, such as the
     * empty file created before the first sync, throws IOException, so callers treat it as having
     * no status.
     */
    public SyncStatus(InputStream inputStream) throws IOException {
        Properties properties = new Properties();
        // The stream is read through a UTF-8 reader because Properties.load(InputStream) would
        // decode ISO-8859-1 and garble non-Latin messages.
        properties.load(new InputStreamReader(inputStream, StandardCharsets.UTF_8));

        String successValue = properties.getProperty(KEY_SUCCESS);
        // An empty Success value is treated like a missing one.
        if (TextUtils.isEmpty(successValue)) {
            throw new IOException("The sync status has no " + KEY_SUCCESS + " entry");
        }
        // parseBoolean ignores case, so "TRUE" is success. Any other text, such as "1" or "yes",
        // reads as failure.
        success = Boolean.parseBoolean(successValue.trim());
        // DateTime and Message may be absent, and both then stay null.
        dateTime = properties.getProperty(KEY_DATE_TIME);
        message = properties.getProperty(KEY_MESSAGE);
    }

    public boolean getSuccess() {
        return success;
    }

    /**
     * Null when the status names no time.
     */
    public String getDateTime() {
        return dateTime;
    }

    /**
     * The text shown at the top of the news feed: the sync's own message, or "Sync complete" /
     * "Failed" when it left none, followed by the time of the sync.
     */
    public String getUserMessage(Context context) {
        String text = !TextUtils.isEmpty(message)
                ? message
                : context.getString(success ? R.string.sync_complete : R.string.comms_test_failed);
        // Without a time the text stands alone, e.g. "Sync complete". With one it becomes "Sync
        // complete (2024-05-01 14:30:00)".
        return TextUtils.isEmpty(dateTime) ? text : text + " (" + dateTime + ")";
    }
}
