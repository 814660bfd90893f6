/*
 * Reads and writes four attachment counts: photos, documents, comments and actions.
 */
package com.dalrerix.fieldview.interfaces;

public interface HasAttachmentCounts {
    void setPhotoCount(int photoCount);
    void setDocumentCount(int documentCount);
    void setCommentCount(int commentCount);
    void setActionCount(int actionCount);

    int getPhotoCount();
    int getDocumentCount();
    int getCommentCount();
    int getActionCount();
}
