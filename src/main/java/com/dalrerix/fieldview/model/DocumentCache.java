package com.dalrerix.fieldview.model;

import com.dalrerix.fieldview.util.typewriter.annotation.Mapper;

/**
 * A row of tbl_DVC_DocumentCache: the GUID under which a cached copy of a document is kept,
 * keyed by document id and type.
 */
public class DocumentCache {

    private String documentId;
    private String guid;
    private String documentType;

    public String getDocumentId() {
        return documentId;
    }

    public String getDocumentType() {
        return documentType;
    }

    public String getGuid() {
        return guid;
    }

    /**
     * These columns are spelled DocumentId and Guid, not with the capital ID used elsewhere. The
     * Mapper values must keep that exact spelling.
     */
    @Mapper("DocumentId")
    public void setDocumentId(String documentId) {
        this.documentId = documentId;
    }

    @Mapper("DocumentType")
    public void setDocumentType(String documentType) {
        this.documentType = documentType;
    }

    @Mapper("Guid")
    public void setGuid(String guid) {
        this.guid = guid;
    }
}
