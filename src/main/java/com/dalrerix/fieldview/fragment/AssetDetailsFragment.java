/*
 * Shows one asset record in an editable form and writes it back to the database, either as an edit
 * of an existing element or as the first save of a new child element under a parent. Arguments are
 * read in initFromArgs to load the asset and the read-only flag. onCreateView binds the views, and
 * onViewCreated fills them and starts the spinner loaders. Choosing an organisation reloads the
 * person list. The save menu action validates the form, copies it into the asset, updates the row,
 * builds the element tree for new assets, writes an audit log and leaves through the activity's
 * back handling.
 */
package com.dalrerix.fieldview.fragment;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import com.dalrerix.fieldview.P2D2;
import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.activity.LocationActivity;
import com.dalrerix.fieldview.database.AssetHandler;
import com.dalrerix.fieldview.database.AuditLogDetailHandler;
import com.dalrerix.fieldview.database.AuditLogHandler;
import com.dalrerix.fieldview.database.UserRightHandler;
import com.dalrerix.fieldview.loader.SpinnerLoader;
import com.dalrerix.fieldview.model.Asset;
import com.dalrerix.fieldview.model.AuditLog;
import com.dalrerix.fieldview.model.AuditLogDetail;
import com.dalrerix.fieldview.model.BarcodeResult;
import com.dalrerix.fieldview.model.ElementClassification;
import com.dalrerix.fieldview.model.Organisation;
import com.dalrerix.fieldview.model.Person;
import com.dalrerix.fieldview.provider.DataProvider;
import com.dalrerix.fieldview.provider.uri.Uris;
import com.dalrerix.fieldview.util.BarcodeManager;
import com.dalrerix.fieldview.util.DateTimeUtil;
import com.dalrerix.fieldview.util.LoadableSpinnerManager;
import com.dalrerix.fieldview.util.SimpleOnSpinnerItemSelectedListener;
import com.dalrerix.fieldview.util.ToastUtil;
import com.dalrerix.fieldview.util.telemetry.TelemetryHelper;
import com.dalrerix.fieldview.util.telemetry.TelemetryObservableLifecycle;
import com.dalrerix.fieldview.view.DatePickerEditText;

import java.text.DateFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds the loaded asset, the mode flags and the bound views as shared state; the view references
 * exist only between onCreateView and onDestroyView, while the mode flags live as long as the
 * fragment.
 */
public class AssetDetailsFragment extends Fragment implements TelemetryObservableLifecycle, BarcodeResult.IBarcodeResultHandler {

    /**
     * Argument bundle keys written by the two getInstance factories and read back in initFromArgs.
     */
    private static final String KEY_ELEMENT_ID = "element_id";
    private static final String KEY_PARENT_ID = "parent_id";
    private static final String KEY_IS_NEW_ASSET = "is_new_asset";

    /**
     * View references bound in initFields and initButtons, and dropped again in onDestroyView.
     */
    private View readOnlyNotice;
    private EditText description;
    private Spinner classification;
    private EditText quantity;
    private EditText reference;
    private CheckBox referenceBarcode;
    private Spinner organisation;
    private Spinner person;
    private EditText personEmpty;
    private EditText model;
    private EditText drawingNumber;
    private DatePickerEditText expiryDate;
    private View quantityIncrease;
    private View quantityDecrease;
    private View expiryDateClear;
    private View barcodeScan;

    /**
     * The record the form edits: save writes the form values into this object before updating, and
     * telemetry reports its id.
     */
    private Asset asset;
    /**
     * Created in populateDetails; every spinner load and delayed selection goes through it.
     */
    private LoadableSpinnerManager loadableSpinnerManager;

    /**
     * True only when editing an existing asset and the current user lacks the right checked with
     * id 40.
     */
    private boolean isReadOnly;
    private boolean isNewAsset;
    /**
     * Parent element used for the duplicate-description check and, for new assets, for sort order,
     * path and tree building; 0 when the edit factory was used.
     */
    private long parentId;

    /**
     * Edit path: only the element id is passed, so initFromArgs leaves isNewAsset false and
     * parentId 0.
     */
    public static AssetDetailsFragment getInstance(long elementId) {
        AssetDetailsFragment fragment = new AssetDetailsFragment();
        Bundle bundle = new Bundle();
        bundle.putLong(KEY_ELEMENT_ID, elementId);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Create path: the asset is loaded by this id exactly as in edit mode and is later written
     * with AssetHandler.update, so a record with this id is expected to be loadable already.
     */
    public static AssetDetailsFragment getInstance(long assetId, long parentId) {
        AssetDetailsFragment fragment = new AssetDetailsFragment();
        Bundle bundle = new Bundle();
        bundle.putLong(KEY_ELEMENT_ID, assetId);
        bundle.putLong(KEY_PARENT_ID, parentId);
        bundle.putBoolean(KEY_IS_NEW_ASSET, true);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read here so the asset and flags are ready before onCreateView and the
        // first options menu.
        initFromArgs();
        setHasOptionsMenu(true);
        TelemetryHelper.observeFragment(this);
    }

    /**
     * Drops every view reference and the asset, so nothing holds on to the destroyed layout. The
     * asset is loaded again in onCreateView when a view is recreated without onCreate.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        asset = null;
        readOnlyNotice = null;
        description = null;
        classification = null;
        quantity = null;
        reference = null;
        referenceBarcode = null;
        organisation = null;
        person = null;
        personEmpty = null;
        model = null;
        drawingNumber = null;
        expiryDate = null;
        quantityIncrease = null;
        quantityDecrease = null;
        expiryDateClear = null;
        barcodeScan = null;
        loadableSpinnerManager = null;
    }

    /**
     * getLong and getBoolean return 0 and false for absent keys, so the edit path gets parentId 0
     * and isNewAsset false. The asset is loaded in onCreate, and again in onCreateView once
     * onDestroyView has dropped it.
     */
    private void initFromArgs() {
        if (getArguments() != null) {
            long elementId = getArguments().getLong(KEY_ELEMENT_ID);
            asset = new AssetHandler(getActivity()).get(elementId);
            parentId = getArguments().getLong(KEY_PARENT_ID);
            isNewAsset = getArguments().getBoolean(KEY_IS_NEW_ASSET);
            // New assets are always editable; only existing ones are checked against the user
            // right.
            isReadOnly =
                !isNewAsset && !new UserRightHandler(getActivity()).isRightEnabled(P2D2.getCurrentUser(),
                    40);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A null asset here means onDestroyView ran while the fragment stayed alive, so the record
        // is loaded again from the arguments.
        if (asset == null) {
            initFromArgs();
        }
        View view = inflater.inflate(R.layout.fragment_asset_details, container, false);
        initFields(view);
        initButtons(view);

        // Applied after initFields and initButtons, because setControlsEnabled touches every bound
        // view and button.
        if (isReadOnly) {
            readOnlyNotice.setVisibility(View.VISIBLE);
            setControlsEnabled(false);
        }

        return view;
    }

    private void initFields(View view) {
        readOnlyNotice = view.findViewById(R.id.asset_read_only_notice);
        description = (EditText)view.findViewById(R.id.asset_details_description);
        classification = (Spinner)view.findViewById(R.id.asset_details_classification);
        quantity = (EditText)view.findViewById(R.id.asset_details_quantity);
        reference = (EditText)view.findViewById(R.id.asset_details_reference);
        referenceBarcode = (CheckBox)view.findViewById(R.id.asset_details_reference_barcode);
        organisation = (Spinner)view.findViewById(R.id.asset_details_organisation_responsible);
        person = (Spinner)view.findViewById(R.id.asset_details_person_responsible);
        personEmpty = (EditText)view.findViewById(R.id.asset_details_person_empty);
        expiryDate = (DatePickerEditText)view.findViewById(R.id.asset_details_expiry_date);
        model = (EditText)view.findViewById(R.id.asset_details_model);
        drawingNumber = (EditText)view.findViewById(R.id.asset_details_drawing_number);

        // The person spinner is shown only when an organisation is already stored; with none, the
        // visibility from the layout is left as it is.
        if (asset.getResponsibleOrganisationId() > 0L) {
            person.setVisibility(View.VISIBLE);
            personEmpty.setVisibility(View.GONE);
        }
    }

    private void initButtons(View view) {
        quantityIncrease = view.findViewById(R.id.asset_details_quantity_increase);
        quantityIncrease.setOnClickListener(quantityIncreaseClickListener);

        quantityDecrease = view.findViewById(R.id.asset_details_quantity_decrease);
        quantityDecrease.setOnClickListener(quantityDecreaseClickListener);

        expiryDateClear = view.findViewById(R.id.asset_details_expiry_date_clear);
        expiryDateClear.setOnClickListener(expiryDateClearClickListener);

        barcodeScan = view.findViewById(R.id.asset_details_barcode_scan);
        barcodeScan.setOnClickListener(barcodeScanClickListener);
    }

    /**
     * Used here only with false, to lock the whole form in read-only mode.
     */
    private void setControlsEnabled(boolean enabled) {
        readOnlyNotice.setEnabled(enabled);
        description.setEnabled(enabled);
        classification.setEnabled(enabled);
        quantity.setEnabled(enabled);
        reference.setEnabled(enabled);
        referenceBarcode.setEnabled(enabled);
        organisation.setEnabled(enabled);
        person.setEnabled(enabled);
        personEmpty.setEnabled(enabled);
        expiryDate.setEnabled(enabled);
        model.setEnabled(enabled);
        drawingNumber.setEnabled(enabled);
        quantityIncrease.setEnabled(enabled);
        quantityDecrease.setEnabled(enabled);
        expiryDateClear.setEnabled(enabled);
        barcodeScan.setEnabled(enabled);
    }

    private View.OnClickListener quantityIncreaseClickListener =
        new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                increaseQuantity();
            }
        };

    private View.OnClickListener quantityDecreaseClickListener =
        new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                decreaseQuantity();
            }
        };

    private View.OnClickListener expiryDateClearClickListener =
        new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearExpiryDate();
            }
        };

    /**
     * Resets the picker so getExpiryDateTime later returns null and the stored expiry date is
     * cleared on save.
     */
    private void clearExpiryDate() {
        expiryDate.clear();
    }

    private View.OnClickListener barcodeScanClickListener =
        new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initiateScan();
            }
        };

    /**
     * The scan result comes back to this fragment through onBarcodeResult.
     */
    private void initiateScan() {
        BarcodeManager.initiateScan(this);
    }

    /**
     * A valid scan replaces the reference text and ticks the checkbox, so getBarcode will store
     * the same value as the barcode on save; an invalid scan only shows a toast and leaves the
     * form unchanged.
     */
    @Override
    public void onBarcodeResult(BarcodeResult result) {
        if (result.isValid()) {
            reference.setText(result.getBarcode());
            referenceBarcode.setChecked(true);
        } else {
            barcodeScanFailed();
        }
    }

    private void barcodeScanFailed() {
        ToastUtil.show(getActivity(), R.string.asset_barcode_scan_failed);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView, so every view reference used by populateDetails is already
        // bound.
        populateDetails();
    }

    /**
     * Text fields are filled only for existing assets. The spinners always load and preselect from
     * the asset's stored ids, in both modes.
     */
    private void populateDetails() {
        if (asset != null &&
            !isNewAsset) {
            description.setText(asset.getDescription());
            quantity.setText(getQuantityText(asset));
            reference.setText(asset.getElementCode());
            model.setText(asset.getElementModelNo());
            drawingNumber.setText(asset.getDrawingNo());
            populateExpiryDate();
            populateBarcodeValue();
        }

        loadableSpinnerManager = new LoadableSpinnerManager(getActivity(), getLoaderManager());
        loadClassificationSpinner(asset.getElementClassificationId());
        loadOrganisationSpinner(asset.getResponsibleOrganisationId());
        initPersonSpinner(asset.getResponsiblePersonId());
    }

    /**
     * Zero or negative quantities show as an empty field, e.g. 0 gives "" and 5 gives "5";
     * getQuantity turns the empty field back into 0.
     */
    private String getQuantityText(Asset asset) {
        return asset.getQuantity() > 0
            ? String.valueOf(asset.getQuantity())
            : "";
    }

    /**
     * The stored value is a UTC date-time string and is converted to a local date in the database
     * format. If either the stored or the converted string is empty, the picker is left untouched.
     */
    private void populateExpiryDate() {
        String utcExpiryDateTimeString = asset.getExpiryDate();

        if (!TextUtils.isEmpty(utcExpiryDateTimeString)) {
            DateFormat format = DateTimeUtil.getDatabaseDateFormat();
            String expiryDateString = DateTimeUtil.getLocalDateStringFromUtcDateTimeString(utcExpiryDateTimeString, format);

            if (!TextUtils.isEmpty(expiryDateString)) {
                expiryDate.setDate(expiryDateString, format);
            }
        }
    }

    /**
     * Ticks the checkbox only when the element code is non-empty and equal to the stored barcode,
     * e.g. code "A1" with barcode "A1" ticks it, while barcode null leaves it unticked.
     */
    private void populateBarcodeValue() {
        if (!TextUtils.isEmpty(asset.getElementCode()) &&
            asset.getElementCode().equals(asset.getBarcode())) {
            referenceBarcode.setChecked(true);
        }
    }

    /**
     * The classification spinner has no selection listener; its selected item is read only at save
     * time.
     */
    private void loadClassificationSpinner(long selectedClassificationId) {
        loadableSpinnerManager.initializeSpinner(ElementClassification.class, classification, Uris.ELEMENT_CLASSIFICATION_LIST, null);
        loadableSpinnerManager.selectItemWhenSpinnerHasLoaded(ElementClassification.class, classification, selectedClassificationId);
    }

    /**
     * The organisation list is requested with an empty row, and organisationListener reloads the
     * person list whenever a selection is made.
     */
    private void loadOrganisationSpinner(long selectedOrganisationId) {
        Uri uri = Uris.ORGANISATION_LIST.buildUpon()
            .appendQueryParameter("includeEmptyRow", "true")
            .build();
        loadableSpinnerManager.initializeSpinner(Organisation.class, organisation, uri, organisationListener);
        loadableSpinnerManager.selectItemWhenSpinnerHasLoaded(Organisation.class, organisation, selectedOrganisationId);
    }

    /**
     * The person spinner starts without a data URI; its rows arrive only when organisationListener
     * calls populatePersonSpinner. The observer is registered on the adapter the spinner holds
     * after initializeSpinner.
     */
    private void initPersonSpinner(String selectedPersonId) {
        loadableSpinnerManager.initializeSpinner(Person.class, person);
        initPersonObserver(selectedPersonId);
    }

    /**
     * The first data change restores the stored person, if one is set. Each later change comes
     * from picking another organisation and resets the spinner to its first row, so a person from
     * the old organisation is never kept.
     */
    private void initPersonObserver(final String selectedPersonId) {
        getPersonAdapter().registerDataSetObserver(new DataSetObserver() {
            private boolean firstLoad = true;

            @Override
            public void onChanged() {
                if (firstLoad) {
                    if (!TextUtils.isEmpty(selectedPersonId)) {
                        selectPersonInSpinner(selectedPersonId);
                    }
                    firstLoad = false;
                } else if (getPersonAdapter().getCount() > 0) {
                    person.setSelection(0);
                }
            }
        });
    }

    /**
     * Organisation id 0 or below shows the empty placeholder instead of the spinner, but the list
     * is still requested. For example, id 7 queries PERSON_LIST/7 with includeEmptyRow=true.
     */
    private void populatePersonSpinner(long organisationId) {
        personEmpty.setVisibility(organisationId > 0L
            ? View.GONE
            : View.VISIBLE);
        person.setVisibility(organisationId > 0L
            ? View.VISIBLE
            : View.GONE);

        Uri uri = ContentUris.withAppendedId(Uris.PERSON_LIST, organisationId).buildUpon()
            .appendQueryParameter("includeEmptyRow", "true")
            .build();
        loadableSpinnerManager.populateSpinner(Person.class, uri, person, null);
    }

    /**
     * Linear search by string id. The first match is selected, and with no match the current
     * selection stays.
     */
    private void selectPersonInSpinner(String personId) {
        SpinnerLoader.SimpleLoadableSpinnerAdapter<Person> personAdapter = getPersonAdapter();

        for (int i = 0; i < personAdapter.getCount(); i++) {
            Person sample = personAdapter.getItem(i);
            if (personId.equals(sample.getId())) {
                person.setSelection(i);
                return;
            }
        }
    }

    /**
     * Unchecked cast; the adapter is whatever type LoadableSpinnerManager set on the person
     * spinner.
     */
    private SpinnerLoader.SimpleLoadableSpinnerAdapter<Person> getPersonAdapter() {
        return (SpinnerLoader.SimpleLoadableSpinnerAdapter<Person>)person.getAdapter();
    }

    private final SpinnerLoader.OnSpinnerItemSelectedListener<Organisation> organisationListener =
        new SimpleOnSpinnerItemSelectedListener<Organisation>() {
            @Override
            public void onItemSelected(Organisation organisation) {
                populatePersonSpinner(organisation.getId());
            }
        };

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes the items already in the menu, so it holds only what this fragment's menu
        // resource adds.
        menu.clear();
        inflater.inflate(R.menu.fragment_asset_details, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_save) {
            save();
        } else if (id == R.id.action_cancel) {
            goBack();
        }

        // Delegates to super whether or not the item was handled here.
        return super.onOptionsItemSelected(item);
    }


    /**
     * Order matters: validate, snapshot the stored row, copy the form into the asset, update,
     * build the tree, audit, refresh, then leave. Any validation failure returns before anything
     * is written.
     */
    private void save() {
        if (!isValid()) {
            return;
        }

        // Read before any setter runs, so the audit log compares the stored values with the edited
        // ones; reading it after the update would find no changes.
        Asset existingAsset = new AssetHandler(getActivity()).get(asset.getElementId());

        asset.setDescription(getDescription());
        asset.setElementClassificationId(getSelectedClassificationId());
        asset.setQuantity(getQuantity());
        asset.setElementCode(getReference());
        asset.setBarcode(getBarcode());
        asset.setExpiryDate(getExpiryDateTime());
        asset.setResponsibleOrganisationId(getSelectedOrganisationId());
        asset.setResponsiblePersonId(getSelectedPersonId());
        asset.setElementModelNo(getModel());
        asset.setDrawingNo(getDrawingNumber());

        // Fields only set on creation: the parent, the current user's organisation, element type
        // 2, the next sort order among siblings, the path built from the parent's path, its
        // reverse, active flag 1 and the current project.
        if (isNewAsset) {
            asset.setParentId(getParentId());
            asset.setOrganisationId(getOrganisationId());
            asset.setElementTypeId(2);
            asset.setSortOrder(getSortOrder());
            // Uses the trimmed description set above, so the path matches the stored description.
            asset.setPath(getPath(asset.getDescription()));
            asset.setReversePath(reversePath(asset.getPath()));
            asset.setActive(1);
            asset.setDeviceRecordPoolDeviceId(0L);
            asset.setProjectId(getProjectId());
        }

        saveAssetDetails();
        // Runs after the update so the tree is built from the saved row; the call does nothing for
        // edits.
        buildElementTree(asset.getElementId(), asset.getParentId());
        saveAuditLog(existingAsset);

        if(isNewAsset) {
            ((LocationActivity)getActivity()).refreshLocationLists(false);
        }

        saveSuccessfull();
    }

    /**
     * Checks run in order and the first failure shows its toast and stops. Descriptions must be
     * unique under the same parent, and barcodes unique overall, both excluding this element's own
     * id.
     */
    private boolean isValid() {
        AssetHandler handler = new AssetHandler(getActivity());

        if (TextUtils.isEmpty(getDescription())) {
            showError(R.string.asset_validation_error_empty_description);
            return false;
        }
        // Uses the trimmed description, so "Pump " and "Pump" count as the same.
        if (handler.checkDuplicateDescription(getDescription(), asset.getElementId(), getParentId())) {
            showError(R.string.asset_validation_error_duplicate_description);
            return false;
        }
        if (handler.checkDuplicateBarcode(getBarcode(), asset.getElementId())) {
            showError(R.string.asset_validation_error_duplicate_barcode);
            return false;
        }
        return true;
    }

    private void showError(int errorTextResourceId) {
        ToastUtil.show(getActivity(), errorTextResourceId);
    }

    private String getDescription() {
        return getText(description);
    }

    private String getReference() {
        return getText(reference);
    }

    /**
     * The barcode mirrors the reference only while the checkbox is ticked. Otherwise it is null,
     * so unticking clears the stored barcode on save.
     */
    private String getBarcode() {
        return referenceBarcode.isChecked()
            ? getReference()
            : null;
    }

    private String getModel() {
        return getText(model);
    }

    private String getDrawingNumber() {
        return getText(drawingNumber);
    }

    /**
     * Trims surrounding whitespace, e.g. "  Pump  " becomes "Pump"; every text field saved goes
     * through this.
     */
    private String getText(EditText editText) {
        return editText.getText().toString().trim();
    }

    /**
     * Converts the picker's local date back to a UTC string. An empty picker returns null, which
     * clears the stored expiry date.
     */
    private String getExpiryDateTime() {
        DateFormat format = DateTimeUtil.getDatabaseDateFormat();
        String localDateTimeString = expiryDate.getDateText(format);

        if (!TextUtils.isEmpty(localDateTimeString)) {
            return DateTimeUtil.getUtcDateTimeStringFromLocalDateString(localDateTimeString, format);
        }

        return null;
    }

    private long getSelectedClassificationId() {
        // Casts the selected item, so the classification list must have loaded and have a
        // selection before save.
        return ((ElementClassification)classification.getSelectedItem()).getElementClassificationId();
    }

    /**
     * Parses the trimmed text, so "12" gives 12, while "" or "abc" gives 0; a typed negative such
     * as "-3" parses as -3.
     */
    private int getQuantity() {
        String text = getText(quantity);
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private long getSelectedOrganisationId() {
        // Casts the selected item; the organisation list must have loaded before save.
        return ((Organisation)organisation.getSelectedItem()).getId();
    }

    /**
     * Null-safe because the person spinner may have no rows, for example before any organisation
     * has been chosen.
     */
    private String getSelectedPersonId() {
        Person selectedPerson = (Person)person.getSelectedItem();
        return selectedPerson == null
            ? null
            : selectedPerson.getId();
    }

    /**
     * The toast appears only when the provider reports the database still online; leaving the
     * screen happens either way.
     */
    private void saveSuccessfull() {
        if (DataProvider.get(getContext()).isDatabaseStillOnlineInCaseClockInconsistencyDetected()) {
            ToastUtil.show(getActivity(), R.string.asset_saved);
        }
        
        goBack();
    }

    private void goBack() {
        // Hands navigation to the activity, which pops this fragment like the system back action.
        getActivity().onBackPressed();
    }

    /**
     * Starts from the current text, so an empty field becomes "1".
     */
    private void increaseQuantity() {
        int qty = getCurrentQuantity();
        qty++;
        setNewQuantity(qty);
    }

    /**
     * Clamped at zero, so "0" and "" both become "0". Unlike getQuantity, the text is not trimmed
     * here, so " 3" counts as 0.
     */
    private void decreaseQuantity() {
        int qty = getCurrentQuantity();
        qty--;
        if (qty < 0) {
            qty = 0;
        }
        setNewQuantity(qty);
    }

    private int getCurrentQuantity() {
        String text = quantity.getText().toString();

        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private void setNewQuantity(int newQuantity) {
        String qty = String.valueOf(newQuantity);
        quantity.setText(qty);
    }

    private long getOrganisationId() {
        return P2D2.getCurrentUser().getOrganisationId();
    }

    /**
     * Places the new element after its siblings, e.g. a sibling maximum of 4 gives 5, and no
     * siblings (0) gives 1.
     */
    private int getSortOrder() {
        long parentId = getParentId();
        int maxSortOrder = getMaxSortOrderForParent(parentId);
        return maxSortOrder + 1;
    }

    private long getParentId() {
        return parentId;
    }

    /**
     * Reads the first column of the first row returned for the parent id; an empty result counts
     * as 0.
     */
    private int getMaxSortOrderForParent(long parentId) {
        Uri uri = ContentUris.withAppendedId(Uris.ELEMENT_MAX_SORT_ORDER, parentId);
        Cursor cursor = getActivity().getContentResolver().query(uri, null, null, null, null);
        int result = cursor.moveToFirst()
            ? cursor.getInt(0)
            : 0;
        cursor.close();
        return result;
    }

    /**
     * Appends the description to the parent's path, e.g. "Site>Block A" and "Pump" give
     * "Site>Block A>Pump". An empty parent path gives ">Pump".
     */
    private String getPath(String description) {
        String parentPath = getParentPath();
        return parentPath + ">" + description;
    }

    /**
     * Reads the first column of the first row for the parent id; an empty result gives "".
     */
    private String getParentPath() {
        long parentId = getParentId();
        Uri uri = ContentUris.withAppendedId(Uris.ELEMENT_PATH, parentId);
        Cursor cursor = getActivity().getContentResolver().query(uri, null, null, null, null);
        String result = cursor.moveToFirst()
            ? cursor.getString(0)
            : "";
        cursor.close();
        return result;
    }

    /**
     * Splits on ">" and rejoins in reverse, e.g. "Site>Block A>Pump" becomes "Pump>Block A>Site".
     * A leading empty segment ends up last, so ">Pump" becomes "Pump>". A ">" inside a description
     * adds an extra segment.
     */
    private String reversePath(String path) {
        String separator = ">";
        String[] split = path.split(separator);
        String result = "";

        for (int i = split.length - 1; i >= 0; i--) {
            if (!result.isEmpty()) {
                result += separator;
            }
            result += split[i];
        }

        return result;
    }

    private long getProjectId() {
        return P2D2.getProject().getProjectId();
    }

    /**
     * Updates in both modes; the new-asset path writes its fields through this same update.
     */
    private void saveAssetDetails() {
        AssetHandler handler = new AssetHandler(getActivity());
        handler.update(asset);
    }

    /**
     * Only for new assets. The element and parent ids travel as query parameters and the
     * ContentValues are empty, so the provider works from the URI alone.
     */
    private void buildElementTree(long id, long parentId) {
        if (isNewAsset) {
            Uri uri = Uris.BUILD_ELEMENT_TREE
                .buildUpon()
                .appendQueryParameter("elementID", String.valueOf(id))
                .appendQueryParameter("parent_id", String.valueOf(parentId))
                .build();
            getActivity().getContentResolver().insert(uri, new ContentValues());
        }
    }

    /**
     * One audit header is written on every save, with owner type 22, the current user and a UTC
     * timestamp. Per-field details are added only for edits and are keyed by the id the insert
     * returns.
     */
    private void saveAuditLog(Asset existingAsset) {
        AuditLog auditLog = new AuditLog();
        auditLog.setOwnerId(String.valueOf(asset.getElementId()));
        auditLog.setOwnerTypeId(22L);
        auditLog.setUserId(P2D2.getCurrentUser().getUserId());
        auditLog.setDateChanged(DateTimeUtil.getCurrentUtcDateTimeString());
        auditLog.setActionDesc(isNewAsset
            ? "create element"
            : "edit element");
        AuditLog insertedAuditLog = new AuditLogHandler(getActivity()).insert(auditLog);

        if (!isNewAsset) {
            saveAuditLogChanges(insertedAuditLog.getAuditLogId(), existingAsset);
        }
    }

    /**
     * Compares the ten editable fields of the stored snapshot with the saved values; a detail row
     * is written for each one that differs.
     */
    private void saveAuditLogChanges(String auditLogId, Asset existingAsset) {
        saveAuditLogDetailIfFieldHasChanged("Description", existingAsset.getDescription(), asset.getDescription(), auditLogId);
        saveAuditLogDetailIfFieldHasChanged("ElementClassificationID", existingAsset.getElementClassificationId(), asset.getElementClassificationId(), auditLogId);
        saveAuditLogDetailIfFieldHasChanged("Quantity", existingAsset.getQuantity(), asset.getQuantity(), auditLogId);
        saveAuditLogDetailIfFieldHasChanged("ElementCode", existingAsset.getElementCode(), asset.getElementCode(), auditLogId);
        saveAuditLogDetailIfFieldHasChanged("Barcode", existingAsset.getBarcode(), asset.getBarcode(), auditLogId);
        saveAuditLogDetailIfFieldHasChanged("ExpiryDate", existingAsset.getExpiryDate(), asset.getExpiryDate(), auditLogId);
        saveAuditLogDetailIfFieldHasChanged("ResponsibleOrganisationID", existingAsset.getResponsibleOrganisationId(), asset.getResponsibleOrganisationId(), auditLogId);
        saveAuditLogDetailIfFieldHasChanged("ResponsiblePersonID", existingAsset.getResponsiblePersonId(), asset.getResponsiblePersonId(), auditLogId);
        saveAuditLogDetailIfFieldHasChanged("ElementModelNo", existingAsset.getElementModelNo(), asset.getElementModelNo(), auditLogId);
        saveAuditLogDetailIfFieldHasChanged("DrawingNo", existingAsset.getDrawingNo(), asset.getDrawingNo(), auditLogId);
    }

    private void saveAuditLogDetailIfFieldHasChanged(String fieldName, Object previousValue, Object newValue, String auditLogId) {
        if (hasFieldChanged(previousValue, newValue)) {
            AuditLogDetail auditLogDetail = new AuditLogDetail();
            auditLogDetail.setAuditLogId(auditLogId);
            auditLogDetail.setFieldName(fieldName);
            auditLogDetail.setOldData(previousValue);
            auditLogDetail.setNewData(newValue);
            new AuditLogDetailHandler(getActivity()).insert(auditLogDetail);
        }
    }

    /**
     * Compares string forms, so 5 and 5L count as equal. A null against an empty value counts as
     * unchanged, a null against "x" counts as changed, and two nulls give false in the final
     * branch.
     */
    private boolean hasFieldChanged(Object original, Object update) {
        if (original != null &&
            update != null) {
            return !String.valueOf(original).equals(String.valueOf(update));
        } else if (original == null &&
            update != null) {
            return !TextUtils.isEmpty(String.valueOf(update));
        } else if (original != null &&
            update == null) {
            return !TextUtils.isEmpty(String.valueOf(original));
        } else {
            return original == null ^ update == null;
        }
    }

    @Override
    public String getTelemetryName() {
        return "AssetDetailsFragment";
    }

    @Override
    public Map<String, String> getTelemetryDimensions() {
        Map<String, String> dimensions = new HashMap<>();

        if (asset != null) {
            dimensions.put("asset ID", String.valueOf(asset.getElementId()));
        }

        return dimensions;
    }
}
