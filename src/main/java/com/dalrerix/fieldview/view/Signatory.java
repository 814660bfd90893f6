/*
 * Builds a signature panel where the user picks an organisation, then a person from it, and then
 * draws a signature. Calling getLayout sets up both spinner adapters and starts the organisation
 * load; the organisation adapter's change observer picks an organisation, whose selection listener
 * loads that organisation's people, and the person adapter's observer picks the initial person.
 * Choosing a person with a non-blank name reveals the drawing area and clears any earlier
 * signature. The firstLoad and currentPerson fields are shared by these callbacks and by the
 * add-person dialog callback so that a newly created person ends up selected.
 */
package com.dalrerix.fieldview.view;

import android.content.ContentUris;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.dalrerix.fieldview.P2D2;
import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.fragment.dialog.PersonAddDialogFragment;
import com.dalrerix.fieldview.interfaces.OnPersonCreatedListener;
import com.dalrerix.fieldview.loader.SpinnerLoader;
import com.dalrerix.fieldview.model.Organisation;
import com.dalrerix.fieldview.model.Person;
import com.dalrerix.fieldview.provider.uri.Uris;
import com.dalrerix.fieldview.util.FragmentUtil;
import com.dalrerix.fieldview.view.form.SignatureDrawingView;

import java.util.List;

public class Signatory {

    /**
     * While true, the next person list delivery auto-selects currentPerson or the current user's
     * person; it is then cleared so later reloads do not override the user's choice.
     */
    private boolean firstLoad = true;
    private Spinner organisationSpinner;
    private Spinner personSpinner;
    private View layout;
    private Person currentPerson;
    /**
     * Id of the person loader now feeding personAdapter, kept so it can be destroyed before the
     * next one starts.
     */
    private Integer personLoaderId;

    private SignatureDrawingView signatureDrawingView;
    private View signatureSelectSignatoryMessageContainer;
    private View signatureDrawingViewContainer;
    private View.OnClickListener signatureClearClickListener = new View.OnClickListener() {
        /**
         * Called when a view has been clicked.
         *
         * @param v The view that was clicked.
         */
        @Override
        public void onClick(View v) {
            clearSignature();
        }
    };
    private FragmentManager fragmentManager;
    private SpinnerLoader.SimpleLoadableSpinnerAdapter<Person> personAdapter;
    private SpinnerLoader.SimpleLoadableSpinnerAdapter<Organisation> organisationAdapter;
    private FragmentActivity activity;
    private View.OnClickListener personAddClickListener = new View.OnClickListener() {
        @Override

        public void onClick(View view) {
            showAddPersonDialog();
        }
    };
    private OnPersonCreatedListener onPersonCreatedListener = new OnPersonCreatedListener() {
        @Override

        public void onPersonCreated(Person person) {
            // Re-arming firstLoad makes the person observer select this new person once the list
            // reloads.
            firstLoad = true;
            currentPerson = person;

            // update organisation
            if (person.getOrganisationId() != getOrganisationId()) {
                // Selecting a different organisation fires the organisation selection listener,
                // which reloads people; when the organisation is not listed, the whole
                // organisation list is reloaded and its observer then selects currentPerson's
                // organisation.
                boolean selected = selectOrganisation(person.getOrganisationId());
                if (!selected) {
                    populateOrganisationSpinner();
                }
            } else {
                // organisation has not been changed. We need to force load of the
                // spinner person list
                populatePersonSpinner(person.getOrganisationId());
            }
        }
    };

    private final AdapterView.OnItemSelectedListener onOrganisationSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override

        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if (onOrganisationSelectedListener != null) {
                // A blank-named organisation row counts as no organisation, so persons are loaded
                // for id 0.
                Organisation org = organisationAdapter.getItem(position);
                if (!TextUtils.isEmpty(org.getName())) {
                    populatePersonSpinner(org.getId());
                } else {
                    populatePersonSpinner(0);
                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            // do nothing
        }
    };

    private final AdapterView.OnItemSelectedListener onPersonSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override

        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            refreshComponentVisibility();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            refreshComponentVisibility();
        }
    };

    public Signatory(Context context, ViewGroup parent) {
        // The context must be a FragmentActivity, or this cast throws ClassCastException.
        this.activity = (FragmentActivity) context;
        this.fragmentManager = activity.getSupportFragmentManager();
        initComponents(context, parent);
    }

    private void initComponents(Context context, ViewGroup parent) {
        layout = LayoutInflater.from(context).inflate(R.layout.view_signatory, parent, false);
        organisationSpinner = layout.findViewById(R.id.signature_organisation);
        personSpinner = layout.findViewById(R.id.signature_person);
        ImageView personAddImageView = layout.findViewById(R.id.signature_person_add);
        personAddImageView.setOnClickListener(personAddClickListener);

        // The add-person icon is hidden unless the current user's rights contain that code.
        if(!P2D2.getCurrentUser().getRights().contains(155)){
            personAddImageView.setVisibility(View.GONE);
        }

        signatureDrawingView = layout.findViewById(R.id.signature_drawing_view);
        View clearButton = layout.findViewById(R.id.signature_clear);

        clearButton.setOnClickListener(signatureClearClickListener);

        signatureSelectSignatoryMessageContainer = layout.findViewById(R.id.signature_select_signatory_message_container);
        signatureDrawingViewContainer = layout.findViewById(R.id.signature_drawing_view_container);
        refreshComponentVisibility();
    }

    private void showAddPersonDialog() {
        PersonAddDialogFragment dialog = PersonAddDialogFragment.getInstance(getOrganisationId(), onPersonCreatedListener);
        FragmentUtil.showDialog(fragmentManager, dialog, "person_add_dialog_fragment");
    }

    /**
     * Yields 0 both when nothing is selected and when the selected row has an id of 0 or below.
     */
    private long getOrganisationId() {
        Organisation organisation = (Organisation) organisationSpinner.getSelectedItem();
        if (organisation != null && organisation.getId() > 0) {
            return organisation.getId();
        }
        return 0;
    }

    /**
     * Each call recreates both adapters and starts another organisation load before returning the
     * same inflated layout.
     */
    public View getLayout() {
        initOrganisationSpinner();
        initPersonSpinner();
        populateOrganisationSpinner();
        return layout;
    }

    private void initOrganisationSpinner() {
        organisationAdapter = new SpinnerLoader.SimpleLoadableSpinnerAdapter<>(activity, new SpinnerLoader.ValueBinder<Organisation>() {
            @Override

            public String value(Organisation organisation) {
                return organisation.getName();
            }
        });

        organisationAdapter.registerDataSetObserver(new DataSetObserver() {
            // Runs on every organisation data change, preferring a just-created person's
            // organisation over the user's own.
            public void onChanged() {
                if (currentPerson != null) {
                    selectOrganisation(currentPerson.getOrganisationId());
                } else {
                    selectOrganisation(P2D2.getCurrentUser().getOrganisationId());
                }
            }
        });
        organisationSpinner.setAdapter(organisationAdapter);
    }

    private void initPersonSpinner() {
        personAdapter = new SpinnerLoader.SimpleLoadableSpinnerAdapter<>(activity, new SpinnerLoader.ValueBinder<Person>() {
            @Override

            public String value(Person person) {
                return person.getName();
            }
        });

        personAdapter.registerDataSetObserver(new DataSetObserver() {
            public void onChanged() {
                // Tries to select the person first and only then clears the flag, so a fallback
                // reload started inside selectPerson is not auto-selected again.
                if (firstLoad) {
                    if (currentPerson != null) {
                        selectPerson(currentPerson.getId());
                    }else{
                        selectPerson(P2D2.getCurrentUser().getPersonId());
                    }
                    firstLoad = false;
                }
            }
        });
        personSpinner.setAdapter(personAdapter);
    }

    private void populateOrganisationSpinner() {

        SpinnerLoader.OnDataLoadCallback<Organisation> onDataLoadCallback = new SpinnerLoader.OnDataLoadCallback<Organisation>() {
            @Override

            public void onDataLoaded(List<Organisation> organisations) {
                // The organisation selection listener is attached only once data has been
                // delivered, so no person load is triggered before the organisation list exists.
                organisationSpinner.setOnItemSelectedListener(onOrganisationSelectedListener);
            }
        };

        SpinnerLoader<Organisation> organisationLoader = new SpinnerLoader<Organisation>(activity,
                getOrganisationUri(), null, Organisation.class, organisationAdapter, onDataLoadCallback);

        // The loader's hash code is used as its id, so each call gets a fresh id and its own new
        // loader instead of reusing an earlier one.
        this.activity.getSupportLoaderManager().initLoader(organisationLoader.hashCode(), null, organisationLoader);
    }


    private Uri getOrganisationUri() {
        return Uris.ORGANISATIONS_WHICH_CONTAIN_PERSONS.buildUpon()
                .appendQueryParameter("includeEmptyRow", String.valueOf(true))
                .build();
    }

    private void populatePersonSpinner(long organisationId) {

        // Produces the person list address with the organisation id as the last path segment; a
        // blank first row is requested only for a real organisation, so id 0 lists people without
        // it.
        Uri personUri = ContentUris.withAppendedId(Uris.PERSON_LIST, organisationId);
        if (organisationId != 0) {
            personUri = personUri.buildUpon()
                    .appendQueryParameter("includeEmptyRow", String.valueOf(true))
                    .build();
        }

        SpinnerLoader.OnDataLoadCallback<Person> onDataLoadCallback = new SpinnerLoader.OnDataLoadCallback<Person>() {
            @Override

            public void onDataLoaded(List<Person> persons) {
                personSpinner.setOnItemSelectedListener(onPersonSelectedListener);
            }
        };
        SpinnerLoader<Person> personLoader = new SpinnerLoader<Person>(activity,
                personUri, null, Person.class, personAdapter, onDataLoadCallback);
        // Destroying the previous loader leaves a single loader feeding personAdapter, so an older
        // organisation's results cannot overwrite the newer list.
        if (personLoaderId != null) {
            activity.getSupportLoaderManager().destroyLoader(personLoaderId);
        }
        personLoaderId = personLoader.hashCode();
        activity.getSupportLoaderManager().initLoader(personLoaderId, null, personLoader);
        // Resets the person spinner to its first row while the new list is loading.
        personSpinner.setSelection(0);
    }


    /**
     * Returns false when the id is not in the loaded list, for example before organisations
     * arrive, leaving the current selection as it was.
     */
    private boolean selectOrganisation(long organisationId) {
        List<Organisation> organisationList = organisationAdapter.getList();
        for (int i = 0; i < organisationList.size(); i++) {
            Organisation organisation = organisationList.get(i);
            if (organisation.getId() == organisationId) {
                organisationSpinner.setSelection(i);
                return true;
            }
        }
        return false;
    }

    private void selectPerson(String personId) {
        List<Person> personList = personAdapter.getList();
        for (int i = 0; i < personList.size(); i++) {
            Person person = personList.get(i);
            if (person.getId().equals(personId)) {
                personSpinner.setSelection(i);
                return;
            }
        }
        // When the person is not listed, the fallback selects organisation id 0 and reloads the
        // unfiltered person list.
        selectOrganisation(0);
        populatePersonSpinner(0);
    }

    private void clearSignature() {
        signatureDrawingView.clearDrawing();
    }


    /**
     * Clears the drawing and resets the organisation spinner to its first row; the person list
     * follows through the selection listener.
     */
    public void clear() {
        clearSignature();
        organisationSpinner.setSelection(0);
    }


    public Person getSignatoryPerson() {
        if (personSpinner != null) {
            return (Person) personSpinner.getSelectedItem();
        }
        return null;
    }

    /**
     * A selected row with an empty name counts as no signatory.
     */
    private boolean isSignatorySelected() {
        Person person = getSignatoryPerson();
        return (person != null && !TextUtils.isEmpty(person.getName()));
    }

    public Bitmap getSignatureDrawingView() {
        return signatureDrawingView.getBitmap();
    }

    public boolean userHasSigned() {
        return signatureDrawingView.userHasTouched();
    }

    private void refreshComponentVisibility() {
        boolean isSignatorySelected = isSignatorySelected();
        // Every selection change wipes the drawing, so a signature is never kept for a different
        // person.
        clearSignature();
        if (isSignatorySelected) {
            signatureDrawingViewContainer.setVisibility(View.VISIBLE);
            signatureSelectSignatoryMessageContainer.setVisibility(View.GONE);
        } else {
            // INVISIBLE rather than GONE keeps the drawing area's space in the layout while the
            // prompt message is shown.
            signatureDrawingViewContainer.setVisibility(View.INVISIBLE);
            signatureSelectSignatoryMessageContainer.setVisibility(View.VISIBLE);
        }
    }

    public void setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }
}
