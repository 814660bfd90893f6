/*
 * Shows the tasks and forms attached to one owner and lets the user open or add them. Each
 * onResume starts a LoadActionsTask, which queries the subclass's task and form URIs in the
 * background and then passes a ListAdapter to onActionsListAdapterLoaded, which swaps the loading
 * view for the list. Row taps and the add buttons go through one shared OK/Cancel dialog before
 * calling the subclass's abstract hooks. The owner id comes from the arguments, and getOwner and
 * closeDialog expect the parent fragment to be the attachment dialog.
 */
package com.dalrerix.fieldview.fragment.attachments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.adapter.POIListAdapter;
import com.dalrerix.fieldview.adapter.SeparatedListAdapter;
import com.dalrerix.fieldview.database.PointOfInterestHandler;
import com.dalrerix.fieldview.interfaces.HasAttachmentCountsViewModel;
import com.dalrerix.fieldview.interfaces.OnPoiWorkflowTemplateDetailSelectedListener;
import com.dalrerix.fieldview.interfaces.OnWorkflowChangeListener;
import com.dalrerix.fieldview.loader.OnLoadFinished;
import com.dalrerix.fieldview.model.PointOfInterest;
import com.dalrerix.fieldview.model.Workflow;
import com.dalrerix.fieldview.model.WorkflowTemplateDetail;
import com.dalrerix.fieldview.util.BusProvider;
import com.dalrerix.fieldview.util.ToastUtil;
import com.dalrerix.fieldview.util.typewriter.content.TypedResolver;
import com.dalrerix.fieldview.view.WorkflowTemplateWidget;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Subclasses supply both query URIs, what opening or creating an action does, and who may create
 * one; form creation stays off unless the form hooks are overridden.
 */
public abstract class AbsActionAttachmentFragment extends Fragment {

    /**
     * Read from the same KEY_OWNER_ID argument that the parent dialog puts into every tab bundle;
     * stays null when the fragment has no arguments.
     */
    protected String ownerId;

    private View actionListContainer;
    private ListView actionList;
    private View actionListLoadingView;
    private View taskAdd;
    private View formAdd;
    private View buttonContainer;

    /**
     * Kept only so onDestroy can cancel the latest load; each onResume replaces it.
     */
    private LoadActionsTask loadActionsTask;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (getArguments() != null)
        {
            ownerId = getArguments().getString(AbsAttachmentDialogFragment.KEY_OWNER_ID);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // These decide the buttons' initial visibility; the click listeners ask again at tap time.
        boolean tasks = userCanCreateNewTaskActions();
        boolean forms = userCanCreateNewFormActions();
        //inflate view for this fragment, find the list,
        //set itemclick listener on the list

        View view = inflater.inflate(R.layout.fragment_action_attachment, container, false);

        taskAdd = view.findViewById(R.id.task_add);
        taskAdd.setOnClickListener(taskAddClickListener);
        taskAdd.setVisibility(tasks ? View.VISIBLE : View.GONE);

        formAdd = view.findViewById(R.id.form_add);
        formAdd.setOnClickListener(formAddClickListener);
        formAdd.setVisibility(forms ? View.VISIBLE : View.GONE);

        actionList = (ListView)view.findViewById(R.id.task_list);
        actionList.setOnItemClickListener(actionListItemClickListener);
        // The empty view appears whenever the adapter has no rows, including when both queries
        // return nothing.
        actionList.setEmptyView(view.findViewById(R.id.task_list_empty));

        buttonContainer = view.findViewById(R.id.action_attachments_button_container);
        // The whole button bar is hidden when neither kind of action can be created.
        buttonContainer.setVisibility(tasks || forms ? View.VISIBLE : View.GONE);

        actionListLoadingView = view.findViewById(R.id.task_list_loading);
        actionListContainer = view.findViewById(R.id.task_list_container);

        return view;
    }

    /**
     * Tasks and forms share one type and are told apart only by the id's first character: 'T' is a
     * task, anything else is handled as a form. The id must be non-empty for charAt(0).
     */
    private boolean isTask(PointOfInterest poi) {
        return (poi.getTaskId().charAt(0) == 'T');
    }

    private View.OnClickListener taskAddClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            if (userCanCreateNewTaskActions()) {
                showAddTaskConfirmationDialog();
            }
        }
    };

    private View.OnClickListener formAddClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (userCanCreateNewFormActions()) {
                showAddFormConfirmationDialog();
            }
        }
    };

    /**
     * A right of 0 only shows a toast; any other value opens a confirmation that leads to
     * viewTaskDetails or viewForm.
     */
    private AdapterView.OnItemClickListener actionListItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            PointOfInterest poi = (PointOfInterest)actionList.getItemAtPosition(position);
            if (isTask(poi)) {
                if (poi.getRight() == 0) { //no permission to view task
                    ToastUtil.show(getActivity().getApplicationContext(), R.string.attachment_permission_denied_task);
                } else {
                    showViewTaskConfirmationDialog(poi);
                }
            } else {
                if (poi.getRight() == 0) { //no permission to view form
                    ToastUtil.show(getActivity().getApplicationContext(), R.string.attachment_permission_denied_form);
                } else {
                    showViewFormConfirmationDialog(poi);
                }
            }
        }
    };

    @Override
    public void onResume()
    {
        super.onResume();

        //load the tasks and forms, building an adapter and then assigning it
        //to our list
        loadActions();
    }

    /**
     * Each call creates a fresh task, so every resume reruns both queries and rebuilds the
     * adapter, picking up changes made while the fragment was paused.
     */
    private void loadActions()
    {
        loadActionsTask = new LoadActionsTask(onActionsListAdapterLoaded);
        loadActionsTask.execute();
    }

    /**
     * Runs on the main thread from onPostExecute, replacing any earlier adapter and hiding the
     * loading indicator only once data is in place.
     */
    private OnLoadFinished<ListAdapter> onActionsListAdapterLoaded = new OnLoadFinished<ListAdapter>()
    {

        @Override
        public void loaded(ListAdapter data) {
            actionList.setAdapter(data);
            actionListContainer.setVisibility(View.VISIBLE);
            actionListLoadingView.setVisibility(View.GONE);
        }

    };

    /**
     * The callback is held weakly: if it is gone by the time the queries finish, the result is
     * dropped and the list is left as it was.
     */
    private class LoadActionsTask extends AsyncTask<Void,Void,ListAdapter>
    {
        private final WeakReference<OnLoadFinished<ListAdapter>> callbackRef;
        private final TypedResolver typedResolver;
        private final Uri taskListUri;
        private final Uri formListUri;
        private List<PointOfInterest> tasks;
        private List<PointOfInterest> forms;

        /**
         * Must be built while the fragment is attached, since it reads the activity's content
         * resolver and the subclass URIs on the calling thread before execute starts.
         */
        LoadActionsTask(OnLoadFinished<ListAdapter> callback)
        {
            this.callbackRef = new WeakReference<OnLoadFinished<ListAdapter>>(callback);
            this.typedResolver = new TypedResolver(getActivity().getContentResolver());
            this.taskListUri = getTaskListUri();
            this.formListUri = getFormListUri();
        }

        @Override
        protected ListAdapter doInBackground(Void... params) {
            // Only the content resolver queries run here on a background thread. The adapter is
            // built in onPostExecute, which a cancelled task never reaches.
            tasks = typedResolver.query(taskListUri, PointOfInterest.class);
            forms = typedResolver.query(formListUri, PointOfInterest.class);
            return null;
        }

        @Override
        protected void onPostExecute(ListAdapter result) {
            OnLoadFinished<ListAdapter> callback = callbackRef.get();
            if (callback != null)
                callback.loaded(buildListAdapter(tasks, forms));
        }
    }

    protected abstract Uri getTaskListUri();

    protected abstract Uri getFormListUri();

    /**
     * Picks the adapter shape from the two list sizes. Both non-empty give headed sections, tasks
     * first; only tasks give a plain list with no headers; otherwise the forms list is used even
     * if empty, so zero rows show the empty view. Example: 2 tasks and 0 forms give one 2-row
     * POIListAdapter; 2 tasks and 1 form give sections of 2 and 1 rows.
     */
    private ListAdapter buildListAdapter(List<PointOfInterest> tasks, List<PointOfInterest> forms)
    {

        if (tasks.size() > 0 && forms.size() > 0) {
            SeparatedListAdapter adapter = new SeparatedListAdapter(getActivity());
            adapter.addSection(getString(R.string.tasks), buildPoiListAdapter(tasks));
            adapter.addSection(getString(R.string.forms), buildPoiListAdapter(forms));
            return adapter;
        } else if (tasks.size() > 0) {
            return buildPoiListAdapter(tasks);
        } else {
            return buildPoiListAdapter(forms);
        }
    }

    /**
     * Every row adapter shares the fragment's loader manager and the one workflow-selection
     * listener below.
     */
    private POIListAdapter buildPoiListAdapter(List<PointOfInterest> data){


        return new POIListAdapter(getActivity(), getLoaderManager(), data, onPoiWorkflowTemplateDetailSelectedListener);
    }

    private OnPoiWorkflowTemplateDetailSelectedListener onPoiWorkflowTemplateDetailSelectedListener = new OnPoiWorkflowTemplateDetailSelectedListener() {
        @Override
        public void onPoiWorkflowTemplateDetailSelected(PointOfInterest poi,
                                                        WorkflowTemplateDetail newSelection,
                                                        WorkflowTemplateWidget widget) {
            PointOfInterestHandler handler = new PointOfInterestHandler(getActivity());
            handler.handleWorkflowChange(getFragmentManager(), poi, newSelection, widget, getOnWorkflowChangeListener(poi));
        }
    };

    /**
     * Static, so the listener captures only the point of interest; the Workflow it receives is
     * ignored and the poi itself is posted on the shared bus.
     */
    private static OnWorkflowChangeListener getOnWorkflowChangeListener(final PointOfInterest poi){
        return new OnWorkflowChangeListener()
        {
            @Override
            public void onWorkflowChange(Workflow workflow)
            {
                BusProvider.getInstance().post(poi);
            }
        };
    }

    protected abstract void viewTaskDetails(PointOfInterest task);
    protected abstract void viewForm(PointOfInterest form);
    protected abstract void initializeNewTaskAction();
    /**
     * A no-op by default, like userCanCreateNewFormActions returning false, so the form button
     * stays hidden unless a subclass overrides both.
     */
    protected void initializeNewFormAction() {};

    protected abstract boolean userCanCreateNewTaskActions();
    protected boolean userCanCreateNewFormActions() { return false; };

    /**
     * Viewing dismisses the parent dialog before calling the subclass hook; the add flows below
     * leave the dialog open.
     */
    private void showViewTaskConfirmationDialog(final PointOfInterest task) {
        final String message = getString(R.string.attachment_view_task_confirm_message);
        showConfirmationDialog(message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                closeDialog();
                viewTaskDetails(task);
            }
        });
    }

    private void showViewFormConfirmationDialog(final PointOfInterest form) {
        final String message = getString(R.string.attachment_view_form_confirm_message);
        showConfirmationDialog(message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                closeDialog();
                viewForm(form);
            }
        });
    }

    private void showAddTaskConfirmationDialog() {
        final String message = getString(R.string.attachment_new_task_confirm_message);
        showConfirmationDialog(message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                initializeNewTaskAction();
            }
        });
    }

    private void showAddFormConfirmationDialog() {
        final String message = getString(R.string.attachment_new_form_confirm_message);
        showConfirmationDialog(message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                initializeNewFormAction();
            }
        });
    }

    /**
     * Cancel has no listener and only closes the alert; the given listener runs for OK alone.
     */
    private void showConfirmationDialog(String message, DialogInterface.OnClickListener onClickListener) {
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.confirm)
                .setMessage(message)
                .setPositiveButton(R.string.ok, onClickListener)
                .setNegativeButton(R.string.cancel, null)
                .create()
                .show();
    }

    /**
     * Any parent fragment is assumed to be a DialogFragment, which holds for tabs of
     * AbsAttachmentDialogFragment; with no parent nothing is dismissed.
     */
    protected void closeDialog() {
        Fragment parent = this.getParentFragment();
        if (parent != null) {
            ((DialogFragment) parent).dismiss();
        }
    }

    /**
     * Yields null when there is no parent, the parent is not an AbsAttachmentDialogFragment, or
     * its owner is not of the requested type, since both casts sit inside the try. The owner may
     * itself be null, as in a dialog built from a form.
     */
    protected <U> U getOwner(Class<U> ownerClass) {
        U owner = null;
        try {
            if (this.getParentFragment() != null) {
                owner = ownerClass.cast(((AbsAttachmentDialogFragment) this.getParentFragment()).getOwner());
            }
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        return owner;
    }

    /**
     * A missing owner and a value not yet set both count as false.
     */
    protected boolean ownerIsSecureOrDisabled() {
        HasAttachmentCountsViewModel owner = getOwner(HasAttachmentCountsViewModel.class);
        if (owner != null && owner.getIsSecureOrDisabled().getValue() != null) {
            return owner.getIsSecureOrDisabled().getValue();
        } else {
            return false;
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Passing true lets the thread running the queries be interrupted.
        if (loadActionsTask != null)
            loadActionsTask.cancel(true);
    }

}
