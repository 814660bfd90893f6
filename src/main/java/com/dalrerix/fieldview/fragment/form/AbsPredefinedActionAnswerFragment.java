/*
 * Adds handling for actions stored on predefined answers to answer fragments. When a selected
 * answer has a stored action that targets either a titled form template or a task type, the user
 * is asked to confirm. Confirming builds a FormAction, stores it with P2D2.setFormAction, marks
 * the form result as a new form or a new task, and finishes the form activity. Declining or
 * cancelling calls the subclass's undoSelection, and a separate confirmation covers question-logic
 * actions. Subclasses supply generateAnswer and undoSelection.
 */
package com.dalrerix.fieldview.fragment.form;

import android.os.Bundle;
import android.text.TextUtils;

import com.dalrerix.fieldview.P2D2;
import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.database.FormTemplateHandler;
import com.dalrerix.fieldview.database.PredefinedAnswerActionHandler;
import com.dalrerix.fieldview.database.UserRightHandler;
import com.dalrerix.fieldview.model.FormAction;
import com.dalrerix.fieldview.model.FormAnswer;
import com.dalrerix.fieldview.model.FormResult;
import com.dalrerix.fieldview.model.PredefinedAnswer;
import com.dalrerix.fieldview.model.PredefinedAnswerAction;
import com.dalrerix.fieldview.util.SimpleAlertBuilder;
import com.dalrerix.fieldview.util.ToastUtil;

public abstract class AbsPredefinedActionAnswerFragment extends AnswerFragment {

    public static Bundle initBundle(Bundle bundle, String formElementId, String elementName, long formTemplateId,
                                    String formAnswerId) {
        return AnswerFragment.initBundle(bundle, formElementId, elementName, formTemplateId, formAnswerId);
    }

    /**
     * Returns true if the predefined answer requires a form/task action selection as a result of a selection.
     */
    protected boolean predefinedAnswerRequiresAction(PredefinedAnswer predefinedAnswer) {
        long selectedID = predefinedAnswer.getId();
        // An answer id of 0 is treated as having no action, so no lookup is made.
        if (selectedID == 0) {
            return false;
        }
        PredefinedAnswerAction action = new PredefinedAnswerActionHandler(getContext())
                .get(getFormTemplate().getFormTemplateId(), selectedID);
        // The answer's description becomes the option text shown in the confirmation message.
        return handleActionIfRequired(predefinedAnswer.getDescription(), action);
    }

    protected boolean handleActionIfRequired(String optionText, PredefinedAnswerAction action) {
        // Returning true tells the caller that a dialog or a denial toast is handling the
        // selection. False means there is no qualifying action.
        if (isValidTaskOrFormAction(action)) {
            showActionConfirmationDialog(optionText, action);
            return true;
        } else {
            return false;
        }
    }

    /**
     * The action needs a positive id and either a non-zero form template id with a non-empty
     * title, or a non-zero task type id. For example, id 5 with form template 0 and task type 3 is
     * a valid task action, while id 5 with form template 7 and an empty title and task type 0 is
     * rejected.
     */
    private boolean isValidTaskOrFormAction(PredefinedAnswerAction action) {
        return action.getPredefinedAnswerActionId() > 0
                && ((action.getActionFormTemplateId() != 0 && !TextUtils.isEmpty(action.getActionFormTemplateTitle())) ||
                action.getActionTaskTypeId() != 0);
    }

    private void showActionConfirmationDialog(String optionText, final PredefinedAnswerAction action) {
        final String title = getContext().getString(R.string.form_action_confirmation_title);
        String message = getContext().getString(R.string.form_action_confirmation_message_base, optionText);
        if (isFormAction(action)) {
            FormTemplateHandler formTemplateHandler = new FormTemplateHandler(getContext());
            UserRightHandler ur = new UserRightHandler(getContext());
            // Form actions are checked against a user right named by the template's link ID
            // followed by "Create Form". Without that right, the selection is undone and a toast
            // is shown instead of the dialog.
            if (!(ur.isRightEnabled(formTemplateHandler.getFormTemplateLinkID(action.getActionFormTemplateId()) + "Create Form"))) {
                undoSelection();
                ToastUtil.show(getContext().getApplicationContext(), R.string.permission_denied_create_form);
                return;
            }
        }
        // The message is the base text with the option inserted, followed by a suffix naming the
        // target form title or a generic task text.
        message += isFormAction(action) ?
                getContext().getString(R.string.form_action_confirmation_message_form,
                        action.getActionFormTemplateTitle()) :
                getContext().getString(R.string.form_action_confirmation_message_task);


        SimpleAlertBuilder.build(getContext(), title, message, new SimpleAlertBuilder.SimpleAlertListener() {
            @Override
            public void onPositiveClick() {
                // The answer is generated at confirmation time, so it reflects the widget's state
                // when the user accepts.
                FormAnswer formAnswer = generateAnswer();
                initializeNewFormAction(formAnswer, action);
            }

            @Override
            public void onNegativeClick() {
                undoSelection();
            }

            @Override
            public void onCancel() {
                undoSelection();
            }
        }).show();
    }

    protected boolean handleLogicalQuestionConfirmation(PredefinedAnswerAction action,
                                                        LogicalGroupConfirmListener callback) {
        // Returns true only when a confirmation dialog is shown. The callback then runs on
        // confirm, and a negative click or cancel undoes the selection.
        if (action.isQuestionLogicAction()) {
            showLogicalQuestionConfirmationDialog(callback);
            return true;
        }
        return false;
    }

    protected interface LogicalGroupConfirmListener {
        void onConfirm();
    }

    private void showLogicalQuestionConfirmationDialog(final LogicalGroupConfirmListener callback) {
        final String title = getContext().getString(R.string.form_logical_group_confirm_title);
        final String message = getContext().getString(R.string.form_logical_group_confirm_message);

        SimpleAlertBuilder.build(getContext(), title, message, new SimpleAlertBuilder.SimpleAlertListener() {
            @Override
            public void onPositiveClick() {
                callback.onConfirm();
            }

            @Override
            public void onNegativeClick() {
                undoSelection();
            }

            @Override
            public void onCancel() {
                undoSelection();
            }
        }).show();
    }

    private boolean isFormAction(PredefinedAnswerAction action) {
        return action.getActionFormTemplateId() != 0;
    }

    /**
     * Initialize a "New Form" or "New Task" action.
     */
    private void initializeNewFormAction(FormAnswer formAnswer, PredefinedAnswerAction action) {
        // The current answer is flagged as having an action before it is captured in the
        // FormAction.
        getFormAnswer().setHasAction(1);

        Integer pageIndex = getFormActivity().getViewModel().getCurrentPageIndex().getValue();
        // A page index not yet set in the view model defaults to the first page.
        if (pageIndex == null) {
            pageIndex = 0;
        }

        // The FormAction captures the form, the template, the stored answer, the freshly generated
        // answer, the action, and the scroll position and page.
        FormAction formAction = new FormAction(getFormActivity().getForm(),
                getFormTemplate(),
                getFormAnswer(),
                formAnswer,
                action,
                getFormActivity().getCurrentScroll(), pageIndex);
        P2D2.setFormAction(formAction);

        // If it is a form action, set form result to new form value.
        boolean isFormAction = isFormAction(action);

        FormResult formResult = getFormActivity().getFormResult();
        formResult.setActionType(isFormAction ? FormResult.ActionType.NEW_FORM : FormResult.ActionType.NEW_TASK);
        // Only form actions carry an id, which is the target template id as text. Task actions get
        // null.
        formResult.setActionId(isFormAction ? String.valueOf(action.getActionFormTemplateId()) : null);

        // Finishing passes the result back to the form activity, which ends the current form.
        getFormActivity().finish(formResult);
    }

    /**
     * Combines the current stored answer with a newly generated one through the activity's base
     * save and returns the resulting answer.
     */
    protected FormAnswer saveAnswer() {
        FormAnswer generatedAnswer = generateAnswer();
        return getFormActivity().saveFormAnswerBase(getFormTemplate(), getFormAnswer(), generatedAnswer);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    protected abstract void undoSelection();

    protected abstract FormAnswer generateAnswer();
}
