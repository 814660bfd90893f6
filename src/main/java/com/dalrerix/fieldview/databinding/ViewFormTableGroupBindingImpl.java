/*
 * Binds a TableGroupViewModel to the table group layout, where the only bound property is the root
 * RelativeLayout's background: gray01 while isReadOnly is true and transparent otherwise. The
 * child views are located by id through sViewsWithIds and handed to the base class, and no view
 * other than the root is updated here. Changes to the model or to its isReadOnly LiveData set bits
 * in mDirtyFlags (0x1 isReadOnly, 0x2 model, 0x4 full refresh) and request a rebind.
 * executeBindings then reads the value, re-registers the observer and applies the background.
 */
package com.dalrerix.fieldview.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dalrerix.fieldview.BR;
import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.viewmodel.form.TableGroupViewModel;

public class ViewFormTableGroupBindingImpl extends ViewFormTableGroupBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  /**
   * Maps each layout id to its index in the bindings array built by mapBindings; index 0 is the
   * root.
   */
  @Nullable
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();
  static {
    sViewsWithIds.put(R.id.form_table_row_headers, 1);
    sViewsWithIds.put(R.id.form_table_scroll_view, 2);
    sViewsWithIds.put(R.id.form_table_group_container, 3);
    sViewsWithIds.put(R.id.form_table_group_table, 4);
    sViewsWithIds.put(R.id.form_table_group_add_row, 5);
    sViewsWithIds.put(R.id.form_table_corner, 6);
    sViewsWithIds.put(R.id.form_table_corner_row, 7);
    sViewsWithIds.put(R.id.form_table_column_headers_scroll_view, 8);
    sViewsWithIds.put(R.id.form_table_column_headers, 9);
    sViewsWithIds.put(R.id.form_table_column_headers_row, 10);
  }
  @NonNull
  private final RelativeLayout mboundView0;

  /**
   * Starts all ones; the constructor's invalidateAll narrows it to 0x4.
   */
  private long mDirtyFlags = -1L;

  public ViewFormTableGroupBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    // 11 slots: the root plus the ten views listed in sViewsWithIds.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
  }

  private ViewFormTableGroupBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // One observer slot, for isReadOnly. The casts follow the indexes in sViewsWithIds; for
    // example, bindings[9] is form_table_column_headers and bindings[2] is form_table_scroll_view.
    super(bindingComponent, root, 1
        , (android.widget.TableLayout) bindings[9]
        , (android.widget.TableRow) bindings[10]
        , (android.widget.HorizontalScrollView) bindings[8]
        , (android.widget.TableLayout) bindings[6]
        , (android.widget.TableRow) bindings[7]
        , (android.widget.ImageButton) bindings[5]
        , (android.widget.LinearLayout) bindings[3]
        , (android.widget.TableLayout) bindings[4]
        , (android.widget.TableLayout) bindings[1]
        , (com.dalrerix.fieldview.view.form.NonFocusingHorizontalScrollView) bindings[2]
        );
    this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
    this.mboundView0.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Assigns 0x4, which lies inside the mask 0x7 tested in executeBindings, so the next pass
        // recomputes the background.
        mDirtyFlags = 0x4L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
    // Only BR.viewModel is accepted; other ids return false, and a value of the wrong type fails
    // the cast.
    if (BR.viewModel == variableId) {
      setViewModel((com.dalrerix.fieldview.viewmodel.form.TableGroupViewModel) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setViewModel(@Nullable TableGroupViewModel ViewModel) {
    // The model is stored before bit 0x2 is set, so the scheduled pass reads it; a null model
    // leads to a transparent background and a cleared observer slot.
    this.mViewModel = ViewModel;
    synchronized(this) {
      mDirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(BR.viewModel);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Slot 0 is the isReadOnly LiveData registered in executeBindings; any other slot returns
    // false and requests nothing.
    switch (localFieldId) {
      case 0 :
        return onChangeViewModelIsReadOnly((androidx.lifecycle.LiveData<java.lang.Boolean>) object, fieldId);
    }
    return false;
  }
  private boolean onChangeViewModelIsReadOnly(androidx.lifecycle.LiveData<java.lang.Boolean> ViewModelIsReadOnly, int fieldId) {
    // Only a whole-value change (BR._all) sets 0x1 and returns true, which makes the base class
    // schedule a rebind.
    if (fieldId == BR._all) {
      synchronized(this) {
          mDirtyFlags |= 0x1L;
      }
      return true;
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    // Takes and clears the flags under the lock, so a change arriving during the pass sets new
    // bits for a later pass.
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    androidx.lifecycle.LiveData<java.lang.Boolean> viewModelIsReadOnly = null;
    java.lang.Boolean viewModelIsReadOnlyGet = null;
    com.dalrerix.fieldview.viewmodel.form.TableGroupViewModel viewModel = mViewModel;
    int viewModelIsReadOnlyViewRGrayColor01ViewTransparent = 0;
    android.graphics.drawable.Drawable viewModelIsReadOnlyViewRGrayColor01ViewTransparentDrawable = null;
    boolean androidxDatabindingViewDataBindingSafeUnboxViewModelIsReadOnly = false;

    // Every input bit leads to the same work, so a single mask 0x7 covers the read, the
    // registration and the write.
    if ((dirtyFlags & 0x7L) != 0) {



            // read viewModel.isReadOnly
            viewModelIsReadOnly = null;
        if (viewModel != null) {
            // read viewModel.isReadOnly
            viewModelIsReadOnly = viewModel.getIsReadOnly();
        }
        // Re-points slot 0 at the current model's LiveData; with a null model the slot is cleared.
        updateLiveDataRegistration(0, viewModelIsReadOnly);


        if (viewModelIsReadOnly != null) {
            // read viewModel.isReadOnly.getValue()
            viewModelIsReadOnlyGet = viewModelIsReadOnly.getValue();
        }


        // read androidx.databinding.ViewDataBinding.safeUnbox(viewModel.isReadOnly.getValue())
        androidxDatabindingViewDataBindingSafeUnboxViewModelIsReadOnly = androidx.databinding.ViewDataBinding.safeUnbox(viewModelIsReadOnlyGet);
        // Bits 0x10 and 0x8 record which branch isReadOnly took in this pass.
        if((dirtyFlags & 0x7L) != 0) {
            if(androidxDatabindingViewDataBindingSafeUnboxViewModelIsReadOnly) {
                    dirtyFlags |= 0x10L;
            }
            else {
                    dirtyFlags |= 0x8L;
            }
        }


        // read androidx.databinding.ViewDataBinding.safeUnbox(viewModel.isReadOnly.getValue()) ? @color/gray01 : @color/transparent
        viewModelIsReadOnlyViewRGrayColor01ViewTransparent = ((androidxDatabindingViewDataBindingSafeUnboxViewModelIsReadOnly) ? (getColorFromResource(mboundView0, R.color.gray01)) : (getColorFromResource(mboundView0, R.color.transparent)));
        // For example, safeUnbox maps a null value to false, so a LiveData with no value yet gives
        // the transparent colour. A value of true gives R.color.gray01, resolved against the root
        // view, and the colour int is then wrapped as a Drawable.
        if ((dirtyFlags & 0x7L) != 0) {

                viewModelIsReadOnlyViewRGrayColor01ViewTransparentDrawable = androidx.databinding.adapters.Converters.convertColorToDrawable(viewModelIsReadOnlyViewRGrayColor01ViewTransparent);
        }
    }
    if ((dirtyFlags & 0x7L) != 0) {

        // Runs whenever the read above ran, so the background always matches the current
        // isReadOnly value.
        androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.mboundView0, viewModelIsReadOnlyViewRGrayColor01ViewTransparentDrawable);
    }
  }
}
