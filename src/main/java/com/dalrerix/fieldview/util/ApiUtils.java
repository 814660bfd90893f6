/*
 * Reads server settings through the content resolver and uses them to start document uploads and
 * full-size media downloads. getApiUrl and getSupportedDocumentExtensions each read the first
 * column of the first row of one setting under Uris.SETTINGS. uploadDocument packs both settings
 * into an Intent for SyncUtils.startUploadActivity. getFullSizeMedia encodes its request as query
 * parameters on a content URI and hands that URI to DownloadFromApiTask. If the API URL is
 * missing, neither flow builds a request.
 */
package com.dalrerix.fieldview.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.dalrerix.fieldview.P2D2;
import com.dalrerix.fieldview.interfaces.MediaResultCallbacks;
import com.dalrerix.fieldview.provider.uri.Uris;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ApiUtils
{
    /**
     * Returns null when the query gives no cursor or no rows, or when it throws; the exception is
     * printed and not rethrown.
     */
    public static String getApiUrl(Context context)
    {
        String apiUrl = null;
        Uri uri = Uri.withAppendedPath(Uris.SETTINGS, "MobileApiUrl");

        Cursor c = null;

        try
        {
            c = context.getContentResolver().query(uri, null, null, null, null);

            if (c != null && c.moveToFirst())
            {
                apiUrl = c.getString(0);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (c != null)
                c.close();
        }

        return apiUrl;
    }

    public static List<String> getSupportedDocumentExtensions(Context context)
    {
        String extensionsStr = null;
        Uri uri = Uri.withAppendedPath(Uris.SETTINGS, "DocumentUploadExtensions");

        Cursor c = null;

        try
        {
            c = context.getContentResolver().query(uri, null, null, null, null);

            if (c != null && c.moveToFirst())
            {
                extensionsStr = c.getString(0);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (c != null)
                c.close();
        }

        // The setting is split on commas without trimming, so "pdf,docx" gives [pdf, docx], while
        // "pdf, docx" keeps a leading space on the second entry. A missing or empty value gives an
        // empty, modifiable list. A split result cannot change size.
        return (extensionsStr != null && !extensionsStr.isEmpty()) ? Arrays.asList(extensionsStr.split(",")) : new ArrayList<String>();
    }

    public static void uploadDocument(Activity context, String taskGuid, String formGuid, String formAnswerGuid)
    {
        String apiUrl = getApiUrl(context);

        // Without a configured API URL no upload activity is started, and the caller gets no
        // signal.
        if (apiUrl == null)
        {
            return;
        }

        List<String> extensions = getSupportedDocumentExtensions(context);
        List<String> mimeTypes = new ArrayList<>();

        for (String extension : extensions)
        {
            // MimeTypeMap returns null for unknown extensions, and those are dropped, so the MIME
            // array can be shorter than the raw extension array sent alongside it.
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);

            if (mimeType != null)
                mimeTypes.add(mimeType);
        }

        String[] extensionsAry = new String[mimeTypes.size()];
        for (int i = 0; i < mimeTypes.size(); i++)
        {
            extensionsAry[i] = mimeTypes.get(i);
        }

        String[] extensionsFileDialogAry = new String[extensions.size()];

        for (int i = 0; i < extensions.size(); i++)
        {
            extensionsFileDialogAry[i] = extensions.get(i);
        }

        long userId = P2D2.getCurrentUser().getUserId();

        Intent intent = new Intent();
        intent.putExtra("Host", apiUrl);
        intent.putExtra("UserID", userId);
        intent.putExtra("TaskID", taskGuid);
        intent.putExtra("FormID", formGuid);
        intent.putExtra("FormAnswerID", formAnswerGuid);
        intent.putExtra(Intent.EXTRA_MIME_TYPES, extensionsAry);
        intent.putExtra("FileExtensions", extensionsFileDialogAry);

        SyncUtils.startUploadActivity(context, intent);
    }

    public void getFullSizeMedia(Context context, MediaResultCallbacks callback, String mediaId, String mediaType, String mediaGuid, ArrayList<String> legacyGuids, String documentType, String mimeType)
    {
        String apiUrl = getApiUrl(context);

        // The callback is still invoked, with true, null and an empty list, so the caller gets a
        // response even when no API URL is configured.
        if (apiUrl == null)
        {
            callback.onMediaDownloaded(true, null, new ArrayList<String>());
            return;
        }

        // Legacy GUIDs travel as a single comma-joined parameter: [a, b] becomes "a,b", and an
        // empty list becomes an empty string.
        String legacyGuidsStr = TextUtils.join(",", legacyGuids);
        Uri uri = Uri.parse("content://com.dalrerix.fieldview.MediaContentProvider").buildUpon()
                .appendQueryParameter("MediaId", mediaId)
                .appendQueryParameter("MediaType", mediaType)
                .appendQueryParameter("OldGuids", legacyGuidsStr)
                .appendQueryParameter("Guid", mediaGuid)
                .appendQueryParameter("Host", apiUrl)
                .appendQueryParameter("FileExtension", documentType)
                .appendQueryParameter("MimeType", mimeType)
                .build();

        DownloadFromApiTask task = new DownloadFromApiTask(context, callback);
        task.execute(uri);

    }
}
