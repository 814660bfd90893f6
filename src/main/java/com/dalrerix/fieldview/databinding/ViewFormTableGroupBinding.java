/*
 * Holds typed references to the ten views of the table group layout, which are four TableLayouts,
 * two TableRows, two horizontal scroll views, a LinearLayout and an ImageButton, together with the
 * bound TableGroupViewModel. Static inflate and bind factories create it from
 * R.layout.view_form_table_group. Each overload without a component argument forwards
 * DataBindingUtil.getDefaultComponent() to its deprecated twin, which does the actual work.
 * setViewModel is left to subclasses, and getViewModel returns the model that setter last stored.
 */
package com.dalrerix.fieldview.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.view.form.NonFocusingHorizontalScrollView;
import com.dalrerix.fieldview.viewmodel.form.TableGroupViewModel;

public abstract class ViewFormTableGroupBinding extends ViewDataBinding {
  @NonNull
  public final TableLayout formTableColumnHeaders;

  @NonNull
  public final TableRow formTableColumnHeadersRow;

  @NonNull
  public final HorizontalScrollView formTableColumnHeadersScrollView;

  @NonNull
  public final TableLayout formTableCorner;

  @NonNull
  public final TableRow formTableCornerRow;

  @NonNull
  public final ImageButton formTableGroupAddRow;

  @NonNull
  public final LinearLayout formTableGroupContainer;

  @NonNull
  public final TableLayout formTableGroupTable;

  @NonNull
  public final TableLayout formTableRowHeaders;

  /**
   * The body scroll view uses the project's NonFocusingHorizontalScrollView type rather than the
   * plain HorizontalScrollView used for the column headers.
   */
  @NonNull
  public final NonFocusingHorizontalScrollView formTableScrollView;

  @Bindable
  protected TableGroupViewModel mViewModel;

  /**
   * Receives the ten views already located in the inflated layout and keeps them as final fields.
   * _localFieldCount sizes the observer slots the subclass registers.
   */
  protected ViewFormTableGroupBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TableLayout formTableColumnHeaders, TableRow formTableColumnHeadersRow,
      HorizontalScrollView formTableColumnHeadersScrollView, TableLayout formTableCorner,
      TableRow formTableCornerRow, ImageButton formTableGroupAddRow,
      LinearLayout formTableGroupContainer, TableLayout formTableGroupTable,
      TableLayout formTableRowHeaders,
      NonFocusingHorizontalScrollView formTableScrollView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.formTableColumnHeaders = formTableColumnHeaders;
    this.formTableColumnHeadersRow = formTableColumnHeadersRow;
    this.formTableColumnHeadersScrollView = formTableColumnHeadersScrollView;
    this.formTableCorner = formTableCorner;
    this.formTableCornerRow = formTableCornerRow;
    this.formTableGroupAddRow = formTableGroupAddRow;
    this.formTableGroupContainer = formTableGroupContainer;
    this.formTableGroupTable = formTableGroupTable;
    this.formTableRowHeaders = formTableRowHeaders;
    this.formTableScrollView = formTableScrollView;
  }

  public abstract void setViewModel(@Nullable TableGroupViewModel viewModel);

  @Nullable
  public TableGroupViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static ViewFormTableGroupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Convenience form that uses the default binding component for any binding adapters.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ViewFormTableGroupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates the layout and returns the binding created for it. With
    // attachToRoot true the result is added to root; otherwise root only supplies layout params.
    return ViewDataBinding.<ViewFormTableGroupBinding>inflateInternal(inflater, R.layout.view_form_table_group, root, attachToRoot, component);
  }

  @NonNull
  public static ViewFormTableGroupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ViewFormTableGroupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflated with no parent and not attached, so the root element's layout params are ignored
    // until a caller adds the view.
    return ViewDataBinding.<ViewFormTableGroupBinding>inflateInternal(inflater, R.layout.view_form_table_group, null, false, component);
  }

  public static ViewFormTableGroupBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ViewFormTableGroupBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes view is the root of this layout; the component is passed through for
    // binding adapters.
    return (ViewFormTableGroupBinding)bind(component, view, R.layout.view_form_table_group);
  }
}
