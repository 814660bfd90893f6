/*
 * Holds the reactive state of one form element, a question or a group, as LiveData derived from a
 * few setters: template, form id, group, logic question, form read-only flag and secured flag.
 * Parent and logic settings are read off the template. The element's own skip-logic result is ORed
 * with its group's, so disabling a group also disables every element whose group is set to it.
 * That combined flag, the template's answerReadOnly value and the two flags feed both an
 * isReadOnly boolean and a string resource id saying why the element is read-only. Derived values
 * only compute while something observes them.
 */
package com.dalrerix.fieldview.viewmodel.form;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;

import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.model.FormAnswer;
import com.dalrerix.fieldview.model.FormTemplate;

public class FormElementViewModel extends ViewModel {

    private MutableLiveData<Boolean> FormIsReadOnly = new MutableLiveData<>();
    private MutableLiveData<FormTemplate> formTemplate = new MutableLiveData<>();
    private MutableLiveData<Boolean> templateIsSecured = new MutableLiveData<>();
    private MutableLiveData<Long> formId = new MutableLiveData<>();

    /**
     * Null when no template is set.
     */
    private LiveData<Long> parentId = Transformations.map(formTemplate, (FormTemplate t) -> {
        if (t == null) {
            return null;
        } else {
            return t.getParentId();
        }
    });

    /**
     * Emits nothing until a form id is set. After that it yields 0 when the parent is null or
     * equals the form id, and the parent id otherwise. Example: form id 5 with parent 5 gives 0;
     * with parent 12 it gives 12.
     */
    private LiveData<Long> groupId = Transformations.switchMap(formId, (Long formId) -> {
        if (formId == null) {
            return new MutableLiveData<Long>();
        } else {
            return Transformations.map(parentId, (Long parentId) -> {
                if (parentId == null) {
                    return 0L;
                } else if (!formId.equals(parentId)) {
                    return parentId;
                } else {
                    return 0L;
                }
            });
        }
    });

    private MutableLiveData<FormElementViewModel> group = new MutableLiveData<>();

    /**
     * Follows the group's own combined disabled flag, so a disabled outer group disables this
     * element too. With no group this never emits, and the combining observers in the constructor
     * read it as false.
     */
    private LiveData<Boolean> groupDisabled = Transformations.switchMap(group, (FormElementViewModel vm) -> {
        if (vm == null) {
            return new MutableLiveData<Boolean>();
        } else {
            return vm.getIsLogicDisabled();
        }
    });

    private LiveData<Long> logicQuestionId = Transformations.map(formTemplate, (FormTemplate t) -> {
        return t.getQuestionLogicFormTemplateId();
    });

    /**
     * Set through setLogicQuestion. Its current answer's value is what the logic condition is
     * compared against.
     */
    public MutableLiveData<FormQuestionViewModel> logicQuestion = new MutableLiveData<>();
    public LiveData<FormAnswer> logicAnswer = Transformations.switchMap(logicQuestion, (FormQuestionViewModel vm) -> {
        if (vm == null) {
            return new MutableLiveData<FormAnswer>();
        } else {
            return vm.getFormAnswer();
        }
    });
    public LiveData<String> logicValue = Transformations.map(logicAnswer, (FormAnswer a) -> {
        return a.getAnswerValue();
    });

    /**
     * The answer the logic question must have for this element to stay enabled; null means there
     * is no condition.
     */
    private LiveData<String> logicCondition = Transformations.map(formTemplate, (FormTemplate t) -> {
        if (t == null) {
            return null;
        } else {
            return t.getQuestionLogicAnswer();
        }
    });

    /**
     * Without a condition this is a constant false. Otherwise it is true whenever the logic answer
     * value differs from the condition, including when that value is null. Example: condition
     * "Yes" with answer "No" gives true, and answer "Yes" gives false.
     */
    private LiveData<Boolean> logicDisabled = Transformations.switchMap(logicCondition, (String c) -> {
        if (c == null) {
            MutableLiveData<Boolean> data = new MutableLiveData<>();
            data.setValue(false);
            return data;
        } else {
            return Transformations.map(logicValue, (String v) -> {
                return !c.equals(v);
            });
        }
    });

    private LiveData<Boolean> isLogicDisabled;
    private LiveData<String> title;
    private LiveData<String> description;
    private LiveData<Boolean> isReadOnly;

    /**
     * String resource id explaining why the element is read-only.
     */
    private MediatorLiveData<Integer> readOnlyMessage;

    private Observer<Boolean> readOnlyMessageObserver;

    public FormElementViewModel() {
        super();

        // groupDisabled and logicDisabled already exist here because field initializers run before
        // the constructor body. Each observer ORs its new value with the other source's current
        // value, treating null as false.
        MediatorLiveData<Boolean> temp = new MediatorLiveData<>();

        // Assigned before anything below calls getIsLogicDisabled(), which both isReadOnly and
        // readOnlyMessage use as a source, so this order matters.
        this.isLogicDisabled = temp;

        temp.addSource(this.groupDisabled, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean logicDisabled) {
                boolean finalGroupDisabled = logicDisabled == null ? false : logicDisabled;
                boolean finalLogicDisabled = FormElementViewModel.this.logicDisabled.getValue()==null ? false : FormElementViewModel.this.logicDisabled.getValue();
                temp.setValue(finalLogicDisabled || finalGroupDisabled);
            }
        });

        temp.addSource(this.logicDisabled, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean logicDisabled) {
                boolean finalGroupDisabled = FormElementViewModel.this.groupDisabled.getValue() == null ? false : FormElementViewModel.this.groupDisabled.getValue();
                boolean finalLogicDisabled = logicDisabled == null ? false : logicDisabled;
                temp.setValue(finalGroupDisabled || finalLogicDisabled);
            }
        });



        // Title and description are the template's short and long question text.
        this.title = Transformations.map(getFormTemplate(), FormTemplate::getShortQuestion);
        this.description = Transformations.map(getFormTemplate(), FormTemplate::getLongQuestion);

        this.isReadOnly = buildIsReadOnlyMediator();

        // Ignores the value it receives and re-reads all three flags. It picks the first true one
        // in priority order: secured, then form read-only, then logic disabled. If none is true it
        // falls back to the generic question read-only notice.
        this.readOnlyMessageObserver = new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                if(getTemplateIsSecured().getValue() != null && getTemplateIsSecured().getValue()) {
                    readOnlyMessage.setValue(R.string.form_group_secured);
                } else if(getFormIsReadOnly().getValue() != null && getFormIsReadOnly().getValue()) {
                    readOnlyMessage.setValue(R.string.form_read_only_notice);
                } else if(getIsLogicDisabled().getValue() != null && getIsLogicDisabled().getValue()) {
                    readOnlyMessage.setValue(R.string.form_group_disabled);
                } else {
                    readOnlyMessage.setValue(R.string.form_question_read_only);
                }
            }
        };

        this.readOnlyMessage = new MediatorLiveData<>();
        // Starts with the generic notice so it holds a value before any source emits.
        this.readOnlyMessage.setValue(R.string.form_question_read_only);
        this.readOnlyMessage.addSource(getFormIsReadOnly(),readOnlyMessageObserver);
        this.readOnlyMessage.addSource(getTemplateIsSecured(),readOnlyMessageObserver);
        this.readOnlyMessage.addSource(getIsLogicDisabled(),readOnlyMessageObserver);

    }

    /**
     * Recomputes from all four inputs whenever any one of them changes. The changed value comes
     * from the callback and the rest from their current values. postValue delivers on a later
     * main-thread pass, so the result follows its inputs with a short delay rather than within the
     * same call.
     */
    private LiveData<Boolean> buildIsReadOnlyMediator() {
        MediatorLiveData<Boolean> isReadOnly = new MediatorLiveData<>();

        isReadOnly.addSource(getFormIsReadOnly(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean formIsReadOnly) {
                boolean isReadOnlyReduced = reduceReadOnlys(getFormTemplate().getValue(),getTemplateIsSecured().getValue(),formIsReadOnly,getIsLogicDisabled().getValue());
                isReadOnly.postValue(isReadOnlyReduced);
            }
        });

        isReadOnly.addSource(getFormTemplate(), new Observer<FormTemplate>() {
            @Override
            public void onChanged(FormTemplate model) {
                boolean isReadOnlyReduced = reduceReadOnlys(model,getTemplateIsSecured().getValue(),getFormIsReadOnly().getValue(),getIsLogicDisabled().getValue());
                isReadOnly.postValue(isReadOnlyReduced);
            }
        });

        isReadOnly.addSource(getTemplateIsSecured(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean templateIsSecured) {
                boolean isReadOnlyReduced = reduceReadOnlys(getFormTemplate().getValue(),templateIsSecured, getFormIsReadOnly().getValue(), getIsLogicDisabled().getValue());
                isReadOnly.postValue(isReadOnlyReduced);
            }
        });

        isReadOnly.addSource(getIsLogicDisabled(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean logicDisabled) {
                boolean isReadOnlyReduced = reduceReadOnlys(getFormTemplate().getValue(),getTemplateIsSecured().getValue(), getFormIsReadOnly().getValue(), logicDisabled);
                isReadOnly.postValue(isReadOnlyReduced);
            }
        });

        return isReadOnly;
    }

    /**
     * Puts the template's answerReadOnly flag in front of the other flags, then ORs them all. That
     * flag is true only when answerReadOnly equals 1, and null when no template is set. Example:
     * answerReadOnly 0, secured null and form read-only true gives true.
     */
    private boolean reduceReadOnlys(FormTemplate answerTemplate, Boolean... booleans) {
        Boolean[] booleansNew =  new Boolean[booleans.length + 1];
        booleansNew[0] = answerTemplate == null ? null : answerTemplate.answerReadOnly==1;
        System.arraycopy(booleans, 0, booleansNew, 1, booleans.length);
        return reduceReadOnlys(booleansNew);
    }

    /**
     * Returns true at the first true entry. Nulls count as false, and an empty array gives false.
     */
    private boolean reduceReadOnlys(Boolean... booleans) {
        for(Boolean bool : booleans) {
            if(bool != null && bool) {
                return true;
            }
        }

        return false;
    }

    /**
     * Each setter uses setValue, so it must be called on the main thread.
     */
    public void setFormId(long id) {
        formId.setValue(id);
    }
    public void setGroup(FormElementViewModel group) {
        this.group.setValue(group);
    }
    public void setLogicQuestion(FormQuestionViewModel question) {
        this.logicQuestion.setValue(question);
    }
    public void setFormIsReadOnly(boolean FormIsReadOnly) {
        this.FormIsReadOnly.setValue(FormIsReadOnly);
    }
    public void setTemplateIsSecured(Boolean templateIsSecured) {
        this.templateIsSecured.setValue(templateIsSecured);
    }
    public void setFormTemplate(FormTemplate formTemplate) {
        this.formTemplate.setValue(formTemplate);
    }

    public LiveData<String> getDescription() {
        return description;
    }
    public LiveData<Long> getFormId() {
        return formId;
    }
    public LiveData<Boolean> getFormIsReadOnly() {
        return FormIsReadOnly;
    }
    public LiveData<FormTemplate> getFormTemplate() {
        return formTemplate;
    }
    public LiveData<Long> getGroupId() {
        return groupId;
    }
    public LiveData<Boolean> getIsLogicDisabled() {
        return isLogicDisabled;
    }
    public LiveData<Boolean> getIsReadOnly() {
        return isReadOnly;
    }
    public LiveData<Long> getLogicQuestionId() {
        return logicQuestionId;
    }
    public LiveData<Long> getParentId() {
        return parentId;
    }
    public LiveData<Integer> getReadOnlyMessage() {return readOnlyMessage;}
    public LiveData<Boolean> getTemplateIsSecured() {
        return templateIsSecured;
    }
    public LiveData<String> getTitle() {
        return title;
    }


}
