/*
 * Base for form answer widgets. Each instance keeps its answer and template in an
 * AnswerFragmentViewModel, which onAttach seeds from values set beforehand; getFormAnswer and
 * getFormTemplate read them back. Inside a FormQuestionFragment, the subclass widget is wrapped in
 * a row that adds attachment icons and a not-applicable view, whose visibility follows the view
 * model. Under other parents, only the bare widget is returned. Layout helpers change sizes only
 * when shouldFillContainer is false. Subclasses provide the widget, clearView and newInstance.
 */
package com.dalrerix.fieldview.fragment.form;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.activity.FormActivity;
import com.dalrerix.fieldview.databinding.ViewAnswerRowBinding;
import com.dalrerix.fieldview.databinding.ViewAttachmentIconsBinding;
import com.dalrerix.fieldview.fragment.attachments.form.FormAnswerAttachmentDialogFragment;
import com.dalrerix.fieldview.interfaces.HasAttachmentCounts;
import com.dalrerix.fieldview.model.FormAnswer;
import com.dalrerix.fieldview.model.FormTemplate;
import com.dalrerix.fieldview.util.Dimension;
import com.dalrerix.fieldview.util.FragmentUtil;
import com.dalrerix.fieldview.util.ScreenUtils;
import com.dalrerix.fieldview.util.ToastUtil;
import com.dalrerix.fieldview.viewmodel.form.AnswerFragmentViewModel;

import java.lang.ref.WeakReference;

public abstract class AnswerFragment extends FormElementFragment {

    /*
        Helper Values
     */
    public static final int DEFAULT_MEDIUM_WIDTH_DP = 250;

    static final int DEFAULT_LARGE_WIDTH_DP = 350;
    static final int DEFAULT_SMALL_WIDTH_DP = 150;
    static final int DEFAULT_X_SMALL_WIDTH_DP = 100;
    private static final String FORM_ANSWER_ID_BUNDLE_KEY = "formAnswerId";
    private static final String FORM_TEMPLATE_ID_BUNDLE_KEY = "formTemplateId";

    /**
     * These hold the answer and template until onAttach copies them into the view model, so
     * setFormAnswer and setFormTemplate must be called before the fragment attaches.
     */
    private FormAnswer initialFormAnswer;
    private FormTemplate initialFormTemplate;

    private AnswerFragmentViewModel viewModel;
    /**
     * Holds the attachment-icon binding from onCreateView until onViewCreated, where it is given
     * the view lifecycle owner and then released.
     */
    private ViewAttachmentIconsBinding tempBinding;
    private View answerContainer;
    private View notApplicable;
    private ImageView iconComment;
    private ImageView iconPhoto;
    private ImageView iconAction;
    private ImageView iconDocument;
    private ImageView iconOverflow;

    /**
     * Defaults to true, so setDefaultWidth, setMinimumWidth and wrapForTableGroup change nothing
     * unless a caller sets this to false.
     */
    private boolean shouldFillContainer = true;

    public static Bundle initBundle(Bundle bundle, String formElementId, String elementName, long formTemplateId, String formAnswerId) {
        bundle.putString(FORM_ANSWER_ID_BUNDLE_KEY, formAnswerId);
        bundle.putLong(FORM_TEMPLATE_ID_BUNDLE_KEY, formTemplateId);
        return FormElementFragment.initBundle(bundle, formElementId, elementName);
    }

    private FormQuestionFragment getFormQuestionParentFragment() {
        return getParentFragment() instanceof FormQuestionFragment ? (FormQuestionFragment) getParentFragment() : null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance and its fields are kept across configuration changes instead of being
        // recreated.
        setRetainInstance(true);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The view model is scoped to this fragment. Each attach pushes the initial answer and
        // template into it, and the attachment counts are derived from the same answer.
        viewModel = new ViewModelProvider(this).get(AnswerFragmentViewModel.class);
        viewModel.setFormAnswer(initialFormAnswer);
        viewModel.setAttachmentCounts(initialFormAnswer);
        viewModel.setFormTemplate(initialFormTemplate);
        // The observer follows the fragment's lifecycle rather than the view's, which is why it
        // null-checks the views before touching them.
        viewModel.getIsMarkedAsNotApplicable().observe(this, getUpdateNotApplicableViewVisibilityObserver());
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only a question parent gets the row with attachment icons and the not-applicable view.
        // Table groups and any other parent get the bare widget.
        if (getParentFragment() instanceof FormQuestionFragment) {
            return getAnswerWidgetWithAttachments(inflater, container, savedInstanceState);
        } else if (getParentFragment() instanceof BaseTableGroupFragment) {
            return getAnswerWidget(inflater, container, savedInstanceState);
        } else {
            return getAnswerWidget(inflater, container, savedInstanceState);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (tempBinding != null) {
            tempBinding.setLifecycleOwner(getViewLifecycleOwner());
            tempBinding = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        answerContainer = null;
        notApplicable = null;
        if (iconComment != null) {
            iconComment.setOnClickListener(null);
            iconComment = null;
        }
        if (iconPhoto != null) {
            iconPhoto.setOnClickListener(null);
            iconPhoto = null;
        }
        if (iconAction != null) {
            iconAction.setOnClickListener(null);
            iconAction = null;
        }
        if (iconDocument != null) {
            iconDocument.setOnClickListener(null);
            iconDocument = null;
        }
        if (iconOverflow != null) {
            iconOverflow.setOnClickListener(null);
            iconOverflow = null;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Clearing after super drops anything the superclass added, so no state is saved here.
        outState.clear();
    }

    protected void setDefaultWidth(View v, int dpWidth) {
        if (!shouldFillContainer) {
            // The width in dp is converted to pixels and fixed, and the height wraps its content.
            int px = Dimension.convertDPtoPX(dpWidth);
            v.setLayoutParams(new LinearLayout.LayoutParams(px, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    private View getAnswerWidgetWithAttachments(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, so the framework adds the returned root to the container.
        ViewAnswerRowBinding binding = DataBindingUtil.inflate(getLayoutInflater(), R.layout.view_answer_row, container, false);
        // The subclass widget is inflated against the row's answer container but added to it
        // explicitly on the next lines.
        View answerView = getAnswerWidget(inflater, binding.rowAnswerContainer, savedInstanceState);
        View attachmentsView = getAttachmentIcons(inflater, binding.rowAttachmentContainer);
        binding.rowAnswerContainer.addView(answerView);
        binding.rowAttachmentContainer.addView(attachmentsView);
        // These references let the not-applicable observer switch visibility. For bare widgets
        // they stay null, and the observer does nothing.
        answerContainer = binding.rowAnswerContainer;
        notApplicable = binding.rowNotApplicableContainer;
        return binding.getRoot();
    }

    private View getAttachmentIcons(LayoutInflater inflater, ViewGroup container) {
        ViewAttachmentIconsBinding binding = DataBindingUtil.inflate(inflater, R.layout.view_attachment_icons, container, false);
        // The icons bind to the view model directly, so they can show its attachment counts.
        binding.setViewModel(viewModel);
        initIconClickListeners(binding, viewModel);
        tempBinding = binding;
        return binding.getRoot();
    }

    private void initIconClickListeners(final ViewAttachmentIconsBinding binding, AnswerFragmentViewModel viewModel) {
        // Listeners are set only under a question parent, because overflow clicks are sent to that
        // parent.
        if (getFormQuestionParentFragment() == null) {
            return;
        }

        iconComment = binding.iconComment;
        iconComment.setOnClickListener(getIconClickListener(this, viewModel, "comments",
                R.string.form_question_comment_answer_required));
        iconPhoto = binding.iconPhoto;
        iconPhoto.setOnClickListener(getIconClickListener(this, viewModel, "photos",
                R.string.form_question_photo_answer_required));
        iconAction = binding.iconAction;
        iconAction.setOnClickListener(getIconClickListener(this, viewModel, "actions",
                R.string.form_question_action_answer_required));
        iconDocument = binding.iconDocument;
        iconDocument.setOnClickListener(getIconClickListener(this, viewModel, "documents",
                R.string.form_question_document_answer_required));
        iconOverflow = binding.iconOverflow;
        iconOverflow.setOnClickListener(getOverflowIconClickListener(this));
    }

    private static View.OnClickListener getOverflowIconClickListener(AnswerFragment answerFragment) {
        // The listener holds the fragment weakly so it does not keep it alive. If the fragment has
        // been collected, the click is ignored.
        final WeakReference<AnswerFragment> answerFragmentRef = new WeakReference<>(answerFragment);
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnswerFragment cachedAnswerFragment = answerFragmentRef.get();
                if (cachedAnswerFragment != null) {
                    // The overflow click goes to the parent question fragment along with this
                    // fragment's view model.
                    cachedAnswerFragment.getFormQuestionParentFragment().onOverflowIconClick(v,
                            cachedAnswerFragment.getViewModel());
                }
            }
        };
    }

    private static View.OnClickListener getIconClickListener(AnswerFragment answerFragment,
                                                             final AnswerFragmentViewModel viewModel,
                                                             final String tab,
                                                             final int requiredAnswerStringId) {
        final WeakReference<AnswerFragment> answerFragmentRef = new WeakReference<>(answerFragment);
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnswerFragment cachedAnswerFragment = answerFragmentRef.get();
                if (cachedAnswerFragment != null) {
                    // The answer and template are read at click time, so the latest values from
                    // the view model are used.
                    FormAnswer formAnswer = viewModel.getFormAnswer().getValue();
                    FormTemplate formTemplate = viewModel.getFormTemplate().getValue();
                    // The dialog opens only when the answer has a non-empty id. Otherwise, a
                    // tab-specific toast is shown; for example, tapping the photo icon on an
                    // answer with no id shows the photo-answer-required message.
                    if (formTemplate != null && formAnswer != null && cachedAnswerFragment.formAnswerHasAnswer(formAnswer)) {
                        cachedAnswerFragment.showActionDialog(formTemplate, formAnswer, tab, viewModel);
                    } else {
                        // The tab string ("comments", "photos", "actions" or "documents") chooses
                        // the tab the attachment dialog opens on.
                        ToastUtil.show(cachedAnswerFragment.getContext(), requiredAnswerStringId);
                    }
                }
            }
        };
    }

    private void showActionDialog(FormTemplate formTemplate, FormAnswer formAnswer, String tab,
                                  HasAttachmentCounts viewModel) {
        FormAnswerAttachmentDialogFragment formAnswerAttachmentDialogFragment =
                FormAnswerAttachmentDialogFragment.
                        getInstance(getContext(), formTemplate, formAnswer, viewModel, tab);
        // If the fragment is detached, the dialog is built but not shown.
        if (getActivity() != null) {
            FragmentUtil.showDialog(getActivity().getSupportFragmentManager(),
                    formAnswerAttachmentDialogFragment, "attachment_dialog_fragment");
        }
    }

    private boolean formAnswerHasAnswer(FormAnswer formAnswer) {
        // An answer counts as present when its form answer id is non-empty.
        return !TextUtils.isEmpty(formAnswer.getFormAnswerID());
    }

    void setMinimumWidth(View v, int dpWidth) {
        if (!shouldFillContainer) {
            int px = Dimension.convertDPtoPX(dpWidth);
            v.setMinimumWidth(px);
        }
    }

    public FormTemplate getFormTemplate() {
        // May return null until the view model has been seeded in onAttach.
        return viewModel.getFormTemplate().getValue();
    }

    public FormAnswer getFormAnswer() {
        return viewModel.getFormAnswer().getValue();
    }

    @Override
    public FormActivity getFormActivity() {
        return (FormActivity) getActivity();
    }

    void wrapForTableGroup(View... views) {
        if (!shouldFillContainer) {
            // One shared params object is applied to every view passed in.
            LinearLayout.LayoutParams params =
                    new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            for (View view : views) {
                view.setLayoutParams(params);
            }
        }
    }

    /**
     * Moves focus to the activity's container and hides the keyboard for the given view. Nothing
     * happens without a host activity.
     */
    void loseFocus(View focusedView) {
        if (getFormActivity() == null) {
            return;
        }
        getFormActivity().requestContainerFocus();
        ScreenUtils.hideKeyboard(getContext(), focusedView);
    }

    /**
     * The answer is cleared in place and then set on the view model again, so observers and
     * attachment counts refresh. clearView runs even when there is no answer.
     */
    public void reset() {
        FormAnswer formAnswer = viewModel.getFormAnswer().getValue();
        if (formAnswer != null) {
            formAnswer.clearAnswer();
            viewModel.setFormAnswer(formAnswer);
            viewModel.setAttachmentCounts(formAnswer);
        }
        clearView();
    }

    /**
     * Updates the answer and its attachment counts together, so the icons stay in step with the
     * answer.
     */
    public void setAnswer(FormAnswer formAnswer) {
        viewModel.setFormAnswer(formAnswer);
        viewModel.setAttachmentCounts(formAnswer);
    }

    private Observer<Boolean> getUpdateNotApplicableViewVisibilityObserver() {
        return new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isMarkedAsNotApplicable) {
                if (getAnswerContainer() != null && getNotApplicable() != null) {
                    // A null value is treated as "not marked", which shows the answer and hides
                    // the not-applicable view.
                    boolean isNotApplicable = isMarkedAsNotApplicable != null && isMarkedAsNotApplicable;
                    getAnswerContainer().setVisibility(isNotApplicable ? View.GONE : View.VISIBLE);
                    getNotApplicable().setVisibility(isNotApplicable ? View.VISIBLE : View.GONE);
                }
            }
        };
    }

    public abstract AnswerFragment newInstance();

    abstract View getAnswerWidget(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    public abstract void clearView();

    public View getAnswerContainer() {
        return answerContainer;
    }

    public View getNotApplicable() {
        return notApplicable;
    }

    public AnswerFragmentViewModel getViewModel() {
        return viewModel;
    }

    /**
     * This affects the view model only at the next onAttach. To change an attached fragment, use
     * setAnswer.
     */
    protected void setFormAnswer(FormAnswer formAnswer) {
        this.initialFormAnswer = formAnswer;
    }

    protected void setFormTemplate(FormTemplate formTemplate) {
        this.initialFormTemplate = formTemplate;
    }

    /**
     * Pass false to let the width helpers size the widget, for example when it is shown inside a
     * table group.
     */
    void setShouldFillContainer(boolean shouldFillContainer) {
        this.shouldFillContainer = shouldFillContainer;
    }
}
