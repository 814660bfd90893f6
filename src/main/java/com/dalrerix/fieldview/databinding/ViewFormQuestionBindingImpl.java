/*
 * Binds a FormQuestionViewModel to one form question through six LiveData: title text, visibility
 * of a TextView for required questions, description text and visibility, and a read-only flag that
 * sets the row background and click listener. setViewModel, invalidateAll or a LiveData change
 * reported through onFieldChange set bits in mDirtyFlags and request a rebind. executeBindings
 * takes the bits under the lock and re-reads only the affected LiveData. It fetches the read-only
 * message only while the question is read-only, and uses it to build the click listener.
 */
package com.dalrerix.fieldview.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalrerix.fieldview.BR;
import com.dalrerix.fieldview.R;

public class ViewFormQuestionBindingImpl extends ViewFormQuestionBinding {

    /**
     * No included layouts; the 9 slots filled by mapBindings hold only this layout's views.
     */
    @Nullable
    private static final IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Slots 5–8 are the views found by id: container, answer container, answer and
        // not-applicable text. Slots 0–4 (root, title, required TextView, description, answer row)
        // are not listed here.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.form_question_container, 5);
        sViewsWithIds.put(R.id.form_question_answer_container, 6);
        sViewsWithIds.put(R.id.form_question_answer, 7);
        sViewsWithIds.put(R.id.form_question_not_applicable, 8);
    }
    // views
    @NonNull
    private final android.widget.TextView mboundView2;

    /**
     * Entry point: mapBindings fills slots 0–8 from root and passes them to the private
     * constructor.
     */
    public ViewFormQuestionBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private ViewFormQuestionBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The count of 6 gives one observed slot per LiveData, matching ids 0–5 in onFieldChange.
        // Arguments follow the parent constructor's order: description, root, answer, answer
        // container, answer row, container, not-applicable text, title.
        super(bindingComponent, root, 6
            , (com.dalrerix.fieldview.view.ExpandableTextView) bindings[3]
            , (android.widget.LinearLayout) bindings[0]
            , (android.widget.LinearLayout) bindings[7]
            , (android.widget.TableLayout) bindings[6]
            , (android.widget.TableRow) bindings[4]
            , (android.widget.LinearLayout) bindings[5]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[1]
            );
        // Only views located by slot rather than by id (slots 0–4) get their tag reset to null.
        this.descriptionExpandable.setTag(null);
        this.formQuestion.setTag(null);
        this.formQuestionAnswerRow.setTag(null);
        this.formQuestionTitle.setTag(null);
        this.mboundView2 = (android.widget.TextView) bindings[2];
        this.mboundView2.setTag(null);
        // Attaches this binding to root so it can be found again from that view.
        setRootTag(root);
        // Sets the full-invalidation bit so the first pass writes every view.
        invalidateAll();
    }

    /**
     * Assigns 0x80, which every mask in executeBindings includes (0xc2, 0xc4, 0xc8, 0xd0, 0xe0,
     * 0xe1), so all bound views are rewritten.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x80L;
        }
        requestRebind();
    }

    /**
     * True while any bit is set, from a change or invalidation until executeBindings takes the
     * flags.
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
     * Only BR.viewModel is accepted; any other id returns false. A value of another type fails the
     * cast with ClassCastException.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (BR.viewModel == variableId) {
            setViewModel((com.dalrerix.fieldview.viewmodel.form.FormQuestionViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Bit 0x40 is in every mask, so all LiveData are fetched again from the new model. With null,
     * slots 1–5 are unregistered and the views get null text, GONE, a transparent background and
     * no click listener.
     */
    @Override
    public void setViewModel(@Nullable com.dalrerix.fieldview.viewmodel.form.FormQuestionViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x40L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    /**
     * Slot ids match those given to updateLiveDataRegistration: 0 readOnlyMessage, 1
     * isRequiredQuestion, 2 title, 3 description, 4 hasDescription, 5 isReadOnly. An unknown slot
     * returns false.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelReadOnlyMessage((androidx.lifecycle.LiveData<java.lang.Integer>) object, fieldId);
            case 1 :
                return onChangeViewModelIsRequiredQuestion((androidx.lifecycle.LiveData<java.lang.Boolean>) object, fieldId);
            case 2 :
                return onChangeViewModelTitle((androidx.lifecycle.LiveData<java.lang.String>) object, fieldId);
            case 3 :
                return onChangeViewModelDescription((androidx.lifecycle.LiveData<java.lang.String>) object, fieldId);
            case 4 :
                return onChangeViewModelHasDescription((androidx.lifecycle.LiveData<java.lang.Boolean>) object, fieldId);
            case 5 :
                return onChangeViewModelIsReadOnly((androidx.lifecycle.LiveData<java.lang.Boolean>) object, fieldId);
        }
        return false;
    }
    /**
     * Sets bit 0x1 only for BR._all changes. That bit belongs to mask 0xe1, so a new message
     * re-runs the read-only block and rebuilds the click listener.
     */
    private boolean onChangeViewModelReadOnlyMessage(androidx.lifecycle.LiveData<java.lang.Integer> ViewModelReadOnlyMessage, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x2 for BR._all only; it refreshes the required TextView's visibility through mask 0xc2.
     */
    private boolean onChangeViewModelIsRequiredQuestion(androidx.lifecycle.LiveData<java.lang.Boolean> ViewModelIsRequiredQuestion, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x4 for BR._all only; it refreshes the title through mask 0xc4.
     */
    private boolean onChangeViewModelTitle(androidx.lifecycle.LiveData<java.lang.String> ViewModelTitle, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x8 for BR._all only; it refreshes the description text through mask 0xc8.
     */
    private boolean onChangeViewModelDescription(androidx.lifecycle.LiveData<java.lang.String> ViewModelDescription, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x10 for BR._all only; it refreshes the description visibility through mask 0xd0.
     */
    private boolean onChangeViewModelHasDescription(androidx.lifecycle.LiveData<java.lang.Boolean> ViewModelHasDescription, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x20 for BR._all only. It lies in both 0xe0 and 0xe1, so it updates both the background
     * and the click listener.
     */
    private boolean onChangeViewModelIsReadOnly(androidx.lifecycle.LiveData<java.lang.Boolean> ViewModelIsReadOnly, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }

    /**
     * Takes and zeroes the flags under the lock, so changes made while views are written start
     * another pass. Each block re-reads one LiveData, re-points its observer slot and derives the
     * view values. Only writes whose mask matched are applied.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.Integer viewModelReadOnlyMessageGetValue = null;
        int viewModelIsRequiredQuestionGetValueViewViewVISIBLEViewViewGONE = 0;
        java.lang.String viewModelDescriptionGetValue = null;
        androidx.lifecycle.LiveData<java.lang.String> viewModelTitle = null;
        androidx.lifecycle.LiveData<java.lang.Boolean> viewModelIsReadOnly = null;
        int viewModelHasDescriptionGetValueViewViewVISIBLEViewViewGONE = 0;
        androidx.lifecycle.LiveData<java.lang.Boolean> viewModelHasDescription = null;
        int viewModelIsReadOnlyGetValueInt0ViewModelIsReadOnlyGetValueViewColorGray010Int0ViewViewModelIsReadOnlyGetValueViewColorTransparentInt0 = 0;
        java.lang.Boolean viewModelIsRequiredQuestionGetValue = null;
        boolean androidxDatabindingViewDataBindingSafeUnboxViewModelIsReadOnlyGetValue = false;
        androidx.lifecycle.LiveData<java.lang.Boolean> viewModelIsRequiredQuestion = null;
        boolean androidxDatabindingViewDataBindingSafeUnboxViewModelHasDescriptionGetValue = false;
        android.view.View.OnClickListener viewModelIsReadOnlyGetValueViewModelReadOnlyMessageGetValueBooleanViewUtilToastUtilOnClickShowViewModelReadOnlyMessageGetValue = null;
        androidx.lifecycle.LiveData<java.lang.Integer> viewModelReadOnlyMessage = null;
        java.lang.String viewModelTitleGetValue = null;
        androidx.lifecycle.LiveData<java.lang.String> viewModelDescription = null;
        java.lang.Boolean viewModelHasDescriptionGetValue = null;
        boolean androidxDatabindingViewDataBindingSafeUnboxViewModelIsRequiredQuestionGetValue = false;
        com.dalrerix.fieldview.viewmodel.form.FormQuestionViewModel viewModel = mViewModel;
        java.lang.Boolean viewModelIsReadOnlyGetValue = null;

        // 0xff covers all eight flag bits; with none set, only the guarded writes run, and they
        // are all skipped.
        if ((dirtyFlags & 0xffL) != 0) {


            // 0xc2 is isRequiredQuestion (0x2) with the model and invalidate bits. A null Boolean
            // unboxes to false and gives GONE.
            if ((dirtyFlags & 0xc2L) != 0) {

                    // With a null model every LiveData below stays null and falls back to null
                    // text, false or 0.
                    if (viewModel != null) {
                        // read viewModel.isRequiredQuestion
                        viewModelIsRequiredQuestion = viewModel.getIsRequiredQuestion();
                    }
                    // Points slot 1 at the current LiveData; null drops the earlier observation.
                    updateLiveDataRegistration(1, viewModelIsRequiredQuestion);


                    if (viewModelIsRequiredQuestion != null) {
                        // read viewModel.isRequiredQuestion.getValue()
                        viewModelIsRequiredQuestionGetValue = viewModelIsRequiredQuestion.getValue();
                    }

                    // read androidx.databinding.ViewDataBinding.safeUnbox(viewModel.isRequiredQuestion.getValue())
                    androidxDatabindingViewDataBindingSafeUnboxViewModelIsRequiredQuestionGetValue = androidx.databinding.ViewDataBinding.safeUnbox(viewModelIsRequiredQuestionGetValue);
                // Local branch bits for the required test: 0x8000 when true, 0x4000 when false.
                if((dirtyFlags & 0xc2L) != 0) {
                    if(androidxDatabindingViewDataBindingSafeUnboxViewModelIsRequiredQuestionGetValue) {
                            dirtyFlags |= 0x8000L;
                    }
                    else {
                            dirtyFlags |= 0x4000L;
                    }
                }


                    // read viewModel.isRequiredQuestion.getValue() ? android.view.View.VISIBLE : android.view.View.GONE
                    viewModelIsRequiredQuestionGetValueViewViewVISIBLEViewViewGONE = ((androidxDatabindingViewDataBindingSafeUnboxViewModelIsRequiredQuestionGetValue) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }
            // 0xc4 reads the title; a null value is passed on as null text.
            if ((dirtyFlags & 0xc4L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.title
                        viewModelTitle = viewModel.getTitle();
                    }
                    updateLiveDataRegistration(2, viewModelTitle);


                    if (viewModelTitle != null) {
                        // read viewModel.title.getValue()
                        viewModelTitleGetValue = viewModelTitle.getValue();
                    }
            }
            // 0xc8 reads the description text.
            if ((dirtyFlags & 0xc8L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.description
                        viewModelDescription = viewModel.getDescription();
                    }
                    updateLiveDataRegistration(3, viewModelDescription);


                    if (viewModelDescription != null) {
                        // read viewModel.description.getValue()
                        viewModelDescriptionGetValue = viewModelDescription.getValue();
                    }
            }
            // 0xd0 reads hasDescription; null unboxes to false, which hides the description.
            if ((dirtyFlags & 0xd0L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.hasDescription
                        viewModelHasDescription = viewModel.getHasDescription();
                    }
                    updateLiveDataRegistration(4, viewModelHasDescription);


                    if (viewModelHasDescription != null) {
                        // read viewModel.hasDescription.getValue()
                        viewModelHasDescriptionGetValue = viewModelHasDescription.getValue();
                    }

                    // read androidx.databinding.ViewDataBinding.safeUnbox(viewModel.hasDescription.getValue())
                    androidxDatabindingViewDataBindingSafeUnboxViewModelHasDescriptionGetValue = androidx.databinding.ViewDataBinding.safeUnbox(viewModelHasDescriptionGetValue);
                // Local branch bits for hasDescription: 0x800 when true, 0x400 when false.
                if((dirtyFlags & 0xd0L) != 0) {
                    if(androidxDatabindingViewDataBindingSafeUnboxViewModelHasDescriptionGetValue) {
                            dirtyFlags |= 0x800L;
                    }
                    else {
                            dirtyFlags |= 0x400L;
                    }
                }


                    // read viewModel.hasDescription.getValue() ? android.view.View.VISIBLE : android.view.View.GONE
                    viewModelHasDescriptionGetValueViewViewVISIBLEViewViewGONE = ((androidxDatabindingViewDataBindingSafeUnboxViewModelHasDescriptionGetValue) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }
            // 0xe1 adds the message bit to isReadOnly, the model and invalidate. isReadOnly is
            // re-read even when only the message changed, because the listener depends on both.
            if ((dirtyFlags & 0xe1L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.isReadOnly
                        viewModelIsReadOnly = viewModel.getIsReadOnly();
                    }
                    updateLiveDataRegistration(5, viewModelIsReadOnly);


                    if (viewModelIsReadOnly != null) {
                        // read viewModel.isReadOnly.getValue()
                        viewModelIsReadOnlyGetValue = viewModelIsReadOnly.getValue();
                    }

                    // read androidx.databinding.ViewDataBinding.safeUnbox(viewModel.isReadOnly.getValue())
                    androidxDatabindingViewDataBindingSafeUnboxViewModelIsReadOnlyGetValue = androidx.databinding.ViewDataBinding.safeUnbox(viewModelIsReadOnlyGetValue);
                // 0x200 marks read-only and enables the message block below. 0x100 leaves that
                // block skipped, so the listener stays null.
                if((dirtyFlags & 0xe1L) != 0) {
                    if(androidxDatabindingViewDataBindingSafeUnboxViewModelIsReadOnlyGetValue) {
                            dirtyFlags |= 0x200L;
                    }
                    else {
                            dirtyFlags |= 0x100L;
                    }
                }
                // Separate branch bits for the background, used when 0xe0 matched. The colour is
                // computed only then: read-only gives gray01 and otherwise transparent. When only
                // the message changed, the colour stays 0 and is not applied.
                if((dirtyFlags & 0xe0L) != 0) {
                    if(androidxDatabindingViewDataBindingSafeUnboxViewModelIsReadOnlyGetValue) {
                            dirtyFlags |= 0x2000L;
                    }
                    else {
                            dirtyFlags |= 0x1000L;
                    }
                }


                    // read viewModel.isReadOnly.getValue() ? @color/gray01 : @color/transparent
                    viewModelIsReadOnlyGetValueInt0ViewModelIsReadOnlyGetValueViewColorGray010Int0ViewViewModelIsReadOnlyGetValueViewColorTransparentInt0 = ((dirtyFlags & 0xe0L) != 0) ? ((androidxDatabindingViewDataBindingSafeUnboxViewModelIsReadOnlyGetValue) ? (getColorFromResource(formQuestion, R.color.gray01)) : (getColorFromResource(formQuestion, R.color.transparent))) : 0;
            }
            // Runs only when isReadOnly unboxed to true. For example, a message change on a
            // read-only question sets flag 0x1, the 0xe1 block sets 0x200, and the listener is
            // rebuilt while the background is left alone.
            if ((dirtyFlags & 0x200L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.readOnlyMessage
                        viewModelReadOnlyMessage = viewModel.getReadOnlyMessage();
                    }
                    // Registers slot 0 only on this read-only path.
                    updateLiveDataRegistration(0, viewModelReadOnlyMessage);


                    // A null LiveData or value unboxes to 0, and that 0 is passed to
                    // ToastUtil.onClickShow.
                    if (viewModelReadOnlyMessage != null) {
                        // read viewModel.readOnlyMessage.getValue()
                        viewModelReadOnlyMessageGetValue = viewModelReadOnlyMessage.getValue();
                    }

                    // read androidx.databinding.ViewDataBinding.safeUnbox(viewModel.readOnlyMessage.getValue())
                    int androidxDatabindingViewDataBindingSafeUnboxViewModelReadOnlyMessageGetValue = androidx.databinding.ViewDataBinding.safeUnbox(viewModelReadOnlyMessageGetValue);


                    // read com.dalrerix.fieldview.util.ToastUtil.onClickShow(androidx.databinding.ViewDataBinding.safeUnbox(viewModel.readOnlyMessage.getValue()))
                    viewModelIsReadOnlyGetValueViewModelReadOnlyMessageGetValueBooleanViewUtilToastUtilOnClickShowViewModelReadOnlyMessageGetValue = (com.dalrerix.fieldview.util.ToastUtil.onClickShow(androidxDatabindingViewDataBindingSafeUnboxViewModelReadOnlyMessageGetValue));
            }
        }
        if ((dirtyFlags & 0xc8L) != 0) {

            // Writes the description text, null included.
            this.descriptionExpandable.setText(viewModelDescriptionGetValue);
        }
        // Shows or hides the description according to hasDescription.
        if ((dirtyFlags & 0xd0L) != 0) {

            this.descriptionExpandable.setVisibility(viewModelHasDescriptionGetValueViewViewVISIBLEViewViewGONE);
        }
        // The colour int becomes a drawable through convertColorToDrawable before it is set as the
        // background of the question root.
        if ((dirtyFlags & 0xe0L) != 0) {

            androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.formQuestion, androidx.databinding.adapters.Converters.convertColorToDrawable(viewModelIsReadOnlyGetValueInt0ViewModelIsReadOnlyGetValueViewColorGray010Int0ViewViewModelIsReadOnlyGetValueViewColorTransparentInt0));
        }
        // When not read-only the listener is null, so any listener set earlier is removed.
        if ((dirtyFlags & 0xe1L) != 0) {

            this.formQuestion.setOnClickListener(viewModelIsReadOnlyGetValueViewModelReadOnlyMessageGetValueBooleanViewUtilToastUtilOnClickShowViewModelReadOnlyMessageGetValue);
        }
        // Title text is written exactly as read, including null.
        if ((dirtyFlags & 0xc4L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.formQuestionTitle, viewModelTitleGetValue);
        }
        // Visibility of the TextView shown for required questions, VISIBLE only when
        // isRequiredQuestion is true.
        if ((dirtyFlags & 0xc2L) != 0) {

            this.mboundView2.setVisibility(viewModelIsRequiredQuestionGetValueViewViewVISIBLEViewViewGONE);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel.readOnlyMessage
        flag 1 (0x2L): viewModel.isRequiredQuestion
        flag 2 (0x4L): viewModel.title
        flag 3 (0x8L): viewModel.description
        flag 4 (0x10L): viewModel.hasDescription
        flag 5 (0x20L): viewModel.isReadOnly
        flag 6 (0x40L): viewModel
        flag 7 (0x80L): null
    flag mapping end*/
}
