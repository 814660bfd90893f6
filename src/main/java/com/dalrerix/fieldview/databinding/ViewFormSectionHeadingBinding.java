/*
 * Holds typed references to the three views of the section heading layout and to the bound
 * FormElementViewModel. Static factories either inflate R.layout.view_form_section_heading or
 * attach to a view that is already inflated. Each overload without a component argument passes
 * DataBindingUtil.getDefaultComponent() to its deprecated twin. That twin calls
 * ViewDataBinding.inflateInternal, or the base bind for the bind path. Subclasses must implement
 * setViewModel, and getViewModel returns whatever that setter last stored.
 */
package com.dalrerix.fieldview.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.view.ExpandableTextView;
import com.dalrerix.fieldview.viewmodel.form.FormElementViewModel;

public abstract class ViewFormSectionHeadingBinding extends ViewDataBinding {
  @NonNull
  public final ExpandableTextView descriptionExpandable;

  @NonNull
  public final TextView formElementTitle;

  @NonNull
  public final TextView formReadOnlyNotice;

  @Bindable
  protected FormElementViewModel mViewModel;

  /**
   * _localFieldCount is the number of observable slots the subclass will register. The three views
   * must come from the inflated layout, and they are kept as final fields for the binding's
   * lifetime.
   */
  protected ViewFormSectionHeadingBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ExpandableTextView descriptionExpandable, TextView formElementTitle,
      TextView formReadOnlyNotice) {
    super(_bindingComponent, _root, _localFieldCount);
    this.descriptionExpandable = descriptionExpandable;
    this.formElementTitle = formElementTitle;
    this.formReadOnlyNotice = formReadOnlyNotice;
  }

  public abstract void setViewModel(@Nullable FormElementViewModel viewModel);

  @Nullable
  public FormElementViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static ViewFormSectionHeadingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ViewFormSectionHeadingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // When attachToRoot is true and root is non-null, the inflated layout is added to root;
    // otherwise root only supplies layout params.
    return ViewDataBinding.<ViewFormSectionHeadingBinding>inflateInternal(inflater, R.layout.view_form_section_heading, root, attachToRoot, component);
  }

  @NonNull
  public static ViewFormSectionHeadingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ViewFormSectionHeadingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With no parent the layout is inflated detached, so the root element's layout params are not
    // applied until a caller adds it somewhere.
    return ViewDataBinding.<ViewFormSectionHeadingBinding>inflateInternal(inflater, R.layout.view_form_section_heading, null, false, component);
  }

  public static ViewFormSectionHeadingBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ViewFormSectionHeadingBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes view is the root of this layout; the lookup uses the given component for
    // any binding adapters.
    return (ViewFormSectionHeadingBinding)bind(component, view, R.layout.view_form_section_heading);
  }
}
