/*
 * Guides the user from a process task shown on a LocationActivity to its form.
 * helpUserWithFormState picks the path. A task with no form ID goes to creation if the user has
 * the create right. Creation either offers existing parentless forms at the current element for
 * linking, or confirms a new form from the most recent template. A task with a form ID goes to a
 * view confirmation if the user has the view right, and lacking either right only shows a toast.
 * Each path that opens a form passes the activity a FormStackItem recording the process-task
 * origin, the current element ID and the anti id and name.
 */
package com.dalrerix.fieldview.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.widget.AdapterView;

import com.dalrerix.fieldview.P2D2;
import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.activity.LocationActivity;
import com.dalrerix.fieldview.database.FormHandler;
import com.dalrerix.fieldview.database.FormTemplateHandler;
import com.dalrerix.fieldview.database.UserRightHandler;
import com.dalrerix.fieldview.model.Form;
import com.dalrerix.fieldview.model.FormStackItem;
import com.dalrerix.fieldview.model.ProcessTask;

import java.util.List;

public final class ProcessTaskUtils {

    private ProcessTaskUtils() {
        // Private constructor to prevent instantiation
    }

    /**
     * Tells user what do with the Process task (i.e. will display ok dialog for creating or viewing, and will show
     * a list and ok dialog when required)
     *
     * @param activity {@link LocationActivity} used to show dialogs and start the form activity
     * @param antiId the anti id of the Process task
     * @param antiName the anti name of the Process task
     * @param processTask the {@link ProcessTask}
     * @param dialogTitle the title for the dialog
     */
    public static void helpUserWithFormState(LocationActivity activity,
                                             long antiId,
                                             String antiName,
                                             ProcessTask processTask,
                                             String dialogTitle) {
        // determine mode (view or create)
        if (TextUtils.isEmpty(processTask.getFormID())) {
            // The create right is looked up by template link ID, because the task has no form yet.
            if (checkUserCreateFormRights(activity, processTask.getFormtemplateLinkID())) {
                addForm(activity, antiId, antiName, processTask, dialogTitle,
                        dialogTitle + "\n" + activity.getString(R.string.process_task_select_form_dialog_title));
            } else {
                // The toast shows only the title and template name; it gives no reason.
                ToastUtil.show(activity, dialogTitle + ": " + processTask.getFormTemplateName());
            }
        } else {
            // The view right is checked for the task's specific form ID.
            if (checkUserViewFormRights(activity, processTask.getFormID())) {
                displayShowFormDialog(activity, antiId, antiName, processTask, dialogTitle);
            } else {
                ToastUtil.show(activity, dialogTitle + ": " + processTask.getFormTemplateName());
            }
        }
    }

    /**
     * Decides only between selecting and creating. The selection dialog repeats the same query
     * itself to build its list.
     */
    public static void addForm(LocationActivity activity,
                               long antiId, String antiName,
                               ProcessTask processTask, String addFormTitle, String title){
        FormHandler fh = new FormHandler(activity);
        // Finds forms for this template link at the current element that are not yet attached to
        // any task.
        List<Form> forms = fh.getParentlessFormsAtLocation(P2D2.getCurrentElementID(), processTask.getFormtemplateLinkID());

        // Any existing form leads to the selection dialog, where linking one or creating a new one
        // are both offered. With none, the user just confirms creation.
        if (forms.size() > 0) {
            // show form selection dialog
            displayFormSelectionDialog(activity, antiId, antiName, processTask, title);
        } else {
            // show form creation confirmation dialog
            displayFormCreationConfirmationDialog(activity, antiId, antiName, processTask, addFormTitle);
        }
    }

    private static void displayFormSelectionDialog(final LocationActivity activity,
                                                   final long antiId,
                                                   final String antiName,
                                                   final ProcessTask processTask,
                                                   String dialogTitle) {
        // The handler and list are final so the OK listener can reach them after this method
        // returns.
        final FormHandler fh = new FormHandler(activity);

        // get location forms to display in list
        final List<Form> forms = fh.getParentlessFormsAtLocation(P2D2.getCurrentElementID(),
                processTask.getFormtemplateLinkID());
        // map forms to array of form descriptions to display in list
        CharSequence[] formDescriptions = new CharSequence[forms.size()];
        for (int i = 0; i < forms.size(); i++) {
            formDescriptions[i] = forms.get(i).getDescription();
        }

        // The list starts with no item checked (-1) and has no item listener, so tapping a row
        // only marks it; nothing happens until OK.
        new AlertDialog.Builder(activity)
                .setTitle(dialogTitle)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // If OK is pressed without picking a row, this returns INVALID_POSITION
                        // (-1), and the else branch shows an error toast instead of opening
                        // anything.
                        int selPos = ((AlertDialog) dialog).getListView().getCheckedItemPosition();

                        if (selPos != AdapterView.INVALID_POSITION) {
                            // Setting the task as the form's parent links the two, so the form
                            // stops showing up as parentless in later queries.
                            Form form = forms.get(selPos);

                            // update form record with process task as its parent
                            fh.updateFormParentID(form.getFormId(), processTask.getTaskId());

                            // display the selected form
                            openForm(activity, antiId, antiName, form.getFormId());
                        } else {
                            ToastUtil.show(activity, R.string.process_task_select_form_error);
                        }
                    }
                })
                .setNeutralButton(R.string.process_task_select_form_dialog_create_new, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Creates a fresh form even though existing ones were offered.
                        createNewForm(activity, antiId, antiName, processTask);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .setSingleChoiceItems(formDescriptions, -1, null)
                .show();
    }

    private static void displayFormCreationConfirmationDialog(final LocationActivity activity,
                                                              final long antiId,
                                                              final String antiName,
                                                              final ProcessTask processTask,
                                                              String title) {
        // The message is built as fragment one, then the template name, then fragment two. It is
        // rendered as HTML, so the fragments may carry markup.
        final StringBuilder messageBuilder = new StringBuilder();
        messageBuilder.append(activity.getString( R.string.process_task_create_form_dialog_message_1));
        messageBuilder.append(processTask.getFormTemplateName());
        messageBuilder.append(activity.getString(R.string.process_task_create_form_dialog_message_2 ));

        AlertDialog.Builder messageDialogBuilder = new AlertDialog.Builder(activity);
        messageDialogBuilder.setTitle(title);
        messageDialogBuilder.setMessage(Html.fromHtml(messageBuilder.toString()));
        messageDialogBuilder.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int button) {
                        // Creation only happens if OK is pressed; Cancel just closes the dialog.
                        createNewForm(activity, antiId, antiName, processTask);
                    }
                });
        messageDialogBuilder.setNegativeButton(R.string.cancel, null);
        messageDialogBuilder.create().show();
    }

    /**
     * Used when the task already has a form; the confirmation leads straight to opening that form.
     */
    public static void displayShowFormDialog(final LocationActivity activity,
                                              final long antiId,
                                              final String antiName,
                                              final ProcessTask processTask,
                                              String title) {


        final StringBuilder messageBuilder = new StringBuilder();

        messageBuilder.append(activity.getString( R.string.process_task_view_form_dialog_message_1));
        messageBuilder.append(processTask.getFormTemplateName());
        messageBuilder.append(activity.getString(R.string.process_task_view_form_dialog_message_2 ));

        AlertDialog.Builder messageDialogBuilder = new AlertDialog.Builder(activity);

        messageDialogBuilder.setTitle(title);
        messageDialogBuilder.setMessage(Html.fromHtml(messageBuilder.toString()));
        messageDialogBuilder.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int button) {
                        // Opens the task's existing form by its stored ID.
                        openForm(activity, antiId, antiName, processTask.getFormID());
                    }
                });
        messageDialogBuilder.setNegativeButton(R.string.cancel, null);
        messageDialogBuilder.show();
    }

    private static void openForm(LocationActivity activity,
                                 long antiId, String antiName, String formId) {
        // The stack item carries the same form ID that is being opened.
        activity.startFormActivity(formId, getFormStackItem(formId, antiId, antiName));
    }

    private static void createNewForm(LocationActivity activity,
                                      long antiId, String antiName, ProcessTask processTask) {
        FormTemplateHandler fth = new FormTemplateHandler(activity);
        // Picks the most recent template version for the link. If none is found the result is -1,
        // and the method then does nothing and shows no message.
        long templateId = fth.getMostRecent(processTask.getFormtemplateLinkID());

        if (templateId != -1) {
            // The intent is built from the template and the task ID, so the new form is tied to
            // this task.
            Intent intent = IntentFactory.getFormActivityForTemplate(templateId, processTask.getTaskId(), 1);
            // The stack item gets a null form ID because the form has not been created yet.
            activity.startFormActivity(intent, true, getFormStackItem(null, antiId, antiName));
        }
    }

    public static boolean checkUserCreateFormRights(Context context, long formTemplateLinkId) {
        // The right key is the link ID with "Create Form" appended and no separator; for example,
        // link 42 gives "42Create Form".
        return new UserRightHandler(context).isRightEnabled(formTemplateLinkId + "Create Form");
    }

    public static boolean checkUserViewFormRights(Context context, String formId) {
        return new UserRightHandler(context).canViewForm(formId);
    }

    /**
     * Arguments are strings in a fixed order: current element ID, antiId, antiName. For example,
     * element 7, antiId 3 and name "Pump" give {"7", "3", "Pump"}.
     */
    private static FormStackItem getFormStackItem(String formId, long antiId, String antiName) {
        FormStackItem.Origin origin = FormStackItem.Origin.PROCESS_TASK;
        String[] arguments = {
                String.valueOf(P2D2.getCurrentElementID()),
                String.valueOf(antiId),
                antiName
        };
        return new FormStackItem(formId, origin, arguments);
    }
}
