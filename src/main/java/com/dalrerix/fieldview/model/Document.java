/*
 * Describes a stored document and its metadata: name, type, MIME type, notes, version, creator,
 * and the parent record it is attached to by id and parent type. Mapper-annotated setters fill
 * each field from the column named in the annotation. getLocalMimeType prefers a MIME type derived
 * from the name's extension over the stored MIMEType. Instances are Serializable, so any added
 * field must be serializable or transient; the nested ParentType holds numeric parent type codes.
 */
package com.dalrerix.fieldview.model;

import android.webkit.MimeTypeMap;

import com.dalrerix.fieldview.util.typewriter.annotation.Mapper;

import java.io.Serializable;

public class Document implements Serializable {

    private String
            parentId,
            date,
            lastModified,
            notes,
            MIMEType,
            documentName,
            documentType,
            createdByUser,
            createdByOrganisation,
            questionName;

    /**
     * These ints read 0 until they are set. A parentTypeId of 0 matches no ParentType constant.
     */
    private int
            parentTypeId,
            version,
            documentId,
            userId;

    /**
     * Example: "report.pdf" has its last dot at index 6, so the extension is "pdf" and the
     * platform's MIME type for it is returned. "report" has no dot, so it falls back to the stored
     * MIMEType.
     */
    public String getLocalMimeType() {
        String localMimeType = null;
        // documentName must be set before this is called, since lastIndexOf is invoked on it
        // directly.
        final int posLastDot = getDocumentName().lastIndexOf('.');
        // Requiring posLastDot > 0 also excludes a leading dot, so ".pdf" is treated as having no
        // extension and falls back.
        if (posLastDot > 0) {
            final String extension = getDocumentName().substring(posLastDot + 1);
            // A trailing dot, as in "report.", leaves an empty extension, and the lookup is
            // skipped.
            if (extension.length() > 0) {
                localMimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            }
        }

        // An unknown extension makes MimeTypeMap return null, so the stored MIMEType is used
        // instead, and that fallback can itself be null.
        return (localMimeType == null || localMimeType.isEmpty()) ? getMIMEType() : localMimeType;
    }

    public String getCreatedByOrganisation() {
        return createdByOrganisation;
    }

    public String getCreatedByUser() {
        return createdByUser;
    }

    public String getDate() {
        return date;
    }

    public int getDocumentId() {
        return documentId;
    }

    public String getDocumentName() {
        return documentName;
    }

    public String getDocumentType() {
        return documentType;
    }

    public String getLastModified() {
        return lastModified;
    }

    public String getMIMEType() {
        return MIMEType;
    }

    public String getNotes() {
        return notes;
    }

    /**
     * The Notes column is mapped through this setter.
     */
    @Mapper("Notes")
    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getParentId() {
        return parentId;
    }

    public int getParentTypeId() {
        return parentTypeId;
    }

    public String getQuestionName() {
        return questionName;
    }

    public int getUserID() {
        return userId;
    }

    public int getVersion() {
        return version;
    }

    @Mapper("CreatedByOrganisation")
    public void setCreatedByOrganisation(String createdByOrganisation) {
        this.createdByOrganisation = createdByOrganisation;
    }

    @Mapper("CreatedByUser")
    public void setCreatedByUser(String createdByUser) {
        this.createdByUser = createdByUser;
    }

    @Mapper("Date")
    public void setDate(String date) {
        this.date = date;
    }

    @Mapper("DocumentID")
    public void setDocumentId(int documentId) {
        this.documentId = documentId;
    }

    @Mapper("DocumentName")
    public void setDocumentName(String documentName) {
        this.documentName = documentName;
    }

    @Mapper("DocumentType")
    public void setDocumentType(String documentType) {
        this.documentType = documentType;
    }

    @Mapper("LastModified")
    public void setLastModified(String lastModified) {
        this.lastModified = lastModified;
    }

    @Mapper("MIMEType")
    public void setMIMEType(String MIMEType) {
        this.MIMEType = MIMEType;
    }

    @Mapper("ParentID")
    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    @Mapper("ParentTypeID")
    public void setParentTypeId(int parentTypeId) {
        this.parentTypeId = parentTypeId;
    }

    @Mapper("QuestionName")
    public void setQuestionName(String questionName) {
        this.questionName = questionName;
    }

    @Mapper("UserID")
    public void setUserID(int userId) {
        this.userId = userId;
    }

    @Mapper("Version")
    public void setVersion(int version) {
        this.version = version;
    }

    /**
     * ParentType is a non-static inner class holding only compile-time constants. Those constants
     * can still be read as Document.ParentType.TASK without any instance. The codes run 1 through
     * 8 with no gaps.
     */
    public class ParentType {
        public static final int
                TASK            = 1 ,
                FORM            = 2 ,
                FORM_ANSWER     = 3 ,
                FORM_ACTION     = 4 ,
                REPORT          = 5 ,
                PROCESS         = 6 ,
                FORM_TEMPLATE   = 7 ,
                ELEMENT         = 8 ;
    };

}
