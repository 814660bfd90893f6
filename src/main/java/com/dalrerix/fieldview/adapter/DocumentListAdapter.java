package com.dalrerix.fieldview.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.model.Document;
import com.dalrerix.fieldview.view.DocumentListItem;

import java.util.List;

/**
 * Document rows drawn by DocumentListItem; getItem gives the Document to download.
 */
public class DocumentListAdapter extends TypedBaseAdapter<Document> {

    public DocumentListAdapter(Context context, List<Document> documents) {
        super(context, documents);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DocumentListItem item;
        // Only a DocumentListItem is reused; any other view is replaced by a new row.
        if (convertView instanceof DocumentListItem) {
            item = (DocumentListItem) convertView;
            // DocumentListItem only ever shows the note line, so a recycled row hides it first and
            // a document without a note does not show the previous one's.
            item.findViewById(R.id.document_note).setVisibility(View.GONE);
        } else {
            item = DocumentListItem.inflate(context.get(), parent);
        }

        // Runs after the reset above, so a note shown for this document stays visible.
        item.setDocumentItem(getItem(position));
        return item;
    }
}
