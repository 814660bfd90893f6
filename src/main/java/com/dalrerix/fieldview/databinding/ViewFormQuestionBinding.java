/*
 * Abstract binding for the view_form_question layout. It holds the layout's views as public final
 * fields and keeps the current FormQuestionViewModel. Its inflate and bind factories all resolve
 * against R.layout.view_form_question. A concrete subclass resolves the views, implements
 * setViewModel and keeps the views in sync with the model.
 */
package com.dalrerix.fieldview.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.view.ExpandableTextView;
import com.dalrerix.fieldview.viewmodel.form.FormQuestionViewModel;

public abstract class ViewFormQuestionBinding extends ViewDataBinding {
  @NonNull
  public final ExpandableTextView descriptionExpandable;

  @NonNull
  public final LinearLayout formQuestion;

  @NonNull
  public final LinearLayout formQuestionAnswer;

  @NonNull
  public final TableLayout formQuestionAnswerContainer;

  @NonNull
  public final TableRow formQuestionAnswerRow;

  @NonNull
  public final LinearLayout formQuestionContainer;

  @NonNull
  public final TextView formQuestionNotApplicable;

  @NonNull
  public final TextView formQuestionTitle;

  /**
   * Assigned by the subclass's setViewModel and returned by getViewModel; it is null until a model
   * is set.
   */
  @Bindable
  protected FormQuestionViewModel mViewModel;

  /**
   * Receives views the subclass has already located. _localFieldCount is the number of observable
   * slots the subclass watches.
   */
  protected ViewFormQuestionBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ExpandableTextView descriptionExpandable, LinearLayout formQuestion,
      LinearLayout formQuestionAnswer, TableLayout formQuestionAnswerContainer,
      TableRow formQuestionAnswerRow, LinearLayout formQuestionContainer,
      TextView formQuestionNotApplicable, TextView formQuestionTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.descriptionExpandable = descriptionExpandable;
    this.formQuestion = formQuestion;
    this.formQuestionAnswer = formQuestionAnswer;
    this.formQuestionAnswerContainer = formQuestionAnswerContainer;
    this.formQuestionAnswerRow = formQuestionAnswerRow;
    this.formQuestionContainer = formQuestionContainer;
    this.formQuestionNotApplicable = formQuestionNotApplicable;
    this.formQuestionTitle = formQuestionTitle;
  }

  /**
   * Implementations store the model, mark every binding dirty and schedule a rebind.
   */
  public abstract void setViewModel(@Nullable FormQuestionViewModel viewModel);

  @Nullable
  public FormQuestionViewModel getViewModel() {
    return mViewModel;
  }

  /**
   * Uses the default DataBindingComponent. When attachToRoot is true the inflated layout is added
   * to root.
   */
  @NonNull
  public static ViewFormQuestionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ViewFormQuestionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates the fixed layout and returns the binding created for it, with
    // component passed through.
    return ViewDataBinding.<ViewFormQuestionBinding>inflateInternal(inflater, R.layout.view_form_question, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent, so the new view is attached nowhere.
   */
  @NonNull
  public static ViewFormQuestionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ViewFormQuestionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ViewFormQuestionBinding>inflateInternal(inflater, R.layout.view_form_question, null, false, component);
  }

  /**
   * Binds a view already inflated from this layout, using the default component.
   */
  public static ViewFormQuestionBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ViewFormQuestionBinding bind(@NonNull View view, @Nullable Object component) {
    // Looks the binding up by layout id through ViewDataBinding and casts the result to this type.
    return (ViewFormQuestionBinding)bind(component, view, R.layout.view_form_question);
  }
}
