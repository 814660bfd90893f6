/*
 * Binds a HasAttachmentCountsViewModel to a strip of attachment counts. Four LiveData<Integer>
 * counts (comment, photo, action, document) each set the text and visibility of one TextView.
 * Setting the view model or calling invalidateAll sets bits in mDirtyFlags and requests a rebind.
 * executeBindings later takes and clears those bits under the object lock, re-reads only the
 * counts whose bits are set, re-registers their LiveData and writes the matching views. A LiveData
 * change returns through onFieldChange, which sets only that count's bit, so the next pass
 * refreshes just that count.
 */
package com.dalrerix.fieldview.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalrerix.fieldview.BR;
import com.dalrerix.fieldview.R;

public class ViewAttachmentIconsBindingImpl extends ViewAttachmentIconsBinding {

    /**
     * No included sub-layouts, so mapBindings resolves only this layout's own views and nothing
     * from child bindings has to be tracked.
     */
    @Nullable
    private static final IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Maps each view id to its slot in the array filled by mapBindings. Slots 5–10 are the six
        // icons found by id. Slots 0–4 (the root and the four count TextViews) are not listed
        // here.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.icon_comment, 5);
        sViewsWithIds.put(R.id.icon_photo, 6);
        sViewsWithIds.put(R.id.icon_action, 7);
        sViewsWithIds.put(R.id.icon_document, 8);
        sViewsWithIds.put(R.id.icon_form, 9);
        sViewsWithIds.put(R.id.icon_overflow, 10);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    /**
     * Shows the comment count; it is written when bit 0x2, 0x10 or 0x20 is set.
     */
    @NonNull
    private final android.widget.TextView mboundView1;
    /**
     * Shows the photo count; it is written when bit 0x8, 0x10 or 0x20 is set.
     */
    @NonNull
    private final android.widget.TextView mboundView2;
    /**
     * Shows the action count; it is written when bit 0x1, 0x10 or 0x20 is set.
     */
    @NonNull
    private final android.widget.TextView mboundView3;
    /**
     * Shows the document count; it is written when bit 0x4, 0x10 or 0x20 is set.
     */
    @NonNull
    private final android.widget.TextView mboundView4;

    /**
     * Entry point used when the layout is inflated or bound. mapBindings walks root and fills an
     * 11-slot array (indices 0–10), using sViewsWithIds for the views that have ids, then hands
     * the array to the private constructor.
     */
    public ViewAttachmentIconsBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }
    private ViewAttachmentIconsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The local field count of 4 gives one observed slot per count LiveData, matching ids 0–3
        // in updateLiveDataRegistration and onFieldChange. The ImageViews are passed in the order
        // action, comment, document, form, overflow, photo, which is slots 7, 5, 8, 9, 10, 6 of
        // sViewsWithIds. The parent constructor's parameter order must match this order.
        super(bindingComponent, root, 4
            , (android.widget.ImageView) bindings[7]
            , (android.widget.ImageView) bindings[5]
            , (android.widget.ImageView) bindings[8]
            , (android.widget.ImageView) bindings[9]
            , (android.widget.ImageView) bindings[10]
            , (android.widget.ImageView) bindings[6]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // Resets to null the tag of each view located by slot rather than by id, once the view has
        // been captured in its field.
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.TextView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (android.widget.TextView) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (android.widget.TextView) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView4 = (android.widget.TextView) bindings[4];
        this.mboundView4.setTag(null);
        // Attaches this binding to root, so a later lookup of the binding for the same view finds
        // this instance.
        setRootTag(root);
        // Sets the full-invalidation bit, so the first executeBindings fills all four TextViews
        // even before a view model is set.
        invalidateAll();
    }

    /**
     * Assigns 0x20 instead of OR-ing it in. Every block mask in executeBindings (0x31, 0x32, 0x34,
     * 0x38) contains 0x20, so all four counts are re-read and rewritten on the next pass.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x20L;
        }
        requestRebind();
    }

    /**
     * Returns true from the moment any change or invalidation sets a bit until executeBindings
     * takes the flags. The flags are read under the same lock the writers use.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Generic setter keyed by a BR id. Only BR.viewModel is accepted; any other id returns false
     * and changes nothing. A value of the wrong type makes the cast throw ClassCastException.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (BR.viewModel == variableId) {
            setViewModel((com.dalrerix.fieldview.interfaces.HasAttachmentCountsViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Stores the model, then sets bit 0x10. Every count mask contains that bit, so all four
     * LiveData are fetched from the new model on the next rebind. With a null model they are
     * dropped and each count shows "0" and is hidden. notifyPropertyChanged tells observers of
     * this binding's viewModel property.
     */
    @Override
    public void setViewModel(@Nullable com.dalrerix.fieldview.interfaces.HasAttachmentCountsViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    /**
     * Routes a change on an observed slot to that count's handler. The slot ids are the ones given
     * to updateLiveDataRegistration: 0 action, 1 comment, 2 document, 3 photo. A true result
     * schedules a rebind; an unknown slot returns false.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelActionCountLiveData((androidx.lifecycle.LiveData<java.lang.Integer>) object, fieldId);
            case 1 :
                return onChangeViewModelCommentCountLiveData((androidx.lifecycle.LiveData<java.lang.Integer>) object, fieldId);
            case 2 :
                return onChangeViewModelDocumentCountLiveData((androidx.lifecycle.LiveData<java.lang.Integer>) object, fieldId);
            case 3 :
                return onChangeViewModelPhotoCountLiveData((androidx.lifecycle.LiveData<java.lang.Integer>) object, fieldId);
        }
        return false;
    }
    /**
     * Sets bit 0x1 only for whole-object changes reported as BR._all. Any other field id returns
     * false, so no rebind follows.
     */
    private boolean onChangeViewModelActionCountLiveData(androidx.lifecycle.LiveData<java.lang.Integer> ViewModelActionCountLiveData, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    /**
     * Same rule as the action handler, for the comment count and bit 0x2.
     */
    private boolean onChangeViewModelCommentCountLiveData(androidx.lifecycle.LiveData<java.lang.Integer> ViewModelCommentCountLiveData, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    /**
     * Same rule as the action handler, for the document count and bit 0x4.
     */
    private boolean onChangeViewModelDocumentCountLiveData(androidx.lifecycle.LiveData<java.lang.Integer> ViewModelDocumentCountLiveData, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    /**
     * Same rule as the action handler, for the photo count and bit 0x8.
     */
    private boolean onChangeViewModelPhotoCountLiveData(androidx.lifecycle.LiveData<java.lang.Integer> ViewModelPhotoCountLiveData, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    /**
     * Reads and zeroes mDirtyFlags under the lock first. A change that arrives while the views are
     * being written therefore sets fresh bits for a later pass instead of being lost. Each count
     * block then fetches its LiveData from the model, re-points the observer slot, unboxes the
     * value and derives the text and visibility.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.Integer viewModelActionCountLiveDataGetValue = null;
        java.lang.String viewModelActionCountLiveDataGetValueViewModelActionCountLiveDataGetValueInt0 = null;
        int viewModelActionCountLiveDataGetValueViewViewVISIBLEViewViewGONE = 0;
        int androidxDatabindingViewDataBindingSafeUnboxViewModelCommentCountLiveDataGetValue = 0;
        androidx.lifecycle.LiveData<java.lang.Integer> viewModelActionCountLiveData = null;
        int viewModelCommentCountLiveDataGetValueViewViewVISIBLEViewViewGONE = 0;
        java.lang.String viewModelCommentCountLiveDataGetValueViewModelCommentCountLiveDataGetValueInt0 = null;
        java.lang.String viewModelPhotoCountLiveDataGetValueViewModelPhotoCountLiveDataGetValueInt0 = null;
        boolean viewModelActionCountLiveDataGetValueIntGreaterThan0 = false;
        int androidxDatabindingViewDataBindingSafeUnboxViewModelActionCountLiveDataGetValue = 0;
        com.dalrerix.fieldview.interfaces.HasAttachmentCountsViewModel viewModel = mViewModel;
        java.lang.Integer viewModelCommentCountLiveDataGetValue = null;
        java.lang.Integer viewModelDocumentCountLiveDataGetValue = null;
        java.lang.String viewModelDocumentCountLiveDataGetValueViewModelDocumentCountLiveDataGetValueInt0 = null;
        boolean viewModelDocumentCountLiveDataGetValueIntGreaterThan0 = false;
        int viewModelDocumentCountLiveDataGetValueViewViewVISIBLEViewViewGONE = 0;
        androidx.lifecycle.LiveData<java.lang.Integer> viewModelDocumentCountLiveData = null;
        boolean viewModelCommentCountLiveDataGetValueIntGreaterThan0 = false;
        androidx.lifecycle.LiveData<java.lang.Integer> viewModelCommentCountLiveData = null;
        int androidxDatabindingViewDataBindingSafeUnboxViewModelPhotoCountLiveDataGetValue = 0;
        java.lang.Integer viewModelPhotoCountLiveDataGetValue = null;
        int viewModelPhotoCountLiveDataGetValueInt0ViewViewVISIBLEViewViewGONE = 0;
        boolean viewModelPhotoCountLiveDataGetValueIntGreaterThan0 = false;
        androidx.lifecycle.LiveData<java.lang.Integer> viewModelPhotoCountLiveData = null;

        // 0x3f covers all six flag bits. If none is set, nothing is computed and every write below
        // is skipped.
        if ((dirtyFlags & 0x3fL) != 0) {


            // 0x31 is action (0x1), model (0x10) and invalidate (0x20). The action count is
            // recomputed only when its LiveData fired, the model changed or everything was
            // invalidated.
            if ((dirtyFlags & 0x31L) != 0) {

                    // A null model leaves the LiveData null, and the count then falls through to
                    // text "0" and GONE.
                    if (viewModel != null) {
                        // read viewModel.actionCountLiveData
                        viewModelActionCountLiveData = viewModel.getActionCountLiveData();
                    }
                    // Points observer slot 0 at the current LiveData. Passing null drops the
                    // previous observation, so a replaced model stops driving this view.
                    updateLiveDataRegistration(0, viewModelActionCountLiveData);


                    // A null LiveData or null value stays a null Integer, which safeUnbox turns
                    // into 0. For example, 3 gives text "3" and VISIBLE, 0 gives "0" and GONE, and
                    // -2 gives "-2" and GONE.
                    if (viewModelActionCountLiveData != null) {
                        // read viewModel.actionCountLiveData.getValue()
                        viewModelActionCountLiveDataGetValue = viewModelActionCountLiveData.getValue();
                    }

                    // read androidx.databinding.ViewDataBinding.safeUnbox(viewModel.actionCountLiveData.getValue())
                    androidxDatabindingViewDataBindingSafeUnboxViewModelActionCountLiveDataGetValue = androidx.databinding.ViewDataBinding.safeUnbox(viewModelActionCountLiveDataGetValue);


                    // read viewModel.actionCountLiveData.getValue() > 0
                    viewModelActionCountLiveDataGetValueIntGreaterThan0 = (androidxDatabindingViewDataBindingSafeUnboxViewModelActionCountLiveDataGetValue) > (0);
                // Records in the local copy of the flags only which side of the > 0 test was
                // taken: 0x2000 for visible, 0x1000 for gone. mDirtyFlags is left as it is.
                if((dirtyFlags & 0x31L) != 0) {
                    if(viewModelActionCountLiveDataGetValueIntGreaterThan0) {
                            dirtyFlags |= 0x2000L;
                    }
                    else {
                            dirtyFlags |= 0x1000L;
                    }
                }


                    // read "" + viewModel.actionCountLiveData.getValue()
                    viewModelActionCountLiveDataGetValueViewModelActionCountLiveDataGetValueInt0 = "" + androidxDatabindingViewDataBindingSafeUnboxViewModelActionCountLiveDataGetValue;
                    // read android.view.View.VISIBLE : android.view.View.GONE
                    viewModelActionCountLiveDataGetValueViewViewVISIBLEViewViewGONE = ((viewModelActionCountLiveDataGetValueIntGreaterThan0) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }
            // 0x32 is the comment count (0x2) with the model and invalidate bits. Same steps as
            // the action block, using observer slot 1.
            if ((dirtyFlags & 0x32L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.commentCountLiveData
                        viewModelCommentCountLiveData = viewModel.getCommentCountLiveData();
                    }
                    updateLiveDataRegistration(1, viewModelCommentCountLiveData);


                    if (viewModelCommentCountLiveData != null) {
                        // read viewModel.commentCountLiveData.getValue()
                        viewModelCommentCountLiveDataGetValue = viewModelCommentCountLiveData.getValue();
                    }

                    // read androidx.databinding.ViewDataBinding.safeUnbox(viewModel.commentCountLiveData.getValue())
                    androidxDatabindingViewDataBindingSafeUnboxViewModelCommentCountLiveDataGetValue = androidx.databinding.ViewDataBinding.safeUnbox(viewModelCommentCountLiveDataGetValue);


                    // read viewModel.commentCountLiveData.getValue() > 0
                    viewModelCommentCountLiveDataGetValueIntGreaterThan0 = (androidxDatabindingViewDataBindingSafeUnboxViewModelCommentCountLiveDataGetValue) > (0);
                // Local branch bits for the comment test: 0x800 for visible, 0x400 for gone.
                if((dirtyFlags & 0x32L) != 0) {
                    if(viewModelCommentCountLiveDataGetValueIntGreaterThan0) {
                            dirtyFlags |= 0x800L;
                    }
                    else {
                            dirtyFlags |= 0x400L;
                    }
                }


                    // read "" + viewModel.commentCountLiveData.getValue()
                    viewModelCommentCountLiveDataGetValueViewModelCommentCountLiveDataGetValueInt0 = "" + androidxDatabindingViewDataBindingSafeUnboxViewModelCommentCountLiveDataGetValue;
                    // read android.view.View.VISIBLE : android.view.View.GONE
                    viewModelCommentCountLiveDataGetValueViewViewVISIBLEViewViewGONE = ((viewModelCommentCountLiveDataGetValueIntGreaterThan0) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }
            // 0x34 handles the document count with observer slot 2. Its unboxed value is scoped to
            // this block because nothing after the block needs it.
            if ((dirtyFlags & 0x34L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.documentCountLiveData
                        viewModelDocumentCountLiveData = viewModel.getDocumentCountLiveData();
                    }
                    updateLiveDataRegistration(2, viewModelDocumentCountLiveData);


                    if (viewModelDocumentCountLiveData != null) {
                        // read viewModel.documentCountLiveData.getValue()
                        viewModelDocumentCountLiveDataGetValue = viewModelDocumentCountLiveData.getValue();
                    }

                    // read androidx.databinding.ViewDataBinding.safeUnbox(viewModel.documentCountLiveData.getValue())
                    int androidxDatabindingViewDataBindingSafeUnboxViewModelDocumentCountLiveDataGetValue = androidx.databinding.ViewDataBinding.safeUnbox(viewModelDocumentCountLiveDataGetValue);


                    // read viewModel.documentCountLiveData.getValue() > 0
                    viewModelDocumentCountLiveDataGetValueIntGreaterThan0 = (androidxDatabindingViewDataBindingSafeUnboxViewModelDocumentCountLiveDataGetValue) > (0);
                // Local branch bits for the document test: 0x80 for visible, 0x40 for gone.
                if((dirtyFlags & 0x34L) != 0) {
                    if(viewModelDocumentCountLiveDataGetValueIntGreaterThan0) {
                            dirtyFlags |= 0x80L;
                    }
                    else {
                            dirtyFlags |= 0x40L;
                    }
                }


                    // read "" + viewModel.documentCountLiveData.getValue()
                    viewModelDocumentCountLiveDataGetValueViewModelDocumentCountLiveDataGetValueInt0 = "" + androidxDatabindingViewDataBindingSafeUnboxViewModelDocumentCountLiveDataGetValue;
                    // read android.view.View.VISIBLE : android.view.View.GONE
                    viewModelDocumentCountLiveDataGetValueViewViewVISIBLEViewViewGONE = ((viewModelDocumentCountLiveDataGetValueIntGreaterThan0) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }
            // 0x38 handles the photo count with observer slot 3.
            if ((dirtyFlags & 0x38L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.photoCountLiveData
                        viewModelPhotoCountLiveData = viewModel.getPhotoCountLiveData();
                    }
                    updateLiveDataRegistration(3, viewModelPhotoCountLiveData);


                    if (viewModelPhotoCountLiveData != null) {
                        // read viewModel.photoCountLiveData.getValue()
                        viewModelPhotoCountLiveDataGetValue = viewModelPhotoCountLiveData.getValue();
                    }

                    // read androidx.databinding.ViewDataBinding.safeUnbox(viewModel.photoCountLiveData.getValue())
                    androidxDatabindingViewDataBindingSafeUnboxViewModelPhotoCountLiveDataGetValue = androidx.databinding.ViewDataBinding.safeUnbox(viewModelPhotoCountLiveDataGetValue);


                    // read viewModel.photoCountLiveData.getValue() > 0
                    viewModelPhotoCountLiveDataGetValueIntGreaterThan0 = (androidxDatabindingViewDataBindingSafeUnboxViewModelPhotoCountLiveDataGetValue) > (0);
                // Local branch bits for the photo test: 0x200 for visible, 0x100 for gone.
                if((dirtyFlags & 0x38L) != 0) {
                    if(viewModelPhotoCountLiveDataGetValueIntGreaterThan0) {
                            dirtyFlags |= 0x200L;
                    }
                    else {
                            dirtyFlags |= 0x100L;
                    }
                }


                    // read "" + viewModel.photoCountLiveData.getValue()
                    viewModelPhotoCountLiveDataGetValueViewModelPhotoCountLiveDataGetValueInt0 = "" + androidxDatabindingViewDataBindingSafeUnboxViewModelPhotoCountLiveDataGetValue;
                    // read android.view.View.VISIBLE : android.view.View.GONE
                    viewModelPhotoCountLiveDataGetValueInt0ViewViewVISIBLEViewViewGONE = ((viewModelPhotoCountLiveDataGetValueIntGreaterThan0) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }
        }
        // Each write uses the same mask as the block that computed its values. A view whose count
        // was not recomputed is never given the local defaults (null text, visibility 0) and is
        // left untouched. mboundView1 carries the comment count.
        if ((dirtyFlags & 0x32L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView1, viewModelCommentCountLiveDataGetValueViewModelCommentCountLiveDataGetValueInt0);
            this.mboundView1.setVisibility(viewModelCommentCountLiveDataGetValueViewViewVISIBLEViewViewGONE);
        }
        // mboundView2 carries the photo count.
        if ((dirtyFlags & 0x38L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView2, viewModelPhotoCountLiveDataGetValueViewModelPhotoCountLiveDataGetValueInt0);
            this.mboundView2.setVisibility(viewModelPhotoCountLiveDataGetValueInt0ViewViewVISIBLEViewViewGONE);
        }
        // mboundView3 carries the action count.
        if ((dirtyFlags & 0x31L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView3, viewModelActionCountLiveDataGetValueViewModelActionCountLiveDataGetValueInt0);
            this.mboundView3.setVisibility(viewModelActionCountLiveDataGetValueViewViewVISIBLEViewViewGONE);
        }
        // mboundView4 carries the document count.
        if ((dirtyFlags & 0x34L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView4, viewModelDocumentCountLiveDataGetValueViewModelDocumentCountLiveDataGetValueInt0);
            this.mboundView4.setVisibility(viewModelDocumentCountLiveDataGetValueViewViewVISIBLEViewViewGONE);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel.actionCountLiveData
        flag 1 (0x2L): viewModel.commentCountLiveData
        flag 2 (0x4L): viewModel.documentCountLiveData
        flag 3 (0x8L): viewModel.photoCountLiveData
        flag 4 (0x10L): viewModel
        flag 5 (0x20L): null
    flag mapping end*/
}
