/*
 * Chooses and builds the answer fragment for one form question from its question type, passing the
 * template and the saved answer to the matching fragment's newInstance. Predefined and
 * project-list types branch further on the template's allow-other, multiselect and hierarchical
 * flags, and their single-choice variants also receive the saved answer parsed as a numeric id.
 * The form-location and form-GPS types also reach into the hosting FormActivity, which is held
 * weakly. Form-location can hand an empty answer to the activity to be filled with the element's
 * location. Form-GPS registers its fragment with the activity and may set its read-only state. A
 * type that matches no case yields null.
 */
package com.dalrerix.fieldview.fragment.form.factory;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalrerix.fieldview.activity.FormActivity;
import com.dalrerix.fieldview.database.LocationHandler;
import com.dalrerix.fieldview.fragment.form.AbsPredefinedActionAnswerFragment;
import com.dalrerix.fieldview.fragment.form.AnswerFragment;
import com.dalrerix.fieldview.fragment.form.AssetAnswerFragment;
import com.dalrerix.fieldview.fragment.form.BarcodeAnswerFragment;
import com.dalrerix.fieldview.fragment.form.CalculationAnswerFragment;
import com.dalrerix.fieldview.fragment.form.DateAnswerFragment;
import com.dalrerix.fieldview.fragment.form.DateTimeAnswerFragment;
import com.dalrerix.fieldview.fragment.form.EditTextAnswerFragment;
import com.dalrerix.fieldview.fragment.form.FormGPSAnswerFragment;
import com.dalrerix.fieldview.fragment.form.FormLocationAnswerFragment;
import com.dalrerix.fieldview.fragment.form.LocationAnswerFragment;
import com.dalrerix.fieldview.fragment.form.LogicalAnswerFragment;
import com.dalrerix.fieldview.fragment.form.MeasurementAnswerFragment;
import com.dalrerix.fieldview.fragment.form.MemoAnswerFragment;
import com.dalrerix.fieldview.fragment.form.MultiOtherPredefinedAnswerFragment;
import com.dalrerix.fieldview.fragment.form.NumericAnswerFragment;
import com.dalrerix.fieldview.fragment.form.PhotoAnswerFragment;
import com.dalrerix.fieldview.fragment.form.PredefinedAnswerFragment;
import com.dalrerix.fieldview.fragment.form.SignatureAnswerFragment;
import com.dalrerix.fieldview.fragment.form.SqlAnswerFragment;
import com.dalrerix.fieldview.fragment.form.TimeAnswerFragment;
import com.dalrerix.fieldview.model.Form;
import com.dalrerix.fieldview.model.FormAnswer;
import com.dalrerix.fieldview.model.FormQuestionType;
import com.dalrerix.fieldview.model.FormTemplate;
import com.dalrerix.fieldview.model.Location;

import java.lang.ref.WeakReference;

public class AnswerFragmentFactory {

    /**
     * Held weakly so the factory does not keep the activity alive; the location prefill and GPS
     * paths check get() for null before using it.
     */
    private WeakReference<FormActivity> activity;
    /**
     * Form whose element image, plan coordinates and element id decide how a form-location
     * question is shown and prefilled.
     */
    private Form form;

    public AnswerFragmentFactory(@NonNull FormActivity activity, Form form) {
        this.form = form;
        this.activity = new WeakReference<>(activity);
    }

    /**
     * Returns null when the question type id matches no case, or when a predefined question has
     * none of its selection flags set and no answer group, so callers must handle a null result.
     */
    @Nullable
    public AnswerFragment getAnswerViewFromFormTemplate(@NonNull FormTemplate element, @NonNull FormAnswer existingAnswer) {
        AnswerFragment answerFragment = null;
        switch (element.getQuestionTypeId()) {
            case FormQuestionType.TEXT:
                answerFragment = EditTextAnswerFragment.newInstance(element, existingAnswer);
                break;
            case FormQuestionType.DATE:
                answerFragment = DateAnswerFragment.newInstance(element, existingAnswer);
                break;
            case FormQuestionType.TIME:
                answerFragment = TimeAnswerFragment.newInstance(element, existingAnswer);
                break;
            // An expiry question uses the same date-and-time fragment as a date-and-time question.
            case FormQuestionType.FORM_EXPIRY:
            case FormQuestionType.DATE_AND_TIME:
                answerFragment = DateTimeAnswerFragment.newInstance(element, existingAnswer);
                break;
            case FormQuestionType.NUMERIC:
                answerFragment = NumericAnswerFragment.newInstance(element, existingAnswer);
                break;
            case FormQuestionType.PREDEFINED_ANSWER:
                answerFragment = constructPredefinedAnswerView(element, existingAnswer);
                break;
            // All project list types and issued-to share the SQL-backed path, which picks single
            // or multi selection from the template flags.
            case FormQuestionType.PROJECT_PACKAGES:
            case FormQuestionType.PROJECT_ORGANISATIONS:
            case FormQuestionType.PROJECT_TRADES:
            case FormQuestionType.PROJECT_PEOPLE:
            case FormQuestionType.PROJECT_CAUSES:
            case FormQuestionType.ISSUED_TO:
                answerFragment = constructSqlAnswerView(element, existingAnswer);
                break;
            case FormQuestionType.SIGNATURE:
                answerFragment = SignatureAnswerFragment.newInstance(element, existingAnswer);
                break;
            case FormQuestionType.BARCODE:
                answerFragment = BarcodeAnswerFragment.newInstance(element, existingAnswer);
                break;
            case FormQuestionType.PHOTO:
                answerFragment = PhotoAnswerFragment.newInstance(element, existingAnswer);
                break;
            case FormQuestionType.MEMO:
                answerFragment = MemoAnswerFragment.newInstance(element, existingAnswer);
                break;
            case FormQuestionType.LOGICAL:
                answerFragment = LogicalAnswerFragment.newInstance(element, existingAnswer);
                break;
            case FormQuestionType.ASSET:
                answerFragment = AssetAnswerFragment.newInstance(element, existingAnswer);
                break;
            case FormQuestionType.MEASUREMENT:
                answerFragment = MeasurementAnswerFragment.newInstance(element, existingAnswer);
                break;
            case FormQuestionType.LOCATION:
                answerFragment = LocationAnswerFragment.newInstance(element, existingAnswer);
                break;
            case FormQuestionType.FORM_LOCATION:
                // Whether the form is new comes from the activity and decides if the plan image
                // variant can be used.
                answerFragment = constructFormLocationAnswerView(element, existingAnswer, activity.get().formIsNew());
                break;
            case FormQuestionType.CALCULATION:
                answerFragment = CalculationAnswerFragment.newInstance(element, existingAnswer);
                break;
            case FormQuestionType.FORM_GPS:
                answerFragment = constructFormGPSAnswerView(element, existingAnswer);
                break;
        }
        return answerFragment;
    }

    /**
     * Any of allow-other, multiselect or hierarchical equal to 1 selects the multi fragment;
     * otherwise a single-choice fragment is made only when the template names an answer group, and
     * null is returned when it does not.
     */
    private AnswerFragment constructPredefinedAnswerView(@NonNull FormTemplate element, FormAnswer existingAnswer) {
        AbsPredefinedActionAnswerFragment fragment = null;
        if (element.getAllowOther() == 1 || element.getMultiselect() == 1 || element.getHierarchical() == 1) {
            fragment = MultiOtherPredefinedAnswerFragment.newInstance(element, existingAnswer);
        } else if (element.getPredefinedAnswerGroupId() != 0) {
            // The saved answer holds the chosen answer's id as text; an empty answer, or text that
            // is not a whole number such as "abc", leaves the id at 0 after the parse error is
            // printed.
            long valId = 0;
            if (hasAnswer(existingAnswer)) {
                try {
                    valId = Long.parseLong(existingAnswer.getAnswerValue());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            fragment = PredefinedAnswerFragment.newInstance(element, existingAnswer, valId);
        }
        return fragment;
    }

    /**
     * The plan-image variant needs all of: an element image id other than 0, both plan coordinates
     * other than -1, and a new form; for example X = -1 on a new form falls through to the default
     * branch.
     */
    private AnswerFragment constructFormLocationAnswerView(@NonNull FormTemplate element, FormAnswer existingAnswer, boolean formIsNew) {
        FormLocationAnswerFragment fragment;
        if (form.getElementImageId() != 0 && form.getPlanLocationX() != -1 && form.getPlanLocationY() != -1 && formIsNew) {
            // When the form is new, and has plangps/elemdisplay data, always display the plan image
            fragment = FormLocationAnswerFragment.newInstance(element,
                    existingAnswer,
                    form.getElementImageId(),
                    form.getPlanLocationX(),
                    form.getPlanLocationY());
        } else {
            // Otherwise, fill an empty answer with the location of the form's element
            if (TextUtils.isEmpty(existingAnswer.getAnswerValue()) && activity.get() != null) {
                // Runs only when the answer is empty and the activity is still reachable; the form
                // element's location is looked up and handed to the activity's
                // saveFormLocationAnswer before the fragment is built.
                Location location = new LocationHandler(activity.get()).get(form.getElementId());
                activity.get().saveFormLocationAnswer(element, existingAnswer, location);
            }
            fragment = FormLocationAnswerFragment.newInstance(element, existingAnswer);
        }
        return fragment;
    }

    /**
     * Only allow-other or multiselect choose the multi fragment; every other case gets the
     * single-choice SQL fragment, so this method never returns null.
     */
    private AnswerFragment constructSqlAnswerView(@NonNull FormTemplate element, FormAnswer existingAnswer) {
        if (element.getAllowOther() == 1 || element.getMultiselect() == 1) {
            return MultiOtherPredefinedAnswerFragment.newInstance(element, existingAnswer);
        } else {
            // Same parse rule as the predefined path: an empty or non-numeric answer gives id 0.
            long valId = 0;
            if (hasAnswer(existingAnswer)) {
                try {
                    valId = Long.parseLong(existingAnswer.getAnswerValue());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            return SqlAnswerFragment.newInstance(element, existingAnswer, valId);
        }
    }

    /**
     * The fragment is always created and returned; the activity steps run only while the activity
     * is still reachable.
     */
    private AnswerFragment constructFormGPSAnswerView(@NonNull FormTemplate element, FormAnswer existingAnswer) {
        FormGPSAnswerFragment fragment = FormGPSAnswerFragment.newInstance(element, existingAnswer);
        if (activity.get() != null) {
            FormActivity activityHandle = activity.get();
            // The fragment is registered with the activity before its read-only state is decided.
            activityHandle.setGpsAnswerView(fragment);
            // A null value is treated as false, so a form counts as having user answers only when
            // the value is present and true.
            boolean isOfflineForm = (activityHandle.getViewModel().getFormHasUserAnswers().getValue() != null &&
                    activityHandle.getViewModel().getFormHasUserAnswers().getValue());
            // Read-only is set only for a form without user answers whose GPS answer is empty, and
            // then it mirrors whether the GPS question sits in a disabled group; in all other
            // cases the fragment keeps its own default.
            if (!isOfflineForm && !hasAnswer(existingAnswer)) {
                if (fragment.isGPSInDisabledGroup()) {
                    fragment.setReadOnly(true);
                } else {
                    fragment.setReadOnly(false);
                }
            }
        }
        return fragment;
    }

    /**
     * An answer counts as present when its value is neither null nor empty text.
     */
    private boolean hasAnswer(FormAnswer existingAnswer) {
        return !TextUtils.isEmpty(existingAnswer.getAnswerValue());
    }
}
