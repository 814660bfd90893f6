/*
 * Hosts one form question: it shows the question labels and a table with one row per answer, each
 * row holding a child AnswerFragment built by AnswerFragmentFactory. A FormQuestionViewModel,
 * created in onAttach and given the template passed to newInstance, holds the answer list, and an
 * observer set up in onCreateView rebuilds the table whenever that list changes, reusing child
 * fragments found by tag. Each attached child's own view model is tied to the parent's read-only,
 * secured and logic-disabled state in onAttachFragment. The overflow menu adds another answer or
 * toggles not-applicable through the FormActivity, then pushes the result into both the parent and
 * the first child's view model.
 */
package com.dalrerix.fieldview.fragment.form;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TableLayout;
import android.widget.TableRow;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.activity.FormActivity;
import com.dalrerix.fieldview.databinding.ViewFormQuestionBinding;
import com.dalrerix.fieldview.fragment.form.factory.AnswerFragmentFactory;
import com.dalrerix.fieldview.model.Form;
import com.dalrerix.fieldview.model.FormAnswer;
import com.dalrerix.fieldview.model.FormQuestionType;
import com.dalrerix.fieldview.model.FormTemplate;
import com.dalrerix.fieldview.util.HideKeyboardOnFocusGainedFocusChangeListener;
import com.dalrerix.fieldview.util.StringUtils;
import com.dalrerix.fieldview.util.ToastUtil;
import com.dalrerix.fieldview.viewmodel.form.AnswerFragmentViewModel;
import com.dalrerix.fieldview.viewmodel.form.FormQuestionViewModel;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * <pre>
 * A frame for any {@link AnswerFragment}.
 * This makes up one group of vertical spaced elements within a ScrollView or other Container.
 *
 * This view holds the question labels and an answer container
 * (has multiple rows supporting additional answers).
 * </pre>
 *
 */
public class FormQuestionFragment extends FormElementFragment {

    /**
     * Weak reference to the fragment built for index 0 of the answer list; getAnswer returns it or
     * null, and the menu and not-applicable logic act on this first answer only.
     */
    private WeakReference<AnswerFragment> answerRef;
    /**
     * Set only by newInstance and not rebuilt from the arguments bundle; used whenever the answer
     * observer needs a new child fragment.
     */
    private AnswerFragmentFactory answerFactory;
    private static final String TEMPLATE_ID_BUNDLE_KEY = "templateId";
    private static final String INITIAL_ANSWER_ID_BUNDLE_KEY = "initialAnswerId";

    private TableLayout answerTable;
    private ViewFormQuestionBinding tempBinding;
    /**
     * Template passed to newInstance; given to the view model in onAttach and setViewModel, and to
     * the factory when child fragments are built.
     */
    private FormTemplate initialTemplate;
    /**
     * Assigned in onAttach or through setViewModel and set to null in onDestroyView.
     */
    public FormQuestionViewModel viewModel;

    public FormQuestionFragment() {
    }

    /**
     * Shortcut to convenience Bundle needed for constructing
     */
    public static Bundle initBundle(Bundle bundle, String shortQuestion, String longQuestion, long templateId, String initialAnswerId){
        // Stores the answer id and template id, then lets FormElementFragment.initBundle add the
        // question texts to the same bundle, which is returned.
        bundle.putString(INITIAL_ANSWER_ID_BUNDLE_KEY, initialAnswerId);
        bundle.putLong(TEMPLATE_ID_BUNDLE_KEY, templateId);
        return FormElementFragment.initBundle(bundle, shortQuestion, longQuestion);
    }

    public AnswerFragment getAnswer(){
        return answerRef == null ? null : answerRef.get();
    }

    /**
     * Takes the initial answer id from the template's first answer, so getFormAnswers() must be
     * non-empty or get(0) throws; the template and factory are set as fields, not put in the
     * bundle.
     */
    public static FormQuestionFragment newInstance(FormActivity formActivity, Form form, FormTemplate formTemplate) {
        FormQuestionFragment question = new FormQuestionFragment();

        Bundle bundle = FormQuestionFragment.initBundle(
                new Bundle(),
                formTemplate.getShortQuestion(),
                formTemplate.getLongQuestion(),
                formTemplate.formTemplateId,
                formTemplate.getFormAnswers().get(0).getFormAnswerID()
        );

        question.initialTemplate = formTemplate;
        question.setArguments(bundle);
        question.answerFactory = new AnswerFragmentFactory(formActivity, form);
        return question;
    }

    /**
     * Builds the same arguments and fields as the three-argument overload.
     */
    public static FormQuestionFragment newInstance(FormActivity formActivity, Form form, FormTemplate formTemplate, String formAnswerId) {
        FormQuestionFragment question = new FormQuestionFragment();

        Bundle bundle = FormQuestionFragment.initBundle(
                new Bundle(),
                formTemplate.getShortQuestion(),
                formTemplate.getLongQuestion(),
                formTemplate.formTemplateId,
                formTemplate.getFormAnswers().get(0).getFormAnswerID() // formAnswerId is not used here
        );

        question.initialTemplate = formTemplate;
        question.setArguments(bundle);
        question.answerFactory = new AnswerFragmentFactory(formActivity, form);

        return question;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Scoped to this fragment, and seeded with the template before any view observer reads
        // getFormTemplate().
        viewModel = new ViewModelProvider(this).get(FormQuestionViewModel.class);
        viewModel.setFormTemplate(initialTemplate);
    }

    @Override
    public void onAttachFragment(Fragment childFragment) {
        super.onAttachFragment(childFragment);

        // Only AnswerFragment children are wired to this question's view model; other child
        // fragments are ignored.
        if(!(childFragment instanceof AnswerFragment)) {
            return;
        }

        // The child's view model is scoped to the child fragment; the parent both observes it and
        // keeps it in its own list.
        AnswerFragmentViewModel childViewModel = new ViewModelProvider(childFragment).get(AnswerFragmentViewModel.class);
        viewModel.setupAnswerFragmentViewModelObserver(this, childViewModel);
        viewModel.addAnswerFragmentViewModel(childViewModel);

        // make sure child is receiving the correct isReadOnly value
        viewModel.getIsReadOnly().observe(FormQuestionFragment.this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isReadOnly) {
                childViewModel.setIsReadOnly(isReadOnly);
            }
        });

        // Each change of the secured flag attaches a fresh logic-disabled observer, so the child's
        // secure-or-disabled flag is the latest secured value OR isLogicDisabled; for example
        // secured false and logic disabled true gives true.
        viewModel.getTemplateIsSecured().observe(FormQuestionFragment.this, new Observer<Boolean>() {

            // The observer added on the previous secured change, removed first so only one
            // logic-disabled observer per child stays active.
            private Observer<Boolean> lastObserver = null;

            @Override
            public void onChanged(Boolean templateIsSecured) {
                if(templateIsSecured == null) {
                    return;
                }

                if(lastObserver != null) {
                    viewModel.getIsLogicDisabled().removeObserver(lastObserver);
                }

                Observer<Boolean> logicDisabledObserver = new Observer<Boolean>() {
                    @Override
                    public void onChanged(Boolean isLogicDisabled) {
                        if(isLogicDisabled == null) {
                            return;
                        }

                        childViewModel.setIsSecureOrDisabled(templateIsSecured || isLogicDisabled);
                    }
                };

                // Bound to the view lifecycle, so this observer stops once the view is destroyed.
                viewModel.getIsLogicDisabled().observe(getViewLifecycleOwner(), logicDisabledObserver);

                lastObserver = logicDisabledObserver;
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps this instance across configuration changes, which preserves answerFactory and
        // initialTemplate since they are set only in newInstance.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {

        ViewFormQuestionBinding binding = DataBindingUtil.inflate(inflater, R.layout.view_form_question, parent, false);
        // Cast to LinearLayout because its orientation is changed below on phones.
        LinearLayout root = (LinearLayout) binding.getRoot();
        binding.setViewModel(viewModel);

        root.setOnFocusChangeListener(new HideKeyboardOnFocusGainedFocusChangeListener());

        answerTable = binding.formQuestionAnswerContainer;
        // Rebuilds the answer table from the view model's list each time it changes.
        viewModel.getFormAnswers().observe(getViewLifecycleOwner(), new Observer<List<FormAnswer>>() {

            @Override
            public void onChanged(List<FormAnswer> formAnswers) {

                // A null or empty list leaves the current rows as they are.
                if(formAnswers == null || formAnswers.size() <= 0) {
                    return;
                }

                // All rows are removed and re-added in list order; existing child fragments are
                // found again by tag and reused.
                answerTable.removeAllViews();

                for (int i = 0; i < formAnswers.size(); i++) {

                    FormAnswer answer = formAnswers.get(i);
                    // Tag is the answer id plus a colon, or "0" when the id is null, followed by
                    // the template id: id "a1" with template 42 gives "a1:42", a null id gives
                    // "042".
                    String tag = answer.getFormAnswerID() == null ? "0" : answer.getFormAnswerID() + ":";

                    if(viewModel.getFormTemplate().getValue() != null) {
                        tag += viewModel.getFormTemplate().getValue().getFormTemplateId();
                    }

                    AnswerFragment answerFragment = (AnswerFragment) getChildFragmentManager().findFragmentByTag(tag);

                    // An answer without an id that already has a fragment under its tag gets a new
                    // fragment instead of the old one.
                    if(answer.getFormAnswerID() == null && answerFragment != null) {
                        // The old fragment is removed from the manager and a new fragment is
                        // created.
                        getChildFragmentManager().beginTransaction().remove(answerFragment).commit(); // remove unfilled answer
                        answerFragment = null;
                    }

                    if(answerFragment == null) {
                        // The factory may return null, and then no row is added for this answer.
                        answerFragment = answerFactory.getAnswerViewFromFormTemplate(initialTemplate, answer);

                        if(answerFragment != null) {

                            // Only a fragment newly built for the first answer updates answerRef;
                            // a reused fragment leaves it unchanged.
                            if(i == 0) {
                                answerRef = new WeakReference<>(answerFragment);
                            }

                            addAnswer(answerFragment, tag);
                        }
                    } else {
                        // make sure answer is set
                        answerFragment.getViewModel().setFormAnswer(answer);
                        // Refreshes the attachment counts from the same answer passed to
                        // setFormAnswer.
                        answerFragment.getViewModel().setAttachmentCounts(answer);

                        addAnswer(answerFragment, tag);
                    }
                }
            }
        });


        // On phones the labels and answers are stacked vertically, each at full width.
        if (inflater.getContext().getResources().getBoolean(R.bool.isPhone)) {
            root.setOrientation(LinearLayout.VERTICAL);
            LinearLayout questionContainer = root.findViewById(R.id.form_question_container);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            questionContainer.setLayoutParams(layoutParams);

            TableLayout container = answerTable;
            TableLayout.LayoutParams lp = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
            container.setLayoutParams(lp);
        }

        // removes the loading placeholder if parent is a ViewGroup (not provided in cases like Fragment#show)
        if(parent != null) {
            parent.removeView(parent.findViewById(R.id.loading_placeholder));
        }

        // Held until onViewCreated, which sets the view lifecycle owner on the binding and then
        // drops this reference.
        tempBinding = binding;

        return root;
    }

    @Override
    public void onDestroyView(){
        super.onDestroyView();

        // Drops view-bound references; viewModel also becomes null until onAttach or setViewModel
        // assigns it again.
        answerTable = null;
        viewModel = null;
        answerRef = null;
        tempBinding = null;
    }

    @Override
    public void onDetach() {
        // The form activity is notified before the base class detaches.
        getFormActivity().onFragmentDetached(this);

        super.onDetach();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        tempBinding.setLifecycleOwner(getViewLifecycleOwner());
        tempBinding = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // discard everything the super call saved
        outState.clear();
    }

    /**
     * Appends a row for the fragment after the last row of the table.
     */
    private void addAnswer(AnswerFragment answerFragment, String tag){
        TableRow row = getNewAnswerRow(answerFragment, tag);
        answerTable.addView(row, answerTable.getChildCount());
    }

    /**
     * Only updates the view model; the table changes when the answer-list observer fires.
     */
    public void addAnswer(FormAnswer answer) {
        viewModel.addAnswer(answer);
    }

    /**
     * Resets the view model first, then every AnswerFragment child in the child fragment manager.
     */
    public void reset() {

        viewModel.reset();

        for(Fragment fragment : getChildFragmentManager().getFragments()) {
            if(!(fragment instanceof AnswerFragment)) {
                continue;
            }

            AnswerFragment answer = (AnswerFragment) fragment;
            answer.reset();
        }
    }

    /**
     * Creates a new Row to hold another Answer. If such a row is already attached to the given
     * fragment, it will be removed from its current parent and re-used.
     *
     * @param fragment The AnswerFragment to use.
     * @param tag The tag the fragment is added with.
     *
     * @return The row that holds the given fragment as a child.
     */
    private TableRow getNewAnswerRow(AnswerFragment fragment, String tag){
        // If the fragment's view already sits in a row, that row is detached from its parent and
        // reused; otherwise a new row is made. addAnswer attaches the returned row to answerTable
        // before the asynchronous commit looks up the container by id.
        TableRow row;

        if(fragment.getView() != null && fragment.getView().getParent() != null) {
            row = (TableRow)fragment.getView().getParent();
            ViewGroup parent = (ViewGroup)row.getParent();
            if (parent != null) {
                parent.removeView(row);
            }
        } else {
            // Each new row gets a top padding of gutter_half as spacing between answers.
            int gap = getResources().getDimensionPixelSize(R.dimen.gutter_half);

            row = new TableRow(getContext());
            // The row's hash code becomes its view id so the transaction below can name it as the
            // container.
            row.setId(row.hashCode());
            row.setPadding(0, gap, 0, 0);
            row.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT,
                    TableLayout.LayoutParams.WRAP_CONTENT));
        }

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(row.getId(), fragment, tag);
        transaction.commit();

        return row;
    }

    public void onOverflowIconClick(View v, final AnswerFragmentViewModel answerVM) {

        // lose focus to get the latest value
        if(getFormActivity() != null) {
            // Clears focus first so the answer's latest value is committed before the menu state
            // is read.
            getFormActivity().clearFocus();
        }

        // Gets the form answer of the clicked overflow icon
        final FormTemplate formTemplate = answerVM.getFormTemplate().getValue();
        final FormAnswer formAnswer = answerVM.getFormAnswer().getValue();

        PopupMenu popup = new PopupMenu(v.getContext().getApplicationContext(), v, Gravity.RIGHT);
        popup.getMenuInflater()
                .inflate(R.menu.form_question_overflow, popup.getMenu());

        // Enables or disables the menu options based on this form question's and answers
        if (!canHaveAdditionalAnswer(formTemplate) || isReadOnly()) {
            popup.getMenu().findItem(R.id.form_question_additional_answer).setEnabled(false);
        }
        if (!canBeMarkedAsNa(formTemplate) || isReadOnly()) {
            popup.getMenu().findItem(R.id.form_question_mark_na).setEnabled(false);
        }

        // The same menu item reads either as make-applicable or mark-as-not-applicable, based on
        // the clicked answer's current state.
        if (isMarkedAsNotApplicable(formAnswer)) {
            popup.getMenu().findItem(R.id.form_question_mark_na).setTitle(R.string.make_applicable);
        } else {
            popup.getMenu().findItem(R.id.form_question_mark_na).setTitle(R.string.mark_as_not_applicable);
        }

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int itemId = item.getItemId();
                if (itemId == R.id.form_question_additional_answer) {
                    addAdditionalAnswer();
                } else if (itemId == R.id.form_question_mark_na) {
                    // validates the question before marking as na
                    getAnswer().loseFocus(getView());

                    // Runs after loseFocus so the current input is handled before the answer is
                    // toggled.
                    toggleNotApplicableIfSingleAnswer();
                }

                return true;
            }
        });
        popup.show();
    }

    /**
     * Checks whether the given {@link FormTemplate} can have more than one non blank answer
     */
    private boolean canHaveAdditionalAnswer(FormTemplate formTemplate) {
        // True when the template allows multiple answers (multiAnswer 1) or the first answer's
        // template is a signature question.
        return formTemplate.getMultiAnswer() == 1
                || getAnswer().getFormTemplate().getQuestionTypeId() == FormQuestionType.SIGNATURE;
    }

    /**
     * Checks whether the given {@link FormTemplate} can mark as not applicable.
     */
    private boolean canBeMarkedAsNa(FormTemplate formTemplate) {
        // Not-applicable is allowed only when an answer is not required and the question is not a
        // form-location type.
        return formTemplate.getAnswerRequired() != 1
                && formTemplate.getQuestionTypeId() != FormQuestionType.FORM_LOCATION;
    }

    /**
     * Checks if the given FormAnswer has an answer id
     */
    private boolean formAnswerHasAnswer(FormAnswer formAnswer) {
        // A null or empty answer id counts as no answer.
        return !TextUtils.isEmpty(formAnswer.getFormAnswerID());
    }

    /**
     * Adds an additional {@link FormAnswer} to this question
     */
    private void addAdditionalAnswer() {
        // Checked in order: a not-applicable first answer blocks adding, then every answer must
        // have an id, then the view model adds one; a null result means it refused.
        if (isMarkedAsNotApplicable(getAnswer().getFormAnswer())) {
            ToastUtil.show(getContext(),R.string.form_question_additional_answer_not_allowed_when_marked_na);
        } else if (allAnswersFilled()) {
            FormAnswer answer = viewModel.addNewAnswer();

            if(answer == null) {
                ToastUtil.show(getContext(), R.string.form_question_multi_answer_not_supported);
            }
        } else {
            ToastUtil.show(getContext(), R.string.answer_previous_answers);
        }
    }

    /**
     * True when every child answer has a non-empty id, including when there are no children.
     */
    private boolean allAnswersFilled() {
        for (AnswerFragment answerFragment : getAnswerFragments()) {
            if (answerFragment.getFormAnswer().getFormAnswerID() == null
                    || answerFragment.getFormAnswer().getFormAnswerID().isEmpty()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Checks if the given FormAnswer has been marked as not applicable
     */
    private boolean isMarkedAsNotApplicable(FormAnswer answer) {
        // Needs both an answer id and a value that StringUtils recognizes as not-applicable.
        return formAnswerHasAnswer(answer) && StringUtils.isStringNotApplicable(answer.getAnswerValue());
    }

    /**
     * Toggles this question/answer between applicable and not applicable unless it is a multi answer question
     */
    private void toggleNotApplicableIfSingleAnswer() {
        // Toggles only when exactly one answer exists and the form activity is available;
        // otherwise a toast explains that multi-answer questions cannot be toggled.
        if (viewModel.getFormAnswers().getValue() != null
                && viewModel.getFormAnswers().getValue().size() == 1
                && getFormActivity() != null) {

            // A visible answer container means the answer is currently applicable, so this branch
            // marks it not-applicable; the other branch reverts it.
            if (getAnswerContainer().getVisibility() == View.VISIBLE) {
                // GPS answers (question type 28) stop tracking before being marked as not applicable
                if (getAnswer().getFormTemplate().getQuestionTypeId() == FormQuestionType.FORM_GPS
                        && getAnswer() instanceof FormGPSAnswerFragment) {
                    ((FormGPSAnswerFragment)getAnswer()).stopTracking();
                }

                FormAnswer answer;
                // An answer with an id is edited in place; one without an id gets a new
                // not-applicable answer created.
                if (formAnswerHasAnswer(getAnswer().getFormAnswer())) {
                    answer = getFormActivity().editNotApplicableAnswer(getAnswer()
                                                                   .getFormTemplate(),
                                                           getAnswer().getFormAnswer(),
                                                           true);
                } else {
                    answer = getFormActivity().createNotApplicableAnswer(getAnswer()
                                                                     .getFormTemplate(),
                                                             getAnswer().getFormAnswer());
                }

                // Copies the result onto the child's own FormAnswer object as well as pushing it
                // into both view models.
                getAnswer().getFormAnswer().setAnswerText(answer.getAnswerText());
                getAnswer().getFormAnswer().setAnswerValue(answer.getAnswerValue());
                getAnswer().getFormAnswer().setFormAnswerID(answer.getFormAnswerID());

                viewModel.setFormAnswer(answer);
                getAnswer().getViewModel().setFormAnswer(answer);

            } else {

                // Passing false reverts the not-applicable answer; text and value are blanked
                // locally and the child's view is cleared.
                FormAnswer answer = getFormActivity().editNotApplicableAnswer(getAnswer().getFormTemplate(), getAnswer().getFormAnswer(), false);

                getAnswer().getFormAnswer().setAnswerText("");
                getAnswer().getFormAnswer().setAnswerValue("");

                viewModel.setFormAnswer(answer);
                getAnswer().getViewModel().setFormAnswer(answer);

                getAnswer().clearView();
            }
        } else {
            ToastUtil.show(getContext(), R.string.form_question_cant_mark_mutli_answer_na);
        }
    }

    private boolean isReadOnly() {
        return getViewModel().getIsReadOnly().getValue();
    }

    /**
     * Fetches a list of answer fragments related to the current form question.
     * @return A list of answer fragments if there are any.
     */
    public List<AnswerFragment> getAnswerFragments() {
        // With no activity there is no usable child fragment manager, so an empty list is
        // returned.
        if(getActivity() == null) {
            return new ArrayList<>();
        }

        List<AnswerFragment> answers = new ArrayList<>();

        for(Fragment fragment : getChildFragmentManager().getFragments()) {
            if(fragment instanceof AnswerFragment) {
                answers.add((AnswerFragment) fragment);
            }
        }

        return answers;
    }

    public View getAnswerContainer() {
        return getAnswer().getAnswerContainer();
    }

    public View getNotApplicable() {
        return getAnswer().getNotApplicable();
    }

    public void setViewModel(ViewModel vm){
        // Casts to FormQuestionViewModel and seeds it with the template, the same way onAttach
        // does.
        viewModel = (FormQuestionViewModel)vm;
        viewModel.setFormTemplate(initialTemplate);
    }

    public FormQuestionViewModel getViewModel(){
        return viewModel;
    }
}
