/*
 * Loads workflow template details for a point of interest. The caller first builds the URI with
 * the static getUri and then passes it to the constructor, where SimpleListLoader registers and
 * starts the load. getUri picks the form or the task variant from the id prefix and adds both
 * template ids and two filter values as query parameters.
 */
package com.dalrerix.fieldview.loader;

import android.content.Context;
import android.net.Uri;

import androidx.loader.app.LoaderManager;

import com.dalrerix.fieldview.database.ProcessTaskHandler;
import com.dalrerix.fieldview.model.PointOfInterest;
import com.dalrerix.fieldview.model.Task;
import com.dalrerix.fieldview.model.WorkflowTemplateDetail;
import com.dalrerix.fieldview.provider.uri.Uris;

import java.util.List;

public class WorkflowTemplateDetailLoader extends SimpleListLoader<WorkflowTemplateDetail> {

	public WorkflowTemplateDetailLoader(Uri uri, Context context,
			LoaderManager loaderManager,
			OnLoadFinished<List<WorkflowTemplateDetail>> callback) {
		super(uri, context, loaderManager, callback);
	}

	@Override
	protected Class<WorkflowTemplateDetail> getType() {
		return WorkflowTemplateDetail.class;
	}
	
	/**
	 * poiId must be non-null and start with the form or the task prefix; any other value throws
	 * IllegalArgumentException before a URI is built.
	 */
	public static Uri getUri(String poiId, long workflowTemplateId, long workflowTemplateDetailId, int completednessFilter, int closednessFilterValue, Context context){
		
		Uri uri;
		
		if(poiId.startsWith(PointOfInterest.FORM_ID_PREFIX)){
			uri = Uris.WORKFLOW_TEMPLATE_DETAIL_FORM;
		} else if(poiId.startsWith(PointOfInterest.TASK_ID_PREFIX)){
			uri = Uris.WORKFLOW_TEMPLATE_DETAIL_TASK;
			// task ids carry their own workflow template references
			Task task = new ProcessTaskHandler(context).get(poiId);
			// For a task id, the template ids passed in are discarded and replaced by the task's
			// own. The lookup runs on the calling thread.
			workflowTemplateId = task.getWorkflowTemplateId();
			workflowTemplateDetailId = task.getWorkflowTemplateDetailId();
		} else {
			throw new IllegalArgumentException("Invalid POI ID: " + poiId);
		}
		
		// Each value is written in decimal; for example, template 12 and detail 4 give
		// workflow_template_id=12&workflow_template_detail_id=4, followed by the two filter
		// parameters.
		uri = uri.buildUpon().appendQueryParameter("workflow_template_id", String.valueOf(workflowTemplateId))
				.appendQueryParameter("workflow_template_detail_id", String.valueOf(workflowTemplateDetailId))
				.appendQueryParameter("workflow_template_detail_completedness_filter", String.valueOf(completednessFilter))
				.appendQueryParameter("workflow_template_detail_closedness_filter_value", String.valueOf(closednessFilterValue))
				.build();
		
		return uri;
	}
}
