/*
 * Supplies rows for a list of points of interest, each showing a trimmed description, an optional
 * organisation name and a workflow widget. getView inflates or reuses a row, caches its views in a
 * ViewHolder stored as the row's tag, fills the texts, picks a URI for the workflow template
 * details and asks the widget to load them through the shared LoaderManager. A tap on a workflow
 * token is wrapped with the row's point of interest and widget and passed to the listener given at
 * construction. setList swaps the backing list and refreshes the rows.
 */
package com.dalrerix.fieldview.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;

import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.database.UserRightHandler;
import com.dalrerix.fieldview.interfaces.OnPoiWorkflowTemplateDetailSelectedListener;
import com.dalrerix.fieldview.interfaces.OnWorkflowTemplateDetailSelectedListener;
import com.dalrerix.fieldview.model.PointOfInterest;
import com.dalrerix.fieldview.model.WorkflowTemplateDetail;
import com.dalrerix.fieldview.provider.uri.Uris;
import com.dalrerix.fieldview.view.WorkflowTemplateWidget;

import java.lang.ref.WeakReference;
import java.util.List;

public class POIListAdapter extends BaseAdapter {

    /**
     * Held weakly so the adapter does not keep the context reachable on its own. getView passes
     * context.get() to LayoutInflater, so the context must still be alive whenever a new row is
     * inflated.
     */
    private final WeakReference<Context> context;
    /**
     * Stored as given rather than copied. getCount and getItem read it directly, so it must not be
     * null.
     */
    private List<PointOfInterest> list;
    /**
     * Handed to each row's widget on every bind, so all loads run on the caller's LoaderManager.
     */
    private LoaderManager loaderManager;
    private OnPoiWorkflowTemplateDetailSelectedListener onPoiWorkflowTemplateDetailSelectedListener;

    private static class ViewHolder {
        TextView text1;
        TextView text2;
        WorkflowTemplateWidget workflow;
    }

    public POIListAdapter(Context context, LoaderManager loaderManager, List<PointOfInterest> list, OnPoiWorkflowTemplateDetailSelectedListener onPoiWorkflowTemplateDetailSelectedListener) {
        this.context = new WeakReference<>(context);
        this.loaderManager = loaderManager;
        this.list = list;
        this.onPoiWorkflowTemplateDetailSelectedListener = onPoiWorkflowTemplateDetailSelectedListener;
    }

    /**
     * notifyDataSetChanged makes the list view ask again for counts and rows, which now come from
     * the new list.
     */
    public void setList(List<PointOfInterest> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public PointOfInterest getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids change when the list is replaced or reordered.
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // A null convertView means there is no recycled row. The new row keeps its ViewHolder as
        // its tag, so later reuse skips the findViewById lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(context.get()).inflate(R.layout.list_item_poi_with_workflow, viewGroup, false);

            viewHolder = new ViewHolder();
            viewHolder.text1 = convertView.findViewById(android.R.id.text1);
            viewHolder.text2 = convertView.findViewById(android.R.id.text2);
            viewHolder.workflow = convertView.findViewById(R.id.workflow);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        PointOfInterest poi = getItem(i);
        // Both branches set text1, so a recycled row never keeps the previous item's description.
        if (!TextUtils.isEmpty(poi.getDescription())) {
            String desc = poi.getDescription().trim();
            viewHolder.text1.setText(desc);
        } else {
            viewHolder.text1.setText("");
        }

        // VISIBLE is set again here because a recycled row may come from an item whose
        // organisation name was empty and whose second line was hidden with GONE.
        if (!TextUtils.isEmpty(poi.getIssuedToOrganisationName())) {
            viewHolder.text2.setVisibility(View.VISIBLE);
            viewHolder.text2.setText(poi.getIssuedToOrganisationName());
        } else {
            viewHolder.text2.setVisibility(View.GONE);
        }

        // If the ID starts with "F" use the form workflow URI, else use the task workflow URI.
        Uri uri;
        // The isEmpty check guards charAt(0) against a null or empty id. For example, "F12" takes
        // the form URI, while "123" or null builds a URI from the issued-to and issued-by
        // organisation ids.
        if (!TextUtils.isEmpty(poi.getTaskId()) && poi.getTaskId().charAt(0) == 'F') {
            uri = Uris.WORKFLOW_TEMPLATE_DETAIL_FORM;
        } else {
            uri = UserRightHandler.buildTaskWorkflowTemplateDetailUri(poi.getIssuedToOrganisationId(), poi.getIssuedByOrganisationId());
        }

        // This runs on every bind, recycled rows included, so the widget always receives this
        // item's template ids and URI.
        viewHolder.workflow.load(loaderManager, poi.getWorkflowTemplateId(), poi.getWorkflowTemplateDetailId(), uri);

        // workflow template detail selected
        viewHolder.workflow.setOnWorkflowTemplateDetailSelectedListener(getWorkflowTemplateDetailSelectedListener(poi, viewHolder.workflow));

        return convertView;
    }

    /**
     * Creates and returns a {@link OnWorkflowTemplateDetailSelectedListener} for use with the inner widget. Passes the PointOfInterest from which the
     * WorkflowTemplateDetails were loaded and our OnPoiWorkflowTemplateDetailSelectedListener to provide this information to the listener.
     *
     * @param poi    The PointOfInterest from which the workflowTemplateDetails originated
     * @param widget the WorkflowTemplateWidget that contains the clicked token
     * @return OnWorkflowTemplateDetailSelectedListener with the required objects
     */
    private OnWorkflowTemplateDetailSelectedListener getWorkflowTemplateDetailSelectedListener(final PointOfInterest poi, final WorkflowTemplateWidget widget) {
        // The listener captures this bind's poi and widget. Because it is replaced on each
        // getView, a recycled widget reports the current item and not an earlier one. The outer
        // listener is called without a null check.
        return new OnWorkflowTemplateDetailSelectedListener() {
            @Override
            public void onWorkflowTemplateDetailSelected(WorkflowTemplateDetail workflowTemplateDetail) {
                onPoiWorkflowTemplateDetailSelectedListener.onPoiWorkflowTemplateDetailSelected(poi, workflowTemplateDetail, widget);
            }
        };
    }

    /**
     * Returns the held list itself, not a copy.
     */
    public List<PointOfInterest> getList() {
        return list;
    }
}
