/*
 * Displays work items in a RecyclerView, each with a description, organisation, due date,
 * location, type icon and workflow widget. setData replaces the list and redraws it.
 * onBindViewHolder fills each row and opens the item's task through LocationActivity.openResult
 * when the row is tapped. It also loads the row's workflow through the shared LoaderManager, using
 * a URI chosen by whether the task id starts with 'F'. Workflow step selections are forwarded,
 * together with the item and its widget, to the listener given to the constructor.
 */
package com.dalrerix.fieldview.fragment.task;

import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.activity.LocationActivity;
import com.dalrerix.fieldview.database.UserRightHandler;
import com.dalrerix.fieldview.interfaces.OnPoiWorkflowTemplateDetailSelectedListener;
import com.dalrerix.fieldview.interfaces.OnWorkflowTemplateDetailSelectedListener;
import com.dalrerix.fieldview.model.PointOfInterest;
import com.dalrerix.fieldview.model.WorkItem;
import com.dalrerix.fieldview.model.WorkflowTemplateDetail;
import com.dalrerix.fieldview.provider.uri.Uris;
import com.dalrerix.fieldview.view.WorkflowTemplateWidget;

import java.util.ArrayList;
import java.util.List;

public class WorkViewAdapter extends RecyclerView.Adapter<WorkViewAdapter.MyViewHolder> {
    /**
     * Starts empty, so getItemCount returns 0 before the first setData.
     */
    private List<WorkItem> list = new ArrayList<>();

    private LoaderManager loaderManager;

    private OnPoiWorkflowTemplateDetailSelectedListener onPoiWorkflowTemplateDetailSelectedListener;

    public WorkViewAdapter(LoaderManager loaderManager, OnPoiWorkflowTemplateDetailSelectedListener onPoiWorkflowTemplateDetailSelectedListener) {
        this.loaderManager = loaderManager;
        this.onPoiWorkflowTemplateDetailSelectedListener = onPoiWorkflowTemplateDetailSelectedListener;
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        public View itemView;
        public TextView textView;
        public TextView subtextView;
        public TextView subtext2View;
        public TextView dueView;
        public ImageView imageView;
        public WorkflowTemplateWidget workflow;

        public MyViewHolder(View view) {
            super(view);
            this.itemView = view;
            this.imageView = (ImageView) view.findViewById(R.id.poi_type);
            this.textView = (TextView) view.findViewById(android.R.id.text1);
            this.subtextView = (TextView) view.findViewById(android.R.id.text2);
            this.subtext2View = (TextView) view.findViewById(R.id.text3);
            this.dueView = (TextView) view.findViewById(R.id.dueDate);
            this.workflow = (WorkflowTemplateWidget) view.findViewById(R.id.workflow);
        }
    }

    public void setData(List<WorkItem> data) {
        // Keeps the given list itself rather than a copy. Later changes to that list appear only
        // after another notifyDataSetChanged.
        this.list = data;
        notifyDataSetChanged();
    }

    // Create new views (invoked by the layout manager)
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.work_view_item, parent, false);
        return new MyViewHolder(view);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final WorkItem item = list.get(position);
        holder.textView.setText(item.getDescription());
        holder.subtextView.setText(item.getIssuedToOrganisationName());
        // Hides the organisation line when the name is empty or null, so no blank row is shown.
        holder.subtextView.setVisibility(TextUtils.isEmpty(item.getIssuedToOrganisationName()) ? View.GONE : View.VISIBLE);
        holder.dueView.setText(item.getDueDate());
        // Uses red_dark for overdue items and gray10 otherwise.
        holder.dueView.setTextColor(holder.itemView.getContext().getResources().getColor(item.isOverdue() ? R.color.red_dark : R.color.gray10));
        holder.dueView.setVisibility(TextUtils.isEmpty(item.getDueDate()) ? View.GONE : View.VISIBLE);
        holder.subtext2View.setText(item.getLocation());

        // A new listener is attached on every bind, so a recycled row opens the item now bound to
        // it. The view's context must be a LocationActivity for the cast to succeed.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocationActivity locationActivity = (LocationActivity) v.getContext();
                locationActivity.openResult(item.getTaskId());
            }
        });

        // The isEmpty check guards charAt(0). For example, "F12" gives the clipboard icon and the
        // WORKFLOW_TEMPLATE_DETAIL_FORM URI. "T5", an empty id or null gives the checkmark and a
        // URI built from the issued-to and issued-by organisation ids.
        boolean isForm = !TextUtils.isEmpty(item.getTaskId()) && item.getTaskId().charAt(0) == 'F';
        holder.imageView.setImageResource(isForm ? R.drawable.clipboard : R.drawable.checkmark);

        Uri workflowUri = isForm ? Uris.WORKFLOW_TEMPLATE_DETAIL_FORM : UserRightHandler.buildTaskWorkflowTemplateDetailUri(item.getIssuedToOrganisationId(), item.getIssuedByOrganisationId());
        // Runs on every bind, so a recycled widget reloads for the new item's template and detail
        // ids.
        holder.workflow.load(loaderManager, item.getWorkflowTemplateId(), item.getWorkflowTemplateDetailId(), workflowUri);
        holder.workflow.setOnWorkflowTemplateDetailSelectedListener(getWorkflowTemplateDetailSelectedListener(item, holder.workflow));
    }


    /**
     * Receives the WorkItem as a PointOfInterest and captures it with its widget, so the shared
     * listener learns which row's step was chosen.
     */
    private OnWorkflowTemplateDetailSelectedListener getWorkflowTemplateDetailSelectedListener(final PointOfInterest poi, final WorkflowTemplateWidget workflowTemplateWidget) {
        return new OnWorkflowTemplateDetailSelectedListener() {
            @Override
            public void onWorkflowTemplateDetailSelected(WorkflowTemplateDetail workflowTemplateDetail) {
                onPoiWorkflowTemplateDetailSelectedListener.onPoiWorkflowTemplateDetailSelected(poi, workflowTemplateDetail, workflowTemplateWidget);
            }
        };
    }

    // Return the number of items (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return list.size();
    }
}
