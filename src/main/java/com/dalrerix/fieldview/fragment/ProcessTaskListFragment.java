/*
 * Lists the tasks of one process at the current location element and checks workflow status
 * changes against the form attached to each task. The process id and name come from the creation
 * arguments. The element id is an inherited field, and getList uses all three to query tasks. Each
 * row's status widget reports selections to onPoiWorkflowTemplateDetailListener, which either
 * rejects the choice and undoes it on the widget, or passes it to PointOfInterestHandler. A
 * confirmed change may update the task's dates and posts an OnPoiWorkflowChangeEvent on the bus. A
 * ProcessPhotoSavedEvent reloads the list.
 */
package com.dalrerix.fieldview.fragment;

import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;

import com.squareup.otto.Subscribe;
import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.activity.LocationActivity;
import com.dalrerix.fieldview.adapter.HorizontallyExpandableListAdapter;
import com.dalrerix.fieldview.adapter.ProcessTaskListAdapter;
import com.dalrerix.fieldview.database.FormHandler;
import com.dalrerix.fieldview.database.PointOfInterestHandler;
import com.dalrerix.fieldview.database.ProcessTaskHandler;
import com.dalrerix.fieldview.fragment.task.TaskDetailsFragment;
import com.dalrerix.fieldview.interfaces.OnPoiWorkflowTemplateDetailSelectedListener;
import com.dalrerix.fieldview.interfaces.OnWorkflowChangeListener;
import com.dalrerix.fieldview.model.Location;
import com.dalrerix.fieldview.model.PointOfInterest;
import com.dalrerix.fieldview.model.ProcessTask;
import com.dalrerix.fieldview.model.Workflow;
import com.dalrerix.fieldview.model.WorkflowTemplateDetail;
import com.dalrerix.fieldview.model.event.OnPoiWorkflowChangeEvent;
import com.dalrerix.fieldview.util.BusProvider;
import com.dalrerix.fieldview.util.ProcessTaskUtils;
import com.dalrerix.fieldview.util.StringUtils;
import com.dalrerix.fieldview.view.WorkflowTemplateWidget;

import java.util.List;

public class ProcessTaskListFragment extends ExpandableListFragment<ProcessTask> {

	public static final String FRAGMENT_TAG = "process_task_list";

	private static final String KEY_PROCESS_ID = "process_id";
	private static final String KEY_PROCESS_NAME = "process_name";

	private long processId;
	private String processName;

	/**
	 * Picking the status the task already has does nothing. The closed-form check runs before the
	 * complete-form check, so a status flagged both closed and complete on a task with an open
	 * form shows only the "must be closed" message. A "not applicable" status skips both form
	 * checks.
	 */
	private OnPoiWorkflowTemplateDetailSelectedListener onPoiWorkflowTemplateDetailListener = new OnPoiWorkflowTemplateDetailSelectedListener() {
        @Override
        public void onPoiWorkflowTemplateDetailSelected(PointOfInterest pointOfInterest, WorkflowTemplateDetail workflowTemplateDetail, WorkflowTemplateWidget widget) {

            // The cast assumes every row passed to this listener is a ProcessTask.
            ProcessTask task = (ProcessTask) pointOfInterest;
            if (pointOfInterest.getWorkflowTemplateDetailId() == workflowTemplateDetail
                    .getId()) {
                return;
            } else if (isClosedStatus(workflowTemplateDetail)
                    && ! isNotApplicableStatus(workflowTemplateDetail)
                    && processTaskHasAnOpenFormAttached(task)) {
                showFormMustBeClosedMessage(task);
                // Undoing puts the widget back on its previous status, because the stored task was
                // not changed.
                widget.undoSelection();
            } else if (isCompleteStatus(workflowTemplateDetail)
                    && ! isNotApplicableStatus(workflowTemplateDetail)
                    && processTaskHasAnIncompleteFormAttached(task)) {
                showFormMustBeCompleteMessage(task);
                widget.undoSelection();
            } else {
                handleWorkflowChange(task, workflowTemplateDetail, widget);
            }
        }
    };

	/**
	 * The id and name travel in the arguments Bundle and are read back in onCreate.
	 */
	public static ProcessTaskListFragment getInstance(long processId, String processName) {
		ProcessTaskListFragment fragment = new ProcessTaskListFragment();
		Bundle extras = new Bundle();
		extras.putLong(KEY_PROCESS_ID, processId);
		extras.putString(KEY_PROCESS_NAME, processName);
		fragment.setArguments(extras);
		return fragment;
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            processId = getArguments().getLong(KEY_PROCESS_ID);
            processName = getArguments().getString(KEY_PROCESS_NAME);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

	@Override
	protected void onItemClicked(ProcessTask task) {
		viewSelectedProcessTaskDetails(task);
	}

	private void viewSelectedProcessTaskDetails(ProcessTask task) {
		TaskDetailsFragment fragment = TaskDetailsFragment.getProcessTaskInstance(task.getTaskId(), task.getTaskTypeId());
		loadFragment(fragment);
	}

	@Override
	protected Spanned getEmptyText() {
		// The process name is placed in bold by building the text as HTML.
		return Html.fromHtml(("There is no <b>" + processName + "</b> process at this location"));
	}

	@Override
	protected List<ProcessTask> getList() {
		ProcessTaskHandler handler = new ProcessTaskHandler(getActivity());
		// The tasks are filtered by process id, the inherited element id and the process name.
		return handler.getProcessTasks(processId, elementId, processName);
	}

	@Override
	protected HorizontallyExpandableListAdapter<ProcessTask> getAdapter(List<ProcessTask> list) {

		ProcessTaskListAdapter listAdapter =
				new ProcessTaskListAdapter(
						getActivity(),
						getFragmentManager(),
						getLoaderManager(),
						processId,
						processName,
						list,
						onPoiWorkflowTemplateDetailListener);
		// The adapter gets a flag saying whether any task in this list links to a form template.
		listAdapter.setAtLeastOneTaskHasFormAction(atLeastOneTaskHasFormAction(list));

		return listAdapter;
	}

	/**
	 * Returns true on the first task whose form template link id is above 0. An empty list returns
	 * false.
	 */
	private boolean atLeastOneTaskHasFormAction(List<ProcessTask> list) {
		for (ProcessTask task : list) {
			if (task.getFormtemplateLinkID() > 0) {
				return true;
			}
		}
		return false;
	}

	private boolean isCompleteStatus(WorkflowTemplateDetail workflowStatus) {
		// The flag must equal exactly 1; any other value, such as 0 or 2, counts as not complete.
		return workflowStatus.getComplete() == 1;
	}

	private boolean isClosedStatus(WorkflowTemplateDetail workflowStatus) {
		return workflowStatus.getClosed() == 1;
	}

	private boolean isNotApplicableStatus(WorkflowTemplateDetail workflowStatus) {
		// "Not applicable" is decided from the status description text, not from a flag.
		return StringUtils.isStringNotApplicable(workflowStatus.getDescription());
	}

	private boolean processTaskHasAnOpenFormAttached(ProcessTask pointOfInterest) {
		FormHandler formHandler = new FormHandler(getActivity());
		// The form is looked up only when the task requires one, because && stops at a false
		// isFormRequired.
		return pointOfInterest.isFormRequired() && !formHandler.isFormClosed(pointOfInterest.getFormID());
	}

	private boolean processTaskHasAnIncompleteFormAttached(ProcessTask pointOfInterest) {
		FormHandler formHandler = new FormHandler(getActivity());
		return pointOfInterest.isFormRequired() && !formHandler.isFormComplete(pointOfInterest.getFormID());
	}

	private void showFormMustBeClosedMessage(ProcessTask pointOfInterest) {
		// Both messages go through ProcessTaskUtils along with the process id and name. Only the
		// string resource differs.
		ProcessTaskUtils.helpUserWithFormState((LocationActivity) getActivity(), processId, processName, pointOfInterest, getString(R.string.form_must_be_closed));
	}

	private void showFormMustBeCompleteMessage(ProcessTask pointOfInterest) {
		ProcessTaskUtils.helpUserWithFormState((LocationActivity) getActivity(), processId, processName, pointOfInterest, getString(R.string.form_must_be_complete));
	}

    private void handleWorkflowChange(ProcessTask processTask, WorkflowTemplateDetail workflowTemplateDetail, WorkflowTemplateWidget parent) {
        // The task's current detail id is read here, before the handler applies anything, so the
        // callback can compare against the status the task had before the change.
        OnWorkflowChangeListener onWorkflowChangeListener =
                getWorkflowChangeListener(processTask.getWorkflowTemplateDetailId(), processTask, workflowTemplateDetail);
        new PointOfInterestHandler(getActivity())
                .handleWorkflowChange(
                        getFragmentManager(), processTask, workflowTemplateDetail, parent, onWorkflowChangeListener);
    }

    private OnWorkflowChangeListener getWorkflowChangeListener(final long originalWorkflowTemplateDetailId, final ProcessTask processTask, final WorkflowTemplateDetail workflowTemplateDetail) {
        return new OnWorkflowChangeListener() {
            @Override
            public void onWorkflowChange(Workflow workflow) {
                // Dates are updated only when the resulting workflow lands on a different detail
                // id. The bus event is posted in both cases.
                if (workflow.getWorkflowTemplateDetailId() != originalWorkflowTemplateDetailId) {
                    ProcessTaskHandler processTaskHandler = new ProcessTaskHandler(getActivity());
                    processTaskHandler.updateTaskDates(processTask, workflowTemplateDetail);
                }
                BusProvider.getInstance().post(new OnPoiWorkflowChangeEvent(processTask, workflowTemplateDetail));
            }
        };
    }

	@Override
	@Subscribe
	public void onLocationChange(Location location) {
		super.onLocationChange(location);
	}

	@Subscribe
	public void onProcessPhotoSavedEvent(ProcessPhotoSavedEvent event) {
		// A saved process photo triggers the base class's loadList to rebuild the list.
		loadList();
	}
}
