/*
 * Holds the observable state of a form answer screen: the answer and its template, read-only and
 * secure-or-disabled flags, and four attachment counts. The counts are exposed both as plain ints
 * and as LiveData through HasAttachmentCountsViewModel. Two derived flags are built with
 * Transformations.map from the answer and the template, and are recomputed when those sources
 * change while observed. Setters use setValue, so they must run on the main thread.
 */
package com.dalrerix.fieldview.viewmodel.form;

import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;

import com.dalrerix.fieldview.interfaces.HasAttachmentCountsViewModel;
import com.dalrerix.fieldview.model.FormAnswer;
import com.dalrerix.fieldview.model.FormTemplate;
import com.dalrerix.fieldview.util.StringUtils;

import kotlin.jvm.functions.Function1;

public class AnswerFragmentViewModel extends ViewModel implements HasAttachmentCountsViewModel {

    private MutableLiveData<FormAnswer> formAnswer = new MutableLiveData<>();
    private MutableLiveData<FormTemplate> formTemplate = new MutableLiveData<>();
    private MutableLiveData<Boolean> isReadOnly = new MutableLiveData<>();
    private MutableLiveData<Boolean> isSecureOrDisabled = new MutableLiveData<>();
    private MutableLiveData<Integer> commentCount = new MutableLiveData<>();
    private MutableLiveData<Integer> photoCount = new MutableLiveData<>();
    private MutableLiveData<Integer> actionCount = new MutableLiveData<>();
    private MutableLiveData<Integer> documentCount = new MutableLiveData<>();

    public void setFormAnswer(FormAnswer answer) {
        formAnswer.setValue(answer);
    }

    public void setFormTemplate(FormTemplate template) {
        formTemplate.setValue(template);
    }

    public void setIsReadOnly(boolean isReadOnly) {
        this.isReadOnly.setValue(isReadOnly);
    }

    public void setIsSecureOrDisabled(boolean isDisabled) {
        this.isSecureOrDisabled.setValue(isDisabled);
    }

    /**
     * Copies counts straight from the answer, except that the action count is the sum of task and
     * form counts; 2 tasks and 3 forms give 5.
     */
    public void setAttachmentCounts(FormAnswer answer) {
        commentCount.setValue(answer.commentCount);
        photoCount.setValue(answer.photoCount);
        actionCount.setValue(answer.taskCount + answer.formCount);
        documentCount.setValue(answer.documentCount);
    }

    @Override
    public void setCommentCount(int commentCount) {
        this.commentCount.setValue(commentCount);
    }

    @Override
    public int getCommentCount() {
        // Returns 0 until a count has been set, here and in the other three int getters, so
        // callers never unbox a null.
        return commentCount.getValue() == null ? 0 : commentCount.getValue();
    }

    @Override
    public void setPhotoCount(int photoCount) {
        this.photoCount.setValue(photoCount);
    }

    @Override
    public int getPhotoCount() {
        return photoCount.getValue() == null ? 0 : photoCount.getValue();
    }

    @Override
    public void setActionCount(int actionCount) {
        this.actionCount.setValue(actionCount);
    }

    @Override
    public int getActionCount() {
        return actionCount.getValue() == null ? 0 : actionCount.getValue();
    }

    @Override
    public void setDocumentCount(int docCount) {
        this.documentCount.setValue(docCount);
    }

    @Override
    public int getDocumentCount() {
        return documentCount.getValue() == null ? 0 : documentCount.getValue();
    }

    @Override
    public LiveData<Integer> getActionCountLiveData() {
        return this.actionCount;
    }

    @Override
    public LiveData<Integer> getCommentCountLiveData() {
        return this.commentCount;
    }

    @Override
    public LiveData<Integer> getDocumentCountLiveData() {
        return this.documentCount;
    }

    public LiveData<FormAnswer> getFormAnswer() {
        return formAnswer;
    }

    public LiveData<FormTemplate> getFormTemplate() {
        return formTemplate;
    }

    /**
     * Returns the mapped flag declared further down, which is already set because all field
     * initializers run during construction, before any method can be called.
     */
    public LiveData<Boolean> getIsFormTemplateReadOnly() {
        return isFormTemplateReadonly;
    }

    /**
     * True only when the answer has a non-empty ID and StringUtils classes its value as not
     * applicable; an answer with an empty ID maps to false whatever its value. The initializer can
     * call getFormAnswer because formAnswer is declared, and so initialized, earlier.
     */
    private LiveData<Boolean> isMarkedAsNotApplicable = Transformations.map(getFormAnswer(), (Function1<FormAnswer, Boolean>) (it) ->
        !TextUtils.isEmpty(it.getFormAnswerID()) && StringUtils.isStringNotApplicable(it.getAnswerValue())
    );

    public LiveData<Boolean> getIsMarkedAsNotApplicable() {
        return this.isMarkedAsNotApplicable;
    }

    public LiveData<Boolean> getIsReadOnly() {
        return this.isReadOnly;
    }

    @Override
    public LiveData<Boolean> getIsSecureOrDisabled() {
        return this.isSecureOrDisabled;
    }

    @Override
    public LiveData<Integer> getPhotoCountLiveData() {
        return this.photoCount;
    }

    /**
     * True only when getAnswerReadOnly() returns exactly 1; 0 or any other value maps to false.
     */
    private LiveData<Boolean> isFormTemplateReadonly = Transformations.map(getFormTemplate(), (Function1<FormTemplate, Boolean>) (it) ->
        it.getAnswerReadOnly() == 1
    );
}
