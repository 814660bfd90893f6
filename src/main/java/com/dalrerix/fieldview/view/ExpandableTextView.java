/*
 * Shows description text limited to MAX_QUESTION_DETAIL_LINES lines, with a button that toggles
 * between that limit and unlimited lines. The button is made visible by a layout listener once the
 * text is found to need more lines than the limit.
 */
package com.dalrerix.fieldview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrerix.fieldview.R;

public class ExpandableTextView extends LinearLayout {

    static final int MAX_QUESTION_DETAIL_LINES = 5;

    private TextView descriptionTextView;
    private TextView expandButton;

    public ExpandableTextView(Context context) {
        super(context);
        init(context);
    }

    public ExpandableTextView(Context context, AttributeSet attrs){
        super(context, attrs);
        init(context);
    }

    public ExpandableTextView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context){
        inflate(context, R.layout.view_expandable_text, this);
        descriptionTextView = (TextView) findViewById(R.id.description_text_view);
        descriptionTextView.setMaxLines(MAX_QUESTION_DETAIL_LINES);
        expandButton = (TextView)findViewById(R.id.expand_button);
        // Toggling is based on the button's current label, so the label and the line limit change
        // together on every click.
        View.OnClickListener onClick = new OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean expanded = isDetailTextExpanded();
                descriptionTextView.setMaxLines(expanded ? MAX_QUESTION_DETAIL_LINES : Integer.MAX_VALUE);
                expandButton.setText(expanded ? R.string.form_question_expand : R.string.form_question_collapse);
            }
        };
        expandButton.setOnClickListener(onClick);

        initExpandButton();
    }

    /**
     * The listener stays registered, so it is checked after every layout, including after setText.
     * It only ever makes the button visible, and it clears the padding when it does.
     */
    private void initExpandButton() {
        descriptionTextView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int numLines = descriptionTextView.getLineCount();
                if (numLines > MAX_QUESTION_DETAIL_LINES) {
                    descriptionTextView.setPadding(0,0,0,0);
                    expandButton.setVisibility(VISIBLE);
                }
            }
        });
    }

    /**
     * Expanded state is read from the button text: the collapse label means the text is currently
     * expanded.
     */
    private boolean isDetailTextExpanded() {
        return expandButton.getText().equals(getContext().getString(R.string.form_question_collapse));
    }

    public void setText(String text){
        descriptionTextView.setText(text);
    }

    public void setMaxWidth(int width){
        descriptionTextView.setMaxWidth(width);
    }
}
