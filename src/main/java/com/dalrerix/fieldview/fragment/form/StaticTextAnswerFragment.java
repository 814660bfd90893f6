/*
 * Displays read-only HTML text for a form template instead of an input field. The text is stored
 * in the arguments bundle, read into a field in onCreate, written back in onDestroy, and rendered
 * through Html.fromHtml when the widget is built. clearView does nothing, and newInstance returns
 * this same fragment.
 */
package com.dalrerix.fieldview.fragment.form;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.model.FormAnswer;
import com.dalrerix.fieldview.model.FormTemplate;

public class StaticTextAnswerFragment extends AnswerFragment {

    private static final String TEXT_BUNDLE_KEY = "text";

    /**
     * Raw HTML to render; filled from the arguments in onCreate.
     */
    String text;

    public static Bundle initBundle(Bundle args, FormTemplate formTemplate,
                                    FormAnswer answer, String text) {
        // answer may be null, in which case a null answer id is stored.
        String answerId = answer == null ? null : answer.getFormAnswerID();
        String question = formTemplate.getShortQuestion();
        String longQuestion = formTemplate.getLongQuestion();
        long formTemplateId = formTemplate.getFormTemplateId();

        args.putString(TEXT_BUNDLE_KEY, text);

        return initBundle(args, question, longQuestion, formTemplateId, answerId);
    }

    public static StaticTextAnswerFragment newInstance(FormTemplate formTemplate, String text) {
        // Builds a fragment with no answer attached, only a template and text.
        Bundle args = initBundle(new Bundle(), formTemplate, null, text);

        StaticTextAnswerFragment f = new StaticTextAnswerFragment();
        f.setFormTemplate(formTemplate);
        f.setArguments(args);
        return f;
    }

    public static StaticTextAnswerFragment newInstance(FormTemplate template, FormAnswer answer, String text) {
        Bundle args = initBundle(new Bundle(), template, answer, text);

        StaticTextAnswerFragment f = new StaticTextAnswerFragment();
        f.setFormTemplate(template);
        f.setFormAnswer(answer);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);
        Bundle args = getArguments();
        if (args != null) {
            text = args.getString(TEXT_BUNDLE_KEY, text);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Bundle args = getArguments();
        if (args != null) {
            args.putString(TEXT_BUNDLE_KEY, text);
        }
    }

    @Override
    public View getAnswerWidget(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        TextView tv = (TextView) inflater.inflate(R.layout.view_form_static_text, container, false);

        // Tags in text are rendered as styled spans rather than shown as literal markup.
        tv.setText(Html.fromHtml(text));

        return tv;
    }

    @Override
    public void clearView() {
        // unused
    }

    @Override
    public AnswerFragment newInstance() {
        // Returns this fragment, so repeating this answer creates no new empty answer and no new
        // fragment.
        return this;
    }
}
