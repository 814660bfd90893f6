/*
 * Lets the user pick a workflow template detail from a spinner filled by a Loader, showing a
 * progress bar while data loads. load records the template id, the detail id and the base URI,
 * then either reselects within the data already shown or restarts the loader. onCreateLoader
 * builds its query URI from those recorded fields. onLoadFinished creates the spinner on the first
 * non-empty result and selects the current detail. User selections update the current and previous
 * detail ids and notify the listener, and undoSelection steps back to the previous id.
 */
package com.dalrerix.fieldview.view;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.adapter.WorkflowTemplateDetailSpinnerAdapter;
import com.dalrerix.fieldview.interfaces.OnWorkflowTemplateDetailSelectedListener;
import com.dalrerix.fieldview.model.WorkflowTemplateDetail;
import com.dalrerix.fieldview.provider.uri.Uris;
import com.dalrerix.fieldview.util.Resource;
import com.dalrerix.fieldview.util.typewriter.loader.TypedLoader;

import java.util.List;

public class WorkflowTemplateWidget extends LinearLayout implements LoaderManager.LoaderCallbacks<List<WorkflowTemplateDetail>> {

	private static final int TOGGLE_THRESHOLD = 0;
	private static final int EMPTY_WORKFLOW_TEMPLATE_DETAIL_ID = -1;

	private Spinner spinner;
	private ProgressBar progress;
	private List<WorkflowTemplateDetail> workflowTemplateDetails;
	private long currentWorkflowTemplateId;
	private long currentWorkflowTemplateDetailId;
	private long previousWorkflowTemplateDetailId;
	private Uri currentBaseUri;

	private OnWorkflowTemplateDetailSelectedListener onWorkflowTemplateDetailSelectedListener;
	private boolean shouldRemoveBackground = false;
	private boolean isEnabled = true;
    /**
     * A per-instance id, so each widget keeps its own loader slot in a shared LoaderManager.
     */
    private final int LOADER_ID = hashCode();

	private AdapterView.OnItemSelectedListener onItemSelectedListener = new AdapterView.OnItemSelectedListener() {

		boolean firstLoad = true;

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// the spinner fires an onItemSelected event as soon as it is attached even when nothing has changed so
			// we use a flag to ignore this event on first load.
			if (firstLoad) {
				firstLoad = false;

			} else {
				WorkflowTemplateDetail item = (WorkflowTemplateDetail) parent.getAdapter().getItem(position);
				// A selection is reported only if the item belongs to the current template,
				// differs from the current detail and a listener exists; programmatic selections
				// from selectCurrentSpinnerItem match the current id already, so they pass
				// silently.
				if (item.getWorkflowTemplateId() == currentWorkflowTemplateId && item.getId() != currentWorkflowTemplateDetailId
					&& onWorkflowTemplateDetailSelectedListener != null) {
					// Kept so that undoSelection can return to the detail chosen before this one.
					previousWorkflowTemplateDetailId = currentWorkflowTemplateDetailId;
					currentWorkflowTemplateDetailId = item.getId();
					onWorkflowTemplateDetailSelectedListener.onWorkflowTemplateDetailSelected(item);
				}
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}
	};

	public WorkflowTemplateWidget(Context context) {
		super(context);
		init();
	}

	public WorkflowTemplateWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public WorkflowTemplateWidget(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		progress = new ProgressBar(getContext());
		addView(progress);
	}

	public void load(LoaderManager manager, long workflowTemplateId, Uri currentBaseUri) {
		// EMPTY_WORKFLOW_TEMPLATE_DETAIL_ID asks for no particular detail to be preselected.
		load(manager, workflowTemplateId, EMPTY_WORKFLOW_TEMPLATE_DETAIL_ID, currentBaseUri);
	}

	public void load(LoaderManager manager, long workflowTemplateId, long workflowTemplateDetailId, Uri currentBaseUri) {
		// default to the current workflow template current uri
		currentBaseUri = currentBaseUri == null ? Uris.WORKFLOW_TEMPLATE_DETAIL_CURRENT : currentBaseUri;

		// Takes a snapshot of the old values before they are overwritten, so the comparison below
		// can tell whether anything changed.
		long previousWorkflowTemplateId = currentWorkflowTemplateId;
		long previousWorkflowTemplateDetailId = currentWorkflowTemplateDetailId;
		Uri previousBaseUri = this.currentBaseUri;

		currentWorkflowTemplateId = workflowTemplateId;
		currentWorkflowTemplateDetailId = workflowTemplateDetailId;
		this.currentBaseUri = currentBaseUri;

		// Reloads only when the template, the detail or the base URI differs; on the first call
		// the stored base URI is null, so equals fails and a load always starts.
		if (workflowTemplateId == previousWorkflowTemplateId &&
			workflowTemplateDetailId == previousWorkflowTemplateDetailId &&
			currentBaseUri.equals(previousBaseUri)) {

            selectCurrentSpinnerItem(workflowTemplateDetailId);
			setSpinnerVisible(true);

		} else {
			loadWorkflowTemplate(manager, workflowTemplateId);
		}
	}

	private void loadWorkflowTemplate(LoaderManager manager, long workflowTemplateId) {
		// Hides any existing spinner while reloading; before the spinner exists, the progress bar
		// is already the only child shown.
		if (spinner != null) {
			setSpinnerVisible(false);
		}

		Loader<List<WorkflowTemplateDetail>> loader = manager.getLoader(LOADER_ID);
		if (loader == null) {
			// initLoader creates the loader the first time; afterwards, restartLoader is needed so
			// a fresh loader is built from the newly recorded ids.
			manager.initLoader(LOADER_ID, null, this);

		} else {
			manager.restartLoader(LOADER_ID, null, this);
		}
	}

	@Override
	public Loader<List<WorkflowTemplateDetail>> onCreateLoader(int id, Bundle args) {
		// Reads the fields set in load at the moment the loader is created, so they must be
		// updated before loadWorkflowTemplate runs.
		Uri uri = buildUri(currentWorkflowTemplateId, currentWorkflowTemplateDetailId);
		TypedLoader<WorkflowTemplateDetail> loader = new TypedLoader<>(getContext(), WorkflowTemplateDetail.class, uri,
			null, null, null, null);
		loader.forceLoad();

		return loader;
	}

	@Override
	public void onLoadFinished(Loader<List<WorkflowTemplateDetail>> loader, List<WorkflowTemplateDetail> data) {
		// Kept so selectCurrentSpinnerItem can turn an id into a position; this relies on the list
		// having the same order as the adapter.
		workflowTemplateDetails = data;

		int size = data.size();
		// With a threshold of 0, any non-empty result shows the spinner; an empty result leaves
		// the progress bar or the hidden spinner as it was.
		if (size > TOGGLE_THRESHOLD) {
			loadSpinner(data);
		}
	}

	@Override
	public void onLoaderReset(Loader<List<WorkflowTemplateDetail>> loader) {

	}

	private void loadSpinner(List<WorkflowTemplateDetail> data) {
		if (spinner == null) {
			// Created lazily and hidden, and added after the progress bar, so it appears below it
			// in the layout.
			inflateSpinner();
		}

		setSpinnerItems(data);
        selectCurrentSpinnerItem(currentWorkflowTemplateDetailId);
		setSpinnerVisible(true);

		// Reapplies the flag in case setEnabled was called before the spinner existed.
		setSpinnerEnabled(isEnabled);
	}

	private void inflateSpinner() {
		spinner = new Spinner(getContext());
		spinner.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		spinner.setVisibility(GONE);
		spinner.setOnItemSelectedListener(onItemSelectedListener);

		// removeBackground therefore takes effect only if called before the first non-empty load
		// creates the spinner.
		if (shouldRemoveBackground) {
			spinner.setBackgroundDrawable(Resource.getDrawable(R.drawable.white));
		}

		addView(spinner);
	}

	private void setSpinnerItems(List<WorkflowTemplateDetail> data) {
		WorkflowTemplateDetailSpinnerAdapter adapter = new WorkflowTemplateDetailSpinnerAdapter(getContext(), data);
		spinner.setAdapter(adapter);
	}

	private void setSpinnerVisible(boolean visible) {
		// Before the spinner exists this does nothing, so the progress bar stays visible.
		if (spinner != null) {
			setViewVisible(spinner, visible);
			setProgressVisible(!visible);
		}
	}

	private void setProgressVisible(boolean visible) {
		setViewVisible(progress, visible);
	}

	private void setViewVisible(View view, boolean visible) {
		view.setVisibility(visible ? VISIBLE : GONE);
	}

	private void selectCurrentSpinnerItem(long selectedWorkflowTemplateDetailId) {
		// Does nothing without data or when the wanted id is already selected; an id missing from
		// the list, such as -1, leaves the selection unchanged.
		if (!spinnerHasAdapter() || isItemCurrentlySelected(selectedWorkflowTemplateDetailId)) {
			return;
		}

		int count = 0;
		for (WorkflowTemplateDetail detail : workflowTemplateDetails) {
			if (selectedWorkflowTemplateDetailId == detail.getId()) {
				spinner.setSelection(count);
				return;
			}

			count++;
		}
	}

	private boolean isItemCurrentlySelected(long newWorkflowTemplateDetailId) {
		boolean result = false;
		if (spinnerHasAdapter()) {
			WorkflowTemplateDetail detail = (WorkflowTemplateDetail) spinner.getSelectedItem();
			return detail != null && newWorkflowTemplateDetailId == detail.getId();
		}

		return result;
	}

	private boolean spinnerHasAdapter() {
		return spinner != null && spinner.getAdapter() != null;
	}

	public void showLoading() {
		setSpinnerVisible(false);
	}

	public void undoSelection() {
		// The current id is reset before selecting, so the reverted selection matches it and is
		// not reported to the listener again.
		currentWorkflowTemplateDetailId = previousWorkflowTemplateDetailId;
		selectCurrentSpinnerItem(previousWorkflowTemplateDetailId);
	}

	public WorkflowTemplateDetail getSelectedWorkflowTemplateDetail() {
		return spinnerHasAdapter() ? (WorkflowTemplateDetail) spinner.getSelectedItem() : null;
	}

	private Uri buildUri(long workflowTemplateId, long workflowTemplateDetailId) {
		Uri uri = currentBaseUri == null ? Uris.WORKFLOW_TEMPLATE_DETAIL_CURRENT : currentBaseUri;
		// For example, base URI plus template 5 and no detail gives the query
		// workflow_template_id=5&workflow_template_detail_id=-1.
		return uri.buildUpon()
			.appendQueryParameter("workflow_template_id", String.valueOf(workflowTemplateId))
			.appendQueryParameter("workflow_template_detail_id", String.valueOf(workflowTemplateDetailId))
			.build();
	}

	@Override
	public void setEnabled(boolean enabled) {
		// Remembered so that a spinner created later picks up the same state in loadSpinner.
		isEnabled = enabled;

		setSpinnerEnabled(enabled);
	}

	private void setSpinnerEnabled(boolean enabled) {
		if (spinner != null) {
			spinner.setEnabled(enabled);
		}
	}

	public void removeBackground() {
		shouldRemoveBackground = true;
	}

	public void setOnWorkflowTemplateDetailSelectedListener(
		OnWorkflowTemplateDetailSelectedListener onWorkflowTemplateDetailSelectedListener) {
		this.onWorkflowTemplateDetailSelectedListener = onWorkflowTemplateDetailSelectedListener;
	}

}
