/*
 * Looks up form templates and single template properties through the content provider. Most
 * getters follow one pattern: build a URI with the template ID as a path segment or query
 * parameter, read column 0 of the first row, fall back to a default when there is no row, and
 * close the cursor. The list and combined lookups map rows through TypedResolver, and
 * removeOldVersions filters a list in memory without touching the provider.
 */
package com.dalrerix.fieldview.database;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.dalrerix.fieldview.model.FormTemplate;
import com.dalrerix.fieldview.model.FormTemplateWithAnswer;
import com.dalrerix.fieldview.provider.uri.Uris;
import com.dalrerix.fieldview.util.ListUtils;
import com.dalrerix.fieldview.util.typewriter.content.ContentValuesMarshaller;
import com.dalrerix.fieldview.util.typewriter.content.TypedResolver;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FormTemplateHandler extends BaseHandler<FormTemplate> {
    public FormTemplateHandler(Context context) {
        super(context);
    }

    @Override
    public Class<FormTemplate> getType() {
        return FormTemplate.class;
    }

    @Override
    public ContentValuesMarshaller<FormTemplate> getContentValuesMarshaller() {
      return null;
    }
    
    /**
     * The ID is appended as a path segment by ContentUris.
     */
    public FormTemplate get(long formTemplateId) {
        return get(ContentUris.withAppendedId(Uris.FORM_TEMPLATE_ID, formTemplateId));
    }
    
    public boolean getAllowGood(long formTemplateId) {
        Uri uri = Uris.FORM_TEMPLATE_ALLOW_GOOD.buildUpon()
                .appendQueryParameter("form_template_id",
                        String.valueOf(formTemplateId))
                .build();
        Cursor cursor = getContext().getContentResolver().query(uri, null, null, null, null);
        boolean isGood;
        // Only a stored value of exactly 1 counts as true; no row gives false.
        if (cursor.moveToFirst()) {
            isGood = cursor.getInt(0) == 1;
        } else {
            isGood = false;
        }
        cursor.close();
        return isGood;
    }

    /**
     * Unlike the other getters, the fallback here is -1 rather than 0, and the ID is a path
     * segment rather than a query parameter.
     */
    public long getMostRecent(long formTemplateId) {
        Uri uri = ContentUris.withAppendedId(
                Uris.FORM_TEMPLATE_MOST_RECENT, formTemplateId);
        Cursor cursor = getContext().getContentResolver().query(uri, null, null, null, null);
        long mostRecent;
        if (cursor.moveToFirst()) {
            mostRecent = cursor.getLong(0);
        } else {
            mostRecent = -1;
        }
        cursor.close();

        return mostRecent;
    }

    public long getBarcodeQuestion(long formTemplateId) {
        Uri uri = Uris.FORM_TEMPLATE_BARCODE_QUESTION.buildUpon()
                .appendQueryParameter("form_template_id", String.valueOf(formTemplateId))
                .build();
        Cursor cursor = getContext().getContentResolver().query(uri, null, null, null, null);
        long mostRecent;
        if (cursor.moveToFirst()) {
            mostRecent = cursor.getLong(0);
        } else {
            mostRecent = 0;
        }
        cursor.close();

        return mostRecent;
    }

    public boolean getAnswerRequired(long formTemplateId) {
        Uri uri = Uris.FORM_TEMPLATE_ANSWER_REQUIRED.buildUpon()
                .appendQueryParameter("form_template_id",
                        String.valueOf(formTemplateId))
                .build();
        Cursor cursor = getContext().getContentResolver().query(uri, null, null, null, null);
        boolean isRequired;
        if (cursor.moveToFirst()) {
            isRequired = cursor.getInt(0) == 1;
        } else {
            isRequired = false;
        }
        cursor.close();
        return isRequired;
    }

    /**
     * The prefix goes in as a query parameter; 0 is returned when no row comes back.
     */
    public long getFormTemplateIDfromBarcodePrefix(String barcodePrefix) {
        Uri uri = Uris.FORM_TEMPLATE_BY_PREFIX.buildUpon()
                .appendQueryParameter("barcode_prefix", barcodePrefix)
                .build();
        Cursor cursor = getContext().getContentResolver().query(uri, null, null, null, null);
        long id;
        if (cursor.moveToFirst()) {
            id = cursor.getLong(0);
        } else {
            id = 0;
        }
        cursor.close();

        return id;
    }

    /**
     * Queries the same URI with the same parameter and default as getBarcodeQuestion, so both
     * return the same value.
     */
    public long getFormTemplateIDBarcodeQuestion(long formTemplateId) {
        Uri uri = Uris.FORM_TEMPLATE_BARCODE_QUESTION.buildUpon()
                .appendQueryParameter("form_template_id",
                        String.valueOf(formTemplateId))
                .build();
        Cursor cursor = getContext().getContentResolver().query(uri, null, null, null, null);
        long barcodeQuestion;
        if (cursor.moveToFirst()) {
            barcodeQuestion = cursor.getLong(0);
        } else {
            barcodeQuestion = 0;
        }
        cursor.close();

        return barcodeQuestion;
    }

    public long getFormTemplateLinkID(long formTemplateId) {
        Uri uri = Uris.FORM_TEMPLATE_LINK_ID.buildUpon()
                .appendQueryParameter("form_template_id",
                        String.valueOf(formTemplateId))
                .build();

        Cursor cursor = getContext().getContentResolver().query(uri, null, null, null, null);
        long link;
        if (cursor.moveToFirst()) {
            link = cursor.getLong(0);
        } else {
            link = 0;
        }
        cursor.close();

        return link;
    }

    /**
     * The path holds the template ID, then the answer ID, in that order.
     */
    public FormTemplateWithAnswer getFormTemplateWithAnswer(long formTemplateId, String
            formAnswerID) {
        Uri uri = Uris.FORM_TEMPLATE_FOR_ANSWER.buildUpon()
                .appendPath(String.valueOf(formTemplateId)).appendPath(formAnswerID).build();
        return new TypedResolver(getContext().getContentResolver()).get(uri,
                FormTemplateWithAnswer.class);
    }

    /**
     * The type ID is appended as the last path segment; each returned row is mapped to a
     * FormTemplate.
     */
    public List<FormTemplate> getFormTemplatesByTypeID(long formTypeId) {
        Uri uri = ContentUris.withAppendedId(Uris.FORM_TEMPLATE_LIST, formTypeId);
        return new TypedResolver(getContext().getContentResolver())
                .query(uri, FormTemplate.class);
    }

    /**
     * Keeps the first template for each link ID in input order and drops later ones with the same
     * link, so links [5, 5, 7] keep the first and third templates. Which version survives
     * therefore depends on how the list is sorted; an empty list gives an empty result.
     */
    public static List<FormTemplate> removeOldVersions(List<FormTemplate> allTemplates) {
        List<FormTemplate> filtered = new ArrayList<FormTemplate>();
        Set<Integer> containedLinks = new HashSet<Integer>();
        if (!ListUtils.isEmpty(allTemplates)) {
            for (FormTemplate template : allTemplates) {
                int link = template.getFormTemplateLinkId();
                if (!containedLinks.contains(link)) {
                    filtered.add(template);
                    containedLinks.add(link);
                }
            }
        }
        return filtered;
    }
}
