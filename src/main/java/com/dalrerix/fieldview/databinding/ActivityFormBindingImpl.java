/*
 * Connects the activity_form views to a FormActivityViewModel. mDirtyFlags records what changed:
 * bit 0x1 for the currentPageIndex LiveData, 0x2 for the isReadOnly LiveData, 0x4 for a new view
 * model and 0x8 for a full refresh. executeBindings applies only the view updates whose bits are
 * set. The page number field is two-way: IndexToPageStringConverter.toPageString shows the index
 * as text, and edits flow back through the inverse listener and toIndex. The two buttons route
 * through numbered click callbacks to decrementPage and incrementPage on the view model.
 */
package com.dalrerix.fieldview.databinding;

import android.util.SparseIntArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.Converters;
import androidx.databinding.adapters.ViewBindingAdapter;

import com.dalrerix.fieldview.BR;
import com.dalrerix.fieldview.R;

public class ActivityFormBindingImpl extends ActivityFormBinding implements com.dalrerix.fieldview.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Lists views that have no binding expression but still need references, each id mapped to
        // its slot in the bindings array. Slots 7 to 11 follow the root at 0 and the bound views
        // at 1 to 6.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.form_loading, 7);
        sViewsWithIds.put(R.id.form_read_only_notice, 8);
        sViewsWithIds.put(R.id.form_element_container, 9);
        sViewsWithIds.put(R.id.page_bar, 10);
        sViewsWithIds.put(R.id.page_count, 11);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    // variables
    @NonNull
    private final android.view.View.OnClickListener mCallback2;
    /**
     * Callback id 1 is attached to button and ends in decrementPage; mCallback2, with id 2, is
     * attached to button2 and ends in incrementPage.
     */
    @NonNull
    private final android.view.View.OnClickListener mCallback1;
    // Inverse Binding Event Handlers
    private androidx.databinding.InverseBindingListener pageNumberandroidTextAttrChanged = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of viewModel.currentPageIndex: the page text is converted back into an index
            java.lang.String pageText = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(pageNumber);
            // localize variables for thread safety
            // viewModel
            com.dalrerix.fieldview.viewmodel.form.FormActivityViewModel viewModel = mViewModel;
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            // viewModel.currentPageIndex
            androidx.lifecycle.MutableLiveData<java.lang.Integer> viewModelCurrentPageIndex = null;
            // viewModel.currentPageIndex != null
            boolean viewModelCurrentPageIndexJavaLangObjectNull = false;



            // Nothing is written back when there is no view model or no currentPageIndex LiveData,
            // so typing is then ignored.
            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {




                viewModelCurrentPageIndex = viewModel.getCurrentPageIndex();

                viewModelCurrentPageIndexJavaLangObjectNull = (viewModelCurrentPageIndex) != (null);
                if (viewModelCurrentPageIndexJavaLangObjectNull) {


                    // toIndex receives both the current index and the typed text. Setting the
                    // LiveData reaches onChangeViewModelCurrentPageIndex, which sets bit 0x1 and
                    // leads to the page text being bound again.
                    viewModelCurrentPageIndex.setValue(com.dalrerix.fieldview.bindingconverters.IndexToPageStringConverter.toIndex(viewModelCurrentPageIndex.getValue(), pageText));
                }
            }
        }
    };

    /**
     * Starts with every bit set, and the constructor's invalidateAll then replaces it with 0x8.
     */
    private long mDirtyFlags = -1L;

    public ActivityFormBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @Nullable android.view.View root) {
        // mapBindings fills a 12-slot array from the view tree. Tagged views are placed by their
        // tag, and the views listed in sViewsWithIds go to their mapped slots.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }
    private ActivityFormBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, android.view.View root, Object[] bindings) {
        // The 2 is the number of LiveData fields this binding observes: currentPageIndex as local
        // field 0 and isReadOnly as local field 1.
        super(bindingComponent, root, 2
            , (android.widget.Button) bindings[4]
            , (android.widget.Button) bindings[6]
            , (android.widget.FrameLayout) bindings[2]
            , (android.widget.LinearLayout) bindings[9]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[8]
            , (android.widget.ScrollView) bindings[1]
            , (com.dalrerix.fieldview.view.ResizeAwareLinearLayout) bindings[3]
            , (android.widget.LinearLayout) bindings[10]
            , (android.widget.TextView) bindings[11]
            , (android.widget.EditText) bindings[5]
            );
        // These tags only served to find the bound views during mapBindings, so they are cleared
        // once the references are held.
        this.button.setTag(null);
        this.button2.setTag(null);
        this.formContainer.setTag(null);
        this.formScrollview.setTag(null);
        this.formStructureContainer.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.pageNumber.setTag(null);
        setRootTag(root);
        // listeners
        mCallback2 = new com.dalrerix.fieldview.generated.callback.OnClickListener(this, 2);
        mCallback1 = new com.dalrerix.fieldview.generated.callback.OnClickListener(this, 1);
        // Marks everything dirty so that the first pass sets the listeners, the backgrounds and
        // the page text.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x8 alone is enough, because every mask tested in executeBindings includes it.
                mDirtyFlags = 0x8L;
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
        // Only the viewModel variable is accepted; any other id returns false, so the caller knows
        // this binding did not take it.
        if (BR.viewModel == variableId) {
            setViewModel((com.dalrerix.fieldview.viewmodel.form.FormActivityViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable com.dalrerix.fieldview.viewmodel.form.FormActivityViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Bit 0x4 makes the next pass re-read both LiveData objects from the new view model
            // and re-register observers on them.
            mDirtyFlags |= 0x4L;
        }
        // Notifies listeners of this binding's viewModel property before the rebind is requested.
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot given to updateLiveDataRegistration: 0 for currentPageIndex and
        // 1 for isReadOnly. Returning true asks the base class to schedule a rebind.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelCurrentPageIndex((androidx.lifecycle.MutableLiveData<java.lang.Integer>) object, fieldId);
            case 1 :
                return onChangeViewModelIsReadOnly((androidx.lifecycle.LiveData<java.lang.Boolean>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelCurrentPageIndex(androidx.lifecycle.MutableLiveData<java.lang.Integer> ViewModelCurrentPageIndex, int fieldId) {
        // LiveData changes arrive with BR._all, so any other field id is ignored.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelIsReadOnly(androidx.lifecycle.LiveData<java.lang.Boolean> ViewModelIsReadOnly, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Flags are copied and cleared under the lock, so a change that lands while binding runs
        // sets a bit for the next pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.dalrerix.fieldview.viewmodel.form.FormActivityViewModel viewModel = mViewModel;
        androidx.lifecycle.MutableLiveData<java.lang.Integer> viewModelCurrentPageIndex = null;
        java.lang.Integer viewModelCurrentPageIndexValue = null;
        int viewModelIsReadOnlyViewFormStructureContainerAndroidColorGray01ViewFormStructureContainerAndroidColorTransparentColor = 0;
        int viewModelIsReadOnlyViewFormContainerAndroidColorGray01ViewFormContainerAndroidColorTransparentColor = 0;
        int viewModelIsReadOnlyViewFormScrollviewAndroidColorGray01ViewFormScrollviewAndroidColorTransparentColor = 0;
        boolean viewModelIsReadOnly = false;
        androidx.lifecycle.LiveData<java.lang.Boolean> viewModelIsReadOnly2 = null;
        int viewModelIsReadOnlyViewMboundView0AndroidColorGray01ViewMboundView0AndroidColorTransparentColor = 0;
        java.lang.String viewModelCurrentPageIndexJavaLangStringValue = null;

        if ((dirtyFlags & 0xfL) != 0) {
            // 0xd combines a page index change, a new view model and a full refresh.
            if ((dirtyFlags & 0xdL) != 0) {
                if (viewModel != null) {
                    // read viewModel.currentPageIndex
                    viewModelCurrentPageIndex = viewModel.getCurrentPageIndex();
                }
                // Registering under slot 0 moves observation to the current LiveData, or drops it
                // when null, so later page changes reach onFieldChange.
                updateLiveDataRegistration(0, viewModelCurrentPageIndex);


                // Without a view model or LiveData the value stays null and is still given to
                // toPageString, as both of its arguments.
                if (viewModelCurrentPageIndex != null) {
                    // read viewModel.currentPageIndex.getValue()
                    viewModelCurrentPageIndexValue = viewModelCurrentPageIndex.getValue();
                }
                com.dalrerix.fieldview.bindingconverters.IndexToPageStringConverter.toPageString(viewModelCurrentPageIndexValue, viewModelCurrentPageIndexValue);
                // read IndexToPageStringConverter.toPageString(viewModel.currentPageIndex.getValue(), viewModel.currentPageIndex.getValue())
                viewModelCurrentPageIndexJavaLangStringValue = com.dalrerix.fieldview.bindingconverters.IndexToPageStringConverter.toPageString(viewModelCurrentPageIndexValue, viewModelCurrentPageIndexValue);
            }
            // 0xe combines a read-only change, a new view model and a full refresh.
            if ((dirtyFlags & 0xeL) != 0) {
                    if (viewModel != null) {
                        // read viewModel.isReadOnly
                        viewModelIsReadOnly2 = viewModel.getIsReadOnly();
                    }
                    // Slot 1 tracks isReadOnly the same way. The value read next goes through
                    // safeUnbox, which turns a missing view model, LiveData or value into false,
                    // so the form then shows as editable with transparent backgrounds.
                    updateLiveDataRegistration(1, viewModelIsReadOnly2);


                // read viewModel.isReadOnly().getValue()
                viewModelIsReadOnly = androidx.databinding.ViewDataBinding.safeUnbox(viewModelIsReadOnly2 != null ? viewModelIsReadOnly2.getValue() : null);
            if((dirtyFlags & 0xeL) != 0) {
                if(viewModelIsReadOnly) {
                        dirtyFlags |= 0xaa0L;
                }
                else {
                        dirtyFlags |= 0x550L;
                }
            }


                // read viewModel.isReadOnly().getValue() ? @color/gray01 : @color/transparent
                viewModelIsReadOnlyViewFormStructureContainerAndroidColorGray01ViewFormStructureContainerAndroidColorTransparentColor = ((viewModelIsReadOnly) ? (getColorFromResource(formStructureContainer, R.color.gray01)) : (getColorFromResource(formStructureContainer, R.color.transparent)));
                // read viewModel.isReadOnly().getValue() ? @color/gray01 : @color/transparent
                viewModelIsReadOnlyViewFormScrollviewAndroidColorGray01ViewFormScrollviewAndroidColorTransparentColor = ((viewModelIsReadOnly) ? (getColorFromResource(formScrollview, R.color.gray01)) : (getColorFromResource(formScrollview, R.color.transparent)));
                // read viewModel.isReadOnly().getValue() ? @color/gray01 : @color/transparent
                viewModelIsReadOnlyViewFormContainerAndroidColorGray01ViewFormContainerAndroidColorTransparentColor = ((viewModelIsReadOnly) ? (getColorFromResource(formContainer, R.color.gray01)) : (getColorFromResource(formContainer, R.color.transparent)));
                // read viewModel.isReadOnly().getValue() ? @color/gray01 : @color/transparent
                viewModelIsReadOnlyViewMboundView0AndroidColorGray01ViewMboundView0AndroidColorTransparentColor = ((viewModelIsReadOnly) ? (getColorFromResource(mboundView0, R.color.gray01)) : (getColorFromResource(mboundView0, R.color.transparent)));
            }
        }
        // Listeners and the text watcher are set only on a full refresh, because they do not
        // depend on any view model value.
        if ((dirtyFlags & 0x8L) != 0) {

            this.button.setOnClickListener(mCallback1);
            this.button2.setOnClickListener(mCallback2);
            // Only the after-change hook is wired here, to the inverse listener that writes typed
            // text back into currentPageIndex.
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.pageNumber, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, pageNumberandroidTextAttrChanged);
        }
        if ((dirtyFlags & 0xeL) != 0) {

            // A read-only form gets gray01 on the root, the scroll view and both containers;
            // otherwise all four are transparent.
            ViewBindingAdapter.setBackground(this.formContainer, Converters.convertColorToDrawable(viewModelIsReadOnlyViewFormContainerAndroidColorGray01ViewFormContainerAndroidColorTransparentColor));
            ViewBindingAdapter.setBackground(this.formScrollview, Converters.convertColorToDrawable(viewModelIsReadOnlyViewFormScrollviewAndroidColorGray01ViewFormScrollviewAndroidColorTransparentColor));
            ViewBindingAdapter.setBackground(this.formStructureContainer, Converters.convertColorToDrawable(viewModelIsReadOnlyViewFormStructureContainerAndroidColorGray01ViewFormStructureContainerAndroidColorTransparentColor));
            ViewBindingAdapter.setBackground(this.mboundView0, Converters.convertColorToDrawable(viewModelIsReadOnlyViewMboundView0AndroidColorGray01ViewMboundView0AndroidColorTransparentColor));
        }
        if ((dirtyFlags & 0xdL) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.pageNumber, viewModelCurrentPageIndexJavaLangStringValue);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View view) {
        // localize variables for thread safety
        // viewModel
        com.dalrerix.fieldview.viewmodel.form.FormActivityViewModel viewModel = mViewModel;
        // viewModel.formPages
        androidx.lifecycle.LiveData<java.util.List<java.util.List<com.dalrerix.fieldview.model.FormTemplate>>> viewModelFormPages = null;
        // viewModel.formPages.getValue()
        java.util.List<java.util.List<com.dalrerix.fieldview.model.FormTemplate>> viewModelFormPagesValue = null;
        // viewModel.currentPageIndex
        androidx.lifecycle.MutableLiveData<java.lang.Integer> viewModelCurrentPageIndex = null;
        // viewModel.currentPageIndex.getValue() + 1
        java.lang.Integer viewModelCurrentPageIndexGetValue = null;


        // sourceId is the id given to each callback: 1 for button and 2 for button2.
        switch(sourceId) {
            case 2: {
                // viewModel
                viewModel = mViewModel;
                if (viewModel != null) {
                    viewModelFormPages = viewModel.getFormPages();
                    // The form pages are read only at click time and are not observed by this
                    // binding. Nothing happens when the view model or the page LiveData is
                    // missing.
                    if (viewModelFormPages != null) {
                        viewModelFormPagesValue = viewModelFormPages.getValue();
                        viewModelCurrentPageIndex = viewModel.getCurrentPageIndex();
                        if (viewModelCurrentPageIndex != null) {
                            // The view model receives the current index plus one, so index 0
                            // passes 1, together with the pageNumber field and the current page
                            // list.
                            viewModelCurrentPageIndexGetValue = viewModelCurrentPageIndex.getValue().intValue() + 1;

                            viewModel.incrementPage(pageNumber, viewModelFormPagesValue, viewModelCurrentPageIndexGetValue);
                        }
                    }
                }
                break;
            }
            case 1: {
                // viewModel
                viewModel = mViewModel;
                if (viewModel != null) {
                    viewModelFormPages = viewModel.getFormPages();
                    if (viewModelFormPages != null) {
                        viewModelFormPagesValue = viewModelFormPages.getValue();
                        viewModelCurrentPageIndex = viewModel.getCurrentPageIndex();
                        if (viewModelCurrentPageIndex != null) {
                            viewModelCurrentPageIndexGetValue = viewModelCurrentPageIndex.getValue().intValue() + 1;
                            // viewModel.decrementPage(pageNumber, viewModel.formPages.getValue(), viewModel.currentPageIndex.getValue() + 1)
                            viewModel.decrementPage(pageNumber, viewModelFormPagesValue, viewModelCurrentPageIndexGetValue);
                        }
                    }
                }
                break;
            }
        }
    }
}
