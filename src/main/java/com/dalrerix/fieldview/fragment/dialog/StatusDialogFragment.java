/*
 * Shows a dialog that lists the workflow statuses for one process task, marks the task's current
 * status and saves a newly chosen status as a workflow row. onCreateDialog builds the view: it
 * finds the views, reads the current status from the content provider, then starts a loader that
 * fills the list and checks the current row again. Clicking a row records the selection. If that
 * status needs signatures, a signature dialog opens, and its result comes back through the host
 * activity's listener, which this fragment registers on attach. Saving writes the workflow, the
 * signature media and signature rows, then updates the task's workflow and, when the status
 * changed, its dates.
 */
package com.dalrerix.fieldview.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.dalrerix.fieldview.P2D2;
import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.activity.FormActivity;
import com.dalrerix.fieldview.adapter.WorkflowTemplateDetailAdapter;
import com.dalrerix.fieldview.database.FormHandler;
import com.dalrerix.fieldview.database.ProcessTaskHandler;
import com.dalrerix.fieldview.database.ProcessTaskWorkflowHandler;
import com.dalrerix.fieldview.interfaces.OnSignaturesSetListener;
import com.dalrerix.fieldview.loader.OnLoadFinished;
import com.dalrerix.fieldview.loader.WorkflowTemplateDetailLoader;
import com.dalrerix.fieldview.model.Media;
import com.dalrerix.fieldview.model.Person;
import com.dalrerix.fieldview.model.ProcessTask;
import com.dalrerix.fieldview.model.Workflow;
import com.dalrerix.fieldview.model.WorkflowSignature;
import com.dalrerix.fieldview.model.WorkflowTemplateDetail;
import com.dalrerix.fieldview.provider.uri.Uris;
import com.dalrerix.fieldview.util.BitmapUtils;
import com.dalrerix.fieldview.util.DateTimeUtil;
import com.dalrerix.fieldview.util.FragmentUtil;
import com.dalrerix.fieldview.util.StringUtils;
import com.dalrerix.fieldview.util.ToastUtil;
import com.dalrerix.fieldview.util.typewriter.content.ContentValuesMarshaller;
import com.dalrerix.fieldview.util.typewriter.content.TypedResolver;
import com.dalrerix.fieldview.view.Signatory;

import java.util.List;

public class StatusDialogFragment extends DialogFragment implements AdapterView.OnItemClickListener, OnSignaturesSetListener {
	
	/**
	 * Argument keys read back by initArgs; the two filter keys are public, while the id keys stay
	 * private.
	 */
	private static final String KEY_POI_ID = "poi_id";
	public static final String KEY_CLOSEDNESS_FILTER = "closedness_filter";
	public static final String KEY_COMPLETEDNESS_FILTER = "completedness_filter";
	public static final String FRAGMENT_TAG = "form_status_dialog_fragment";
	private static final String KEY_FORM_TASK_PARENT_ID = "form_task_parent_id";
	
	private ListView statusList;
	private String poiId;
	private View signatoriesContainer;
	private String formParentId;
	
	private TextView signatoriesLabel;
	private TextView signatoriesNames;

	/**
	 * Filters read from the arguments and passed unchanged into the loader uri; 0 is used when no
	 * value was given.
	 */
	private int completednessFilter = 0;
    
    private int closednessFilter = 0;

    /**
     * Status the task holds when the dialog opens; it is compared by id against the clicked row
     * and used to check the row again.
     */
    private WorkflowTemplateDetail currentWorkflowTemplateDetail;

	/**
	 * Set only by onSignaturesSet and cleared on every row click, so signatures never carry over
	 * from one selection to another.
	 */
	private List<Signatory> signatories;
	
	private WorkflowTemplateDetail selectedWorkflowTemplateDetail;

	/**
	 * Current status read again from the provider at save time; it decides whether the task dates
	 * are updated.
	 */
	private WorkflowTemplateDetail originalWorkFlowDetail;
	
	/**
	 * Gates saveWorkFlow. A click sets it true, asking for signatures sets it false, and receiving
	 * signatures sets it true again.
	 */
	private boolean valid = false;

	private OnLoadFinished<List<WorkflowTemplateDetail>> onWorkflowTemplateLoaded = new OnLoadFinished<List<WorkflowTemplateDetail>>() {

		@Override
		public void loaded(List<WorkflowTemplateDetail> details) {
			// Runs when the loader delivers rows. The current row is checked only after the
			// adapter is set, because setCurrentWorkflowChecked scans the adapter's items.
			WorkflowTemplateDetailAdapter adapter = new WorkflowTemplateDetailAdapter(getActivity(), details);
			statusList.setAdapter(adapter);
			setCurrentWorkflowChecked();
		}
	};

	/**
	 * Used when there is a parent task id; both filters are 0.
	 */
	public static StatusDialogFragment getInstance(String poiId, String formTaskParentId) {
		return getInstance(poiId, formTaskParentId, 0, 0);
	}
	
	/**
	 * Used when filters are given; the parent task id becomes an empty string.
	 */
	public static StatusDialogFragment getInstance(String poiId, int completednessFilter, int closednessFilter) {
		return getInstance(poiId,"", completednessFilter, closednessFilter);
	}
	
	private static StatusDialogFragment getInstance(String poiId, String formTaskParentId, int completednessFilter, int closednessFilter) {
		StatusDialogFragment fragment = new StatusDialogFragment();
		
		Bundle args = new Bundle();
		args.putString(KEY_POI_ID, poiId);
		args.putString(KEY_FORM_TASK_PARENT_ID, formTaskParentId);
		args.putInt(KEY_CLOSEDNESS_FILTER , closednessFilter);
		args.putInt(KEY_COMPLETEDNESS_FILTER , completednessFilter);
		
		fragment.setArguments(args);
		
		return fragment;
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initArgs();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Drops view references and selection state with the view, so a later dialog builds them
		// again.
		statusList = null;
		signatoriesContainer = null;
		signatoriesLabel = null;
		signatoriesNames = null;
		
		selectedWorkflowTemplateDetail = null;
		currentWorkflowTemplateDetail = null;
		signatories = null;
	}

	private void initArgs()  {
		if(getArguments() != null) {
			poiId = getArguments().getString(KEY_POI_ID);
			// The parent id defaults to "" and both filters default to 0 when a key is absent.
			formParentId = getArguments().getString(KEY_FORM_TASK_PARENT_ID, "");
			closednessFilter = getArguments().getInt(KEY_CLOSEDNESS_FILTER , 0);
			completednessFilter = getArguments().getInt(KEY_COMPLETEDNESS_FILTER , 0);
		}
		
	}
	
	private boolean isClosedStatus(WorkflowTemplateDetail workflowTemplateDetail) {
		return workflowTemplateDetail.getClosed() == 1;
	}

	/**
	 * The check is delegated to StringUtils on the status description; a match lets a closed
	 * status be saved even while a form is open.
	 */
	private boolean isNotApplicableStatus(WorkflowTemplateDetail workflowTemplateDetail) {
		return StringUtils.isStringNotApplicable(workflowTemplateDetail.getDescription());
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setView(getDialogView());
		
		builder.setTitle(R.string.parent_task_status_dialog_title);

		builder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialogInterface, int arg1) {
				
				// Nothing happens when no row was clicked or when the clicked row is the current
				// status.
				if(selectedWorkflowTemplateDetail != null && currentWorkflowTemplateDetail.getId() !=  selectedWorkflowTemplateDetail.getId()){
				
					// A status that is not closed always passes. A closed status passes only if it
					// is marked not applicable or the task has no open required form. For example,
					// a closed status with an open required form shows the toast instead.
					if (!isClosedStatus(selectedWorkflowTemplateDetail) || isNotApplicableStatus(selectedWorkflowTemplateDetail) || !processTaskHasAnOpenFormAttached()) {
						saveWorkFlow();
					} else {
						ToastUtil.show(getActivity(), getString(R.string.form_must_be_closed));
					}
					
				}
			
			}
		});
		
		// The empty handler just lets the button dismiss the dialog, which AlertDialog does for
		// both buttons, so Save also closes it after the toast.
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface arg0, int arg1) {}
		});
		
		return builder.create();
	}
	
	private boolean processTaskHasAnOpenFormAttached() {
		
		boolean processTaskHasAnOpenFormAttached = false;
		
		ProcessTask processTask = new ProcessTaskHandler(getActivity()).getWithProcessDetails(poiId);
		FormHandler formHandler = new FormHandler(getActivity());
		// True only when the task requires a form and that form is not closed; a task that needs
		// no form never blocks closing.
		if(processTask.isFormRequired() && !formHandler.isFormClosed(processTask.getFormID())) {
			processTaskHasAnOpenFormAttached = true;
		}
		return processTaskHasAnOpenFormAttached;
	}

	private View getDialogView() {
		View view = LayoutInflater.from(	getActivity()).inflate(R.layout.fragment_dialog_form_status, null);
		findComponents(view);
		// The order matters. findComponents must set statusList before the loader callback uses
		// it, and the current status must be loaded before populateWorkflow reads its template id.
		getCurrentWorkFlow();
		populateWorkflow();
		return view;
	}
	
	private void findComponents(View view) {
		statusList = (ListView) view.findViewById(R.id.form_status_list);
		statusList.setOnItemClickListener(this);
		statusList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		signatoriesContainer = view.findViewById(R.id.form_status_signatories_container);
		signatoriesLabel = (TextView) view.findViewById(R.id.form_status_signatories_label);
		signatoriesNames = (TextView) view.findViewById(R.id.form_status_signatories);
	}
	

	private void getCurrentWorkFlow() {
		currentWorkflowTemplateDetail = getCurrentWorkFlow(poiId);  
	}
	
	/**
	 * Given a ProcessTaskID returns Current Workflow 
	 *
	 */
	private WorkflowTemplateDetail getCurrentWorkFlow(String poiId) {
		
	    // The task id is appended as the last path segment of the current-status uri.
	    Uri uri = Uris.CURRENT_WORKFLOW_TEMPLATE_DETAIL.buildUpon().appendPath(poiId).build();
	    TypedResolver resolver = new TypedResolver(getActivity().getContentResolver());
	    return resolver.get(uri, WorkflowTemplateDetail.class);
	}
	
	private void populateWorkflow() {
		Uri uri = WorkflowTemplateDetailLoader.getUri(poiId,
				currentWorkflowTemplateDetail.getWorkflowTemplateId(),
				currentWorkflowTemplateDetail.getWorkflowTemplateId(),
				completednessFilter,
				closednessFilter,
		        getContext());
	    new WorkflowTemplateDetailLoader(uri, getActivity(), getLoaderManager(), onWorkflowTemplateLoaded);
	}

	private void saveWorkFlow(){
		if(valid) {
			// Read again here rather than reusing currentWorkflowTemplateDetail, so the date check
			// compares against what is stored now.
			originalWorkFlowDetail = getCurrentWorkFlow(poiId);
			Workflow workflow = new Workflow();
			workflow.setWorkflowTemplateDetailId(selectedWorkflowTemplateDetail.getId());
			workflow.setParentId(poiId);
			workflow.setParentTypeId(Workflow.PARENT_TYPE_TASK);
			workflow.setDate(DateTimeUtil.getCurrentUtcDateTimeString());
			workflow.setUserId(P2D2.getCurrentUser().getUserId());
			workflow.setComments("");
			workflow.setImmediateDistribution(1);
			workflow.setDirtyFlag(1);

			ProcessTaskWorkflowHandler workflowHandler = new ProcessTaskWorkflowHandler(getContext());
			workflowHandler.insert(workflow);

			// Signatures are linked to the id the workflow holds after the insert.
			if (signatories != null) {
				saveSignatures(workflow.getId());
			}

			ProcessTaskHandler handler = new ProcessTaskHandler(getActivity());
			ProcessTask processTask = handler.getWithProcessDetails(poiId);
			handler.updateWorkflow(processTask, workflow);

			// Task dates change only when the saved status differs from the one stored before the
			// insert.
			if(workflow.getWorkflowTemplateDetailId() != originalWorkFlowDetail.getId()) {//changing dates
				handler.updateTaskDates(processTask,selectedWorkflowTemplateDetail);
			}
		}
	}
	
	

	@Override
	public void onItemClick(AdapterView<?> adapterView, View arg1, int position, long arg3) {
		// Recording the selection resets the signature state, so each click starts over. If the
		// new status needs signatures, valid is dropped until they arrive.
		selectedWorkflowTemplateDetail = (WorkflowTemplateDetail) statusList.getItemAtPosition(position);
		statusList.setItemChecked(position, true);
		valid = true;
		signatories = null;
		signatoriesContainer.setVisibility(View.GONE);

		if (currentWorkflowTemplateDetail.getId() != selectedWorkflowTemplateDetail.getId()) {
			if(!valid){
				setCurrentWorkflowChecked();
			}
			else{
				// Saving stays blocked (valid false) until onSignaturesSet sets valid again; if
				// signing is cancelled it stays false.
				if(selectedWorkflowTemplateDetail.isSignatureRequired()){
					displaySignatureDialog();
					valid = false;
				}
			}
		}
	}
	
	private void displaySignatureDialog() {
		((FormActivity)getActivity()).setOnSignaturesSetListener(this);
		final DialogFragment fragment = SignatureDialogFragment.getInstance(
				selectedWorkflowTemplateDetail, null);
		((SignatureDialogFragment)fragment).setOnSignaturesSetListener(new OnSignaturesSetListener() {
			
			@Override
			public void onSignaturesSet(List<Signatory> signatories) {
				
				// The listener is looked up on the activity at callback time rather than captured
				// here, so the result reaches whichever fragment is registered then. If the
				// activity or its listener is gone, the result is dropped.
				FormActivity activity = (FormActivity)fragment.getActivity();
				if(activity!=null){
					OnSignaturesSetListener listener = activity.getOnSignaturesSetListener();
					if(listener!=null){
						listener.onSignaturesSet(signatories);
					}
				}
			}

			@Override
			public void onSignaturesCancelled() {

				FormActivity activity = (FormActivity)fragment.getActivity();
				if(activity!=null){
					OnSignaturesSetListener listener = activity.getOnSignaturesSetListener();
					if(listener!=null){
						listener.onSignaturesCancelled();
					}
				}
			}
		});
		// The signature dialog is shown through the same fragment manager under a fixed tag.
		FragmentUtil.showDialog(getFragmentManager(), fragment, "signature_dialog_fragment");
	}

	@Override
    public void onAttach(Context context) {
        super.onAttach(context);
        
        FragmentActivity activity = getActivity();
    	// Registers only when hosted by a FormActivity; onDetach clears the registration so the
    	// activity does not keep this fragment.
    	if (activity instanceof FormActivity) {
    	    ((FormActivity)activity).setOnSignaturesSetListener(this);	
    	}
    	
	}

	@Override
    public void onDetach() {
    	FragmentActivity activity = getActivity();
    	if (activity instanceof FormActivity) {
    		((FormActivity)activity).setOnSignaturesSetListener(null);
    	}  	
    	super.onDetach();
    }

	private void saveSignatures(String workflowId) {
		String currentDate  = DateTimeUtil.getCurrentUtcDateTimeString();
		// Each signatory becomes two rows: a media row holding the signature as PNG bytes, then a
		// workflow signature row pointing to that media.
		for (Signatory signatory : signatories) {
			Person person = signatory.getSignatoryPerson();
			Bitmap bitmap = signatory.getSignatureDrawingView();
			
			//save Media
			Media media = new Media();
			media.setOwnerId("");
			media.setDateRecorded(currentDate);
			media.setMedia(BitmapUtils.bitmapToPngByteArray(bitmap));
			media.setComments("");
			media.setMediaTypeId(Media.Type.WORKFLOW_SIGNATURE);
			media.setDirtyFlag(1);
			TypedResolver resolver = new TypedResolver(getActivity().getContentResolver());
			// The marshaller chooses the column names written for the media row; the returned uri
			// identifies the new row.
			Uri mediaUri = resolver.insert(Uris.MEDIA, media, new ContentValuesMarshaller<Media>() {

				@Override
				public ContentValues from(Media t) {
					ContentValues values = new ContentValues();
					values.put("MediaID", t.getMediaId());
					values.put("OwnerID", t.getOwnerId());
					values.put("DateRecorded", t.getDateRecorded());
					values.put("Media", t.getMedia());
					values.put("Comments", t.getComments());
					values.put("MediaTypeID", t.getMediaTypeId());
					values.put("ProjectID", t.getProjectId());
					values.put("DirtyFlag", t.getDirtyFlag());
					return values;
				}
			});
			
			//save signature
			WorkflowSignature workflowSignature = new WorkflowSignature();
			workflowSignature.setPersonId(person.getId());
			workflowSignature.setWorkflowId(workflowId);
			// The media id is taken from the inserted row's uri, so a uri ending in segment 42
			// gives "42".
			workflowSignature.setMediaId(getLastSegment(mediaUri));
			workflowSignature.setSignatoryName( person.getName());
			workflowSignature.setComments("");
			workflowSignature.setDirtyFlag(1);
			
			resolver = new TypedResolver(getActivity().getContentResolver());
			resolver.insert(Uris.WORKFLOW_SIGNATURE,
					            workflowSignature, new ContentValuesMarshaller<WorkflowSignature>() {

				@Override
				public ContentValues from(WorkflowSignature t) {
					ContentValues values = new ContentValues();
					values.put("WorkFlowSignatureID", t.getWorkflowSignatureId()); 
					values.put("PersonID", t.getPersonId());                     
					values.put("WorkFlowID", t.getWorkflowId());
					values.put("MediaID", t.getMediaId());
					values.put("SignatoryName", t.getSignatoryName()); 
					values.put("Comments", t.getComments());
					values.put("DirtyFlag", t.getDirtyFlag());
					return values;
				}
			});
		}
	}
	
	@Override
	public void onSignaturesSet(List<Signatory> signatories) {
		this.signatories = signatories;
		// The label shows the count, so two signatories show as "2" followed by the signatories
		// string.
		signatoriesLabel.setText(this.signatories.size() + " "+ getString(R.string.signatories));
		signatoriesNames.setText(getSignatoriesNames());
		signatoriesContainer.setVisibility(View.VISIBLE);
		// With signatures in hand, the pending selection may now be saved.
		valid = true;
		
	}
	
	private String getSignatoriesNames() {
		String names =  "";
		
		// Names are joined with ", " between entries; signatories named X and Y give "X, Y", and
		// an empty list gives "".
		for (int i = 0; i < signatories.size(); i++) {
			Signatory signatory = signatories.get(i);
			
			if (i != 0) {
				names += ", ";
			}
			names += signatory.getSignatoryPerson().getName();
		}
		
		return names;
	}
	
	@Override
	public void onSignaturesCancelled() {
		// Cancelling leaves valid false, so Save will not persist the selection; the list is
		// checked back to the current status.
		signatureRequired();
	}

	private void signatureRequired(){
		setCurrentWorkflowChecked();
		if(getActivity() != null){
			ToastUtil.show(getActivity(), R.string.signature_required_to_change_status);
		}
	}
	
	private String getLastSegment(Uri uri) {
		// The last path segment of the uri is returned as the id string.
		List<String> segments = uri.getPathSegments();    	
    	return segments.get(segments.size() - 1);
	}
	
	public void setCurrentWorkflowChecked() {
		// A linear scan checks the first row whose id matches the current status; if no row
		// matches, the checked row is left as it was.
		for (int i= 0; i < statusList.getCount(); i++) {
			WorkflowTemplateDetail workflowTemplateDetail = (WorkflowTemplateDetail) statusList.getItemAtPosition(i);
			if (workflowTemplateDetail.getId() == currentWorkflowTemplateDetail.getId()) {
				statusList.setItemChecked(i, true);
				break;
			}
		}
	}
}
