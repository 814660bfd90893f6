/*
 * Base binding for the sync_log_item layout. It exposes the single TextView logLineItem and
 * declares no bindable variables. Static factories either inflate that layout or wrap an existing
 * view of it, and the overloads without a component pass the default binding component to the
 * deprecated ones that take it.
 */
package com.dalrerix.fieldview.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dalrerix.fieldview.R;

public abstract class SyncLogItemBinding extends ViewDataBinding {
  /**
   * Set once by the subclass constructor and never replaced.
   */
  @NonNull
  public final TextView logLineItem;

  protected SyncLogItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView logLineItem) {
    super(_bindingComponent, _root, _localFieldCount);
    this.logLineItem = logLineItem;
  }

  @NonNull
  public static SyncLogItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // The root supplies layout parameters; attachToRoot decides whether the inflated view is also
    // added to it.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static SyncLogItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<SyncLogItemBinding>inflateInternal(inflater, R.layout.sync_log_item, root, attachToRoot, component);
  }

  @NonNull
  public static SyncLogItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static SyncLogItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent and no attach, so the caller adds the returned root view itself.
    return ViewDataBinding.<SyncLogItemBinding>inflateInternal(inflater, R.layout.sync_log_item, null, false, component);
  }

  @NonNull
  public static SyncLogItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static SyncLogItemBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must come from sync_log_item, and the cast assumes the binding found for it is of
    // this type.
    return (SyncLogItemBinding)bind(component, view, R.layout.sync_log_item);
  }
}
