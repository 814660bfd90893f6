/*
 * Adds a LiveData stream for each of the four attachment counts, and one for whether the item is
 * secure or disabled, so observers can follow changes.
 */
package com.dalrerix.fieldview.interfaces;

import androidx.lifecycle.LiveData;

public interface HasAttachmentCountsViewModel extends HasAttachmentCounts {
    LiveData<Integer> getPhotoCountLiveData();
    LiveData<Integer> getDocumentCountLiveData();
    LiveData<Integer> getCommentCountLiveData();
    LiveData<Integer> getActionCountLiveData();

    LiveData<Boolean> getIsSecureOrDisabled();
}
