/*
 * Fetches a media item or a document by id through ApiUtils and tracks the request as a row in
 * DocumentCacheHandler keyed by a GUID, stored with the id and its type code. getFullSizeMedia
 * picks or creates that GUID, records whether the network is up, and starts the request with this
 * object as the callback. onMediaDownloaded then deletes cache rows, opens the returned Uri, and
 * reports either a FileDescriptor or an error string to DownloadResultCallbacks. cacheGuid,
 * oldRecords, hasInternetForFullSize and documentCacheHandler belong to the latest request, so a
 * second request started before the first's callback replaces them.
 */
package com.dalrerix.fieldview.interfaces;

import android.app.Activity;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.database.DocumentCacheHandler;
import com.dalrerix.fieldview.model.Document;
import com.dalrerix.fieldview.util.ApiUtils;
import com.dalrerix.fieldview.util.NetworkUtils;

import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.UUID;

public class DownloadHandler implements MediaResultCallbacks {
    private Activity activity;
    private DownloadResultCallbacks callbacks;
    private DocumentCacheHandler documentCacheHandler;
    private String cacheGuid;
    /**
     * Recorded when the request starts; onMediaDownloaded reads it to choose between the
     * image_load_error and no_internet messages.
     */
    private boolean hasInternetForFullSize = false;
    private ArrayList<String> oldRecords = new ArrayList<>();
    /**
     * These type codes are stored with each cache row so a media id and a document id with the
     * same number map to different rows.
     */
    private static final String MediaCacheType = "M";
    private static final String DocumentCacheType = "D";

    public DownloadHandler(Activity activity, DownloadResultCallbacks callbacks) {
        this.activity = activity;
        this.callbacks = callbacks;
    }

    public void DownloadMedia(String mediaId) {
        getFullSizeMedia(MediaCacheType, mediaId, null, null);
    }

    public void DownloadDocument(Document document) {
        // The pattern "[.]" splits on literal dots, and the extension is the last piece. For
        // example, "plan.v2.pdf" gives "pdf", while "readme" gives one piece and so a null
        // extension.
        String[] pieces = TextUtils.split(document.getDocumentName(), "[.]");
        String extension = pieces.length > 1 ? pieces[pieces.length - 1] : null;
        // The numeric document id is turned into a string so documents and media share one
        // id-keyed cache path.
        getFullSizeMedia(DocumentCacheType, String.valueOf(document.getDocumentId()),
                extension, document.getLocalMimeType());
    }

    private void getFullSizeMediaFromCache(String mediaType, String id, String extension, String mimeType) {
        // Each request gets a fresh list. On success, cleanupCacheRecords deletes a row for every
        // GUID the list then holds.
        oldRecords = new ArrayList<>();
        new ApiUtils().getFullSizeMedia(activity, this, id,
                mediaType, cacheGuid, oldRecords, extension, mimeType);
    }

    private void getFullSizeMedia(String mediaType, String id, String extension, String mimeType) {

        documentCacheHandler = new DocumentCacheHandler(activity);
        // A null result means no cache row exists yet for this id and type.
        cacheGuid = documentCacheHandler.findCurrentGuid(id, mediaType);
        hasInternetForFullSize = NetworkUtils.isNetworkAvailable(activity);
        // Three cases are handled. When online, an existing GUID is reused or a new one is
        // inserted, and then the request runs. When offline with a GUID, the request still runs.
        // When offline with no GUID, no_internet is reported at once and ApiUtils is never called.
        if (hasInternetForFullSize) {
            if (cacheGuid == null) {
                cacheGuid = UUID.randomUUID().toString();
                documentCacheHandler.insert(cacheGuid, id, mediaType);
            }
            getFullSizeMediaFromCache(mediaType, id, extension, mimeType);
        } else if (cacheGuid != null) {
            getFullSizeMediaFromCache(mediaType, id, extension, mimeType);
        } else {
            callbacks.onMediaDownloadError(activity.getResources().getString(R.string.no_internet));
        }
    }

    private void deleteEachCacheRecord(ArrayList<String> Records) {
        for(String guid : Records) {
            documentCacheHandler.deleteDocumentCache(guid);
        }
    }

    // Clean up cache records once we know whether we've got the object. On success, remove the
    // updated records and anything in the oldRecords array, the records we could've been waiting
    // on previously. On failure, delete the record for the cacheGuid.
    private void cleanupCacheRecords(boolean downloadedInternetSuccessOrCache, String cacheGuid, ArrayList<String> updatedRecords) {
        if (downloadedInternetSuccessOrCache) {
            deleteEachCacheRecord(updatedRecords);
            deleteEachCacheRecord(oldRecords);
            // Resetting the list keeps a later cleanup from deleting the same GUIDs again.
            oldRecords = new ArrayList<>();
        } else {
            documentCacheHandler.deleteDocumentCache(cacheGuid);
        }
    }

    @Override
    public void onMediaDownloaded(boolean internetSuccess, Uri mediaUri, ArrayList<String> updatedRecords) {
        // The flag is true only when internetSuccess is false and a Uri came back. For example,
        // (false, uri) gives true, while (true, uri) or (false, null) gives false.
        boolean downloadedInternetSuccessOrCache = !internetSuccess && mediaUri != null;
        // Cache rows are cleaned up before the file is opened, whichever way the flag went.
        cleanupCacheRecords(downloadedInternetSuccessOrCache, cacheGuid, updatedRecords);

        FileDescriptor localImgCacheDescriptor = null;
        boolean imgLoadSuccess = false;
        if (downloadedInternetSuccessOrCache) {
            try {
                // The Uri is opened read-only. A FileNotFoundException leaves imgLoadSuccess
                // false, which sends the result to one of the error branches below.
                ParcelFileDescriptor parcelFileDescriptor = activity.getContentResolver().openFileDescriptor(mediaUri, "r");
                if (parcelFileDescriptor != null) {
                    imgLoadSuccess = true;
                    localImgCacheDescriptor = parcelFileDescriptor.getFileDescriptor();
                }
            } catch (FileNotFoundException e) {
            }
        }

        if (imgLoadSuccess && localImgCacheDescriptor != null) {
            callbacks.onMediaDownloadSuccess(localImgCacheDescriptor);
        } else if (hasInternetForFullSize) {
            callbacks.onMediaDownloadError(activity.getResources().getString(R.string.image_load_error));
        } else {
            callbacks.onMediaDownloadError(activity.getResources().getString(R.string.no_internet));
        }
    }
}
