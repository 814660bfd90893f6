/*
 * Lists clipboard items through the TempPoiTypeListFragment base, which this class supplies with
 * the URI, item type, adapter and empty-list text. A click opens the item's task details in the
 * detail container when its task id has the task prefix, or starts a form template activity when
 * it has the form prefix; this happens only while clicks are enabled and no plan is visible. With
 * the plan visible the click position goes to addToPlanView instead. getPoiTypeBundle packs the
 * item's id, colour and task id under AddPoiFragment keys.
 */
package com.dalrerix.fieldview.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.adapter.ClipboardItemListAdapter;
import com.dalrerix.fieldview.fragment.task.TaskDetailsFragment;
import com.dalrerix.fieldview.model.ClipboardItem;
import com.dalrerix.fieldview.model.PointOfInterest;
import com.dalrerix.fieldview.provider.uri.Uris;
import com.dalrerix.fieldview.util.Resource;

import java.util.List;

public class ClipboardFragment extends TempPoiTypeListFragment<ClipboardItem> implements AdapterView.OnItemClickListener {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Set here because the list view exists only once the base fragment's view has been
        // created.
        getListView().setOnItemClickListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    protected Bundle getPoiTypeBundle(int position) {
        Bundle args = new Bundle();
        args.putInt(AddPoiFragment.KEY_PARENT_POSITION, AddPoiFragment.POSITION_CLIPBOARD);
        args.putLong(AddPoiFragment.KEY_CLIPBOARD_ID, getSelectedClipboardItemId(position));
        ClipboardItem item = (ClipboardItem) getListAdapter().getItem(position);
        // Prefers the item's first workflow template colour and falls back to its own colour when
        // that is null.
        String workflowTemplateColour = item.getFirstWorkFlowTemplateColour() != null ? item.getFirstWorkFlowTemplateColour() : item.getColour();
        args.putString(AddPoiFragment.KEY_WORKFLOW_COLOUR, workflowTemplateColour);
        args.putString(AddPoiFragment.KEY_TASK_ID, item.getTaskId());
        return args;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // With clicks disabled and no plan visible a click does nothing; task ids matching neither
        // prefix are ignored too.
        if (isClickEnabled() && !isPlanVisible()) {
            ClipboardItem clipboardItem = (ClipboardItem) getListAdapter().getItem(position);
            String taskId = clipboardItem.getTaskId();

            if (taskId.startsWith(PointOfInterest.TASK_ID_PREFIX)) {
                TaskDetailsFragment taskFragment = TaskDetailsFragment.getClipboardTaskInstance(clipboardItem);
                getLocationActivity().displayFragmentInDetailContainer(taskFragment);
            } else if (taskId.startsWith(PointOfInterest.FORM_ID_PREFIX)) {
                getLocationActivity().startFormTemplateActivity(taskId);
            }
        } else if (isPlanVisible()) {
            addToPlanView(position);
        }
    }

    /**
     * Adapter item id at the given position, stored under KEY_CLIPBOARD_ID.
     */
    private long getSelectedClipboardItemId(int position) {
        ClipboardItem o = (ClipboardItem) getListAdapter().getItem(position);
        return o.getId();
    }

    @Override
    protected Uri getUri() {
        return Uris.CLIPBOARD_ITEM_LIST;
    }

    @Override
    protected Class<ClipboardItem> getType() {
        return ClipboardItem.class;
    }

    @Override
    protected void loadList(List<ClipboardItem> clipboardItems) {
        // Each loaded list gets a new adapter that replaces the previous one.
        ClipboardItemListAdapter adapter = new ClipboardItemListAdapter(getActivity(), clipboardItems);
        setListAdapter(adapter);
    }

    @Override
    protected String getEmptyText() {
        return Resource.getString(R.string.clipboard_empty);
    }
}
