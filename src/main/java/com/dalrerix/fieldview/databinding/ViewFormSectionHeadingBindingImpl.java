/*
 * Keeps the section heading views in step with a FormElementViewModel whose title, description,
 * read-only message and two read-only flags are LiveData. setViewModel, invalidateAll and LiveData
 * callbacks only set bits in mDirtyFlags and request a rebind. executeBindings later takes and
 * clears those bits and updates only the views whose inputs changed, using five observer slots,
 * one per LiveData. Bit meanings: 0x1 formIsReadOnly, 0x2 readOnlyMessage, 0x4 title, 0x8
 * description, 0x10 isReadOnly, 0x20 the model itself, 0x40 full refresh; higher bits only record
 * branches taken inside a single pass.
 */
package com.dalrerix.fieldview.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dalrerix.fieldview.BR;
import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.viewmodel.form.FormElementViewModel;

public class ViewFormSectionHeadingBindingImpl extends ViewFormSectionHeadingBinding {

  /**
   * No included layouts and no id map, so mapBindings finds the four bound views by their binding
   * tags alone.
   */
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  @Nullable
  private static final SparseIntArray sViewsWithIds = null;

  /**
   * The root LinearLayout, whose background follows isReadOnly.
   */
  @NonNull
  private final LinearLayout mboundView0;

  /**
   * Starts with every bit set; the constructor's invalidateAll then narrows it to the full-refresh
   * bit 0x40.
   */
  private long mDirtyFlags = -1L;

  public ViewFormSectionHeadingBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    // Four slots: index 0 is the root LinearLayout, 1 the read-only notice, 2 the title and 3 the
    // expandable description, matching the casts below.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
  }

  private ViewFormSectionHeadingBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // 5 is the number of LiveData observer slots, one for each case handled in onFieldChange.
    super(bindingComponent, root, 5
        , (com.dalrerix.fieldview.view.ExpandableTextView) bindings[3]
        , (android.widget.TextView) bindings[2]
        , (android.widget.TextView) bindings[1]
        );
    this.descriptionExpandable.setTag(null);
    this.formElementTitle.setTag(null);
    this.formReadOnlyNotice.setTag(null);
    this.mboundView0 = (android.widget.LinearLayout) bindings[0];
    this.mboundView0.setTag(null);
    // Marks the root as owned by this binding, then schedules the first full pass.
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        mDirtyFlags = 0x40L;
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
    // Only BR.viewModel is accepted; any other id leaves the binding unchanged and returns false,
    // and a value of the wrong type fails the cast with ClassCastException.
    boolean variableSet = true;
    if (BR.viewModel == variableId) {
      setViewModel((com.dalrerix.fieldview.viewmodel.form.FormElementViewModel) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setViewModel(@Nullable FormElementViewModel ViewModel) {
    // The field is written before bit 0x20 is set, so the pass that requestRebind schedules reads
    // the new model. With a null model every LiveData read becomes null and each observer slot is
    // cleared.
    this.mViewModel = ViewModel;
    synchronized(this) {
      mDirtyFlags |= 0x20L;
    }
    notifyPropertyChanged(BR.viewModel);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // localFieldId is the slot number given to updateLiveDataRegistration in executeBindings: 0
    // formIsReadOnly, 1 readOnlyMessage, 2 title, 3 description, 4 isReadOnly. Any other slot
    // returns false and requests nothing.
    switch (localFieldId) {
      case 0 :
        return onChangeViewModelFormIsReadOnly((androidx.lifecycle.LiveData<java.lang.Boolean>) object, fieldId);
      case 1 :
        return onChangeViewModelReadOnlyMessage((androidx.lifecycle.LiveData<java.lang.Integer>) object, fieldId);
      case 2 :
        return onChangeViewModelTitle((androidx.lifecycle.LiveData<java.lang.String>) object, fieldId);
      case 3 :
        return onChangeViewModelDescription((androidx.lifecycle.LiveData<java.lang.String>) object, fieldId);
      case 4 :
        return onChangeViewModelIsReadOnly((androidx.lifecycle.LiveData<java.lang.Boolean>) object, fieldId);
    }
    return false;
  }
  /**
   * Only a whole-value change (fieldId BR._all) sets the slot's bit and returns true, which makes
   * the base class schedule a rebind. Any other fieldId is ignored. The four handlers below follow
   * the same rule with bits 0x2, 0x4, 0x8 and 0x10.
   */
  private boolean onChangeViewModelFormIsReadOnly(androidx.lifecycle.LiveData<java.lang.Boolean> ViewModelFormIsReadOnly, int fieldId) {
    if (fieldId == BR._all) {
      synchronized(this) {
          mDirtyFlags |= 0x1L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeViewModelReadOnlyMessage(androidx.lifecycle.LiveData<java.lang.Integer> ViewModelReadOnlyMessage, int fieldId) {
    if (fieldId == BR._all) {
      synchronized(this) {
          mDirtyFlags |= 0x2L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeViewModelTitle(androidx.lifecycle.LiveData<java.lang.String> ViewModelTitle, int fieldId) {
    if (fieldId == BR._all) {
      synchronized(this) {
          mDirtyFlags |= 0x4L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeViewModelDescription(androidx.lifecycle.LiveData<java.lang.String> ViewModelDescription, int fieldId) {
    if (fieldId == BR._all) {
      synchronized(this) {
          mDirtyFlags |= 0x8L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeViewModelIsReadOnly(androidx.lifecycle.LiveData<java.lang.Boolean> ViewModelIsReadOnly, int fieldId) {
    if (fieldId == BR._all) {
      synchronized(this) {
          mDirtyFlags |= 0x10L;
      }
      return true;
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    // Takes the flags and clears them under the lock, so a change arriving mid-pass sets fresh
    // bits and triggers another pass instead of being lost.
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    java.lang.Integer viewModelReadOnlyMessageGet = null;
    androidx.lifecycle.LiveData<java.lang.Integer> viewModelReadOnlyMessage = null;
    androidx.lifecycle.LiveData<java.lang.Boolean> viewModelIsReadOnly = null;
    java.lang.Boolean viewModelIsReadOnlyGet = null;
    int androidxDatabindingViewDataBindingSafeUnboxViewModelReadOnlyMessageGet = 0;
    androidx.lifecycle.LiveData<java.lang.String> viewModelDescription = null;
    com.dalrerix.fieldview.viewmodel.form.FormElementViewModel viewModel = mViewModel;
    int viewModelIsReadOnlyViewRGrayColor01ViewTransparent = 0;
    java.lang.Boolean viewModelFormIsReadOnlyGet = null;
    androidx.lifecycle.LiveData<java.lang.String> viewModelTitle = null;
    androidx.lifecycle.LiveData<java.lang.Boolean> viewModelFormIsReadOnly = null;
    boolean androidxDatabindingViewDataBindingSafeUnboxViewModelIsReadOnly = false;
    java.lang.String viewModelDescriptionGet = null;
    boolean viewModelDescriptionViewModelDescriptionGetViewVISIBLEViewGONE = false;
    android.graphics.drawable.Drawable viewModelIsReadOnlyViewRGrayColor01ViewTransparentDrawable = null;
    java.lang.String viewModelTitleGet = null;
    int viewModelFormIsReadOnly_selectionFalseOrVISIBLEViewModelFormIsReadOnly_adapterGONETruefalseFalseInt1 = 0;
    boolean androidxDatabindingViewDataBindingSafeUnboxViewModelFormIsReadOnly = false;

    // Skips every read when no input bit (0x01 to 0x40) is set; the writes below are then skipped
    // as well.
    if ((dirtyFlags & 0x7fL) != 0) {



            // Runs when the message, the model or a full refresh is dirty (0x2|0x20|0x40).
            // safeUnbox turns a null Integer into 0, and the value is later passed to setText(int)
            // as a string resource id.
            if ((dirtyFlags & 0x62L) != 0) {

                    // read viewModel.readOnlyMessage
                    viewModelReadOnlyMessage = null;
                if (viewModel != null) {
                    // read viewModel.readOnlyMessage
                    viewModelReadOnlyMessage = viewModel.getReadOnlyMessage();
                }
                // Re-points slot 1 at the current LiveData, so its later changes come back through
                // onFieldChange with local id 1.
                updateLiveDataRegistration(1, viewModelReadOnlyMessage);


                if (viewModelReadOnlyMessage != null) {
                    // read viewModel.readOnlyMessage.getValue()
                    viewModelReadOnlyMessageGet = viewModelReadOnlyMessage.getValue();
                }


                // read androidx.databinding.ViewDataBinding.safeUnbox(viewModel.readOnlyMessage.getValue())
                androidxDatabindingViewDataBindingSafeUnboxViewModelReadOnlyMessageGet = androidx.databinding.ViewDataBinding.safeUnbox(viewModelReadOnlyMessageGet);
            }
            // The title stays a String that may be null; TextViewBindingAdapter.setText later
            // leaves the view alone when the text has not changed.
            if ((dirtyFlags & 0x64L) != 0) {

                    // read viewModel.title
                    viewModelTitle = null;
                if (viewModel != null) {
                    // read viewModel.title
                    viewModelTitle = viewModel.getTitle();
                }
                updateLiveDataRegistration(2, viewModelTitle);


                if (viewModelTitle != null) {
                    // read viewModel.title.getValue()
                    viewModelTitleGet = viewModelTitle.getValue();
                }
            }
            if ((dirtyFlags & 0x68L) != 0) {

                    // read viewModel.description
                    viewModelDescription = null;
                if (viewModel != null) {
                    // read viewModel.description
                    viewModelDescription = viewModel.getDescription();
                }
                updateLiveDataRegistration(3, viewModelDescription);


                if (viewModelDescription != null) {
                    // read viewModel.description.getValue()
                    viewModelDescriptionGet = viewModelDescription.getValue();
                }


                // read TextUtils.isEmpty(viewModel.description.getValue())
                viewModelDescriptionViewModelDescriptionGetViewVISIBLEViewGONE = android.text.TextUtils.isEmpty(viewModelDescriptionGet);
                // TextUtils.isEmpty is true for null or an empty string, so a description of ""
                // hides the view and "Notes" shows it. Bits 0x100 and 0x80 record which branch was
                // taken.
                if((dirtyFlags & 0x68L) != 0) {
                    if(viewModelDescriptionViewModelDescriptionGetViewVISIBLEViewGONE) {
                            dirtyFlags |= 0x100L;
                    }
                    else {
                            dirtyFlags |= 0x80L;
                    }
                }
            }
            // isReadOnly feeds both the background (0x70) and, together with formIsReadOnly (bit
            // 0x1), the notice visibility, hence the wider mask 0x71.
            if ((dirtyFlags & 0x71L) != 0) {

                    // read viewModel.isReadOnly
                    viewModelIsReadOnly = null;
                if (viewModel != null) {
                    // read viewModel.isReadOnly
                    viewModelIsReadOnly = viewModel.getIsReadOnly();
                }
                updateLiveDataRegistration(4, viewModelIsReadOnly);


                if (viewModelIsReadOnly != null) {
                    // read viewModel.isReadOnly.getValue()
                    viewModelIsReadOnlyGet = viewModelIsReadOnly.getValue();
                }


                // read androidx.databinding.ViewDataBinding.safeUnbox(viewModel.isReadOnly.getValue())
                androidxDatabindingViewDataBindingSafeUnboxViewModelIsReadOnly = androidx.databinding.ViewDataBinding.safeUnbox(viewModelIsReadOnlyGet);
                // The bit pairs 0x800/0x1000 and 0x2000/0x4000 record the false/true branch of
                // isReadOnly for the background and notice paths. Bit 0x4000 gates the
                // formIsReadOnly read below.
                if((dirtyFlags & 0x70L) != 0) {
                    if(androidxDatabindingViewDataBindingSafeUnboxViewModelIsReadOnly) {
                            dirtyFlags |= 0x1000L;
                    }
                    else {
                            dirtyFlags |= 0x800L;
                    }
                }
                if((dirtyFlags & 0x71L) != 0) {
                    if(androidxDatabindingViewDataBindingSafeUnboxViewModelIsReadOnly) {
                            dirtyFlags |= 0x4000L;
                    }
                    else {
                            dirtyFlags |= 0x2000L;
                    }
                }


                // For example, isReadOnly true picks R.color.gray01, while false or null picks
                // R.color.transparent. The colour int is resolved against the root view and
                // wrapped in a Drawable for setBackground.
                if ((dirtyFlags & 0x70L) != 0) {

                        // read androidx.databinding.ViewDataBinding.safeUnbox(viewModel.isReadOnly.getValue()) ? @color/gray01 : @color/transparent
                        viewModelIsReadOnlyViewRGrayColor01ViewTransparent = ((androidxDatabindingViewDataBindingSafeUnboxViewModelIsReadOnly) ? (getColorFromResource(mboundView0, R.color.gray01)) : (getColorFromResource(mboundView0, R.color.transparent)));
                        viewModelIsReadOnlyViewRGrayColor01ViewTransparentDrawable = androidx.databinding.adapters.Converters.convertColorToDrawable(viewModelIsReadOnlyViewRGrayColor01ViewTransparent);
                }
            }
    }

    // formIsReadOnly is read and its observer registered only when isReadOnly was true in this
    // pass. When isReadOnly is false the notice is hidden whatever formIsReadOnly holds.
    if ((dirtyFlags & 0x4000L) != 0) {

            // read viewModel.formIsReadOnly
            viewModelFormIsReadOnly = null;
        if (viewModel != null) {
            // read viewModel.formIsReadOnly
            viewModelFormIsReadOnly = viewModel.getFormIsReadOnly();
        }
        updateLiveDataRegistration(0, viewModelFormIsReadOnly);


        if (viewModelFormIsReadOnly != null) {
            // read viewModel.formIsReadOnly.getValue()
            viewModelFormIsReadOnlyGet = viewModelFormIsReadOnly.getValue();
        }


        // read androidx.databinding.ViewDataBinding.safeUnbox(viewModel.formIsReadOnly.getValue())
        androidxDatabindingViewDataBindingSafeUnboxViewModelFormIsReadOnly = androidx.databinding.ViewDataBinding.safeUnbox(viewModelFormIsReadOnlyGet);


        // read !androidx.databinding.ViewDataBinding.safeUnbox(viewModel.formIsReadOnly.getValue())
        androidxDatabindingViewDataBindingSafeUnboxViewModelFormIsReadOnly = !androidxDatabindingViewDataBindingSafeUnboxViewModelFormIsReadOnly;
    }

        // The variable now holds isReadOnly && !formIsReadOnly. For example, isReadOnly true and
        // formIsReadOnly false give true, so the notice is VISIBLE; isReadOnly true with
        // formIsReadOnly true, or isReadOnly false, gives GONE.
        if((dirtyFlags & 0x71L) != 0) {
            // read viewModel.isReadOnly ? !viewModel.formIsReadOnly : false
            androidxDatabindingViewDataBindingSafeUnboxViewModelFormIsReadOnly = ((androidxDatabindingViewDataBindingSafeUnboxViewModelIsReadOnly) ? (androidxDatabindingViewDataBindingSafeUnboxViewModelFormIsReadOnly) : (false));
            if(androidxDatabindingViewDataBindingSafeUnboxViewModelFormIsReadOnly) {
                    dirtyFlags |= 0x400L;
            }
            else {
                    dirtyFlags |= 0x200L;
            }
        }
        if((dirtyFlags & 0x71L) != 0) {
            // read (viewModel.isReadOnly && !viewModel.formIsReadOnly) ? View.VISIBLE : View.GONE
            viewModelFormIsReadOnly_selectionFalseOrVISIBLEViewModelFormIsReadOnly_adapterGONETruefalseFalseInt1 = ((androidxDatabindingViewDataBindingSafeUnboxViewModelFormIsReadOnly) ? (View.VISIBLE) : (View.GONE));
        }
    // View writes happen only after all reads, and each is guarded by the same mask that computed
    // its value, so views whose inputs did not change keep their current state.
    if ((dirtyFlags & 0x68L) != 0) {

        this.descriptionExpandable.setText(viewModelDescriptionGet);
        this.descriptionExpandable.setVisibility(viewModelDescriptionViewModelDescriptionGetViewVISIBLEViewGONE ? View.GONE : View.VISIBLE);
    }
    if ((dirtyFlags & 0x64L) != 0) {

        androidx.databinding.adapters.TextViewBindingAdapter.setText(this.formElementTitle, viewModelTitleGet);
    }
    if ((dirtyFlags & 0x62L) != 0) {

        // This is the int overload, so the value is looked up as a string resource rather than
        // shown as a number.
        this.formReadOnlyNotice.setText(androidxDatabindingViewDataBindingSafeUnboxViewModelReadOnlyMessageGet);
    }
    if ((dirtyFlags & 0x71L) != 0) {

        this.formReadOnlyNotice.setVisibility(viewModelFormIsReadOnly_selectionFalseOrVISIBLEViewModelFormIsReadOnly_adapterGONETruefalseFalseInt1);
    }
    // The background is reset when isReadOnly, the model or a full refresh is dirty, but not when
    // only formIsReadOnly (bit 0x1) changed.
    if ((dirtyFlags & 0x70L) != 0) {

        androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.mboundView0, viewModelIsReadOnlyViewRGrayColor01ViewTransparentDrawable);
    }
  }
}
