// Stands in for the managed host's form template attachment store (the host side of
// util/BaseBlobUtil): plain, the stand-in holds no downloaded attachments, so every template has
// none and no blob data is found.
package com.dalrerix.fieldview.host;

import com.dalrerix.fieldview.model.BlobFileInfo;
import com.dalrerix.fieldview.util.BaseBlobUtil;

public class HostBlobUtil extends BaseBlobUtil {

    @Override
    public BlobFileInfo[] getBlobFileInfoForFormTemplateOwner(long formTemplateId) {
        return new BlobFileInfo[0];
    }

    /**
     * There is no attachment to open.
     */
    @Override
    public void OpenFormTemplateBlobForFileHash(String blobId, String filename, String mimeType) {
    }

    @Override
    public byte[] getFormTemplateBlobDataForFileHash(String blobId) {
        return null;
    }
}
