/*
 * Gives typed access to the views of the activity_form layout plus a bindable
 * FormActivityViewModel. The constructor stores the view references handed in by the concrete
 * binding. setViewModel is abstract, so the subclass decides how a new view model triggers a
 * rebind. Every static inflate and bind method ends in ViewDataBinding's inflateInternal or bind
 * with R.layout.activity_form, and the shorter overloads supply DataBindingUtil's default
 * component.
 */
package com.dalrerix.fieldview.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.view.ResizeAwareLinearLayout;
import com.dalrerix.fieldview.viewmodel.form.FormActivityViewModel;

public abstract class ActivityFormBinding extends ViewDataBinding {
  @NonNull
  public final Button button;

  @NonNull
  public final Button button2;

  @NonNull
  public final FrameLayout formContainer;

  @NonNull
  public final LinearLayout formElementContainer;

  @NonNull
  public final TextView formLoading;

  @NonNull
  public final TextView formReadOnlyNotice;

  @NonNull
  public final ScrollView formScrollview;

  @NonNull
  public final ResizeAwareLinearLayout formStructureContainer;

  @NonNull
  public final LinearLayout pageBar;

  @NonNull
  public final TextView pageCount;

  @NonNull
  public final EditText pageNumber;

  /**
   * Written by the subclass's setViewModel and read by its binding code; getViewModel returns it
   * as is, so it stays null until a view model is set.
   */
  @Bindable
  protected FormActivityViewModel mViewModel;

  protected ActivityFormBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button button, Button button2, FrameLayout formContainer, LinearLayout formElementContainer,
      TextView formLoading, TextView formReadOnlyNotice, ScrollView formScrollview,
      ResizeAwareLinearLayout formStructureContainer, LinearLayout pageBar, TextView pageCount,
      EditText pageNumber) {
    // _localFieldCount tells the base class how many observable fields this binding may track.
    super(_bindingComponent, _root, _localFieldCount);
    this.button = button;
    this.button2 = button2;
    this.formContainer = formContainer;
    this.formElementContainer = formElementContainer;
    this.formLoading = formLoading;
    this.formReadOnlyNotice = formReadOnlyNotice;
    this.formScrollview = formScrollview;
    this.formStructureContainer = formStructureContainer;
    this.pageBar = pageBar;
    this.pageCount = pageCount;
    this.pageNumber = pageNumber;
  }

  public abstract void setViewModel(@Nullable FormActivityViewModel viewModel);

  @Nullable
  public FormActivityViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static ActivityFormBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot true the inflated layout is added to root; with false, root only supplies
    // layout parameters.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityFormBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityFormBinding>inflateInternal(inflater, R.layout.activity_form, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityFormBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityFormBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent is given, so the layout is inflated detached and without parent layout parameters.
    return ViewDataBinding.<ActivityFormBinding>inflateInternal(inflater, R.layout.activity_form, null, false, component);
  }

  @NonNull
  public static ActivityFormBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityFormBinding bind(@NonNull View view, @Nullable Object component) {
    // Binds an already inflated activity_form view, and the cast depends on that view's layout
    // being activity_form.
    return (ActivityFormBinding)bind(component, view, R.layout.activity_form);
  }
}
