/*
 * A spinner that opens a dialog instead of a dropdown, for choosing several predefined answers
 * and, optionally, a free-text "other". It shows a single row: the chosen text or coloured answer
 * when one item is picked, "N Selected" for several, and blank for none. setFormTemplateAndAnswer
 * seeds that row from a stored answer and must run before a click can open the dialog. The dialog
 * reports back through onMultiOtherSet, which refreshes the row and forwards the result to the
 * listener set by setOnMultiItemsSelectedListener. The host context must be a FormActivity.
 */
package com.dalrerix.fieldview.view.form;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Spinner;

import androidx.loader.app.LoaderManager;

import com.dalrerix.fieldview.activity.FormActivity;
import com.dalrerix.fieldview.fragment.dialog.MultiOtherListSelectionDialog;
import com.dalrerix.fieldview.fragment.form.PredefinedAnswerFragment;
import com.dalrerix.fieldview.interfaces.form.OnPredefinedAnswersSetListener;
import com.dalrerix.fieldview.loader.OnLoadFinished;
import com.dalrerix.fieldview.loader.PredefinedAnswerLoader;
import com.dalrerix.fieldview.model.FormAnswer;
import com.dalrerix.fieldview.model.FormQuestionType;
import com.dalrerix.fieldview.model.FormTemplate;
import com.dalrerix.fieldview.model.PredefinedAnswer;
import com.dalrerix.fieldview.model.SimplePredefinedAnswer;
import com.dalrerix.fieldview.util.FragmentUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Spinner allowing multiple selection, with ability to show "N Selected", ie. 3 Selected. Displays
 * a dialog to either manually enter an "Other", or select some predefined ones.
 */
public class MultiOtherSpinner extends Spinner implements OnPredefinedAnswersSetListener {

    private FormTemplate formTemplate;
    private FormAnswer formAnswer;
    private OnPredefinedAnswersSetListener onMultiOtherSetListener;

    /**
     * Only stored and passed to the dialog; the overridden setEnabled does not change the view's
     * own enabled state.
     */
    private boolean enabled = true;

    public MultiOtherSpinner(Context context) {

        super(context);
    }

    public MultiOtherSpinner(Context context, AttributeSet attrs) {

        super(context, attrs);
    }

    @Override
    public boolean performClick() {

        // Without a template the click is not handled and no dialog opens.
        if (formTemplate != null) {

            showListSelectionDialogFragment();
            return true;
        }

        return false;
    }

    private void showListSelectionDialogFragment() {

        MultiOtherListSelectionDialog dialog = MultiOtherListSelectionDialog.
                newInstance(formTemplate, formAnswer, this, enabled);

        FragmentUtil.showDialog(
                ((FormActivity) getContext()).getSupportFragmentManager(),
                dialog,
                "multi_other_list_selection_dialog");
    }

    @Override
    public void onMultiOtherSet(List<SimplePredefinedAnswer> predefinedAnswers, String otherText) {

        // Non-null other text counts as one entry even if it is empty. For example, two predefined
        // answers plus other text gives 3, shown as "3 Selected".
        int otherNumber = predefinedAnswers.size() + (otherText != null ? 1 : 0);

        BaseAdapter adapter = null;

        if (otherNumber == 1) {

            if (otherText != null) {

                adapter = getTextAdapter(otherText);

            } else {

                // A single predefined pick is shown with its colour when it has one, and otherwise
                // as its plain description.
                SimplePredefinedAnswer simplePredefinedAnswer = predefinedAnswers.get(0);
                if (answerHasColour(simplePredefinedAnswer)) {

                    adapter = getColouredAdapter(simplePredefinedAnswer);
                } else {

                    adapter = getTextAdapter(simplePredefinedAnswer.getDescription());
                }
            }

        } else if (otherNumber > 1) {

            adapter = getTextAdapter(otherNumber + " Selected");

        } else {

            adapter = getTextAdapter("");
        }

        if (adapter != null) {

            setAdapter(adapter);
        }

        // The listener is called every time, so it must be set before the dialog reports.
        onMultiOtherSetListener.onMultiOtherSet(predefinedAnswers, otherText);
    }

    private boolean answerHasColour(SimplePredefinedAnswer answer) {

        try {

            // Answers that are not PredefinedAnswer instances throw here and are treated as
            // uncoloured.
            PredefinedAnswer predefinedAnswer = (PredefinedAnswer) answer;
            if (!TextUtils.isEmpty(predefinedAnswer.getColour())) {

                return true;
            }
        } catch (ClassCastException e) {

            e.printStackTrace();
        }

        return false;
    }

    private BaseAdapter getTextAdapter(String text) {

        ArrayAdapter<String> textAdapter = this.getEmptyAdapter();
        // Each text adapter holds exactly one item, the text shown in the spinner.
        textAdapter.add(text);
        return textAdapter;
    }

    private ArrayAdapter<String> getEmptyAdapter() {

        return new ArrayAdapter<>(this.getContext(), android.R.layout.simple_spinner_item);
    }

    private PredefinedAnswerFragment.ColouredP2D2SpinnerAdapter getColouredAdapter(SimplePredefinedAnswer simplePredefinedAnswer) {

        // Callers pass only answers known to be PredefinedAnswer: one that passed the colour
        // check, or the loader's result.
        PredefinedAnswer predefinedAnswer = (PredefinedAnswer) simplePredefinedAnswer;
        List<PredefinedAnswer> predefinedAnswers = new ArrayList<>();
        predefinedAnswers.add(predefinedAnswer);

        return new PredefinedAnswerFragment.ColouredP2D2SpinnerAdapter(this.getContext(), predefinedAnswers);
    }

    public void setFormTemplateAndAnswer(FormTemplate template, FormAnswer answer) {

        this.formTemplate = template;
        this.formAnswer = answer;

        if (!TextUtils.isEmpty(answer.getAnswerValue())) {

            // TextUtils.split keeps empty pieces, so "12,,15" gives three parts, the loop below
            // counts two, and the row shows "2 Selected".
            String[] predefAnswers = TextUtils.split(answer.getAnswerValue(), ",");
            String text = "";
            if (predefAnswers.length == 1) {

                if (!TextUtils.isEmpty(answer.getOtherAnswer())) {

                    text = answer.getOtherAnswer();
                } else {

                    if (template.getQuestionTypeId() == FormQuestionType.PREDEFINED_ANSWER) {

                        // Only predefined-answer questions start this asynchronous load. When it
                        // finishes, its coloured adapter replaces the plain text row set below.
                        loadPredefinedAnswer(answer);
                    }

                    text = answer.getAnswerText();
                }
            } else if (predefAnswers.length > 1) {

                int nonEmptyCount = 0;
                for (String str : predefAnswers) {
                    if (!TextUtils.isEmpty(str)) {
                        nonEmptyCount++;
                    }
                }

                text = nonEmptyCount + " Selected";
            }

            // Nothing is set when the derived text is empty, which leaves the current adapter in
            // place.
            if (!TextUtils.isEmpty(text)) {

                setAdapter(getTextAdapter(text));
            }
        }
    }

    private void loadPredefinedAnswer(FormAnswer answer) {

        try {
            // Non-numeric values are caught and logged, and ids of zero or below start no load.
            long predefId = Long.parseLong(answer.getAnswerValue());

            if (predefId > 0) {

                new PredefinedAnswerLoader(this.getContext(), getLoaderManager(),
                        predefId, new OnLoadFinished<PredefinedAnswer>() {

                    @Override
                    public void loaded(PredefinedAnswer model) {

                        PredefinedAnswerFragment.ColouredP2D2SpinnerAdapter adapter = getColouredAdapter(model);
                        setAdapter(adapter);
                    }
                });
            }
        } catch (NumberFormatException e) {

            e.printStackTrace();
        }
    }

    protected LoaderManager getLoaderManager() {

        return ((FormActivity) this.getContext()).getSupportLoaderManager();
    }

    public void clear() {

        // Resets the display to an adapter with no rows.
        setAdapter(getEmptyAdapter());
    }

    @Override
    public void setEnabled(boolean enabled) {

        this.enabled = enabled;
    }

    public void setOnMultiItemsSelectedListener(OnPredefinedAnswersSetListener onMultiSelectSetListener) {

        this.onMultiOtherSetListener = onMultiSelectSetListener;
    }

}
