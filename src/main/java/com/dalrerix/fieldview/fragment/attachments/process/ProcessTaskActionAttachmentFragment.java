/*
 * Lists the task and form actions under a process task, starts new ones, and opens them in the
 * host LocationActivity's detail container. The activity is cast in onAttach and cleared in
 * onDestroyView, so displayFragment and viewForm rely on it being set between those calls. The
 * process id and name come from the arguments under ProcessTaskAttachmentDialogFragment's keys.
 * They feed both the ProcessTaskAction recorded by initializeNewTaskAction and the FormStackItem
 * built by viewForm, while the owning task is read from the parent dialog.
 */
package com.dalrerix.fieldview.fragment.attachments.process;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.dalrerix.fieldview.P2D2;
import com.dalrerix.fieldview.activity.LocationActivity;
import com.dalrerix.fieldview.database.UserRightHandler;
import com.dalrerix.fieldview.fragment.TaskTypeListFragment;
import com.dalrerix.fieldview.fragment.attachments.AbsActionAttachmentFragment;
import com.dalrerix.fieldview.fragment.attachments.AbsAttachmentDialogFragment;
import com.dalrerix.fieldview.fragment.task.TaskDetailsFragment;
import com.dalrerix.fieldview.model.FormStackItem;
import com.dalrerix.fieldview.model.PointOfInterest;
import com.dalrerix.fieldview.model.ProcessTask;
import com.dalrerix.fieldview.model.ProcessTaskAction;
import com.dalrerix.fieldview.provider.uri.Uris;

public class ProcessTaskActionAttachmentFragment extends AbsActionAttachmentFragment {

    private LocationActivity activity;
    private long processId;
    private String processName;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Throws ClassCastException if the host is not a LocationActivity, so this fragment works
        // only inside one.
        this.activity = (LocationActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (this.getArguments() != null) {
            // getLong yields 0 if the key is absent.
            this.processId = this.getArguments().getLong(ProcessTaskAttachmentDialogFragment.KEY_PROCESS_ID);
            this.processName = this.getArguments().getString(ProcessTaskAttachmentDialogFragment.KEY_PROCESS_NAME);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // After this, displayFragment and viewForm would throw NullPointerException until onAttach
        // sets the activity again.
        this.activity = null;
    }

    @Override
    protected Uri getTaskListUri() {
        return Uris.CHILD_TASKS
                .buildUpon()
                .appendPath(ownerId)
                .build();
    }

    @Override
    protected Uri getFormListUri() {
        return Uris.CHILD_FORMS
                .buildUpon()
                .appendPath(ownerId)
                .build();
    }

    @Override
    protected void initializeNewTaskAction() {
        // Null when the parent dialog's owner is not a ProcessTask; then no action is recorded and
        // no fragment is shown.
        final ProcessTask owner = this.getProcessTask();

        if (owner != null) {
            // The new action is stored in P2D2 before the task type list opens. It is built from
            // the current element id, the process id and name, and the owner's task id and
            // description.
            P2D2.setProcessTaskAction(new ProcessTaskAction(P2D2.getCurrentElementID(), this.processId,
                    this.processName, owner.getTaskId(), owner.getDescription()));

            Fragment fragment = new TaskTypeListFragment();
            this.displayFragment(fragment);
        }
    }

    @Override
    protected boolean userCanCreateNewTaskActions() {
        // A new handler is created on every check, so the right is read fresh for the current user
        // each time.
        UserRightHandler userRights = new UserRightHandler(getActivity());

        return userRights.isRightEnabled(P2D2.getCurrentUser(), 172);
    }

    @Override
    protected void viewTaskDetails(PointOfInterest taskAction) {
        TaskDetailsFragment detailsFragment = TaskDetailsFragment
                .getInstance(taskAction.getTaskId());

        this.displayFragment(detailsFragment);
    }

    private void displayFragment(Fragment fragment) {

        this.closeDialog();

        // The container is collapsed only when it is expanded, so the new fragment always appears
        // in a collapsed container.
        if (this.activity.isDetailContainerExpanded()) {
            this.activity.setDetailContainerExpanded(false);
        }

        this.activity.displayFragmentInDetailContainer(fragment);
    }


    /**
     * @return The process task that owns the parent attachment dialog, or null if the owner is not a process task.
     */
    public ProcessTask getProcessTask() {

        ProcessTask owner = null;

        try {

            // If the parent is not an AbsAttachmentDialogFragment, or its owner is not a
            // ProcessTask, the ClassCastException is caught and null is returned. A null owner
            // casts without error and is returned as null.
            owner = (ProcessTask) ((AbsAttachmentDialogFragment) this.getParentFragment()).getOwner();

        } catch (ClassCastException cce) {
            cce.printStackTrace();
        }

        return owner;
    }

    /**
     * Display the specified process task form for the user to edit.
     */
    @Override
    protected void viewForm(PointOfInterest action) {

        // The action's task id serves as the form id. The element and process ids are stringified,
        // so process id 42 becomes "42".
        final String formId = action.getTaskId();
        FormStackItem item = new FormStackItem(
                formId,
                FormStackItem.Origin.PROCESS_TASK,
                String.valueOf(P2D2.getCurrentElementID()),
                String.valueOf(this.processId),
                this.processName);

        this.activity.startFormActivity(formId, item);
    }

}
