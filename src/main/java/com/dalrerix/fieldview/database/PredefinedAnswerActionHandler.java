/*
 * Finds the action attached to a predefined answer within a form template by building a query URI
 * and passing it to the inherited get. The answer can be identified either by its numeric id or by
 * its answer text.
 */
package com.dalrerix.fieldview.database;

import android.content.Context;
import android.net.Uri;

import com.dalrerix.fieldview.model.PredefinedAnswerAction;
import com.dalrerix.fieldview.provider.uri.Uris;
import com.dalrerix.fieldview.util.typewriter.content.ContentValuesMarshaller;

public class PredefinedAnswerActionHandler extends BaseHandler<PredefinedAnswerAction> {
    public PredefinedAnswerActionHandler(Context context) {
        super(context);
    }

    public PredefinedAnswerAction get(long formTemplateId, long predefinedAnswerId) {
        // Both ids are sent as decimal query parameters.
        Uri uri = Uris.PREDEFINED_ANSWER_ACTION.buildUpon()
                .appendQueryParameter("form_template_id", String.valueOf(formTemplateId))
                .appendQueryParameter("predefined_answer_id", String.valueOf(predefinedAnswerId))
                .build();

        return get(uri);
    }

    public PredefinedAnswerAction get(long formTemplateId, String answer) {
        // The answer text is added as a query parameter, and Uri.Builder encodes any characters it
        // needs to.
        Uri uri = Uris.PREDEFINED_ANSWER_ACTION.buildUpon()
                .appendQueryParameter("form_template_id", String.valueOf(formTemplateId))
                .appendQueryParameter("answer", answer)
                .build();

        return get(uri);
    }

    @Override
    public Class<PredefinedAnswerAction> getType() {
        return PredefinedAnswerAction.class;
    }

    @Override
    public ContentValuesMarshaller<PredefinedAnswerAction> getContentValuesMarshaller() {
        return null;
    }
}
