/*
 * Keeps the state of one table-group row for the UI: the link to its answer (id, date and template
 * id), the row's answers, a row title, a loaded flag and four attachment counts. The counts are
 * held in LiveData so views can observe them. The read-only flag is kept as passed in, while
 * secure-or-disabled is derived from two incoming LiveData flags. setAnswer copies the link fields
 * from a FormAnswer; clearAnswer drops them and sets all four counts to zero, and the int getters
 * read whatever value the LiveData currently holds.
 */
package com.dalrerix.fieldview.model;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import com.dalrerix.fieldview.interfaces.HasAttachmentCountsViewModel;
import com.dalrerix.fieldview.viewmodel.form.FormElementViewModel;

import java.util.List;

import kotlin.jvm.functions.Function1;

/**
 * A view model representing a row of a table group form element.
 */
public class FormTableGroupRowViewModel extends FormElementViewModel implements HasAttachmentCountsViewModel {

    private String formAnswerLinkDate;
    private String formAnswerLinkId;

    // The form template id of the answer linked to this row
    private long formAnswerTemplateId;

    // The id associated with this row of the table group
    private long rowId;
    private FormTemplate rowTitle; // The title of the row, if it has one
    /**
     * Holds no value until setRowAnswers is first called, so observers see nothing before then.
     */
    private MutableLiveData<List<FormTemplateWithAnswer>> rowAnswers = new MutableLiveData<>();
    private MutableLiveData<Integer> commentCount = new MutableLiveData<>();
    private MutableLiveData<Integer> photoCount = new MutableLiveData<>();
    private MutableLiveData<Integer> actionCount = new MutableLiveData<>();
    private MutableLiveData<Integer> documentCount = new MutableLiveData<>();
    private MutableLiveData<Boolean> rowLoaded = new MutableLiveData<>(false);
    // The id of the form template associated with the static column
    private long staticColumnFormTemplateId;

    private LiveData<Boolean> isReadOnly;
    private LiveData<Boolean> isSecureOrDisabled;
    /**
     * A plain field, not LiveData, so changing it notifies no observer.
     */
    private boolean naControlsVisible = false;

    public FormTableGroupRowViewModel(LiveData<Boolean> isReadOnly,
                                      LiveData<Boolean> isSecure,
                                      LiveData<Boolean> isDisabled) {
        this.isReadOnly = isReadOnly;
        // switchMap rebuilds the inner map over isDisabled each time isSecure emits. The result is
        // true when either flag is true, with null counted as false; e.g. secure null and disabled
        // true gives true. Nothing is emitted until both sources hold a value and the result is
        // being observed.
        this.isSecureOrDisabled = Transformations.switchMap(isSecure,
                (Function1<Boolean, LiveData<Boolean>>) secure -> Transformations.map(isDisabled,
                (Function1<Boolean, Boolean>) disabled -> {
            return (secure != null && secure) || (disabled != null && disabled);
        }));
    }

    /**
     * Uses setValue, so it must run on the main thread; the row answers, title and loaded flag are
     * left as they are.
     */
    public void clearAnswer() {
        formAnswerLinkId = null;
        formAnswerLinkDate = null;
        formAnswerTemplateId = 0;

        this.commentCount.setValue(0);
        this.photoCount.setValue(0);
        this.actionCount.setValue(0);
        this.documentCount.setValue(0);
    }

    /**
     * Needs a non-null answer and leaves the four counts untouched.
     */
    public void setAnswer(FormAnswer answer) {
        formAnswerLinkId = answer.getFormAnswerLinkID();
        formAnswerLinkDate = answer.getFormAnswerLinkDate();
        formAnswerTemplateId = answer.getFormTemplateID();
    }

    public void setRowAnswers(List<FormTemplateWithAnswer> rowAnswers) {
        this.rowAnswers.setValue(rowAnswers);
    }

    @Override
    public int getCommentCount() {
        // Falls back to 0 while the LiveData has no value yet.
        return commentCount.getValue() == null ? 0 : commentCount.getValue();
    }

    @Override
    public void setCommentCount(int count) {
        // Unlike the other count setters this posts the value, so it may be called off the main
        // thread. getCommentCount and observers see the new count only after the main thread runs
        // the posted update.
        this.commentCount.postValue(count);
    }

    @Override
    public int getPhotoCount() {
        return photoCount.getValue() == null ? 0 : photoCount.getValue();
    }

    @Override
    public void setPhotoCount(int photoCount) {
        // setValue requires the main thread, as the action and document setters do.
        this.photoCount.setValue(photoCount);
    }

    @Override
    public int getActionCount() {
        return actionCount.getValue() == null ? 0 : actionCount.getValue();
    }

    @Override
    public void setActionCount(int actionCount) {
        this.actionCount.setValue(actionCount);
    }

    @Override
    public int getDocumentCount() {
        return documentCount.getValue() == null ? 0 : documentCount.getValue();
    }

    @Override
    public void setDocumentCount(int documentCount) {
        this.documentCount.setValue(documentCount);
    }

    public void setRowLoaded(boolean rowLoaded) {
        this.rowLoaded.setValue(rowLoaded);
    }

    @Override
    public LiveData<Integer> getActionCountLiveData() {
        // Returns the same instance the setter writes, typed as LiveData for observers.
        return actionCount;
    }

    @Override
    public LiveData<Integer> getCommentCountLiveData() {
        return commentCount;
    }

    @Override
    public LiveData<Integer> getDocumentCountLiveData() {
        return documentCount;
    }

    public String getFormAnswerLinkDate() {
        return formAnswerLinkDate;
    }

    public String getFormAnswerLinkId() {
        return formAnswerLinkId;
    }

    public long getFormAnswerTemplateId() {
        return formAnswerTemplateId;
    }

    @Override
    public LiveData<Boolean> getIsReadOnly() {
        return isReadOnly;
    }

    @Override
    public LiveData<Boolean> getIsSecureOrDisabled() {
        return isSecureOrDisabled;
    }

    public boolean getNaControlsVisible() {
        return naControlsVisible;
    }

    @Override
    public LiveData<Integer> getPhotoCountLiveData() {
        return photoCount;
    }

    public LiveData<List<FormTemplateWithAnswer>> getRowAnswers() {
        return rowAnswers;
    }

    public long getRowId() {
        return rowId;
    }

    public LiveData<Boolean> getRowLoaded() {
        return rowLoaded;
    }

    public FormTemplate getRowTitle() {
        return rowTitle;
    }

    public long getStaticColumnFormTemplateId() {
        return staticColumnFormTemplateId;
    }

    public boolean hasRowTitle() {
        return rowTitle != null;
    }

    public void setFormAnswerLinkDate(String formAnswerLinkDate) {
        this.formAnswerLinkDate = formAnswerLinkDate;
    }

    public void setFormAnswerLinkId(String formAnswerLinkId) {
        this.formAnswerLinkId = formAnswerLinkId;
    }

    public void setFormAnswerTemplateId(long formAnswerTemplateId) {
        this.formAnswerTemplateId = formAnswerTemplateId;
    }

    public void setNaControlsVisible(boolean showNaControls) {
        this.naControlsVisible = showNaControls;
    }

    public void setRowId(long rowId) {
        this.rowId = rowId;
    }

    public void setRowTitle(FormTemplate rowTitle) {
        this.rowTitle = rowTitle;
    }

    public void setStaticColumnFormTemplateId(long staticColumnFormTemplateId) {
        this.staticColumnFormTemplateId = staticColumnFormTemplateId;
    }
}
