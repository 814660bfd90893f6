// Stands in for the managed host's media provider (authority com.dalrerix.fieldview.MediaContentProvider),
// which util/ApiUtils.getFullSizeMedia queries (through util/DownloadFromApiTask) for the full-size copy
// of a photo or a document: the host fetched it from the mobile API, kept it in its cache and opened a
// document in a viewer. The mobile API is reached on this machine only.
package com.dalrerix.fieldview.host;

import android.content.ActivityNotFoundException;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.dalrerix.fieldview.util.CameraUtils;
import com.dalrerix.fieldview.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;

/**
 * The query names the item (MediaId, MediaType "M" for a photo or "D" for a document, FileExtension,
 * MimeType), the cache Guid to keep it under, the OldGuids it replaces and the Host (the MobileApiUrl
 * setting). The file is fetched once, from {Host}media/{MediaId} or {Host}documents/{MediaId}, into
 * the cache folder media_cache as {Guid}.{FileExtension}; a document is then opened in a viewer.
 * The answer is one row, read by position: the file's content Uri, the replaced cache Guids (the app
 * deletes their records) and "false", which the app takes as "not failed" (DownloadHandler counts a
 * row as fetched only when that column is false). Nothing fetched: no row, and the app shows its
 * own message.
 */
public class HostMediaContentProvider extends ContentProvider {

    public static final String AUTHORITY = "com.dalrerix.fieldview.MediaContentProvider";
    public static final String TYPE_DOCUMENT = "D";
    private static final String[] COLUMNS = {"FileUri", "ReplacedGuids", "Failed"};
    private static final int TIMEOUT_MILLIS = 10000;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(COLUMNS);
        String id = uri.getQueryParameter("MediaId");
        String type = uri.getQueryParameter("MediaType");
        String guid = uri.getQueryParameter("Guid");
        // The app passes a missing extension as the text "null".
        String extension = uri.getQueryParameter("FileExtension");
        extension = "null".equals(extension) ? null : extension;
        if (TextUtils.isEmpty(id) || TextUtils.isEmpty(guid)) {
            return cursor;
        }
        Context context = getContext();
        File file = new File(new File(context.getCacheDir(), "media_cache"),
                guid + (TextUtils.isEmpty(extension) ? "" : "." + extension));
        if (!file.isFile() && !download(uri.getQueryParameter("Host"), type, id, file)) {
            return cursor;
        }
        Uri fileUri = FileProvider.getUriForFile(context, CameraUtils.getFileProviderAuthority(context), file);
        if (TYPE_DOCUMENT.equals(type)) {
            openDocument(context, fileUri, uri.getQueryParameter("MimeType"));
        }
        cursor.addRow(new Object[]{fileUri.toString(), uri.getQueryParameter("OldGuids"), "false"});
        return cursor;
    }

    private static boolean download(String host, String type, String id, File file) {
        if (TextUtils.isEmpty(host)) {
            return false;
        }
        try {
            URL url = new URL((host.endsWith("/") ? host : host + "/")
                    + (TYPE_DOCUMENT.equals(type) ? "documents/" : "media/") + Uri.encode(id));
            if (!InetAddress.getByName(url.getHost()).isLoopbackAddress()) {
                Log.e("The mobile API " + host + " is not on this machine");
                return false;
            }
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            try {
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return false;
                }
                File folder = file.getParentFile();
                if (!folder.isDirectory() && !folder.mkdirs()) {
                    return false;
                }
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    for (int read; (read = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, read);
                    }
                }
                return true;
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            Log.e("Cannot fetch " + type + " " + id + " from " + host, e);
            file.delete();
            return false;
        }
    }

    private static void openDocument(Context context, Uri fileUri, String mimeType) {
        Intent view = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(fileUri, TextUtils.isEmpty(mimeType) ? "*/*" : mimeType)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(view);
        } catch (ActivityNotFoundException e) {
            Log.e("No app opens " + mimeType, e);
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("The media provider is read only");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("The media provider is read only");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("The media provider is read only");
    }
}
