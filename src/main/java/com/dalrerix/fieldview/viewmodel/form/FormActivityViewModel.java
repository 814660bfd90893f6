/*
 * Holds the state of one form screen as LiveData: the form record, its template, the flat list of
 * template elements, and values derived from them such as pages split at page-break nodes, the
 * current page, the read-only flag and plan coordinates. Child view models for tables, questions
 * and groups register through addChildViewModel. Each table or question registration adds its rows
 * or answer map as a source of the attachments mediator, which rebuilds a map of attachment-count
 * holders whenever any source changes. Table registrations also feed allTablesLoaded. Static
 * helpers turn group-to-members maps into per-template chains of containing groups, which
 * getGroupPermissionsForTemplate reads.
 */
package com.dalrerix.fieldview.viewmodel.form;

import android.content.Context;
import android.net.Uri;
import android.util.LongSparseArray;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;

import com.dalrerix.fieldview.database.FormHandler;
import com.dalrerix.fieldview.database.FormTemplateHandler;
import com.dalrerix.fieldview.interfaces.HasAttachmentCountsViewModel;
import com.dalrerix.fieldview.model.Form;
import com.dalrerix.fieldview.model.FormAnswer;
import com.dalrerix.fieldview.model.FormTableGroupRowViewModel;
import com.dalrerix.fieldview.model.FormTemplate;
import com.dalrerix.fieldview.model.FormTemplateNodeType;
import com.dalrerix.fieldview.model.FormTemplateWithAnswer;
import com.dalrerix.fieldview.provider.uri.Uris;
import com.dalrerix.fieldview.util.typewriter.content.TypedResolver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.jvm.functions.Function1;

public class FormActivityViewModel extends ViewModel implements HasAttachmentCountsViewModel {
    /**
     * Keyed by form template id and kept as a plain array rather than LiveData, so
     * collectAttachments and the rows-loaded observer read it directly.
     */
    private LongSparseArray<TableGroupViewModel> tableGroupViewModels;
    private MutableLiveData<LongSparseArray<FormQuestionViewModel>> formQuestionViewModels;
    private MutableLiveData<LongSparseArray<FormElementViewModel>> formGroupViewModels;
    /**
     * Starts true, so a form with no tables counts as loaded; the first table registration sets it
     * to false.
     */
    private MediatorLiveData<Boolean> allTablesLoaded;
    /**
     * Keys are table rows' form answer link ids and the keys of each question's answer map.
     */
    private MediatorLiveData<Map<String, HasAttachmentCountsViewModel>> attachments;
    private MutableLiveData<Integer> commentCount;
    private MutableLiveData<Integer> photoCount;
    private MutableLiveData<Integer> actionCount;
    private MutableLiveData<Integer> documentCount;
    private MutableLiveData<Form> form;
    private MutableLiveData<FormTemplate> formTemplate;
    private MutableLiveData<List<FormTemplate>> formElements;
    /**
     * Combines formPages and currentPageIndex; see initCurrentPageLiveData.
     */
    private MediatorLiveData<List<FormTemplate>> currentPage;
    private MutableLiveData<Integer> currentPageIndex;
    private LiveData<Boolean> loading;
    private LiveData<List<List<FormTemplate>>> formPages;
    private MutableLiveData<List<FormTemplate>> permissionGroups;
    /**
     * Maps a group id to the set of template ids it contains, as getGroupsIdsForFormTemplate reads
     * it.
     */
    private MutableLiveData<LongSparseArray<Set<Long>>> formGroups;
    /**
     * The inverse of formGroups: each template id maps to a set holding that id followed by the
     * chain of groups that contain it.
     */
    private MutableLiveData<LongSparseArray<Set<Long>>> groupsForFormTemplates;
    private MutableLiveData<Boolean> newForm;
    private MutableLiveData<Boolean> formHasUserAnswers;
    private MutableLiveData<Boolean> formIsAction;
    private MutableLiveData<FormAnswer> previousFormAnswer;
    private LiveData<Integer> planLocationX;
    private LiveData<Integer> planLocationY;
    private LiveData<Long> elementImageId;
    private LiveData<Integer> totalPages;
    private LiveData<Boolean> isReadOnly;
    /**
     * Also returned by getIndexOutofBounds.
     */
    public LiveData<Boolean> indexOutofBounds;
    private MutableLiveData<Boolean> formTemplateLoadError;

    {
        // The instance initializer runs before the constructor body, so every LiveData exists
        // before initCurrentPageLiveData and setCurrentPageIndex use them.
        tableGroupViewModels = new LongSparseArray<>();
        formQuestionViewModels = new MutableLiveData<>();
        formGroupViewModels = new MutableLiveData<>();
        allTablesLoaded = new MediatorLiveData<>(true);
        attachments = new MediatorLiveData<>();
        commentCount = new MutableLiveData<>();
        photoCount = new MutableLiveData<>();
        actionCount = new MutableLiveData<>();
        documentCount = new MutableLiveData<>();
        form = new MutableLiveData<>();
        formTemplate = new MutableLiveData<>();
        formElements = new MutableLiveData<>();
        currentPageIndex = new MutableLiveData<>();
        // Order matters here: formElements and currentPageIndex are assigned above, because these
        // maps read them through the getters at this point.
        loading = Transformations.map(getFormElements(), (Function1<List<FormTemplate>, Boolean>) input -> input != null);
        // Recomputed on every formElements change, so a new element list also updates totalPages
        // and, through the mediator, currentPage.
        formPages = Transformations.map(getFormElements(), (Function1<List<FormTemplate>, List<List<FormTemplate>>>) FormActivityViewModel::splitFormItemPages);
        permissionGroups = new MutableLiveData<>();
        formGroups = new MutableLiveData<>();
        groupsForFormTemplates = new MutableLiveData<>();
        planLocationX = Transformations.map(getForm(), (Function1<Form, Integer>) Form::getPlanLocationX);
        planLocationY = Transformations.map(getForm(), (Function1<Form, Integer>) Form::getPlanLocationY);
        elementImageId = Transformations.map(getForm(), (Function1<Form, Long>) Form::getElementImageId);
        // Derived from formPages, which must already be assigned; for elements [A, break, B] this
        // emits 2.
        totalPages = Transformations.map(getFormPages(), (Function1<List<List<FormTemplate>>, Integer>) List::size);
        // True when the form is flagged read-only or its right value is anything other than 2; for
        // example, a right of 1 gives true.
        isReadOnly = Transformations.map(getForm(), (Function1<Form, Boolean>) f -> f.isReadOnly() || f.getRight() != 2);
        // Counts start at 0 so observers and the int getters see a number before any setter runs.
        commentCount.setValue(0);
        photoCount.setValue(0);
        actionCount.setValue(0);
        documentCount.setValue(0);
        newForm = new MutableLiveData<>();
        formHasUserAnswers = new MutableLiveData<>();
        formIsAction = new MutableLiveData<>();
        previousFormAnswer = new MutableLiveData<>();
        // True only when both the index and the pages are non-null and the index lies outside 0 to
        // size minus 1. It is recomputed only when the index changes, not when the pages change.
        indexOutofBounds = Transformations.map(getCurrentPageIndex(), (Function1<Integer, Boolean>) integer -> integer != null && getFormPages().getValue() != null && (integer < 0 || integer >= getFormPages().getValue().size()));
        formTemplateLoadError = new MutableLiveData<>();
    }

    /**
     * With no pages loaded yet, setCurrentPageIndex(0) takes its non-positive branch and stores 0.
     */
    public FormActivityViewModel() {
        super();
        initCurrentPageLiveData();
        setCurrentPageIndex(0);
    }

    /**
     * Returns null when no table has been registered for that id.
     */
    public TableGroupViewModel getTableGroupViewModel(long formTemplateId) {
        return tableGroupViewModels.get(formTemplateId);
    }

    /**
     * The view model's form template must already hold a value, because its id becomes the key;
     * registering the same id again replaces the entry.
     */
    public void addTableGroupViewModel(@NonNull TableGroupViewModel viewModel) {

        final FormTemplate formTemplate = viewModel.getFormTemplate().getValue();
        this.tableGroupViewModels.append(formTemplate.getFormTemplateId(), viewModel);
        attachments.addSource(viewModel.getRows(), collectAttachments());
        // Set false before the source is added; the observer below then recomputes the real value
        // once this table's rows-loaded value emits.
        allTablesLoaded.setValue(false);
        // Scans every registered table, not just this one, so a single table whose rows are not
        // loaded keeps the whole result false. Each table's rows-loaded value is unboxed, so it is
        // expected to be non-null.
        allTablesLoaded.addSource(viewModel.getRowsLoaded(), areRowsLoaded -> {
            boolean areTablesLoaded = true;
            for (int i = 0; i < tableGroupViewModels.size(); ++i) {
                if (!tableGroupViewModels.valueAt(i).getRowsLoaded().getValue())
                    areTablesLoaded = false;
            }

            // Posts only on a change to avoid redundant emissions; postValue delivers later on the
            // main thread, so getValue can lag briefly.
            if (allTablesLoaded.getValue() != areTablesLoaded)
                allTablesLoaded.postValue(areTablesLoaded);
        });
    }

    /**
     * Detaches only the rows source; the table stays in tableGroupViewModels and its rows-loaded
     * source stays on allTablesLoaded. The null check covers calls after onCleared.
     */
    public void removeTableGroupViewModel(@NonNull TableGroupViewModel viewModel) {
        if (attachments != null) {
            attachments.removeSource(viewModel.getRows());
        }
    }

    /**
     * Null when nothing has been registered yet or the id is unknown.
     */
    public FormQuestionViewModel getFormQuestionViewModel(long formTemplateId) {
        if (formQuestionViewModels.getValue() == null) {
            return null;
        }
        return formQuestionViewModels.getValue().get(formTemplateId);
    }

    /**
     * Creates the array on first use and re-sets it on every call, even when it is the same
     * instance, so observers see each registration.
     */
    public void addFormQuestionViewModel(@NonNull FormQuestionViewModel viewModel) {
        LongSparseArray<FormQuestionViewModel> formQuestionViewModels = this.formQuestionViewModels.getValue();
        if (formQuestionViewModels == null) {
            formQuestionViewModels = new LongSparseArray<>();
        }
        final FormTemplate formTemplate = viewModel.getFormTemplate().getValue();
        formQuestionViewModels.append(formTemplate.getFormTemplateId(), viewModel);
        // The answer map becomes an attachments source, so any answer change rebuilds the
        // attachment map.
        attachments.addSource(viewModel.getAnswerViewModels(), collectAttachments());
        this.formQuestionViewModels.setValue(formQuestionViewModels);
    }

    public void removeFormQuestionViewModel(@NonNull FormQuestionViewModel viewModel) {
        if (attachments != null) {
            attachments.removeSource(viewModel.getAnswerViewModels());
        }
    }

    /**
     * Groups are registered only for lookup and get no attachment source.
     */
    public void addFormGroupViewModel(@NonNull FormElementViewModel viewModel) {
        LongSparseArray<FormElementViewModel> formGroupViewModels = this.formGroupViewModels.getValue();
        if (formGroupViewModels == null) {
            formGroupViewModels = new LongSparseArray<>();
        }
        final FormTemplate formTemplate = viewModel.getFormTemplate().getValue();
        formGroupViewModels.append(formTemplate.getFormTemplateId(), viewModel);
        this.formGroupViewModels.setValue(formGroupViewModels);
    }

    /**
     * The table check comes first because a table is also cast and registered as a group element.
     * Questions are not added to the group map. Returns false for any other type so the caller can
     * tell it was ignored.
     */
    public boolean addChildViewModel(@NonNull ViewModel viewModel) {
        if (viewModel instanceof TableGroupViewModel) {
            addTableGroupViewModel((TableGroupViewModel) viewModel);
            addFormGroupViewModel((FormElementViewModel) viewModel);
            return true;
        }

        if (viewModel instanceof FormQuestionViewModel) {
            addFormQuestionViewModel((FormQuestionViewModel) viewModel);
            return true;
        }

        if (viewModel instanceof FormElementViewModel) {
            addFormGroupViewModel((FormElementViewModel) viewModel);
            return true;
        }

        return false;
    }

    /**
     * Plain group elements have nothing to detach, since adding them attached no sources.
     */
    public void removeChildViewModel(@NonNull FormElementViewModel viewModel) {
        if (viewModel instanceof TableGroupViewModel) {
            removeTableGroupViewModel((TableGroupViewModel) viewModel);
        } else if (viewModel instanceof FormQuestionViewModel) {
            removeFormQuestionViewModel((FormQuestionViewModel) viewModel);
        } else if (viewModel instanceof FormElementViewModel) {
        }
    }

    /**
     * Each source gets its own observer, but all of them ignore the emitted value and rebuild the
     * full map from every registered table and question. HashMap.put overwrites, so a question
     * answer key equal to a table row's link id replaces that row.
     */
    private Observer<Object> collectAttachments() {
        return new Observer<Object>() {
            @Override
            public void onChanged(Object o) {
                Map<String, HasAttachmentCountsViewModel> attachmentLengthViewModels = new HashMap<>();

                for (int index = 0; index < tableGroupViewModels.size(); ++index) {
                    List<FormTableGroupRowViewModel> tableRows = tableGroupViewModels.valueAt(index).rows.getValue();
                    if (tableRows != null) {
                        for (FormTableGroupRowViewModel tableRow : tableRows) {
                            attachmentLengthViewModels.put(tableRow.getFormAnswerLinkId(), tableRow);
                        }
                    }
                }

                if (formQuestionViewModels.getValue() != null) {
                    for (int qvmIndex = 0; qvmIndex < formQuestionViewModels.getValue().size(); ++qvmIndex) {
                        Map<String, AnswerFragmentViewModel> currentViewModels = formQuestionViewModels.getValue().valueAt(qvmIndex).getAnswerViewModels().getValue();
                        if (currentViewModels != null) {
                            for (String key : currentViewModels.keySet()) {
                                attachmentLengthViewModels.put(key, currentViewModels.get(key));
                            }
                        }
                    }
                }

                // postValue lets a source update arriving off the main thread still publish the
                // map.
                attachments.postValue(attachmentLengthViewModels);
            }
        };
    }

    public void setForm(Form form) {
        this.form.setValue(form);
    }

    public void setFormTemplate(FormTemplate formTemplate) {
        this.formTemplate.setValue(formTemplate);
    }

    /**
     * Setting this recomputes loading, formPages and totalPages, and through the mediator,
     * currentPage.
     */
    public void setFormElements(List<FormTemplate> formElements) {
        this.formElements.setValue(formElements);
    }

    /**
     * Requires a form to be set already. The empty list is published first, so pages briefly
     * become one empty page. The content resolver query then runs on the calling thread before the
     * real elements are published.
     */
    public void reloadFormElements(Context context) {
        setFormElements(new ArrayList<>());
        Form form = getForm().getValue();
        List<FormTemplateWithAnswer> formTemplatesWithAnswers = new TypedResolver(context.getContentResolver()).query(getFormElementUriFrom(form.getFormId(), form.getFormTemplateId()), FormTemplateWithAnswer.class);
        setFormElements(FormTemplateWithAnswer.transformData(formTemplatesWithAnswers));
    }

    /**
     * Looks the form up again by the current form id. Only a non-null form with a right value
     * other than 0 replaces the form and template, and a template id of 0 marks a load error.
     * Otherwise the previous form stays and the error flag is set.
     */
    public boolean reloadForm(Context context) {
        Form form = FormHandler.getFormFromId(getForm().getValue().getFormId(), context);
        if (form != null && form.getRight() != 0) {
            FormTemplateHandler formTemplateHandler = new FormTemplateHandler(context);
            FormTemplate formTemplate = formTemplateHandler.get(form.getFormTemplateId());
            setForm(form);
            setFormTemplate(formTemplate);
            setFormTemplateLoadError(formTemplate.getFormTemplateId() == 0);
            return true;
        } else {
            setFormTemplateLoadError(true);
            return false;
        }
    }

    /**
     * Clamps the index to the loaded pages; with 3 pages, 5 becomes 2, 1 stays 1 and -1 becomes 0.
     * With no pages yet, numberOfPages is 0, so any positive index stores -1, which the
     * currentPage observers ignore.
     */
    public void setCurrentPageIndex(int index) {
        final int numberOfPages = getFormPages().getValue() == null ? 0 : getFormPages().getValue().size();
        if (index > 0) {
            if (index < numberOfPages) {
                currentPageIndex.setValue(index);
            } else {
                // default to last page of form
                currentPageIndex.setValue(numberOfPages - 1);
            }
        } else {
            // if not positive, default the value to the first page
            currentPageIndex.setValue(0);
        }
    }

    public void setPermissionGroups(List<FormTemplate> permissionGroups) { this.permissionGroups.setValue(permissionGroups); }

    public void setFormGroups(@NonNull LongSparseArray<Set<Long>> formGroups) {
        this.formGroups.setValue(formGroups);
    }

    public void setGroupsForFormTemplates(@NonNull LongSparseArray<Set<Long>> groupsForFormTemplates) {
        this.groupsForFormTemplates.setValue(groupsForFormTemplates);
    }

    /**
     * Seeds each member id's set with the id itself and then appends its chain of containing
     * groups. For example, {10:{11}, 11:{12}} gives 11 -> {11, 10} and 12 -> {12, 11, 10}.
     */
    @NonNull
    public static LongSparseArray<Set<Long>> generateGroupsForFormTemplates(@NonNull LongSparseArray<Set<Long>> formGroups) {
        LongSparseArray<Set<Long>> groupsForFormTemplates = new LongSparseArray<>();
        for(int i = 0; i < formGroups.size(); i++) {
            for(long ftid : formGroups.valueAt(i)) {
                if (groupsForFormTemplates.indexOfKey(ftid) <= 0) {
                    Set<Long> groupIds = new LinkedHashSet<>();
                    groupIds.add(ftid);
                    groupsForFormTemplates.put(ftid, getGroupsIdsForFormTemplate(ftid, formGroups, groupIds));
                }
            }
        }
        return groupsForFormTemplates;
    }

    /**
     * Adds the first group whose members contain ftid, then recurses on that group's id, so only
     * one parent is followed per level. LongSparseArray keeps keys in ascending order, so that
     * parent is the one with the lowest id. The set passed in is filled in place and returned.
     */
    public static Set<Long> getGroupsIdsForFormTemplate(Long ftid, LongSparseArray<Set<Long>> formGroups, Set<Long> groupIds) {
        for (int i = 0; i < formGroups.size(); i++) {
            long key = formGroups.keyAt(i);
            if (formGroups.valueAt(i).contains(ftid)) {
                groupIds.add(key);
                return getGroupsIdsForFormTemplate(key, formGroups, groupIds);
            }
        }
        return groupIds;
    }

    /**
     * Both sources run the same selection, so a change to either the pages or the index refreshes
     * currentPage. A null or out-of-range index leaves the previous page in place.
     */
    private void initCurrentPageLiveData() {
        this.currentPage = new MediatorLiveData<>();
        this.currentPage.addSource(getFormPages(), new Observer<List<List<FormTemplate>>>() {
            @Override
            public void onChanged(List<List<FormTemplate>> formPages) {
                Integer index = getCurrentPageIndex().getValue();
                if (formPages != null && index != null
                        && index >= 0 && index < formPages.size()) {
                    currentPage.postValue(formPages.get(index));
                }
            }
        });
        this.currentPage.addSource(getCurrentPageIndex(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer i) {
                List<List<FormTemplate>> formPages = getFormPages().getValue();
                if (formPages != null && i != null
                        && i >= 0 && i < formPages.size()) {
                    currentPage.postValue(formPages.get(i));
                }
            }
        });
    }

    @NonNull
    @Override
    public LiveData<Integer> getActionCountLiveData() {
        return actionCount;
    }

    public LiveData<Boolean> getAllTablesLoaded() {
        return allTablesLoaded;
    }

    public LiveData<Map<String, HasAttachmentCountsViewModel>> getAttachments() {
        return attachments;
    }

    @NonNull
    @Override
    public LiveData<Integer> getCommentCountLiveData() {
        return commentCount;
    }

    public LongSparseArray<TableGroupViewModel> getTableGroupViewModels() {
        return tableGroupViewModels;
    }

    public LiveData<List<FormTemplate>> getCurrentPage() {
        return currentPage;
    }

    /**
     * Returns the mutable instance, so a value set on it directly skips the clamping in
     * setCurrentPageIndex.
     */
    public MutableLiveData<Integer> getCurrentPageIndex() {
        return currentPageIndex;
    }

    @NonNull
    @Override
    public LiveData<Integer> getDocumentCountLiveData() {
        return documentCount;
    }

    public LiveData<Long> getElementImageId() {
        return elementImageId;
    }

    public LiveData<Form> getForm() {
        return form;
    }

    public LiveData<List<FormTemplate>> getFormElements() {
        return formElements;
    }

    public LiveData<LongSparseArray<FormElementViewModel>> getFormGroupViewModels() {
        return formGroupViewModels;
    }

    public LiveData<LongSparseArray<Set<Long>>> getFormGroups() {
        return formGroups;
    }

    public LiveData<Boolean> getFormHasUserAnswers() {
        return formHasUserAnswers;
    }

    public LiveData<Boolean> getFormIsAction() {
        return formIsAction;
    }

    public LiveData<List<List<FormTemplate>>> getFormPages() {
        return formPages;
    }

    public LiveData<LongSparseArray<FormQuestionViewModel>> getFormQuestionViewModels() {
        return formQuestionViewModels;
    }

    public LiveData<FormTemplate> getFormTemplate() {
        return formTemplate;
    }

    public LiveData<Boolean> getFormTemplateLoadError() {
        return formTemplateLoadError;
    }

    public LiveData<LongSparseArray<Set<Long>>> getGroupsForFormTemplates() {
        return groupsForFormTemplates;
    }

    public LiveData<Boolean> getIndexOutofBounds() {
        return indexOutofBounds;
    }

    public LiveData<Boolean> getIsReadOnly() {
        return isReadOnly;
    }

    public LiveData<Boolean> getLoading() {
        return loading;
    }

    public LiveData<Boolean> getNewForm() {
        return newForm;
    }

    public LiveData<List<FormTemplate>> getPermissionGroups() {
        return permissionGroups;
    }

    @NonNull
    @Override
    public LiveData<Integer> getPhotoCountLiveData() {
        return photoCount;
    }

    public LiveData<Integer> getPlanLocationX() {
        return planLocationX;
    }

    public LiveData<Integer> getPlanLocationY() {
        return planLocationY;
    }

    public LiveData<FormAnswer> getPreviousFormAnswer() {
        return previousFormAnswer;
    }

    public LiveData<Integer> getTotalPages() {
        return totalPages;
    }

    public void setCommentCount(int count) {
        commentCount.setValue(count);
    }

    /**
     * Falls back to 0 while no value is set; the same holds for the other count getters.
     */
    public int getCommentCount() {
        return commentCount.getValue() != null ? commentCount.getValue() : 0;
    }

    public void setPhotoCount(int count) {
        photoCount.setValue(count);
    }

    public int getPhotoCount() {
        return photoCount.getValue() != null ? photoCount.getValue() : 0;
    }

    public void setActionCount(int count) {
        actionCount.setValue(count);
    }

    public int getActionCount() {
        return actionCount.getValue() != null ? actionCount.getValue() : 0;
    }

    public void setDocumentCount(int count) {
        documentCount.setValue(count);
    }

    public int getDocumentCount() {
        return documentCount.getValue() != null ? documentCount.getValue() : 0;
    }

    @Override
    public LiveData<Boolean> getIsSecureOrDisabled() {
        // Each call returns a new LiveData instance, so observers of one call do not see
        // another's.
        MutableLiveData<Boolean> isSecureOrDisabled = new MutableLiveData<>();
        isSecureOrDisabled.setValue(false); // assume that form is never secured
        return isSecureOrDisabled;
    }

    public void setNewForm(Boolean isNewForm) {
        newForm.setValue(isNewForm);
    }

    public void setFormHasUserAnswers(Boolean hasAnswers) {
        formHasUserAnswers.setValue(hasAnswers);
    }

    public void setFormIsAction(boolean isAction) {
        formIsAction.setValue(isAction);
    }

    public void setPreviousFormAnswer(FormAnswer formAnswer) {
        previousFormAnswer.setValue(formAnswer);
    }

    public void setFormTemplateLoadError(Boolean loadError) {
        formTemplateLoadError.setValue(loadError);
    }

    /**
     * The TextView shows a 1-based page number. With 5 pages, movePageNumber 3 shows "4", while 5
     * is not below the size and shows "5". The text is rewritten only if it differs.
     */
    public void incrementPage(final TextView currentPage, @NonNull final List pages, int movePageNumber) {
        if (movePageNumber < pages.size())
            currentPage.setText(String.valueOf(movePageNumber + 1));
        else if (!currentPage.getText().toString().equals(String.valueOf(movePageNumber)))
            currentPage.setText(String.valueOf(movePageNumber));
    }

    /**
     * With movePageNumber 3 this shows "2", while 1 stays at "1"; the text is rewritten only if it
     * differs.
     */
    public void decrementPage(final TextView currentPage, @NonNull final List pages, int movePageNumber) {
        if (movePageNumber > 1)
            currentPage.setText(String.valueOf(movePageNumber - 1));
        else if (!currentPage.getText().toString().equals(String.valueOf(movePageNumber)))
            currentPage.setText(String.valueOf(movePageNumber));
    }

    /**
     * Linear scan that returns the first element with a matching id. It returns null if the
     * elements are not loaded or the id is absent.
     */
    public FormTemplate getFormElement(long formTemplateId) {
        List<FormTemplate> formTemplates = getFormElements().getValue();
        if (formTemplates != null) {
            for (FormTemplate formTemplate : formTemplates) {
                if (formTemplate.getFormTemplateId() == formTemplateId) {
                    return formTemplate;
                }
            }
        }

        return null;
    }

    /**
     * Returns an empty set when group maps or permission groups are not loaded, or when the
     * template belongs to no group, since the default then yields no ids. The LinkedHashSet drops
     * duplicate rights and keeps the order they were first found.
     */
    public Set<Integer> getGroupPermissionsForTemplate(long formTemplateId) {
        Set<Integer> result = new LinkedHashSet<>();

        LongSparseArray<Set<Long>> groupsForTemplate = getGroupsForFormTemplates().getValue();
        if (groupsForTemplate == null || groupsForTemplate.size() == 0) {
            return result;
        }

        Set<Long> groupIds = groupsForTemplate.get(formTemplateId, new LinkedHashSet<>());

        List<FormTemplate> groups = getPermissionGroups().getValue();
        if (groups == null || groups.size() == 0) {
            return result;
        }

        for (Long groupId : groupIds) {
            for (FormTemplate group : groups) {
                // A group matches by any id in the template's chain or by the template's own id.
                // For the chain {12, 11, 10}, groups 11 and 10 both add their edit-secured right
                // id.
                if (group.getFormTemplateId() == groupId || group.getFormTemplateId() == formTemplateId) {
                    result.add(group.getEditSecuredQuestionRightId());
                }
            }
        }


        return result;
    }

    @NonNull
    private static List<List<FormTemplate>> splitFormItemPages(List<FormTemplate> formTemplates) {
        List<List<FormTemplate>> pages = new ArrayList<>();
        List<FormTemplate> fts = new ArrayList<>(formTemplates);
        List<FormTemplate> currentFormPageItems;
        do {
            // for the current page of the form
            currentFormPageItems = new ArrayList<>();

            // add the form Template elements to the page until the page is done or list is concluded
            while (!fts.isEmpty()) {
                FormTemplate currentFormItem = fts.get(0);

                fts.remove(0);
                // node type 9 ends the current page
                if (currentFormItem.getFormTemplateNodeTypeId() == FormTemplateNodeType.PAGE_BREAK) {
                    break;
                } else {
                    currentFormPageItems.add(currentFormItem);
                }
            }

            // add the current page items to the page collection
            pages.add(currentFormPageItems);
        } while (!fts.isEmpty());

        return pages;
    }

    /**
     * Builds the form-with-answers content URI with the form id and template id as query
     * parameters.
     */
    private static Uri getFormElementUriFrom(String formId, long formTemplateId) {
        return Uris.FORM_WITH_ANSWERS
                .buildUpon()
                .appendQueryParameter("form_id", formId)
                .appendQueryParameter("form_template_id", String.valueOf(formTemplateId))
                .build();
    }

    @Override
    protected void onCleared() {
        super.onCleared();

        // Emits null to the remaining observers before dropping the reference; the later remove
        // methods skip their work because of their null checks.
        this.attachments.setValue(null);
        this.attachments = null;

        this.formQuestionViewModels.setValue(null);
        this.formQuestionViewModels = null;
    }
}
