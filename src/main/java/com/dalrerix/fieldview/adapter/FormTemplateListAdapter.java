package com.dalrerix.fieldview.adapter;

import android.content.Context;

import com.dalrerix.fieldview.model.FormTemplate;
import com.dalrerix.fieldview.model.POIType;

import java.util.List;

/**
 * Form templates are shown as form markers in the colour of the first status of their workflow,
 * labelled with the template's short question, which is also the row text.
 */
public class FormTemplateListAdapter extends POITypeListAdapter<FormTemplate> {

    public FormTemplateListAdapter(Context context, List<FormTemplate> list) {
        super(context, list);
    }

    @Override
    protected String getText(FormTemplate formTemplate) {
        return formTemplate.getShortQuestion();
    }

    @Override
    protected POIType getPoiType() {
        // Every template is a form marker.
        return POIType.FORM;
    }

    @Override
    protected String getMarkerLabel(FormTemplate formTemplate) {
        // The same text as the row, so the row and its marker read alike.
        return formTemplate.getShortQuestion();
    }

    @Override
    protected String getColour(FormTemplate formTemplate) {
        // The first workflow status colour with no fallback, unlike clipboard items, which fall
        // back to their own colour.
        return formTemplate.getFirstWorkFlowTemplateColour();
    }
}
