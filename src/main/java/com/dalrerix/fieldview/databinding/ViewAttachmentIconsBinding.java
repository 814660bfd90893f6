/*
 * Base binding for the view_attachment_icons layout. It holds six icon ImageViews and a
 * HasAttachmentCountsViewModel, which a subclass's setViewModel stores for its binding code to
 * read. Static factories inflate that layout or wrap an existing view, and the overloads without a
 * component pass the default binding component to the deprecated ones that take it.
 */
package com.dalrerix.fieldview.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.interfaces.HasAttachmentCountsViewModel;

/**
 * Utility methods to inflate or bind views for attachment status icons
 */
public abstract class ViewAttachmentIconsBinding extends ViewDataBinding {
  /**
   * The six icon references are assigned once in the constructor and never replaced.
   */
  @NonNull
  public final ImageView iconAction;

  @NonNull
  public final ImageView iconComment;

  @NonNull
  public final ImageView iconDocument;

  @NonNull
  public final ImageView iconForm;

  @NonNull
  public final ImageView iconOverflow;

  @NonNull
  public final ImageView iconPhoto;

  /**
   * Null until a subclass's setViewModel stores a model; getViewModel returns it unchanged.
   */
  @Bindable
  protected HasAttachmentCountsViewModel mViewModel;

  /**
   * _localFieldCount is the number of observer slots the subclass will use.
   */
  protected ViewAttachmentIconsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView iconAction, ImageView iconComment, ImageView iconDocument, ImageView iconForm,
      ImageView iconOverflow, ImageView iconPhoto) {
    super(_bindingComponent, _root, _localFieldCount);
    this.iconAction = iconAction;
    this.iconComment = iconComment;
    this.iconDocument = iconDocument;
    this.iconForm = iconForm;
    this.iconOverflow = iconOverflow;
    this.iconPhoto = iconPhoto;
  }

  /**
   * Abstract, so the subclass decides how a new model marks the bindings dirty; getViewModel only
   * sees what that subclass stored.
   */
  public abstract void setViewModel(@Nullable HasAttachmentCountsViewModel viewModel);

  @Nullable
  public HasAttachmentCountsViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static ViewAttachmentIconsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // The root supplies layout parameters; attachToRoot decides whether the inflated view is also
    // added to it.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ViewAttachmentIconsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ViewAttachmentIconsBinding>inflateInternal(inflater, R.layout.view_attachment_icons, root, attachToRoot, component);
  }

  @NonNull
  public static ViewAttachmentIconsBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attach, so the caller places the returned root view.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ViewAttachmentIconsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ViewAttachmentIconsBinding>inflateInternal(inflater, R.layout.view_attachment_icons, null, false, component);
  }

  @NonNull
  public static ViewAttachmentIconsBinding bind(@NonNull View view) {
    // The view must come from view_attachment_icons, because the cast assumes a binding of this
    // type.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ViewAttachmentIconsBinding bind(@NonNull View view, @Nullable Object component) {
    return (ViewAttachmentIconsBinding)bind(component, view, R.layout.view_attachment_icons);
  }
}
