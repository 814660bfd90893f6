/*
 * Tracks cached document files by GUID against a document id and type through the content
 * provider. insert stores one mapping, findCurrentGuid reads a single match for a document,
 * findOldGuids collects every GUID the provider's old-cache query returns, and deleteDocumentCache
 * removes rows by GUID. Both lookups pass the document id and type as the doc_id and doc_type
 * query parameters.
 */
package com.dalrerix.fieldview.database;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.dalrerix.fieldview.model.DocumentCache;
import com.dalrerix.fieldview.provider.uri.Uris;
import com.dalrerix.fieldview.util.typewriter.content.ContentValuesMarshaller;
import com.dalrerix.fieldview.util.typewriter.content.TypedResolver;

import java.util.ArrayList;

public class DocumentCacheHandler extends BaseHandler<DocumentCache> {
    /**
     * The marshaller replaces this field on each call, so it holds the values of the most recent
     * insert.
     */
    private ContentValues contentValues;

    public DocumentCacheHandler(Context context) {
        super(context);
    }

    @Override
    public Class<DocumentCache> getType() {
        return DocumentCache.class;
    }

    @Override
    public ContentValuesMarshaller<DocumentCache> getContentValuesMarshaller() {
        return new ContentValuesMarshaller<DocumentCache>() {
            @Override
            public ContentValues from(DocumentCache model) {
                contentValues = new ContentValues();
                contentValues.put("DocumentId", model.getDocumentId());
                contentValues.put("Guid", model.getGuid());
                contentValues.put("DocumentType", model.getDocumentType());

                return contentValues;
            }
        };
    }

    public void deleteDocumentCache(String docGUID) {
        Uri uri = Uris.DOCUMENT_CACHE_DELETE.buildUpon().appendPath(docGUID).build();
        delete(uri);
    }

    /**
     * The fields are set on a fresh DocumentCache, which is inserted at
     * Uris.CREATE_DOCUMENT_CACHE; the id the provider returns is not kept.
     */
    public void insert(String guid, String documentId, String documentType) {
        DocumentCache documentCache = new DocumentCache();

        documentCache.setGuid(guid);
        documentCache.setDocumentId(documentId);
        documentCache.setDocumentType(documentType);

        insert(Uris.CREATE_DOCUMENT_CACHE, documentCache);
    }

    public ArrayList<String> findOldGuids(String docId, String docType) {
        Uri uri = Uris.FIND_OLD_DOCUMENT_CACHE.buildUpon()
                .appendQueryParameter("doc_id", docId)
                .appendQueryParameter("doc_type", docType)
                .build();

        ArrayList<String> oldGuids = new ArrayList<>();

        TypedResolver resolver = new TypedResolver(getContext().getContentResolver());
        // Results pass through an Object array, so each element is cast back to DocumentCache
        // before its GUID is read. An empty result gives an empty list.
        Object[] obj = resolver.query(uri, DocumentCache.class).toArray();
        for (Object o : obj) {
            String guid = ((DocumentCache) o).getGuid();
            oldGuids.add(guid);
        }

        return oldGuids;
    }

    public String findCurrentGuid(String docId, String docType) {
        Uri uri = Uris.FIND_DOCUMENT_CACHE.buildUpon()
                .appendQueryParameter("doc_id", docId)
                .appendQueryParameter("doc_type", docType)
                .build();

        TypedResolver resolver = new TypedResolver(getContext().getContentResolver());
        DocumentCache documentCache = resolver.get(uri, DocumentCache.class);

        // Returns null instead of a GUID when the lookup finds no record.
        return documentCache != null ? documentCache.getGuid() : null;
    }
}
