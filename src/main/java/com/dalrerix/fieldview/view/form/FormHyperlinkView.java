/*
 * Shows a form template's text as an underlined link that opens a URL when tapped. The label is
 * the short question, falling back to the long question, and the URL is always the long question.
 * Taps go through a static listener that holds the fragment weakly. When no app can handle the
 * link, a toast reports it.
 */
package com.dalrerix.fieldview.view.form;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.fragment.form.FormElementFragment;
import com.dalrerix.fieldview.model.FormTemplate;
import com.dalrerix.fieldview.util.IntentFactory;
import com.dalrerix.fieldview.util.TextViewUtils;
import com.dalrerix.fieldview.util.ToastUtil;

import java.lang.ref.WeakReference;

public class FormHyperlinkView extends FormElementFragment {

    private FormTemplate formTemplate;
    /**
     * Built while the fragment is constructed, and reused for the text view each time the view is
     * created.
     */
    private View.OnClickListener textViewClickListener = getTextViewClickListener(this);

    public static FormHyperlinkView newInstance(FormTemplate formTemplate) {
        Bundle args = new Bundle();
        initBundle(args, formTemplate.getShortQuestion(), formTemplate.getLongQuestion());

        FormHyperlinkView view = new FormHyperlinkView();
        view.setArguments(args);
        // formTemplate is set only here and is not stored in the arguments bundle.
        view.formTemplate = formTemplate;

        return view;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = LayoutInflater.from(getContext()).
                inflate(R.layout.view_form_hyperlink, container, false);

        String hyperlinkText = getHyperlinkText();

        TextView textView = view.findViewById(R.id.hyperlink_text);
        textView.setOnClickListener(textViewClickListener);

        // Applies the label text with underline styling.
        TextViewUtils.underline(textView, hyperlinkText);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private String getHyperlinkText() {

        // A null or empty short question falls back to the long question, which also serves as the
        // URL.
        if (!TextUtils.isEmpty(formTemplate.getShortQuestion())) {

            return formTemplate.getShortQuestion();
        }

        return formTemplate.getLongQuestion();
    }

    private String getHyperlinkUrl(){
        return formTemplate.getLongQuestion();
    }

    private static View.OnClickListener getTextViewClickListener(FormHyperlinkView element) {

        // A weak reference, so the listener does not keep the fragment alive; a tap after the
        // fragment is collected does nothing.
        final WeakReference<FormHyperlinkView> viewWeakRef = new WeakReference<>(element);

        return new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                FormHyperlinkView element = viewWeakRef.get();

                if (element == null) {

                    return;
                }

                element.onTextViewClick();
            }
        };
    }

    private void onTextViewClick() {

        Context context = this.getContext();
        Intent intent = IntentFactory.getViewUrlIntent(context, getHyperlinkUrl(), false);

        try {

            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {

            ToastUtil.show(context, R.string.browser_intent_error);
        }
    }
}
