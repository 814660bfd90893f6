/*
 * Loads the form templates and their answers for one task and one template id as a list through
 * SimpleListLoader.
 */
package com.dalrerix.fieldview.loader;

import android.content.Context;
import android.net.Uri;

import androidx.loader.app.LoaderManager;

import com.dalrerix.fieldview.model.FormTemplateWithAnswer;
import com.dalrerix.fieldview.provider.uri.Uris;

import java.util.List;

public class FormLoader extends SimpleListLoader<FormTemplateWithAnswer> {

    public FormLoader(Context context, LoaderManager manager,
                      String taskID, long packageID,
                      OnLoadFinished<List<FormTemplateWithAnswer>> callback) {
        super(getUriFrom(taskID, packageID), context, manager, callback);
    }

    @Override
    protected Class<FormTemplateWithAnswer> getType() {
        return FormTemplateWithAnswer.class;
    }

    /**
     * The task id is sent as form_id and the package id as form_template_id, for example task "T1"
     * and package 7 give FORM_WITH_ANSWERS?form_id=T1&form_template_id=7.
     */
    private static Uri getUriFrom(String taskID, long packageID) {
        return Uris.FORM_WITH_ANSWERS.buildUpon()
                .appendQueryParameter("form_id", taskID)
                .appendQueryParameter("form_template_id", String.valueOf(packageID))
                .build();
    }
}
