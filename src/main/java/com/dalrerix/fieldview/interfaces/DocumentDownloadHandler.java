/*
 * Receives media download results and does nothing with them, so no result delivered here has any
 * effect.
 */
package com.dalrerix.fieldview.interfaces;

import android.net.Uri;

import java.util.ArrayList;

public class DocumentDownloadHandler implements MediaResultCallbacks {

    public DocumentDownloadHandler() {

    }

    @Override
    public void onMediaDownloaded(boolean downloadedInternetSuccessOrCache, Uri mediaUri, ArrayList<String> oldGuids) {
    }
}
