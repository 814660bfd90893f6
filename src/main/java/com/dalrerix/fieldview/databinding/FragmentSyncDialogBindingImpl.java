/*
 * Keeps the sync dialog's views in step with a SyncDialogViewModel through five LiveData fields.
 * Setting the view model, or a change in any observed LiveData, sets a bit in mDirtyFlags and
 * schedules a rebind. executeBindings then snapshots and clears those bits, re-reads and
 * re-registers only the LiveData whose bits are set, and writes only the views that depend on
 * them. The hasException and isSyncing flags decide the visibility of the progress bar, the share
 * button and two images, while the two text views show the step and detail strings.
 */
package com.dalrerix.fieldview.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.dalrerix.fieldview.BR;
import com.dalrerix.fieldview.R;

public class FragmentSyncDialogBindingImpl extends FragmentSyncDialogBinding {

    /**
     * The layout includes no other layouts.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        // R.id.log goes to slot 7 of the bindings array, so it is located by its id; slots 0 to 6
        // are filled by mapBindings without this table.
        sViewsWithIds.put(R.id.log, 7);
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout mboundView0;
    /**
     * Image shown only when hasException and isSyncing are both false.
     */
    @NonNull
    private final android.widget.ImageView mboundView2;
    /**
     * Image visible only while hasException is true.
     */
    @NonNull
    private final android.widget.ImageView mboundView3;
    // bits 0-4: view model LiveData fields, bit 5: viewModel, bit 6: invalidate all
    private long mDirtyFlags = 0xffffffffffffffffL;

    /**
     * mapBindings walks the root and fills an 8-slot array, one entry per bound view, before the
     * private constructor casts each entry.
     */
    public FragmentSyncDialogBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private FragmentSyncDialogBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 5 is the number of LiveData observer slots, matching localFieldId 0 to 4 in
        // onFieldChange; slots 6, 7, 1, 5 and 4 become actionShare, log, progressBar, syncDetail
        // and syncStep.
        super(bindingComponent, root, 5
            , (android.widget.ImageButton) bindings[6]
            , (androidx.recyclerview.widget.RecyclerView) bindings[7]
            , (android.widget.ProgressBar) bindings[1]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[4]
            );
        // The tag is cleared on each view reached through a slot except log, which was found by
        // id.
        this.actionShare.setTag(null);
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView2 = (android.widget.ImageView) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (android.widget.ImageView) bindings[3];
        this.mboundView3.setTag(null);
        this.progressBar.setTag(null);
        this.syncDetail.setTag(null);
        this.syncStep.setTag(null);
        // Stores this binding on the root view so the binding can later be looked up from that
        // view.
        setRootTag(root);
        // Replaces the all-ones starting value with the single invalidate bit, so the first pass
        // reads every field.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x40 alone selects every branch in executeBindings, because each mask tested
                // there includes it.
                mDirtyFlags = 0x40L;
        }
        // Only schedules a pass; executeBindings runs later, not inside this call.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit, including the 0x40 left by invalidateAll, counts as pending until
            // executeBindings zeroes the field.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only the viewModel id is accepted; any other id returns false and changes nothing, and a
        // value of another type throws ClassCastException at the cast.
        if (BR.viewModel == variableId) {
            setViewModel((com.dalrerix.fieldview.viewmodel.dialog.SyncDialogViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable com.dalrerix.fieldview.viewmodel.dialog.SyncDialogViewModel ViewModel) {
        // The field is written before the bit is set, so the rebind that follows reads the new
        // model.
        this.mViewModel = ViewModel;
        synchronized(this) {
            // 0x20 is part of every section mask, so a new model refreshes all five LiveData reads
            // and observer registrations.
            mDirtyFlags |= 0x20L;
        }
        // Notifies listeners watching this binding's own viewModel property, separate from the
        // view rebind.
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot passed to updateLiveDataRegistration: 0 hasException, 1
        // progressStepNo, 2 progressStepName, 3 isSyncing, 4 progressDetail; any other id reports
        // no change.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelHasException((androidx.lifecycle.LiveData<java.lang.Boolean>) object, fieldId);
            case 1 :
                return onChangeViewModelProgressStepNo((androidx.lifecycle.LiveData<java.lang.Integer>) object, fieldId);
            case 2 :
                return onChangeViewModelProgressStepName((androidx.lifecycle.LiveData<java.lang.String>) object, fieldId);
            case 3 :
                return onChangeViewModelIsSyncing((androidx.lifecycle.LiveData<java.lang.Boolean>) object, fieldId);
            case 4 :
                return onChangeViewModelProgressDetail((androidx.lifecycle.LiveData<java.lang.String>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelHasException(androidx.lifecycle.LiveData<java.lang.Boolean> ViewModelHasException, int fieldId) {
        // LiveData changes arrive with BR._all, so only that id sets the bit and returns true; any
        // other fieldId leaves the flags untouched.
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelProgressStepNo(androidx.lifecycle.LiveData<java.lang.Integer> ViewModelProgressStepNo, int fieldId) {
        // Bit 0x2 feeds only the syncStep section, mask 0x66.
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelProgressStepName(androidx.lifecycle.LiveData<java.lang.String> ViewModelProgressStepName, int fieldId) {
        // Bit 0x4 also feeds mask 0x66, so a name change rebuilds the whole step string, number
        // included.
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelIsSyncing(androidx.lifecycle.LiveData<java.lang.Boolean> ViewModelIsSyncing, int fieldId) {
        // Bit 0x8 feeds masks 0x68 and 0x69, covering the progress bar, the share button and
        // mboundView2.
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelProgressDetail(androidx.lifecycle.LiveData<java.lang.String> ViewModelProgressDetail, int fieldId) {
        // Bit 0x10 feeds only mask 0x70, the detail text.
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
        // Copying and zeroing under the lock means a change that arrives while views are being
        // written sets a fresh bit and schedules another pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        androidx.lifecycle.LiveData<java.lang.Boolean> viewModelHasException = null;
        androidx.lifecycle.LiveData<java.lang.Boolean> viewModelIsSyncing = null;
        androidx.lifecycle.LiveData<java.lang.Integer> viewModelProgressStepNo = null;
        androidx.lifecycle.LiveData<java.lang.String> viewModelProgressStepName = null;
        androidx.lifecycle.LiveData<java.lang.String> viewModelProgressDetail = null;
        com.dalrerix.fieldview.viewmodel.dialog.SyncDialogViewModel viewModel = mViewModel;
        java.lang.Boolean viewModelHasExceptionValue = null;
        java.lang.Boolean viewModelIsSyncingValue = null;
        boolean hasException = false;
        boolean isSyncing = false;
        boolean hasExceptionOrIsSyncing = false;
        java.lang.Integer viewModelProgressStepNoValue = null;
        java.lang.String viewModelProgressStepNameValue = null;
        java.lang.String viewModelProgressDetailValue = null;
        java.lang.String syncStepText = null;
        int actionShareVisibility = 0;
        int progressBarVisibility = 0;
        int mboundView2Visibility = 0;
        int mboundView3Visibility = 0;

        // 0x7f covers bits 0 to 6; if none is set, nothing is read, and every later view mask
        // fails too.
        if ((dirtyFlags & 0x7fL) != 0) {

                // 0x69 is invalidate, viewModel, isSyncing and hasException; both flags are
                // re-read together because mboundView2 depends on both.
                if ((dirtyFlags & 0x69L) != 0) {
                        if (viewModel != null) {
                            // read viewModel.hasException
                            viewModelHasException = viewModel.getHasException();
                            // read viewModel.isSyncing
                            viewModelIsSyncing = viewModel.getIsSyncing();
                        }
                        // Points observer slots 0 and 3 at the current model's LiveData; with a
                        // null model both slots receive null and no longer track a LiveData.
                        updateLiveDataRegistration(0, viewModelHasException);
                        updateLiveDataRegistration(3, viewModelIsSyncing);


                        if (viewModelHasException != null) {
                            // read viewModel.hasException.getValue()
                            viewModelHasExceptionValue = viewModelHasException.getValue();
                        }
                        if (viewModelIsSyncing != null) {
                            // read viewModel.isSyncing.getValue()
                            viewModelIsSyncingValue = viewModelIsSyncing.getValue();
                        }


                        // read safeUnbox(viewModel.hasException.getValue())
                        hasException = androidx.databinding.ViewDataBinding.safeUnbox(viewModelHasExceptionValue);
                        // read safeUnbox(viewModel.isSyncing.getValue())
                        isSyncing = androidx.databinding.ViewDataBinding.safeUnbox(viewModelIsSyncingValue);
                    // Bits from 0x80 up are set only on the local copy to record which side of
                    // each condition was taken; they never reach mDirtyFlags.
                    if((dirtyFlags & 0x61L) != 0) {
                        if(hasException) {
                                dirtyFlags |= 0x4000L;
                        }
                        else {
                                dirtyFlags |= 0x2000L;
                        }
                    }
                    if((dirtyFlags & 0x68L) != 0) {
                        if(isSyncing) {
                                dirtyFlags |= 0x400L;
                        }
                        else {
                                dirtyFlags |= 0x200L;
                        }
                    }


                    if((dirtyFlags & 0x61L) != 0) {
                        // read hasException ? android.view.View.VISIBLE : android.view.View.INVISIBLE
                        mboundView3Visibility = ((hasException) ? (android.view.View.VISIBLE) : (android.view.View.INVISIBLE));
                    }
                    if((dirtyFlags & 0x68L) != 0) {
                        // read isSyncing ? android.view.View.VISIBLE : android.view.View.INVISIBLE
                        progressBarVisibility = ((isSyncing) ? (android.view.View.VISIBLE) : (android.view.View.INVISIBLE));
                    }

                    // safeUnbox turns a null LiveData or null value into false. Worked case:
                    // hasException true and isSyncing false give mboundView3 VISIBLE, mboundView2
                    // INVISIBLE, progressBar INVISIBLE and actionShare VISIBLE.
                    hasExceptionOrIsSyncing = hasException | isSyncing;
                    if((dirtyFlags & 0x69L) != 0) {
                        if(hasExceptionOrIsSyncing) {
                                dirtyFlags |= 0x100L;
                        }
                        else {
                                dirtyFlags |= 0x80L;
                        }
                    }
                    // read (hasException | isSyncing) ? android.view.View.INVISIBLE : android.view.View.VISIBLE
                    mboundView2Visibility = ((hasExceptionOrIsSyncing) ? (android.view.View.INVISIBLE) : (android.view.View.VISIBLE));

                    // Computed under the same mask as the progress bar, so the two are always
                    // written together with opposite visibility.
                    if((dirtyFlags & 0x68L) != 0) {
                        if(isSyncing) {
                                dirtyFlags |= 0x1000L;
                        }
                        else {
                                dirtyFlags |= 0x800L;
                        }
                        // read isSyncing ? android.view.View.INVISIBLE : android.view.View.VISIBLE
                        actionShareVisibility = ((isSyncing) ? (android.view.View.INVISIBLE) : (android.view.View.VISIBLE));
                    }
                }
                // 0x66 is invalidate, viewModel, progressStepName and progressStepNo; both are
                // read because the text joins them.
                if ((dirtyFlags & 0x66L) != 0) {
                        if (viewModel != null) {
                            // read viewModel.progressStepNo
                            viewModelProgressStepNo = viewModel.getProgressStepNo();
                            // read viewModel.progressStepName
                            viewModelProgressStepName = viewModel.getProgressStepName();
                        }
                        // Re-registers observer slots 1 and 2 so later number or name changes
                        // reach onFieldChange.
                        updateLiveDataRegistration(1, viewModelProgressStepNo);
                        updateLiveDataRegistration(2, viewModelProgressStepName);


                        if (viewModelProgressStepNo != null) {
                            // read viewModel.progressStepNo.getValue()
                            viewModelProgressStepNoValue = viewModelProgressStepNo.getValue();
                        }
                        if (viewModelProgressStepName != null) {
                            // read viewModel.progressStepName.getValue()
                            viewModelProgressStepNameValue = viewModelProgressStepName.getValue();
                        }


                        // Example: step 3 named Upload gives "3 - Upload"; a null number unboxes
                        // to 0 and a null name concatenates as "null", so a null model yields "0 -
                        // null".
                        syncStepText = androidx.databinding.ViewDataBinding.safeUnbox(viewModelProgressStepNoValue) + " - " + viewModelProgressStepNameValue;
                }
                // 0x70 is invalidate, viewModel and progressDetail.
                if ((dirtyFlags & 0x70L) != 0) {
                        if (viewModel != null) {
                            // read viewModel.progressDetail
                            viewModelProgressDetail = viewModel.getProgressDetail();
                        }
                        // Slot 4 tracks the detail LiveData, or nothing when it or the model is
                        // null.
                        updateLiveDataRegistration(4, viewModelProgressDetail);


                        if (viewModelProgressDetail != null) {
                            // read viewModel.progressDetail.getValue()
                            viewModelProgressDetailValue = viewModelProgressDetail.getValue();
                        }
                }
        }
        // Each view is written only when its own mask matched, using values computed above; a view
        // outside every matched mask keeps its last state.
        if ((dirtyFlags & 0x68L) != 0) {

                this.actionShare.setVisibility(actionShareVisibility);
                this.progressBar.setVisibility(progressBarVisibility);
        }
        if ((dirtyFlags & 0x69L) != 0) {

                this.mboundView2.setVisibility(mboundView2Visibility);
        }
        if ((dirtyFlags & 0x61L) != 0) {

                this.mboundView3.setVisibility(mboundView3Visibility);
        }
        if ((dirtyFlags & 0x70L) != 0) {

                // Receives null when the model, the LiveData or its value is null.
                androidx.databinding.adapters.TextViewBindingAdapter.setText(this.syncDetail, viewModelProgressDetailValue);
        }
        if ((dirtyFlags & 0x66L) != 0) {

                androidx.databinding.adapters.TextViewBindingAdapter.setText(this.syncStep, syncStepText);
        }
    }
}
