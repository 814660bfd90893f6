/*
 * Lists task types from the task-type URI and routes each click. When the plan view is visible and
 * no asset task action is set, the click adds the type to the plan. Otherwise it opens a
 * `TaskTabFragment` for that type. The global `P2D2` form action is saved with the instance state
 * and restored only when none is set. `loadList` uses it to re-highlight the previously chosen
 * type.
 */
package com.dalrerix.fieldview.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.dalrerix.fieldview.P2D2;
import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.adapter.TaskTypeAdapter;
import com.dalrerix.fieldview.fragment.task.TaskTabFragment;
import com.dalrerix.fieldview.model.FormAction;
import com.dalrerix.fieldview.model.TaskType;
import com.dalrerix.fieldview.provider.uri.Uris;
import com.dalrerix.fieldview.util.Resource;
import com.dalrerix.fieldview.util.ToastUtil;

import java.util.List;

public class TaskTypeListFragment extends TempPoiTypeListFragment<TaskType> {

    private static final String KEY_STATE_FORM_ACTION = "form_action";

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved only when a form action exists, so the restore step finds none after a null.
        if (P2D2.getFormAction() != null) {
            outState.putSerializable(KEY_STATE_FORM_ACTION, P2D2.getFormAction());
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A form action still set in `P2D2` takes precedence; the saved copy fills in only when
        // the global one is null.
        if (savedInstanceState != null && P2D2.getFormAction() == null) {
            FormAction action = (FormAction) savedInstanceState.getSerializable(KEY_STATE_FORM_ACTION);
            if (action != null) {
                P2D2.setFormAction(action);
            }
        }
    }

    @Override
    protected Uri getUri() {
        return Uris.TASK_TYPE_LIST;
    }

    @Override
    protected Class<TaskType> getType() {
        return TaskType.class;
    }

    @Override
    protected void loadList(List<TaskType> items) {
        setListAdapter(new TaskTypeAdapter(getActivity(), items));

        // Selection is only restored while a form action is in progress and has no task added yet.
        if (P2D2.getFormAction() == null || P2D2.getFormAction().isTaskAdded()) {
            return;
        }

        // When re-loading the list and a form action is in progress,
        // we need to highlight the previously selected task type.
        long previousTaskTypeId = P2D2.getFormAction().getAction().getActionTaskTypeId();

        // By default list uses CHOICE_MODE_NONE which doesn't allow adding selection state.
        getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getTaskTypeId() == previousTaskTypeId) {
                getListView().setItemChecked(i, true);
                break;
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // When the checked position is greater than 0, choice mode returns to none and the check
        // is cleared. This removes the highlight that `loadList` set.
        if (l.getCheckedItemPosition() > 0) {
            l.setChoiceMode(ListView.CHOICE_MODE_NONE);
            // Clean up the checked item
            l.setItemChecked(l.getCheckedItemPosition(), false);
        }
        // Only a visible plan with no asset task action adds to the plan; every other case opens
        // the task details.
        if (isPlanVisible() && !isAssetAction()) {
            if (isPlanVisible()) {
                // `addToPlanView` checks `isClickEnabled` again, which here is already true
                // because asset actions are excluded above.
                addToPlanView(position);
            } else {
                ToastUtil.show(getActivity(), R.string.plan_task_type_toast);
            }
        } else {
            // Load the task details for the clicked task type.
            loadTaskDetailsFragment(position);
        }
    }

    private boolean isAssetAction() {
        return P2D2.getAssetTaskAction() != null;
    }

    private void loadTaskDetailsFragment(int position) {
        TaskTabFragment fragment = TaskTabFragment.newInstance(getSelectedTaskTypeId(position));
        getLocationActivity().displayFragmentInDetailContainer(fragment);
    }

    // This is used to add the task to the Plan screen
    @Override
    protected Bundle getPoiTypeBundle(int position) {
        // The bundle tells `AddPoiFragment` that the parent is a task and gives the type id and
        // the colour of that type's first workflow template.
        Bundle bundle = new Bundle();
        bundle.putInt(AddPoiFragment.KEY_PARENT_POSITION, AddPoiFragment.POSITION_TASK);
        bundle.putInt(AddPoiFragment.KEY_TASK_TYPE_ID, getSelectedTaskTypeId(position));
        bundle.putString(AddPoiFragment.KEY_WORKFLOW_COLOUR, ((TaskTypeAdapter) getListAdapter()).getItem(position).getFirstWorkFlowTemplateColour());
        return bundle;
    }

    private int getSelectedTaskTypeId(int position) {
        return ((TaskTypeAdapter) getListAdapter()).getItem(position).getTaskTypeId();
    }

    @Override
    protected String getEmptyText() {
        return Resource.getString(R.string.task_type_list_empty);
    }

    @Override
    protected boolean isClickEnabled() {
        // Disabled while an asset task action is set; `addToPlanView` checks this.
        return !isAssetAction();
    }
}
