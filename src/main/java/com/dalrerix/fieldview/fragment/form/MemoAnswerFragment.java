/*
 * Shows a multi-line text answer that displays at most 15 lines and scrolls inside itself beyond
 * that. The EditText comes from the base class answer widget and is placed first in a memo
 * container that also holds an expand link. After each layout pass the link is shown only when the
 * text has more than 15 lines, and clicking it switches between 15 lines and no limit. Answers go
 * to the activity's text callback set in onCreate.
 */
package com.dalrerix.fieldview.fragment.form;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.Scroller;
import android.widget.TextView;

import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.activity.FormActivity;
import com.dalrerix.fieldview.model.FormAnswer;
import com.dalrerix.fieldview.model.FormTemplate;

public class MemoAnswerFragment extends EditTextAnswerFragment {

    private static final int MAX_LINES_DEFAULT = 15;
    private static final int MAX_LINES_NO_LIMIT = Integer.MAX_VALUE;


    /**
     * False at start, so the first click on the link removes the line limit.
     */
    private boolean isExpanded;

    private ViewGroup container;
    private TextView expand;

    private View.OnClickListener expandClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Reads the old state before flipping it: when expanded it restores 15 lines and the
            // expand label, otherwise it lifts the limit and shows the collapse label.
            editText.setMaxLines(isExpanded ? MAX_LINES_DEFAULT : MAX_LINES_NO_LIMIT);
            expand.setText(isExpanded ? R.string.form_memo_expand : R.string.form_memo_collapse);
            isExpanded = !isExpanded;
        }
    };
    private View.OnTouchListener touchListenerToAllowScroll = new View.OnTouchListener(){
        @Override
        public boolean onTouch(View v, MotionEvent evt) {
            // Only long text needs this: the parent is stopped from intercepting the gesture so
            // the field scrolls itself, and interception is allowed again when the finger lifts;
            // ACTION_MASK strips the pointer index from the action.
            if (editText.getLineCount() > MAX_LINES_DEFAULT) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                if ((evt.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                }
            }

            // Returning false lets the EditText handle the touch itself as well.
            return false;
        }
    };

    public static Bundle initBundle(Bundle bundle, FormTemplate formTemplate, FormAnswer formAnswer) {
        return EditTextAnswerFragment.initBundle(bundle, formTemplate, formAnswer);
    }

    public static MemoAnswerFragment newInstance(FormTemplate formTemplate, FormAnswer formAnswer) {
        Bundle bundle = initBundle(new Bundle(), formTemplate, formAnswer);

        MemoAnswerFragment fragment = new MemoAnswerFragment();

        fragment.setFormTemplate(formTemplate);
        fragment.setFormAnswer(formAnswer);
        fragment.setLoseFocusOnEditorAction(false);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FormActivity activity = getFormActivity();
        setCallback(FormActivity.getTextSetCallback(getViewModel(), activity));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Drops the reference to the destroyed view tree; getAnswerWidget sets it again.
        container = null;
    }

    @Override
    public AnswerFragment newInstance() {
        FormAnswer answer = getFormTemplate().addEmptyAnswer();
        return MemoAnswerFragment.newInstance(getFormTemplate(), answer);
    }

    @Override
    public View getAnswerWidget(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.container = (ViewGroup)inflater.inflate(R.layout.view_form_answer_memo, container, false);

        initText(inflater, container, savedInstanceState);
        initExpand();

        initViewTreeObserver();

        // Makes the text the container's first child, ahead of the expand link found in the same
        // layout.
        this.container.addView(editText, 0);

        return this.container;
    }

    private void initText(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class builds the EditText and the field is set to it, so the rest of this class
        // works on this instance.
        EditText answerWidget = (EditText)super.getAnswerWidget(inflater, container, savedInstanceState);
        editText = answerWidget;
        editText.setMaxLines(MAX_LINES_DEFAULT);
        editText.setVerticalScrollBarEnabled(true);
        editText.setMovementMethod(new ScrollingMovementMethod());
        editText.setScroller(new Scroller(getContext()));
        editText.setOnTouchListener(touchListenerToAllowScroll);
    }

    private void initExpand() {
        this.expand = (TextView)container.findViewById(R.id.form_answer_memo_expand);
        this.expand.setOnClickListener(expandClickListener);
    }

    private void initViewTreeObserver() {
        container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Runs on every layout pass of the container, so the link follows the line count
                // as text is typed or deleted.
                boolean visible = editText.getLineCount() > MAX_LINES_DEFAULT;
                expand.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        });
    }
}
