/*
 * Receives the result of a media fetch: a success flag, the media Uri, and a list of cache GUIDs.
 */
package com.dalrerix.fieldview.interfaces;

import android.net.Uri;

import java.util.ArrayList;

public interface MediaResultCallbacks {
    void onMediaDownloaded(boolean downloadedInternetSuccessOrCache, Uri mediaUri, ArrayList<String> oldGuids);
}
