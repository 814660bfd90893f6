/*
 * Lets the user add people and organisations to a form's distribution from two searchable,
 * selectable lists. onCreate reads the form id from the arguments, then onCreateDialog builds an
 * AlertDialog around an inflated view and starts a people loader and an organisation loader. Each
 * loader's callback creates an adapter, attaches it to its list and links a search box to the
 * adapter's filter. Save walks both adapters' selected items and inserts a Distribution for each
 * one that was not already checked, with the current user as issuer and the form as parent.
 */
package com.dalrerix.fieldview.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import com.dalrerix.fieldview.P2D2;
import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.adapter.DistributionListItemAdapter;
import com.dalrerix.fieldview.database.DistributionHandler;
import com.dalrerix.fieldview.loader.DistributionOrganisationLoader;
import com.dalrerix.fieldview.loader.DistributionPersonLoader;
import com.dalrerix.fieldview.loader.OnLoadFinished;
import com.dalrerix.fieldview.model.Distribution;
import com.dalrerix.fieldview.model.DistributionListItem;
import com.dalrerix.fieldview.model.DistributionOrganisation;
import com.dalrerix.fieldview.model.DistributionPerson;

import java.util.List;

public class FormDistributionDialogFragment extends DialogFragment {

    /**
     * Tag under which callers can add or look up this dialog in a fragment manager.
     */
    public static final String FRAGMENT_TAG = "email_dialog_fragment";

    /**
     * Argument key for the form id, written by getInstance and read back in initArgs.
     */
    private static final String KEY_FORM_ID = "form_id";
    private Filter orgFilter;
    private Filter personFilter;

    private ListView organisationsList;
    private ListView peopleList;

    private EditText orgSearch;
    private EditText personSearch;

    private String formId;

    /**
     * Both adapters stay null until their loader callbacks run; saveSelectedItems skips a null
     * adapter.
     */
    private DistributionListItemAdapter<DistributionPerson> peopleAdapter;
    private DistributionListItemAdapter<DistributionOrganisation> organisationAdapter;

    // region Init

    public static FormDistributionDialogFragment getInstance(String formId) {
        FormDistributionDialogFragment frag = new FormDistributionDialogFragment();

        Bundle args = new Bundle();
        // Kept in the arguments Bundle so the form id is there again when the fragment is
        // recreated.
        args.putString(KEY_FORM_ID, formId);

        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before onCreateDialog, so formId is set by the time the loaders are started.
        initArgs();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        peopleAdapter = null;
        organisationAdapter = null;
        organisationsList = null;
        peopleList = null;

        orgSearch = null;
        personSearch = null;
    }

    private void initArgs() {
        if (getArguments() != null) {
            // With no arguments formId stays null and is passed to the loaders and to new
            // distributions as it is.
            formId = getArguments().getString(KEY_FORM_ID);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(getDialogView());
        builder.setTitle(R.string.form_distribution_dialog_title);
        // Saving happens from the positive button's click; AlertDialog closes itself after either
        // button.
        builder.setPositiveButton(R.string.save, new Dialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                saveDistribution();
            }
        });
        builder.setNegativeButton(R.string.cancel, new Dialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Do nothing
            }
        });
        return builder.create();
    }

    private View getDialogView() {
        final LayoutInflater inflater = LayoutInflater.from(getActivity());
        // Inflated with no parent because AlertDialog.Builder.setView places it in the dialog's
        // own layout.
        final View view = inflater.inflate(R.layout.fragment_dialog_form_distribution, null);
        // Views must be found before the loaders start, because their callbacks use the lists and
        // search boxes.
        findComponents(view);
        populatePeople();
        populateOrganisation();
        return view;
    }

    private void findComponents(View view) {
        organisationsList = (ListView) view.findViewById(R.id.lvOrganisations);
        peopleList = (ListView) view.findViewById(R.id.lvPeople);
        orgSearch = (EditText) view.findViewById(R.id.orgSearch);
        personSearch = (EditText) view.findViewById(R.id.personSearch);
    }

    // endregion

    // region Database

    private OnLoadFinished<List<DistributionOrganisation>> distributionOrganisationLoaded = new OnLoadFinished<List<DistributionOrganisation>>() {

        @Override
        public void loaded(List<DistributionOrganisation> districtOrganisations) {
            // Each delivery builds a fresh adapter and links the organisation search box to that
            // adapter's filter.
            organisationAdapter = new DistributionListItemAdapter<>(getActivity(), districtOrganisations);
            organisationsList.setAdapter(organisationAdapter);
            orgFilter = organisationAdapter.getFilter();
            orgSearch.addTextChangedListener(getSearchListener(orgFilter));
        }
    };

    private void populateOrganisation() {
        // The loader instance is not kept; it is given the loader manager, the form id and the
        // callback that fills the organisation list.
        new DistributionOrganisationLoader(getActivity(), getLoaderManager(), formId, distributionOrganisationLoaded);
    }

    private OnLoadFinished<List<DistributionPerson>> distributionPersonLoaded = new OnLoadFinished<List<DistributionPerson>>() {

        @Override
        public void loaded(List<DistributionPerson> distributionPeople) {
            // Builds the people adapter and links the person search box to its filter, in the same
            // way as the organisation callback.
            peopleAdapter = new DistributionListItemAdapter<>(getActivity(), distributionPeople);
            peopleList.setAdapter(peopleAdapter);
            personFilter = peopleAdapter.getFilter();
            personSearch.addTextChangedListener(getSearchListener(personFilter));
        }
    };

    private TextWatcher getSearchListener(final Filter filter) {
        return new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each edit re-filters with the search box's full current text, not only the
                // changed characters.
                filter.filter(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
    }

    private void populatePeople() {
        new DistributionPersonLoader(getActivity(), getLoaderManager(), formId, distributionPersonLoaded);
    }

    /**
     * Both adapters are set only in the load callbacks, so saving before both loads finish skips
     * the adapter that is still null.
     */
    private void saveDistribution() {
        saveSelectedItems(organisationAdapter);
        saveSelectedItems(peopleAdapter);
    }

    private void saveSelectedItems(DistributionListItemAdapter<? extends DistributionListItem> adapter) {
        if (adapter == null) {
            return;
        }
        // Walks only the items the adapter reports as selected.
        for (DistributionListItem item : adapter.getSelectedItems()) {
            // Only add selected items if they weren't already parties to the distribution
            if (!item.isChecked()) {
                Distribution distribution = getBaseDistribution();
                // A person row gets only a person id and an organisation row only an organisation
                // id; any other item type is inserted with neither.
                if (item instanceof DistributionPerson){
                    distribution.setPersonID(((DistributionPerson) item).getPersonId());
                } else if (item instanceof DistributionOrganisation) {
                    distribution.setOrganisationID(((DistributionOrganisation) item).getOrganisationId());
                }
                // Each new party is inserted on its own through a new handler, with nothing
                // grouping the inserts.
                insertDistribution(distribution);
            }
        }
    }

    private Distribution getBaseDistribution() {
        Distribution distribution = new Distribution();
        // Every new distribution is marked as issued by the signed-in user and attached to this
        // dialog's form.
        distribution.setIssuedbyUserID(P2D2.getCurrentUser().getUserId());
        distribution.setParentID(formId);
        // Parent type of a form
        distribution.setParentTypeID(2);
        return distribution;
    }

    private void insertDistribution(Distribution distribution) {
        DistributionHandler handler = new DistributionHandler(getActivity());
        handler.insert(distribution);
    }

    // endregion
}
