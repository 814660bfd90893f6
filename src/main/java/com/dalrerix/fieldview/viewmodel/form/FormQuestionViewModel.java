/*
 * Extends the element state for a single question. It derives the template id, answer list,
 * required flag and description presence from the template. It also tracks the answer fragment
 * view models for its answers in a map keyed by answer ID. The view model holding the template's
 * first answer feeds formAnswer, which other elements read as their logic answer through
 * setLogicQuestion. Answer edits mutate the template in place and then re-set it, so the derived
 * LiveData recompute.
 */
package com.dalrerix.fieldview.viewmodel.form;

import android.text.TextUtils;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.Transformations;

import com.dalrerix.fieldview.model.FormAnswer;
import com.dalrerix.fieldview.model.FormTemplate;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FormQuestionViewModel extends FormElementViewModel {
    // Sort of ugly but answer view models are keyed on FormAnswerID which is not set when empty
    // resulting in view models with a null key.
    private MutableLiveData<Map<String,AnswerFragmentViewModel>> answerViewModels = new MutableLiveData<>();

    private LiveData<Long> templateId;
    private LiveData<List<FormAnswer>> formAnswers;
    private LiveData<Boolean> isRequiredQuestion;
    private LiveData<Boolean> hasDescription;
    private MutableLiveData<FormAnswer> formAnswer;

    public FormQuestionViewModel() {
        super();

        this.answerViewModels.setValue(new HashMap<>());

        this.templateId = Transformations.map(getFormTemplate(), (FormTemplate t) -> {
            return t.getFormTemplateId();
        });

        this.formAnswers = Transformations.map(getFormTemplate(), (FormTemplate t) -> {
            return t.getFormAnswers();
        });

        // Required only when answerRequired equals 1.
        this.isRequiredQuestion = this.hasDescription = Transformations.map(getFormTemplate(), (FormTemplate t) -> {
            return t.getAnswerRequired() == 1;
        });

        // True when the long question text is neither null nor empty.
        this.hasDescription = Transformations.map(getDescription(), (String d) -> {
            return !TextUtils.isEmpty(d);
        });

        this.formAnswer = new MutableLiveData<>();
    }

    /**
     * Expects a template to be set. The comparison is by reference, so only the view model holding
     * the very same object as the template's first answer is mirrored into formAnswer, and only
     * while owner is active.
     */
    public void setupAnswerFragmentViewModelObserver(LifecycleOwner owner, AnswerFragmentViewModel viewModel) {
        if (getFormTemplate().getValue().getFirstAnswer() == viewModel.getFormAnswer().getValue()) {
            viewModel.getFormAnswer().observe(owner, new Observer<FormAnswer>() {
                @Override
                public void onChanged(FormAnswer formAnswer) {
                    FormQuestionViewModel.this.formAnswer.setValue(formAnswer);
                }
            });
        }
    }

    public void addAnswerFragmentViewModel(AnswerFragmentViewModel answerFragmentViewModel) {

        // One-shot: waits for the first non-null answer, then unregisters so that later changes
        // don't re-key the map.
        answerFragmentViewModel.getFormAnswer().observeForever(new Observer<FormAnswer>() {
            @Override
            public void onChanged(FormAnswer formAnswer) {

                if(formAnswer == null) {return;}

                answerFragmentViewModel.getFormAnswer().removeObserver(this);

                String answerId = formAnswer.getFormAnswerID();

                // An earlier view model still filed under the null key is re-added first. Its new
                // observer fires at once with its current answer, so it is filed under its ID if
                // it has gained one. Otherwise this view model replaces it under null.
                if(answerId == null && answerViewModels.getValue().containsKey(null)) {
                    updatePreviouslyEmptyAnswerViewModel();
                }

                answerViewModels.getValue().put(answerId, answerFragmentViewModel);
            }
        });
    }

    public void updatePreviouslyEmptyAnswerViewModel() {
        if(answerViewModels.getValue() == null) {return;}
        AnswerFragmentViewModel viewModel = answerViewModels.getValue().remove(null);
        if(viewModel != null) {
            addAnswerFragmentViewModel(viewModel);
        }
    }


    /**
     * Returns null and changes nothing when no template is set. Re-setting the same template is
     * what notifies observers of the new answer.
     */
    public FormAnswer addNewAnswer() {
        FormTemplate template = getFormTemplate().getValue();
        FormAnswer answer = null;
        if(template != null) {
            answer = template.addEmptyAnswer();
            setFormTemplate(template);
        }
        return answer;
    }

    /**
     * Stamps the template's id onto the answer before adding it to the list.
     */
    public void addAnswer(FormAnswer answer) {
        FormTemplate template = getFormTemplate().getValue();
        if(template != null) {
            answer.setFormTemplateID(template.getFormTemplateId());
            template.getFormAnswers().add(answer);
            setFormTemplate(template);
        }
    }

    public void setFormAnswer(FormAnswer formAnswer) {
        // getFormAnswerViewModel() builds a new LiveData on each call, so keep the observed one
        LiveData<AnswerFragmentViewModel> formAnswerViewModel = getFormAnswerViewModel();
        // Waits until the map holds a view model for the first answer, pushes the answer into it,
        // then unregisters.
        formAnswerViewModel.observeForever(new Observer<AnswerFragmentViewModel>() {
            @Override
            public void onChanged(AnswerFragmentViewModel answerFragmentViewModel) {
                if(answerFragmentViewModel == null) return;
                answerFragmentViewModel.setFormAnswer(formAnswer);
                formAnswerViewModel.removeObserver(this);
            }
        });
    }

    public LiveData<AnswerFragmentViewModel> getFormAnswerViewModel() {
        // Recomputes when either the map or the answer list emits, and returns the view model
        // keyed by the first answer's ID. It returns null when either one is empty. The map is
        // mutated in place, so new entries only show up once the answer list emits again.
        return Transformations.switchMap(getAnswerViewModels(), (Map<String,AnswerFragmentViewModel> answerFragmentViewModels) -> {
            return Transformations.map(getFormAnswers(), (List<FormAnswer> formAnswers) -> {
                if(answerFragmentViewModels == null || answerFragmentViewModels.size() == 0 || formAnswers == null || formAnswers.size() == 0) {
                    return null;
                }
                AnswerFragmentViewModel answerFragmentViewModel = answerFragmentViewModels.get(formAnswers.get(0).getFormAnswerID());

                return answerFragmentViewModel;
            });
        });
    }

    @SuppressWarnings("unused")
    public void reset() {
        // keep only the first answer, cleared
        FormTemplate template = getFormTemplate().getValue();
        if(template == null) {return;}

        FormAnswer answer = template.getFirstAnswer();
        AnswerFragmentViewModel answerFragmentViewModel = getFormAnswerViewModel().getValue();
        String id = answer.getFormAnswerID();

        answer.clearAnswer();

        // The same list object is reused, so re-setting the template below is what tells observers
        // it shrank.
        template.getFormAnswers().clear();
        template.getFormAnswers().add(answer);
        setFormTemplate(template);
    }

    public MutableLiveData<Map<String,AnswerFragmentViewModel>> getAnswerViewModels() {return answerViewModels;}
    public LiveData<FormAnswer> getFormAnswer() {
        return formAnswer;
    }
    public LiveData<List<FormAnswer>> getFormAnswers() {return formAnswers;}
    public LiveData<Long> getFormTemplateId() {
        return templateId;
    }
    public LiveData<Boolean> getHasDescription() {return hasDescription;}
    public LiveData<Boolean> getIsRequiredQuestion() {return isRequiredQuestion;}
}
