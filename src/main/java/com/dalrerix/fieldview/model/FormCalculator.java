package com.dalrerix.fieldview.model;

import android.content.Context;
import android.text.TextUtils;

import com.dalrerix.fieldview.P2D2Sync;
import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.activity.FormActivity;
import com.dalrerix.fieldview.fragment.form.ICalculationResultDisplayer;
import com.dalrerix.fieldview.interfaces.form.OnTextSetListener;
import com.dalrerix.fieldview.model.interfaces.FieldViewEvaluator;
import com.dalrerix.fieldview.viewmodel.form.AnswerFragmentViewModel;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.HashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Evaluates a calculation question's expression and passes the result to a save callback and an
 * optional displayer.
 */
public class FormCalculator {
  private String calculationExpression;
  /**
   * Weak, so the calculator does not keep the activity alive. calculate() dereferences it without
   * a null check when the expression is blank.
   */
  private WeakReference<Context> context;
  private FieldViewEvaluator evaluator;
  private OnTextSetListener saveCallback;

  public FormCalculator(final FormActivity context, final FormTemplate formTemplate) {
    saveCallback = FormActivity.getBasicTextSetCallback(formTemplate, formTemplate.getFirstAnswer(), context);
    SetupFormCalculator(context, formTemplate);
  }

  /**
   * The template is read from the view model's current value, so it must already be set when this
   * runs.
   */
  public FormCalculator(final FormActivity context, final AnswerFragmentViewModel formTemplateVm) {
    saveCallback = FormActivity.getBasicTextSetCallback(formTemplateVm, context);
    SetupFormCalculator(context,
      (formTemplateVm.getFormTemplate()).getValue()
    );
  }

  private void SetupFormCalculator(final FormActivity context, final FormTemplate formTemplate) {
    this.context = new WeakReference<>(context);
    evaluator = P2D2Sync.getInstance().getContainer().Resolve(FieldViewEvaluator.Factory.class).get(
      FormActivity.getFormAnswerReader(context));
    calculationExpression = formTemplate.getCalculationExpression();
  }

  private void saveResult(final String result, final boolean isBackgroundRefresh) {
    if (saveCallback != null) {
      saveCallback.onTextSet(result, isBackgroundRefresh);
    }
  }

  private void updateErrorAndText(final ICalculationResultDisplayer displayer, final String text, final String error) {
    if (displayer != null) {
      displayer.updateErrorAndText(text, error);
    }
  }

  /**
   * Evaluates the calculation expression.
   *
   * @param displayer A callback for displaying UI related to errors
   *
   * @return A boolean value indicating if the evaluation was successful
   */
  private boolean evaluate(final ICalculationResultDisplayer displayer, final boolean isBackgroundRefresh) {
    final FieldViewEvaluator.Result result = evaluator.evaluate(calculationExpression);

    // On a background refresh an error leaves the stored answer and the display untouched.
    // Otherwise the answer is cleared to "" and the error is shown.
    if (result.hasError()) {
      if (!isBackgroundRefresh) {
        saveResult("", false);
        updateErrorAndText(displayer, "", result.getErrorMessage());
      }

      return false;
    } else {
      // A successful result is always saved and displayed, on a background refresh as well.
      saveResult(result.getResult(), isBackgroundRefresh);
      updateErrorAndText(displayer, result.getResult(), null);
      return true;
    }
  }

  /**
   * Calculates and displays the result of the form calculation
   *
   * @param displayer A callback for displaying UI related to errors
   *
   * @return A boolean value indicating if the calculation was successful and had a result
   */
  public boolean calculate(final ICalculationResultDisplayer displayer) {
    return calculate(displayer, false);
  }

  public boolean calculate(final ICalculationResultDisplayer displayer, final boolean isBackgroundRefresh) {
    if (!TextUtils.isEmpty(calculationExpression)) {
      return evaluate(displayer, isBackgroundRefresh);
    } else {
      // A blank expression shows a message only for refreshes the user started, and never saves.
      if (!isBackgroundRefresh) {
        updateErrorAndText(displayer, "", context.get().getString(R.string.form_answer_calculation_blank));
      }

      return false;
    }
  }

  /**
   * Returns a collection of question ids that this calculation depends on. This is done using pattern matching and not
   * proper parse trees.
   *
   * @return A Collection of question ids
   */
  public Collection<Long> getDependantQuestionIds() {
    final Collection<Long> ids = new HashSet<>();

    if (!TextUtils.isEmpty(calculationExpression)) {
      // Group 1 captures the id from Q(n). Groups 2 and 3 capture the third and fourth arguments
      // of CV(a,b,c,d). For example, "Q(12)+CV(1,2,34,56)" gives {12, 34, 56}. A word in the
      // fourth argument fails to parse and is skipped.
      String patternString = "Q\\((\\d+)\\)|CV\\(\\d+,\\d+,(\\d+),(\\d+|\\w+)\\)";

      Pattern pattern = Pattern.compile(patternString);

      Matcher matcher = pattern.matcher(calculationExpression);

      while (matcher.find()) {
        // Groups that did not take part in a match return null and are skipped. The HashSet
        // removes duplicate ids.
        for (int i = 1; i <= matcher.groupCount(); i++) {
          final String match = matcher.group(i);

          if (match != null) {
            try {
              ids.add(Long.parseLong(match));
            } catch (NumberFormatException e) {
              e.printStackTrace();
            }
          }
        }
      }
    }

    return ids;
  }
}
