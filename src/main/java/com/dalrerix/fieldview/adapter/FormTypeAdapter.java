package com.dalrerix.fieldview.adapter;

import android.content.Context;

import com.dalrerix.fieldview.model.FormType;
import com.dalrerix.fieldview.model.POIType;

import java.util.List;

/**
 * Form types are shown as form markers, with the description as both the row text and the marker
 * label.
 */
public class FormTypeAdapter extends POITypeListAdapter<FormType> {

    public FormTypeAdapter(Context context, List<FormType> list) {
        super(context, list);
    }

    @Override
    protected String getText(FormType formType) {
        return formType.getDescription();
    }

    @Override
    protected POIType getPoiType() {
        // Every form type is a form marker. There is no getColour override here.
        return POIType.FORM;
    }

    @Override
    protected String getMarkerLabel(FormType formType) {
        // The same text as the row, so the row and its marker read alike.
        return formType.getDescription();
    }
}
