/*
 * Shows a form dialog for adding a person to an organisation and linking them to the current
 * project. After the activity is created, the dialog window is set up and a loader fills the
 * organisation spinner; a data-set observer on the adapter selects the initial organisation each
 * time the list changes. Save reads the trimmed fields and checks them, rejects a person who
 * already exists in that organisation, inserts the Person and then a ProjectPerson link, and on
 * success calls the listener, shows a toast and dismisses. The loader registered with the
 * activity's LoaderManager is destroyed again in onDestroyView.
 */
package com.dalrerix.fieldview.fragment.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.dalrerix.fieldview.P2D2;
import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.database.PersonHandler;
import com.dalrerix.fieldview.database.ProjectPersonHandler;
import com.dalrerix.fieldview.interfaces.OnPersonCreatedListener;
import com.dalrerix.fieldview.loader.SpinnerLoader;
import com.dalrerix.fieldview.model.OperationResult;
import com.dalrerix.fieldview.model.Organisation;
import com.dalrerix.fieldview.model.Person;
import com.dalrerix.fieldview.model.ProjectPerson;
import com.dalrerix.fieldview.provider.uri.Uris;
import com.dalrerix.fieldview.util.DialogSizer;
import com.dalrerix.fieldview.util.ToastUtil;

import java.util.List;

public class PersonAddDialogFragment extends StateDependentDialogFragment
{
    public final static String FRAGMENT_TAG = "person_add_dialog_fragment";

    /**
     * Organisation to preselect; a value of zero or less means none was given, so the spinner also
     * offers an empty row and nothing is preselected.
     */
    private long initialOrganisationId;
    private OnPersonCreatedListener onPersonCreatedListener;

    private Spinner organisationSpinner;
    private EditText forenameEditText;
    private EditText surnameEditText;
    private EditText jobTitleEditText;
    private Button cancelButton;
    private Button saveButton;

    private SpinnerLoader.SimpleLoadableSpinnerAdapter<Organisation> organisationAdapter;
    /**
     * Holds the id the organisation loader was registered under, so onDestroyView can destroy that
     * same loader.
     */
    private int organisationLoaderId;

    /**
     * Supplies the text shown for each organisation row in the spinner, which is the
     * organisation's name.
     */
    private SpinnerLoader.ValueBinder<Organisation> organisationValueBinder = new SpinnerLoader.ValueBinder<Organisation>()
    {
        @Override
        public String value(Organisation item)
        {
            return item.getName();
        }
    };

    /**
     * The organisation id and listener are kept only in fields, not in the fragment arguments.
     */
    public static PersonAddDialogFragment getInstance(long organisationId, OnPersonCreatedListener onPersonCreatedListener)
    {
        PersonAddDialogFragment f = new PersonAddDialogFragment();

        f.setInitialOrganisationId(organisationId);
        f.setOnPersonCreatedListener(onPersonCreatedListener);

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_dialog_person_add, container, false);

        // Get the form elements
        organisationSpinner = (Spinner) view.findViewById(R.id.person_organisation);
        forenameEditText = (EditText) view.findViewById(R.id.person_forename);
        surnameEditText = (EditText) view.findViewById(R.id.person_surname);
        jobTitleEditText = (EditText) view.findViewById(R.id.person_job_title);
        cancelButton = (Button) view.findViewById(R.id.person_cancel);
        saveButton = (Button) view.findViewById(R.id.person_save);

        // Attach listeners
        cancelButton.setOnClickListener(cancelClickListener);
        saveButton.setOnClickListener(saveClickListener);

        return view;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        // Null out resources
        organisationSpinner = null;
        forenameEditText = null;
        surnameEditText = null;
        jobTitleEditText = null;
        cancelButton = null;
        saveButton = null;
        onPersonCreatedListener = null;
        organisationAdapter = null;
        // The LoaderManager belongs to the activity, so the loader is destroyed by the id saved in
        // populateOrganisationSpinner; otherwise it would outlive this dialog's view.
        getActivity().getSupportLoaderManager().destroyLoader(organisationLoaderId);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Both steps run here because the dialog and the views from onCreateView already exist at
        // this point; the spinner setup needs organisationSpinner to be bound.
        initializeDialog();
        initializeOrganisationSpinner();
    }

    public void hideKeyboard()
    {
        InputMethodManager imm =
            (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);

        if (imm != null)
        {
            // Uses the window token of this fragment's view, so it must be called while the view
            // still exists, which is why the click handlers call it before dismiss or save.
            imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
        }
    }

    // View listeners
    private View.OnClickListener cancelClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            hideKeyboard();
            dismiss();
        }
    };

    private View.OnClickListener saveClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            hideKeyboard();
            save();
        }
    };

    private void initializeDialog()
    {
        Dialog dialog = getDialog();
        // getDialog() returns null when the fragment is not shown as a dialog, and then no window
        // setup applies.
        if (dialog == null)
        {
            return;
        }

        // Give the dialog a title
        dialog.setTitle(R.string.person_add_dialog_title);
        // Touches outside the dialog do not dismiss it, so partly typed details are not lost.
        dialog.setCanceledOnTouchOutside(false);

        // Ask the dialog to keep it's soft keyboard closed
        Window window = dialog.getWindow();
        if (window == null)
        {
            return;
        }
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // Give the dialog a sensible fixed width
        DialogSizer.forDialog(dialog)
            .width(DialogSizer.DialogDimensionWidth.sensibleFixedWidth())
            .apply();
    }

    /**
     * Order matters: the observer is registered and the adapter attached before the loader starts,
     * so the first data-change notification already triggers the preselection.
     */
    private void initializeOrganisationSpinner()
    {
        // Initialize the spinner list
        organisationAdapter = new SpinnerLoader.SimpleLoadableSpinnerAdapter<Organisation>(
            getActivity(), organisationValueBinder);

        // Add an empty item
        organisationAdapter.addDummyItem(Organisation.class);

        // Register an observer to handle the loaded data and select the requested organisation
        organisationAdapter
                .registerDataSetObserver(new DataSetObserver()
                {
                    @Override
                    public void onChanged()
                    {
                        // Runs on every data change, so the selection is applied again once the
                        // loaded organisations arrive.
                        selectCurrentOrganisation();
                    }
                });

        // Assign the adapter to the spinner
        organisationSpinner.setAdapter(organisationAdapter);

        // Populate the spinner
        populateOrganisationSpinner();
    }

    private void populateOrganisationSpinner()
    {
        // The adapter is passed to the loader, and the observer registered on that adapter reacts
        // when it changes.
        SpinnerLoader loader = new SpinnerLoader<Organisation>(getActivity(), getOrganisationUri(),
                null, Organisation.class, organisationAdapter);
        // The id comes from this loader instance's hash code and is reused in onDestroyView.
        organisationLoaderId = loader.hashCode();
        getActivity().getSupportLoaderManager().initLoader(organisationLoaderId, null, loader);
    }

    private Uri getOrganisationUri()
    {
        // Read all organisations
        Uri uri = Uris.ORGANISATION_LIST;

        // Example: an initial id of 0 requests the list with includeEmptyRow=true, while an id of
        // 12 requests the plain list and organisation 12 is selected later.
        if (initialOrganisationId <= 0)
        {
            // Allow no organisation selection if the initial id was not assigned
            uri = uri.buildUpon()
                .appendQueryParameter("includeEmptyRow",
                    String.valueOf(true)).build();
        }

        return uri;
    }

    private void selectCurrentOrganisation()
    {
        // The adapter is null after onDestroyView, so a notification that arrives late does
        // nothing.
        if (initialOrganisationId <= 0 || organisationAdapter == null)
        {
            return;
        }

        // Find the current organisation and select it
        List<Organisation> organisationList = organisationAdapter.getList();
        // Selects the index of the first organisation whose id matches; if none matches, the
        // spinner keeps its current selection.
        for (int i = 0; i < organisationList.size(); i++)
        {
            Organisation organisation = organisationList.get(i);
            if (organisation.getId() == initialOrganisationId)
            {
                this.organisationSpinner.setSelection(i);
                break;
            }
        }
    }

    /**
     * Checks run in order: names, then organisation, then duplicate lookup, then insert. Each
     * failure shows a toast and returns, leaving the dialog open for correction.
     */
    private void save()
    {
        String forename = getForename();
        String surname = getSurname();
        String jobTitle = getJobTitle();
        Organisation organisation = getSelectedOrganisation();

        // Perform validation
        if (TextUtils.isEmpty(forename) || TextUtils.isEmpty(surname))
        {
            ToastUtil.show(getActivity(), R.string.person_add_error_name_empty);
            return;
        }
        else if (organisation == null || organisation.getId() <= 0)
        {
            ToastUtil.show(getActivity(), R.string.person_add_error_organisation_empty);
            return;
        }

        // Check to see if the person already exists
        PersonHandler personHandler = new PersonHandler(getActivity());

        // The duplicate check uses the trimmed forename and surname together with the organisation
        // id.
        if (personHandler.personExists(forename, surname, organisation.getId()))
        {
            ToastUtil.show(getActivity(), R.string.person_add_error_already_exists);
            return;
        }

        // Do the add
        OperationResult<Person> result = createPerson(forename, surname, jobTitle, organisation);

        // Do the callback
        if (result.isSuccess())
        {
            onPersonCreated(result.getItem());
        }

    }

    /**
     * Person insert is followed by a ProjectPerson link only when it succeeds. The link uses the
     * current project from P2D2 and the organisation's project-organisation tree id; the returned
     * result reflects the person insert alone.
     */
    private OperationResult<Person> createPerson(String forename, String surname, String jobTitle,
        Organisation organisation)
    {
        Person person = new Person();

        person.setForename(forename);
        person.setSurname(surname);
        person.setJobTitle(jobTitle);
        person.setOrganisationId(organisation.getId());
        // The new person is flagged with a project-only value of 1.
        person.setProjectOnly(1);

        PersonHandler personHandler = new PersonHandler(getActivity());
        OperationResult<Person> result = personHandler.insert(person);

        if (result.isSuccess())
        {
            ProjectPerson projectPerson = new ProjectPerson();
            projectPerson.setPersonId(person.getId());
            projectPerson.setProjectId(P2D2.getProject().getProjectId());
            projectPerson.setProjectOrganisationTreeId(organisation.getProjectOrganisationTreeId());

            ProjectPersonHandler projectPersonHandler = new ProjectPersonHandler(getActivity());
            projectPersonHandler.insert(projectPerson);
        }

        return result;
    }

    /**
     * The listener is called before the toast and dismissal, while the fragment is still attached.
     */
    private void onPersonCreated(Person person)
    {
        // Do the callback
        if (onPersonCreatedListener != null)
        {
            onPersonCreatedListener.onPersonCreated(person);
        }

        // Show a toast
        String name = person.getForename() + " " + person.getSurname();
        String message = getString(R.string.person_add_success_message, name);
        ToastUtil.show(getActivity(), message);

        // Close the dialog
        dismiss();
    }

    // Accessors
    private String getForename()
    {
        // Trimming makes whitespace-only input count as empty, so "  " becomes "" and fails
        // validation in save.
        return forenameEditText.getText().toString().trim();
    }

    private String getSurname()
    {
        return surnameEditText.getText().toString().trim();
    }

    private String getJobTitle()
    {
        return jobTitleEditText.getText().toString().trim();
    }

    private Organisation getSelectedOrganisation()
    {
        // Can be the empty row or null, both of which save rejects.
        return (Organisation) organisationSpinner.getSelectedItem();
    }

    public void setInitialOrganisationId(long initialOrganisationId)
    {
        this.initialOrganisationId = initialOrganisationId;
    }

    public void setOnPersonCreatedListener(OnPersonCreatedListener onPersonCreatedListener)
    {
        this.onPersonCreatedListener = onPersonCreatedListener;
    }
}
