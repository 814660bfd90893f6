/*
 * Declares the blob operations that subclasses must supply for form template files. The one
 * concrete overload unpacks a BlobFileInfo's file hash, file name and MIME type and forwards them
 * to the abstract open method.
 */
package com.dalrerix.fieldview.util;

import com.dalrerix.fieldview.model.BlobFileInfo;

public abstract class BaseBlobUtil {

    public abstract BlobFileInfo[] getBlobFileInfoForFormTemplateOwner(long userId);

    public abstract void OpenFormTemplateBlobForFileHash(String blobId, String filename, String mimeType);

    public abstract byte[] getFormTemplateBlobDataForFileHash(String blobId);

    public void OpenFormTemplateBlobForFileHash(BlobFileInfo fileInfo) {
        this.OpenFormTemplateBlobForFileHash(fileInfo.getFileHash(), fileInfo.getFileName(), fileInfo.getMimeType());
    }

}
