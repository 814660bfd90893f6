/*
 * Builds the attachment dialog for a process task and offers comment, photo, action and document
 * fragments from this package. getInstance stores the process id, the process name and the task id
 * in the arguments, and onCreate reads them back. When the fragment is recreated, onCreate then
 * reloads the task through ProcessTaskHandler and sets it as owner. getBundle packs the process id
 * and name under the same keys that ProcessTaskActionAttachmentFragment reads from its arguments.
 */
package com.dalrerix.fieldview.fragment.attachments.process;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.dalrerix.fieldview.database.ProcessTaskHandler;
import com.dalrerix.fieldview.fragment.attachments.AbsActionAttachmentFragment;
import com.dalrerix.fieldview.fragment.attachments.AbsAttachmentDialogFragment;
import com.dalrerix.fieldview.fragment.attachments.AbsCommentAttachmentFragment;
import com.dalrerix.fieldview.fragment.attachments.AbsDocumentAttachmentFragment;
import com.dalrerix.fieldview.fragment.attachments.AbsPhotoAttachmentFragment;
import com.dalrerix.fieldview.model.ActionIconHolder;
import com.dalrerix.fieldview.model.ProcessTask;

public class ProcessTaskAttachmentDialogFragment extends AbsAttachmentDialogFragment {

    /**
     * These keys are public because ProcessTaskActionAttachmentFragment reads its process id and
     * name under the same names.
     */
    public static final String KEY_PROCESS_ID = "process_id";
    public static final String KEY_PROCESS_NAME = "process_name";
    public static final String KEY_PROCESS_TASK_ID = "process_task_id";

    private long processId;
    private String processName;
    private String processTaskId;

    public static ProcessTaskAttachmentDialogFragment getInstance(Context context,
                                                                  ProcessTask processTask,
                                                                  ActionIconHolder actionIconHolder,
                                                                  String cacheIdPrefix, boolean fromDetails) {

        // The task id is the owner id and the description is the label. The task itself and the
        // icon holder are passed along as well.
        ProcessTaskAttachmentDialogFragment dialog = newInstance(
                context, ProcessTaskAttachmentDialogFragment.class, processTask.getTaskId(),
                processTask.getDescription(), cacheIdPrefix, fromDetails, processTask, actionIconHolder);

        // getArguments() is assumed non-null right after newInstance. The task id is stored so
        // restoreState can reload the task after recreation.
        dialog.getArguments().putLong(KEY_PROCESS_ID, processTask.getProcessId());
        dialog.getArguments().putString(KEY_PROCESS_NAME, processTask.getProcessName());
        dialog.getArguments().putString(KEY_PROCESS_TASK_ID, processTask.getTaskId());

        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initArgs must run first, since restoreState needs processTaskId.
        initArgs();
        restoreState(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private void initArgs() {

        if (this.getArguments() != null) {
            // getLong returns 0 when the key is missing, for example if the fragment was not
            // created through getInstance.
            this.processId = this.getArguments().getLong(KEY_PROCESS_ID);
            this.processName = this.getArguments().getString(KEY_PROCESS_NAME);
            this.processTaskId = this.getArguments().getString(KEY_PROCESS_TASK_ID);
        }
    }

    private void restoreState(Bundle savedInstanceState) {

        // TextUtils.isEmpty treats null and "" alike, so the reload is skipped when there is no
        // saved state or no stored task id.
        if (savedInstanceState != null && !TextUtils.isEmpty(processTaskId)) {

            final ProcessTask processTask = new ProcessTaskHandler(getActivity()).getWithProcessDetails(this.processTaskId);

            // A task that is missing or has an empty id is ignored, and the owner is left
            // unchanged.
            if (processTask != null && !TextUtils.isEmpty(processTask.getTaskId())) {
                this.setOwner(processTask);
            }
        }
    }

    @Override
    protected Bundle getBundle() {
        // A new bundle is built on every call and holds only the process id and name, not the task
        // id.
        Bundle bundle = new Bundle();

        bundle.putLong(KEY_PROCESS_ID, this.processId);
        bundle.putString(KEY_PROCESS_NAME, this.processName);

        return bundle;
    }

    @Override
    protected Class<? extends AbsCommentAttachmentFragment> getCommentFragmentClass() {
        return ProcessTaskCommentAttachmentFragment.class;
    }

    @Override
    protected Class<? extends AbsPhotoAttachmentFragment> getPhotoFragmentClass() {
        return ProcessTaskPhotoAttachmentFragment.class;
    }

    @Override
    protected Class<? extends AbsActionAttachmentFragment> getActionFragmentClass() {
        return ProcessTaskActionAttachmentFragment.class;
    }

    @Override
    protected Class<? extends AbsDocumentAttachmentFragment> getDocumentFragmentClass() {
        return ProcessTaskDocumentAttachmentFragment.class;
    }

}
