/*
 * Base binding for the view_answer_row layout. It exposes the not-applicable TextView and three
 * FrameLayout containers as public fields and declares no bindable variables. Static factories
 * inflate the layout, optionally under a parent, or wrap an existing view. The overloads without a
 * component hand the default binding component to the deprecated overloads.
 */
package com.dalrerix.fieldview.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dalrerix.fieldview.R;

/**
 * Utility methods to inflate or bind views for an answer row
 */
public abstract class ViewAnswerRowBinding extends ViewDataBinding {
  /**
   * Filled from slot 3 of the subclass's mapped views; no binding code sets its text.
   */
  @NonNull
  public final TextView formQuestionNotApplicable;

  /**
   * None of the three containers is filled by binding code; the binding only exposes the
   * references.
   */
  @NonNull
  public final FrameLayout rowAnswerContainer;

  @NonNull
  public final FrameLayout rowAttachmentContainer;

  @NonNull
  public final FrameLayout rowNotApplicableContainer;

  protected ViewAnswerRowBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView formQuestionNotApplicable, FrameLayout rowAnswerContainer,
      FrameLayout rowAttachmentContainer, FrameLayout rowNotApplicableContainer) {
    super(_bindingComponent, _root, _localFieldCount);
    this.formQuestionNotApplicable = formQuestionNotApplicable;
    this.rowAnswerContainer = rowAnswerContainer;
    this.rowAttachmentContainer = rowAttachmentContainer;
    this.rowNotApplicableContainer = rowNotApplicableContainer;
  }

  @NonNull
  public static ViewAnswerRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // The root supplies layout parameters; attachToRoot decides whether the new view is also added
    // to it.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ViewAnswerRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ViewAnswerRowBinding>inflateInternal(inflater, R.layout.view_answer_row, root, attachToRoot, component);
  }

  @NonNull
  public static ViewAnswerRowBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the caller attaches the returned root view.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ViewAnswerRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ViewAnswerRowBinding>inflateInternal(inflater, R.layout.view_answer_row, null, false, component);
  }

  @NonNull
  public static ViewAnswerRowBinding bind(@NonNull View view) {
    // Wraps a view already inflated from view_answer_row instead of inflating a new one.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ViewAnswerRowBinding bind(@NonNull View view, @Nullable Object component) {
    return (ViewAnswerRowBinding)bind(component, view, R.layout.view_answer_row);
  }
}
