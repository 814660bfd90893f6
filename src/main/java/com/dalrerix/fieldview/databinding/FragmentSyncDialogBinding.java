/*
 * Base binding for the sync dialog layout. It holds the five view references a subclass
 * constructor passes up and stores the SyncDialogViewModel that the subclass's binding code reads.
 * Static factories either inflate the fragment_sync_dialog layout or wrap a view already inflated
 * from it. The overloads without a component pass the default binding component to the deprecated
 * overloads that take one.
 */
package com.dalrerix.fieldview.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.viewmodel.dialog.SyncDialogViewModel;

/**
 * Utility methods to inflate or bind views for synchronization progress
 */
public abstract class FragmentSyncDialogBinding extends ViewDataBinding {
  /**
   * Share button, which the subclass shows whenever isSyncing is false and makes invisible while a
   * sync runs, so it is always the inverse of progressBar.
   */
  @NonNull
  public final ImageButton actionShare;

  /**
   * No binding expression updates this list; the binding only exposes the reference.
   */
  @NonNull
  public final RecyclerView log;

  /**
   * Visible only while the view model's isSyncing value is true.
   */
  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView syncDetail;

  /**
   * Shows the text "step number - step name" built from two LiveData fields of the view model.
   */
  @NonNull
  public final TextView syncStep;

  /**
   * Read on every rebind; while it is null every bound view falls back to the no-error,
   * not-syncing state.
   */
  @Bindable
  protected SyncDialogViewModel mViewModel;

  protected FragmentSyncDialogBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageButton actionShare, RecyclerView log, ProgressBar progressBar, TextView syncDetail,
      TextView syncStep) {
    super(_bindingComponent, _root, _localFieldCount);
    this.actionShare = actionShare;
    this.log = log;
    this.progressBar = progressBar;
    this.syncDetail = syncDetail;
    this.syncStep = syncStep;
  }

  public abstract void setViewModel(@Nullable SyncDialogViewModel viewModel);

  @Nullable
  public SyncDialogViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static FragmentSyncDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // The root supplies layout parameters even when attachToRoot is false; true also adds the
    // inflated view to it.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentSyncDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentSyncDialogBinding>inflateInternal(inflater, R.layout.fragment_sync_dialog, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentSyncDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching, so the caller must add the root view itself.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentSyncDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentSyncDialogBinding>inflateInternal(inflater, R.layout.fragment_sync_dialog, null, false, component);
  }

  @NonNull
  public static FragmentSyncDialogBinding bind(@NonNull View view) {
    // Wraps a view already inflated from fragment_sync_dialog instead of inflating a new one.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentSyncDialogBinding bind(@NonNull View view, @Nullable Object component) {
    return (FragmentSyncDialogBinding)bind(component, view, R.layout.fragment_sync_dialog);
  }
}
