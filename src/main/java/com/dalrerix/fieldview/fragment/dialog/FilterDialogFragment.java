/*
 * Lets the user build a Filter over tasks, forms, processes and assets or, in dashboard mode,
 * describe a dashboard tile from the same controls. The starting values come from a Filter packed
 * into the fragment arguments, or else from the one held by P2D2. Each section's LoadableSpinners
 * are filled from content URIs only the first time that section's toggle fires, and a loading view
 * stays up until the shared counters show that the requested loads have finished. Applying reads
 * the controls back into a new Filter, stores it through P2D2, notifies the attached listener and
 * dismisses the dialog. In dashboard mode that Filter is turned into FilterTileDetail entries and
 * shown in a tile preview dialog instead.
 */
package com.dalrerix.fieldview.fragment.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.fragment.app.DialogFragment;

import com.dalrerix.fieldview.P2D2;
import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.adapter.SimpleSpinnerAdapter;
import com.dalrerix.fieldview.database.SettingHandler;
import com.dalrerix.fieldview.interfaces.OnFilterSetListener;
import com.dalrerix.fieldview.model.Filter;
import com.dalrerix.fieldview.model.FilterTileDetail;
import com.dalrerix.fieldview.model.FilterTileNameGenerator;
import com.dalrerix.fieldview.model.FilterUri;
import com.dalrerix.fieldview.model.POIType;
import com.dalrerix.fieldview.model.Setting;
import com.dalrerix.fieldview.model.SimpleSpinnerItem;
import com.dalrerix.fieldview.provider.uri.Uris;
import com.dalrerix.fieldview.util.DialogSizer;
import com.dalrerix.fieldview.util.FadeUtil;
import com.dalrerix.fieldview.util.FragmentUtil;
import com.dalrerix.fieldview.util.ToastUtil;
import com.dalrerix.fieldview.view.DatePickerEditText;
import com.dalrerix.fieldview.view.LoadableSpinner;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * Create instances through the getInstance factories so the arguments exist. onCreate reads those
 * arguments into currentFilter, and every init step in onCreateView depends on that field not
 * being null.
 */
public class FilterDialogFragment extends DialogFragment {

    public static final String FRAGMENT_TAG = "filter_dialog_fragment";

    /**
     * Argument keys written by the getInstance factories and read back in initCurrentFilter.
     */
    private static final String KEY_FILTER_URI = "filter_uri";
    private static final String KEY_DASHBOARD_MODE = "dashboard_mode";
    private static final String KEY_FILTER_TILE_ID = "filter_tile_id";

    /**
     * Column positions in every spinner cursor. getEmptySpinnerAdapter builds its cursor as (_id,
     * name), so index 0 is the id matched for id-based selections and index 1 is the text shown by
     * spinnerViewBinder.
     */
    private static final int ID_COLUMN_INDEX = 0;
    private static final int NAME_COLUMN_INDEX = 1;

    /**
     * Display texts for boolean tile details. A checked overdue box shows as Yes, and an unchecked
     * one is never added because its value equals the default "false".
     */
    private static final String FILTER_VALUE_TEXT_NO = "No";
    private static final String FILTER_VALUE_TEXT_YES = "Yes";
    /**
     * Joins the two parts of an issued-date tile value, for example start and end dates, or "3,1"
     * for a relative value of 3 in unit 1.
     */
    private static final String FILTER_VALUE_SEPARATOR = ",";

    // Containers
    private View emptyView;
    /**
     * loadingView becomes visible when the first spinner load starts, and scrollView is faded in
     * over it once the loaded count catches up. emptyView is shown when no section and neither
     * "me" nor "org" is toggled.
     */
    private View loadingView;
    private View scrollView;

    // Toggles
    private ToggleButton taskToggle;
    /**
     * Section toggles. Each one shows or hides its container and, through its visibility listener,
     * starts that section's spinner loads once. getSelectedPoiType also reads them in the order
     * task, form, process, asset.
     */
    private ToggleButton formToggle;
    private ToggleButton processToggle;
    private ToggleButton assetToggle;

    /**
     * "Me", "org" and "any" behave like a radio group. At setup one of them is checked and
     * disabled, and checking another one unchecks the rest, so the checked one can be left only by
     * picking a different one.
     */
    private ToggleButton assignMeToggle;
    private ToggleButton assignOrgToggle;
    private ToggleButton assignAnyToggle;

    // Task
    public LoadableSpinner taskStatus;
    public LoadableSpinner taskType;
    public LoadableSpinner taskPackage;
    public LoadableSpinner taskPriority;
    public LoadableSpinner taskIssuedToOrg;
    public LoadableSpinner taskIssuedToUser;
    public LoadableSpinner taskIssuedByOrg;
    public LoadableSpinner taskIssuedByUser;

    /**
     * Options is the radio group for all, range or relative, and getIssuedDate casts it to
     * RadioGroup. Container holds the range date pickers and the relative value and unit inputs.
     */
    public View taskIssuedDateContainer;
    public View taskIssuedDateOptions;
    public CheckBox taskOverdue;

    // Form
    public LoadableSpinner formStatus;
    public LoadableSpinner formType;
    public LoadableSpinner formName;
    public EditText formTitle;
    public LoadableSpinner formIssuedToOrg;
    public LoadableSpinner formIssuedByOrg;
    public LoadableSpinner formIssuedByUser;

    public View formIssuedDateContainer;
    public View formIssuedDateOptions;
    public CheckBox formOverdue;

    // Processes
    public LoadableSpinner processPackage;
    public LoadableSpinner processName;
    public LoadableSpinner processIssuedToOrg;
    public LoadableSpinner processIssuedToUser;
    public LoadableSpinner processIssuedByOrg;

    // Asset
    public LoadableSpinner assetStatus;
    public LoadableSpinner assetClassification;
    public LoadableSpinner assetIssuedToOrg;
    public LoadableSpinner assetIssuedByOrg;
    public CheckBox assetOverdue;

    // Other
    public CheckBox showCounts;

    // Data
    private Filter currentFilter;
    /**
     * spinnersToLoad counts loads started and spinnersLoaded counts load callbacks. The loading
     * view is swapped for the scroll view when loaded reaches toLoad. With tasks enabled, eight
     * task loads start, and the swap happens on the eighth callback.
     */
    private int spinnersToLoad = 0;
    private int spinnersLoaded = 0;
    /**
     * Set on the first load call for each section, so each section queries its URIs at most once
     * per fragment instance even if its toggle flips many times.
     */
    private boolean taskFiltersLoaded;
    private boolean formFiltersLoaded;
    private boolean assetFiltersLoaded;
    private boolean processFiltersLoaded;

    /**
     * Set in onAttach only when the activity implements the interface, and left null otherwise,
     * which is why newFilterApplied checks it before calling.
     */
    private OnFilterSetListener onFilterSetListener;
    /**
     * Hides apply, reset, show counts and the per-section dashboard buttons, shows save, and makes
     * the four section toggles mutually exclusive in getToggleListener.
     */
    private boolean dashboardMode;
    /**
     * Only the getInstance overload that takes a tile id sets this, so it is null otherwise. It is
     * passed unchanged to the tile preview dialog.
     */
    private String filterTileId;

    /**
     * Receives the new checked state of a section toggle after that section's container visibility
     * has been changed.
     */
    private interface OnViewVisiblityChangeListener {
        void onViewVisibilityChange(boolean isVisible);
    }

    /**
     * Loads only when the task container becomes visible. The other three listeners call their
     * loaders on both show and hide, and their loaded flags make every call after the first do
     * nothing.
     */
    private OnViewVisiblityChangeListener taskContainerVisiblityListener = new OnViewVisiblityChangeListener() {
        @Override
        public void onViewVisibilityChange(boolean isVisible) {
            if (isVisible) {
                loadTaskFilters();
            }
        }
    };

    private OnViewVisiblityChangeListener formContainerVisiblityListener = new OnViewVisiblityChangeListener() {
        @Override
        public void onViewVisibilityChange(boolean isVisible) {
            loadFormFilters();
        }
    };

    private OnViewVisiblityChangeListener processContainerVisibilityListener = new OnViewVisiblityChangeListener() {
        @Override
        public void onViewVisibilityChange(boolean isVisible) {
            loadProcessFilters();
        }
    };

    private OnViewVisiblityChangeListener assetContainerVisibilityListener = new OnViewVisiblityChangeListener() {
        @Override
        public void onViewVisibilityChange(boolean isVisible) {
            loadAssetFilters();
        }
    };

    /**
     * Shared by the placeholder adapter and by every loaded spinner, so each row shows the
     * cursor's name column in the standard text1 view.
     */
    private LoadableSpinner.ViewBinder spinnerViewBinder = new LoadableSpinner.ViewBinder() {
        @Override
        public void bind(View view, Cursor cursor) {
            String spinnerText = cursor.getString(NAME_COLUMN_INDEX);
            TextView spinnerTextView = (TextView) view.findViewById(android.R.id.text1);
            spinnerTextView.setText(spinnerText);
        }
    };

    /**
     * Position 0 is the placeholder or "no filter" row, so the row indicator is on only for later
     * positions. The spinner's direct parent must be a TableRow, or the cast fails.
     */
    private AdapterView.OnItemSelectedListener spinnerItemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
            TableRow filterRowContainer = (TableRow) adapterView.getParent();
            updateFilterIndicatorState(filterRowContainer, position > 0);
        }
        @Override public void onNothingSelected(AdapterView<?> adapterView) {}
    };

    private CompoundButton.OnCheckedChangeListener checkBoxChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton checkboxView, boolean isChecked) {
            // Each checkbox sits two levels below its TableRow, hence the double getParent before
            // the indicator update.
            TableRow filterRowContainer = (TableRow) checkboxView.getParent().getParent();
            updateFilterIndicatorState(filterRowContainer, isChecked);
        }
    };

    private View.OnClickListener applyClickListener = new View.OnClickListener() {
        @Override public void onClick(View view) {
            applyFilterOptions();
        }
    };

    private View.OnClickListener resetClickListener = new View.OnClickListener() {
        @Override public void onClick(View view) {
            resetAndClose();
        }
    };

    private View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override public void onClick(View view) {
            close();
        }
    };

    /**
     * Uses the first checked section in the order task, form, process, asset. If none is checked,
     * a toast asks for a choice and no preview opens.
     */
    private View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            POIType poiType = getSelectedPoiType();
            if (poiType != null) {
                showFilterTilePreviewDialog(poiType);
            } else {
                ToastUtil.show(getActivity(), R.string.filter_please_select_dashboard_options);
            }
        }
    };

    /**
     * Reloads the form name spinner limited to the chosen form type, so template choices always
     * match the selected type.
     */
    private AdapterView.OnItemSelectedListener formTypeSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

            // The saved template is selected again only while the selected type equals the
            // filter's saved type. For example, with saved type 5 and template 12, picking type 7
            // makes the reload look for a row with id 0 instead of 12.
            int filterTemplateId = currentFilter.getFormTemplateId();
            int formTypeId = getSelectedItemId(formType);

            if (formTypeId != currentFilter.getFormTypeId()) {
                filterTemplateId = 0;
            }

            Uri formTemplateFiltersUri = Uris.FORM_TEMPLATE_FILTERS;

            // Type id 0, the placeholder or all-types row, leaves the URI without the form_type
            // parameter, so every template is listed.
            if (formTypeId != 0) {
                formTemplateFiltersUri = formTemplateFiltersUri.buildUpon()
                        .appendQueryParameter("form_type", String.valueOf(formTypeId))
                        .build();
            }

            formName.load(formTemplateFiltersUri, spinnerViewBinder, getSpinnerLoadedListener(ID_COLUMN_INDEX, String.valueOf(filterTemplateId)));
            // Forwarded so the form type row's indicator is updated like any other spinner.
            spinnerItemSelectedListener.onItemSelected(adapterView, view, position, id);
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) { }
    };

    /**
     * Dashboard variant: always dashboard mode, and it records the tile being edited. getArguments
     * is not null here because the other overload has just set them.
     */
    public static FilterDialogFragment getInstance(Filter filter, String filterTileId) {
        FilterDialogFragment fragment = getInstance(filter, true);
        fragment.getArguments().putString(KEY_FILTER_TILE_ID, filterTileId);
        return fragment;
    }

    /**
     * The Filter is carried as a Uri through FilterUri and turned back into a Filter in
     * initCurrentFilter.
     */
    public static FilterDialogFragment getInstance(Filter filter, boolean dashboardMode) {
        FilterDialogFragment fragment = new FilterDialogFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_FILTER_URI, FilterUri.uriFrom(filter));
        args.putBoolean(KEY_DASHBOARD_MODE, dashboardMode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof OnFilterSetListener) {
            onFilterSetListener = (OnFilterSetListener) activity;
        }
    }

    /**
     * initCurrentFilter must run here, before onCreateView, because the view setup reads
     * currentFilter directly.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initCurrentFilter();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.currentFilter = null;

        this.scrollView = null;
        this.loadingView = null;
        this.emptyView = null;

        this.assetToggle = null;
        this.processToggle = null;
        this.formToggle = null;
        this.taskToggle = null;

        this.taskIssuedByUser = null;
        this.taskIssuedByOrg = null;
        this.taskIssuedToUser = null;
        this.taskIssuedToOrg = null;
        this.taskPriority = null;
        this.taskPackage = null;
        this.taskType = null;
        this.taskStatus = null;

        this.formIssuedByUser = null;
        this.formIssuedByOrg = null;
        this.formIssuedToOrg = null;
        this.formName = null;
        this.formType = null;
        this.formStatus = null;

        this.processIssuedByOrg = null;
        this.processIssuedToUser = null;
        this.processIssuedToOrg = null;
        this.processName = null;
        this.processPackage = null;

        this.assetClassification = null;
        this.assetIssuedByOrg = null;
        this.assetIssuedToOrg = null;
        this.assetStatus = null;

        this.assetOverdue = null;
        this.formOverdue = null;
        this.taskOverdue = null;

        this.showCounts = null;

        this.formIssuedDateOptions = null;
        this.taskIssuedDateOptions = null;
        this.formIssuedDateContainer = null;
        this.taskIssuedDateContainer = null;
        this.onFilterSetListener = null;
    }

    /**
     * The Filter from the arguments wins. If the arguments or their Uri are missing,
     * getCurrentFilter falls back to P2D2's filter or a new empty Filter, so currentFilter is
     * never null afterwards.
     */
    private void initCurrentFilter() {
        Bundle args = getArguments();
        if (args != null) {
            filterTileId = args.getString(KEY_FILTER_TILE_ID);
            dashboardMode = args.getBoolean(KEY_DASHBOARD_MODE);
            Uri filterUri = args.getParcelable(KEY_FILTER_URI);
            if (filterUri != null) {
                currentFilter = FilterUri.filterFrom(filterUri);
            }
        }

        if (currentFilter == null) {
            currentFilter = getCurrentFilter();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dialog_filter, container, false);
        initContainers(view);
        initFilterSpinners(view);
        initFilterCheckBoxes(view);
        initFilterDatePickers(view);
        initAssignToToggles(view, currentFilter);
        initToggles(view);
        initButtons(view);
        initDashboardButtons(view);

        if (dashboardMode) {
            initDashboardMode(view);
        }

        return view;
    }

    private void initContainers(View view) {
        this.emptyView = view.findViewById(R.id.filter_dialog_empty);
        this.loadingView = view.findViewById(R.id.filter_dialog_loading);
        this.scrollView = view.findViewById(R.id.filter_dialog_scrollview);
    }

    private void initFilterSpinners(View view) {
        // Tasks
        taskStatus = (LoadableSpinner) view.findViewById(R.id.filter_task_status);
        taskType = (LoadableSpinner) view.findViewById(R.id.filter_task_type);
        taskPackage = (LoadableSpinner) view.findViewById(R.id.filter_task_package);
        taskPriority = (LoadableSpinner) view.findViewById(R.id.filter_task_priority);
        taskIssuedToOrg = (LoadableSpinner) view.findViewById(R.id.filter_task_issued_to_org);
        taskIssuedToUser = (LoadableSpinner) view.findViewById(R.id.filter_task_issued_to_user);
        taskIssuedByOrg = (LoadableSpinner) view.findViewById(R.id.filter_task_issued_by_org);
        taskIssuedByUser = (LoadableSpinner) view.findViewById(R.id.filter_task_issued_by_user);

        // Forms
        formStatus = (LoadableSpinner) view.findViewById(R.id.filter_form_status);
        formType = (LoadableSpinner) view.findViewById(R.id.filter_form_type);
        formName = (LoadableSpinner) view.findViewById(R.id.filter_form_name);
        formTitle = (EditText) view.findViewById(R.id.filter_form_title);
        formIssuedToOrg = (LoadableSpinner) view.findViewById(R.id.filter_form_issued_to_org);
        formIssuedByOrg = (LoadableSpinner) view.findViewById(R.id.filter_form_issued_by_org);
        formIssuedByUser = (LoadableSpinner) view.findViewById(R.id.filter_form_issued_by_user);

        // Processes
        processPackage = (LoadableSpinner) view.findViewById(R.id.filter_process_package);
        processName = (LoadableSpinner) view.findViewById(R.id.filter_process_name);
        processIssuedToOrg = (LoadableSpinner) view.findViewById(R.id.filter_process_issued_to_org);
        processIssuedToUser = (LoadableSpinner) view.findViewById(R.id.filter_process_issued_to_user);
        processIssuedByOrg = (LoadableSpinner) view.findViewById(R.id.filter_process_issued_by_org);

        // Assets
        assetStatus = (LoadableSpinner) view.findViewById(R.id.filter_asset_status);
        assetClassification = (LoadableSpinner) view.findViewById(R.id.filter_asset_classification);
        assetIssuedToOrg = (LoadableSpinner) view.findViewById(R.id.filter_asset_issued_to_org);
        assetIssuedByOrg = (LoadableSpinner) view.findViewById(R.id.filter_asset_issued_by_org);
    }

    private void initFilterCheckBoxes(View view) {
        // Overdue
        taskOverdue = initCheckBox(view, R.id.filter_task_overdue, currentFilter.isTaskOverdue());
        formOverdue = initCheckBox(view, R.id.filter_form_overdue, currentFilter.isFormExpired());
        assetOverdue = initCheckBox(view, R.id.filter_asset_overdue, currentFilter.isAssetOverdue());

        // Other
        showCounts = (CheckBox) view.findViewById(R.id.filter_dialog_show_counts);
        // Show counts comes from P2D2 rather than from the filter, and it has no indicator
        // listener.
        showCounts.setChecked(P2D2.shouldShowCounts());
    }

    private CheckBox initCheckBox(View parentView, int checkboxId, boolean isChecked) {
        CheckBox checkBox = (CheckBox) parentView.findViewById(checkboxId);
        checkBox.setOnCheckedChangeListener(checkBoxChangeListener);
        checkBox.setChecked(isChecked);
        return checkBox;
    }

    /**
     * Radio options are wired first, which shows the range or relative inputs, and the pickers are
     * then filled with the saved values. Task and form dates share the same layout ids inside
     * their own containers.
     */
    private void initFilterDatePickers(View view) {
        taskIssuedDateOptions = initIssuedDateOptions(
                view,
                R.id.filter_task_issued_date_options,
                R.id.filter_task_issued_date,
                currentFilter.getTaskIssuedDate()
        );

        taskIssuedDateContainer = initFilterDatePicker(
                view,
                R.id.filter_task_issued_date,
                currentFilter.getTaskIssuedDate()
        );

        formIssuedDateOptions = initIssuedDateOptions(
                view,
                R.id.filter_form_issued_date_options,
                R.id.filter_form_issued_date,
                currentFilter.getFormIssuedDate()
        );

        formIssuedDateContainer = initFilterDatePicker(
                view,
                R.id.filter_form_issued_date,
                currentFilter.getFormIssuedDate()
        );
    }

    /**
     * Fills the inputs for a saved RANGE or RELATIVE date. A null date or any other type leaves
     * the inputs empty and the unit at its default.
     */
    private View initFilterDatePicker(View generalView, int viewId, Filter.IssuedDate filterIssuedDate) {
        View filterIssuedDateView = generalView.findViewById(viewId);
        DatePickerEditText startDate = initDatePickerEditText(filterIssuedDateView, R.id.filter_issued_date_range_start);
        DatePickerEditText endDate = initDatePickerEditText(filterIssuedDateView, R.id.filter_issued_date_range_end);
        EditText relativeValue = (EditText) filterIssuedDateView.findViewById(R.id.filter_issued_date_relative_value);
        Spinner relativeUnit = initDateUnitSpinner(filterIssuedDateView, R.id.filter_issued_date_relative_unit);

        if (filterIssuedDate != null) {
            if (filterIssuedDate.getType() == Filter.IssuedDate.Type.RANGE) {
                setTextFromDate(startDate, filterIssuedDate.getStartDate());
                setTextFromDate(endDate, filterIssuedDate.getEndDate());
            } else if (filterIssuedDate.getType() == Filter.IssuedDate.Type.RELATIVE) {
                relativeValue.setText(String.valueOf(filterIssuedDate.getRelativeValue()));
                // The saved unit is a spinner position, so it must be inside the three units from
                // getDateUnits. For example, 2 selects months, while 3 or -1 leaves the current
                // selection.
                if (filterIssuedDate.getRelativeUnit() >= 0 && filterIssuedDate.getRelativeUnit() < relativeUnit.getCount()) {
                    relativeUnit.setSelection(filterIssuedDate.getRelativeUnit());
                }
            }
        }

        return filterIssuedDateView;
    }

    private DatePickerEditText initDatePickerEditText(View parentView, int viewId) {
        return (DatePickerEditText) parentView.findViewById(viewId);
    }

    private void setTextFromDate(DatePickerEditText editText, Calendar date) {
        // A null picker or null saved date leaves the picker empty instead of failing.
        if (editText != null && date != null) {
            editText.setDate(date);
        }
    }

    private Spinner initDateUnitSpinner(View parentView, int viewId) {
        Spinner spinner = (Spinner) parentView.findViewById(viewId);
        // Every unit spinner gets its own adapter over a fresh list from getDateUnits, so its
        // positions 0 to 2 mean days, weeks and months.
        spinner.setAdapter(new SimpleSpinnerAdapter(getActivity(), getDateUnits()));
        return spinner;
    }

    /**
     * Wires the all, range and relative radio buttons of one date filter. Range and relative show
     * only their own inputs. "All" hides both inputs and the whole date row and turns the
     * indicator off. Only RANGE and RELATIVE are checked here, so for ALL or a null date the
     * layout's default selection stays.
     */
    private View initIssuedDateOptions(View generalView, int filterViewId, int mainViewId, Filter.IssuedDate issuedDate) {
        View filterIssuedDateView = generalView.findViewById(filterViewId);
        View issuedDateView = generalView.findViewById(mainViewId);

        TableRow filterRowContainer = (TableRow) filterIssuedDateView.getParent();
        TableRow issuedDateRowContainer = (TableRow) issuedDateView.getParent();

        View issuedDateRange = issuedDateView.findViewById(R.id.filter_issued_date_range_container);
        View issuedDateRelative = issuedDateView.findViewById(R.id.filter_issued_date_relative_container);

        RadioButton filterAllOption = (RadioButton) filterIssuedDateView.findViewById(R.id.filter_issued_date_all);
        filterAllOption.setOnCheckedChangeListener(
                getIssuedDateAnyCheckChangeListener(
                        filterRowContainer,
                        issuedDateRowContainer,
                        issuedDateRange,
                        issuedDateRelative)
        );

        RadioButton filterRangeOption = (RadioButton) filterIssuedDateView.findViewById(R.id.filter_issued_date_range);
        filterRangeOption.setOnCheckedChangeListener(getIssuedDateRangeCheckChangeListener(issuedDateRange));

        RadioButton filterRelativeOption = (RadioButton) filterIssuedDateView.findViewById(R.id.filter_issued_date_relative);
        filterRelativeOption.setOnCheckedChangeListener(getIssuedDateRelativeCheckChangeListener(issuedDateRelative));

        if (issuedDate != null) {
            if (issuedDate.getType() == Filter.IssuedDate.Type.RANGE) {
                filterRangeOption.setChecked(true);
            } else if (issuedDate.getType() == Filter.IssuedDate.Type.RELATIVE) {
                filterRelativeOption.setChecked(true);
            }
        }

        return filterIssuedDateView;
    }

    /**
     * When "all" is unchecked because another option was picked, the indicator turns on and the
     * date row becomes visible. When it is checked, every given input container is hidden as well
     * as the row.
     */
    private CompoundButton.OnCheckedChangeListener getIssuedDateAnyCheckChangeListener(final TableRow filterRowContainer, final TableRow issuedDateRowContainer, final View...issuedDateContainers) {
        return new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    for (View view : issuedDateContainers) {
                        view.setVisibility(View.GONE);
                    }
                }

                updateFilterIndicatorState(filterRowContainer, !isChecked);
                issuedDateRowContainer.setVisibility(isChecked ? View.GONE : View.VISIBLE);
            }
        };
    }

    private CompoundButton.OnCheckedChangeListener getIssuedDateRangeCheckChangeListener(final View issuedDateRange) {
        return new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                issuedDateRange.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        };
    }

    private CompoundButton.OnCheckedChangeListener getIssuedDateRelativeCheckChangeListener(final View issuedDateRelative) {
        return new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                issuedDateRelative.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        };
    }

    /**
     * The ids equal the positions, and getIssuedDate stores the position as the relative unit, so
     * 0 is days, 1 weeks and 2 months.
     */
    private List<SimpleSpinnerItem> getDateUnits() {
        List<SimpleSpinnerItem> units = new ArrayList<>();
        units.add(new SimpleSpinnerItem(0, getString(R.string.days)));
        units.add(new SimpleSpinnerItem(1, getString(R.string.weeks)));
        units.add(new SimpleSpinnerItem(2, getString(R.string.months)));
        return units;
    }

    /**
     * The starting choice comes from the user's settings: issued to me is checked first, then
     * issued to my org, else any. These first setChecked calls run before the listeners below are
     * attached, so the rows the choice implies are hidden directly here.
     */
    private void initAssignToToggles(View filterView, Filter currentFilter) {
        assignMeToggle = (ToggleButton) filterView.findViewById(R.id.meToggle);
        assignOrgToggle = (ToggleButton) filterView.findViewById(R.id.orgToggle);
        assignAnyToggle = (ToggleButton) filterView.findViewById(R.id.anyToggle);

        if (SettingHandler.shouldShowIssuedToMe(P2D2.getCurrentUser().getSettings())) {
            assignMeToggle.setChecked(true);
            assignMeToggle.setEnabled(false);
            setAssignToFields(true, taskIssuedToUser, processIssuedToUser);
        } else if (SettingHandler.shouldShowIssuedToMyOrg(P2D2.getCurrentUser().getSettings())) {
            assignOrgToggle.setChecked(true);
            assignOrgToggle.setEnabled(false);
            setAssignToFields(true, taskIssuedToOrg, formIssuedToOrg, processIssuedToOrg, assetIssuedToOrg);
        } else {
            assignAnyToggle.setEnabled(false);
            assignAnyToggle.setChecked(true);
        }

        // Unchecking only re-enables the button, which happens when another toggle takes over.
        // Checking disables this button and unchecks the other two, whose listeners then re-enable
        // them, and hides the issued-to-user rows that "me" makes redundant.
        assignMeToggle.setOnCheckedChangeListener((button, checked) -> {
            if (checked == false) {
                button.setEnabled(true);
                return;
            }

            button.setEnabled(false);
            assignOrgToggle.setChecked(false);
            assignAnyToggle.setChecked(false);

            setAssignToFields(true, taskIssuedToUser, processIssuedToUser);
            setAssignToFields(false, taskIssuedToOrg, formIssuedToOrg, processIssuedToOrg, assetIssuedToOrg);
        });

        // "Org" hides every issued-to-org row and shows the issued-to-user rows again.
        assignOrgToggle.setOnCheckedChangeListener((button, checked) -> {
            if (checked == false) {
                button.setEnabled(true);
                return;
            }

            button.setEnabled(false);
            assignMeToggle.setChecked(false);
            assignAnyToggle.setChecked(false);

            setAssignToFields(false, taskIssuedToUser, processIssuedToUser);
            setAssignToFields(true, taskIssuedToOrg, formIssuedToOrg, processIssuedToOrg, assetIssuedToOrg);
        });

        // "Any" shows every issued-to rows, since no assignment is forced.
        assignAnyToggle.setOnCheckedChangeListener((button, checked) -> {
            if (checked == false) {
                button.setEnabled(true);
                return;
            }

            button.setEnabled(false);
            assignMeToggle.setChecked(false);
            assignOrgToggle.setChecked(false);

            setAssignToFields(false, taskIssuedToUser, processIssuedToUser);
            setAssignToFields(false, taskIssuedToOrg, formIssuedToOrg, processIssuedToOrg, assetIssuedToOrg);
        });
    }

    /**
     * Hides or shows the spinner's parent, the whole filter row, not just the spinner, so every
     * spinner passed here must sit directly in its row.
     */
    private static void setAssignToFields(boolean shouldHide, LoadableSpinner... loadableSpinners) {
        for (LoadableSpinner loadableSpinner : loadableSpinners) {
            View spinnerContainer = (View) loadableSpinner.getParent();
            spinnerContainer.setVisibility(shouldHide ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Listeners are attached before setChecked, so checking a toggle from the filter shows its
     * section and loads it at once. In dashboard mode, a filter with tasks and assets enabled
     * checks task and then asset, and untoggleAllExcept leaves only asset checked because the last
     * one checked wins.
     */
    private void initToggles(View view) {
        this.taskToggle = initToggle(
                view,
                R.id.filter_dialog_task_toggle,
                R.id.filter_dialog_task_container,
                taskContainerVisiblityListener);

        this.formToggle = initToggle(
                view,
                R.id.filter_dialog_form_toggle,
                R.id.filter_dialog_form_container,
                formContainerVisiblityListener);

        this.processToggle = initToggle(
                view,
                R.id.filter_dialog_process_toggle,
                R.id.filter_dialog_process_container,
                processContainerVisibilityListener);

        this.assetToggle = initToggle(
                view,
                R.id.filter_dialog_asset_toggle,
                R.id.filter_dialog_asset_container,
                assetContainerVisibilityListener);

        taskToggle.setChecked(currentFilter.isTasksEnabled());
        formToggle.setChecked(currentFilter.isFormsEnabled());
        processToggle.setChecked(currentFilter.isProcessesEnabled());
        assetToggle.setChecked(currentFilter.isAssetsEnabled());
    }

    private ToggleButton initToggle(View view, int toggleViewId, int filterContainerId, OnViewVisiblityChangeListener containerVisiblityListener) {
        View filterContainer = view.findViewById(filterContainerId);
        ToggleButton toggleView = (ToggleButton) view.findViewById(toggleViewId);
        toggleView.setOnCheckedChangeListener(getToggleListener(filterContainer, containerVisiblityListener));
        return toggleView;
    }

    /**
     * Order: show or hide the container, load the section if needed, refresh the empty view,
     * resize the dialog, and finally enforce single selection in dashboard mode.
     */
    private CompoundButton.OnCheckedChangeListener getToggleListener(final View filterContainer, final OnViewVisiblityChangeListener containerVisiblityListener) {
        return new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                filterContainer.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                containerVisiblityListener.onViewVisibilityChange(isChecked);
                updateEmptyViewVisibility();
                updateDialogDimensions();

                if (isChecked && dashboardMode) {
                    untoggleAllExcept((ToggleButton) compoundButton);
                }
            }
        };
    }

    /**
     * Unchecking the others fires their own listeners with false, which hides their containers and
     * updates the empty view.
     */
    private void untoggleAllExcept(ToggleButton exceptThis) {
        ToggleButton[] toggles = new ToggleButton[] {
                taskToggle,
                formToggle,
                processToggle,
                assetToggle
        };

        for (ToggleButton toggle : toggles) {
            if (toggle != exceptThis && toggle.isChecked()) {
                toggle.setChecked(false);
            }
        }
    }

    /**
     * Sizes the dialog to 90% of the screen in both directions. It returns early while no Dialog
     * exists, and onActivityCreated calls it again later.
     */
    private void updateDialogDimensions() {
        Dialog dialog = getDialog();

        if (dialog == null) {
            return;
        }

        DialogSizer sizer = DialogSizer.forDialog(dialog)
                .width(DialogSizer.DialogDimensionWidth.relativeToScreen(0.9f));
        sizer.height(DialogSizer.DialogDimensionHeight.relativeToScreen(0.9f));
        sizer.apply();
    }

    /**
     * Also reads "me" and "org", so choosing one of them with no section open hides the empty
     * view.
     */
    private void updateEmptyViewVisibility() {
        emptyView.setVisibility(areAllTogglesUnchecked() ? View.VISIBLE : View.GONE);
    }

    /**
     * "Any" is not part of the check. With "any" chosen and no section checked this returns true,
     * and applyFilterOptions then resets instead of applying.
     */
    private boolean areAllTogglesUnchecked() {
        return !taskToggle.isChecked() &&
                !formToggle.isChecked() &&
                !processToggle.isChecked() &&
                !assetToggle.isChecked() &&
                !assignMeToggle.isChecked() &&
                !assignOrgToggle.isChecked();
    }

    /**
     * Starts eight spinner loads, one per task spinner, and each selects the saved value once it
     * is loaded.
     */
    private void loadTaskFilters() {
        if (taskFiltersLoaded) {
            return;
        }

        taskFiltersLoaded = true;

        // A saved status description is matched against the name column. Otherwise the status is
        // matched by workflow group id against the id column.
        if (!TextUtils.isEmpty(currentFilter.getTaskWorkflowDescription())) {
            initializeSpinner(Uris.TASK_WORKFLOW_TEMPLATE_FILTERS, taskStatus,
                    currentFilter.getTaskWorkflowDescription());
        } else {
            initializeSpinner(Uris.TASK_WORKFLOW_TEMPLATE_FILTERS, taskStatus,
                    currentFilter.getTaskWorkflowGroupId());
        }

        initializeSpinner(Uris.TASK_TYPE_FILTERS, taskType, currentFilter.getTaskTypeLinkId());
        initializeSpinner(Uris.ISSUED_TO_ORGANISATION_FILTERS, taskIssuedToOrg, currentFilter.getTaskIssuedToOrganisationId());
        // Person ids are strings, so this overload matches the id column directly against the
        // saved text.
        initializeSpinner(Uris.ISSUED_TO_USER_FILTERS, taskIssuedToUser, 0, currentFilter.getTaskIssuedToUserPersonId());
        initializeSpinner(Uris.ISSUED_BY_ORGANISATION_FILTERS, taskIssuedByOrg, currentFilter.getTaskIssuedByOrganisationId());
        initializeSpinner(Uris.USER_FILTERS, taskIssuedByUser, currentFilter.getTaskIssuedByUserId());
        initializeSpinner(Uris.PACKAGE_FILTERS, taskPackage, currentFilter.getTaskPackageDescription());
        initializeSpinner(Uris.PRIORITY_FILTERS, taskPriority, currentFilter.getTaskPriorityDescription());
    }

    private void loadFormFilters() {
        if (formFiltersLoaded) {
            return;
        }

        formFiltersLoaded = true;

        if (!TextUtils.isEmpty(currentFilter.getFormWorkflowDescription())) {
            initializeSpinner(Uris.FORM_WORKFLOW_TEMPLATE_FILTERS, formStatus,
                    currentFilter.getFormWorkflowDescription());
        } else {
            initializeSpinner(Uris.FORM_WORKFLOW_TEMPLATE_FILTERS, formStatus,
                    currentFilter.getFormWorkflowGroupId());
        }

        // Form type gets formTypeSelectedListener, and form name gets only the placeholder here
        // (load false). Its real load starts from that listener, so the name list always matches
        // the selected type.
        initializeSpinner(Uris.FORM_TYPE_FILTERS, formType, 0, String.valueOf(currentFilter.getFormTypeId()), formTypeSelectedListener, /* load= */ true);
        initializeSpinner(Uris.FORM_TEMPLATE_FILTERS, formName, 0, String.valueOf(currentFilter.getFormTemplateId()), spinnerItemSelectedListener, /* load= */ false);
        initializeSpinner(Uris.ISSUED_TO_ORGANISATION_FILTERS, formIssuedToOrg, currentFilter.getFormIssuedToOrganisationId());
        initializeSpinner(Uris.ISSUED_BY_ORGANISATION_FILTERS, formIssuedByOrg, currentFilter.getFormIssuedByOrganisationId());
        initializeSpinner(Uris.USER_FILTERS, formIssuedByUser, currentFilter.getFormIssuedByUserId());
        // Unlike the spinners, the title is filled at once, and its row indicator is on whenever
        // the saved title is not empty.
        initializeEditText(formTitle, currentFilter.getFormTitle());
    }

    private void loadProcessFilters() {
        if (processFiltersLoaded) {
            return;
        }

        processFiltersLoaded = true;
        initializeSpinner(Uris.PACKAGE_FILTERS, processPackage, currentFilter.getProcessPackageDescription());
        initializeSpinner(Uris.PROCESS_FILTER, processName, currentFilter.getProcessId());
        initializeSpinner(Uris.ISSUED_TO_ORGANISATION_FILTERS, processIssuedToOrg, currentFilter.getProcessIssuedToOrganisationId());
        initializeSpinner(Uris.ISSUED_BY_ORGANISATION_FILTERS, processIssuedByOrg, currentFilter.getProcessIssuedByOrganisationId());
        // The same issued-to-user source as tasks, limited by for_processes=true.
        initializeSpinner(Uris.ISSUED_TO_USER_FILTERS.buildUpon().appendQueryParameter("for_processes", "true").build(), processIssuedToUser, 0, currentFilter.getProcessIssuedToUserPersonId());
    }

    private void loadAssetFilters() {
        if (assetFiltersLoaded) {
            return;
        }

        assetFiltersLoaded = true;

        if (!TextUtils.isEmpty(currentFilter.getAssetWorkflowDescription())) {
            initializeSpinner(Uris.ASSET_WORKFLOW_TEMPLATE_FILTERS, assetStatus,
                    currentFilter.getAssetWorkflowDescription());
        } else {
            initializeSpinner(Uris.ASSET_WORKFLOW_TEMPLATE_FILTERS, assetStatus,
                    currentFilter.getAssetWorkflowGroupId());
        }

        initializeSpinner(Uris.ELEMENT_CLASSIFICATION_FILTERS, assetClassification,
                currentFilter.getAssetClassificationId());

        initializeSpinner(Uris.ISSUED_TO_ORGANISATION_FILTERS, assetIssuedToOrg,
                currentFilter.getAssetIssuedToOrganisationId());

        initializeSpinner(Uris.ISSUED_BY_ORGANISATION_FILTERS, assetIssuedByOrg,
                currentFilter.getAssetIssuedByOrganisationId());
    }

    /**
     * String values are matched against the name column, for example a package description.
     */
    private void initializeSpinner(Uri contentUri, LoadableSpinner spinner, String selectedItem) {
        initializeSpinner(contentUri, spinner, NAME_COLUMN_INDEX, selectedItem);
    }

    /**
     * Int ids are matched as text against the id column. For example, 42 selects the row whose _id
     * column reads "42".
     */
    private void initializeSpinner(Uri contentUri, LoadableSpinner spinner, int selectedItemId) {
        initializeSpinner(contentUri, spinner, ID_COLUMN_INDEX, String.valueOf(selectedItemId));
    }

    private void initializeSpinner(Uri contentUri, LoadableSpinner spinner, int columnIndex, String  selectedItem) {
        initializeSpinner(contentUri, spinner, columnIndex, selectedItem, spinnerItemSelectedListener, /* load= */ true);
    }

    /**
     * Common path: count the load, set the placeholder adapter and the selection listener, then
     * start the query. With load false, only the placeholder and listener are set and nothing is
     * counted.
     */
    private void initializeSpinner(Uri contentUri, LoadableSpinner spinner, int columnIndex, String selectedItem, AdapterView.OnItemSelectedListener itemSelectedListener, boolean load) {

        if (load) {
            spinnersToLoad++;
            // The loading view is made visible only when the count goes from 0 to 1. Loads started
            // while others are pending only raise the target.
            if (spinnersToLoad == 1) {
                loadingView.setVisibility(View.VISIBLE);
            }
        }

        // The placeholder guarantees one selected row, with id 0 and an empty name, before the
        // real data arrives, so reading the spinner early yields 0 or an empty string.
        spinner.setAdapter(getEmptySpinnerAdapter());
        spinner.setOnItemSelectedListener(itemSelectedListener);

        if (load) {
            // The count has already been increased before the load starts, so the callback
            // compares against the full number of loads requested.
            spinner.load(contentUri, spinnerViewBinder, getSpinnerLoadedListener(columnIndex, selectedItem));
        }
    }

    /**
     * The text is set before the watcher is added, so the initial value updates the indicator
     * directly here rather than through the watcher.
     */
    private void initializeEditText(EditText editText, String defaultText) {
        editText.setText(defaultText);
        updateFilterIndicatorState((TableRow) editText.getParent(), !TextUtils.isEmpty(defaultText));
        editText.addTextChangedListener(getTextWatcher(editText, this));
    }

    private LoadableSpinner.LoadableSpinnerAdapter getEmptySpinnerAdapter() {
        // A fresh single-row cursor for each spinner, with the same two columns as the real data
        // so the binder and the id and name reads work on it.
        MatrixCursor emptyCursor = new MatrixCursor(new String[] { "_id", "name" });
        emptyCursor.addRow(new String[] { "0", "" });
        return new LoadableSpinner.LoadableSpinnerAdapter(getActivity(), emptyCursor, spinnerViewBinder);
    }

    /**
     * Selects the saved value on the loaded data first, then counts the load. With 8 requested,
     * the 8th callback fades from the loading view to the scroll view.
     */
    private LoadableSpinner.OnSpinnerLoadedListener getSpinnerLoadedListener(final int columnIndex, final String selectedValue) {
        return new LoadableSpinner.OnSpinnerLoadedListener() {
            @Override
            public void onSpinnerLoaded(LoadableSpinner spinner) {
                selectSpinnerItem(spinner, columnIndex, selectedValue);

                spinnersLoaded++;
                if (spinnersLoaded >= spinnersToLoad) {
                    FadeUtil.toggleViewVisibility(scrollView, loadingView);
                }
            }
        };
    }

    /**
     * An empty saved value or a missing adapter selects nothing and keeps the current position.
     * Otherwise the first row whose chosen column equals the value as text is selected.
     */
    private void selectSpinnerItem(LoadableSpinner spinner, int comparisonColumnIndex, String selectedValue) {
        LoadableSpinner.LoadableSpinnerAdapter spinnerAdapter = (LoadableSpinner.LoadableSpinnerAdapter) spinner.getAdapter();
        if (spinnerAdapter == null || TextUtils.isEmpty(selectedValue)) {
            return;
        }
        Cursor spinnerData = spinnerAdapter.getCursor();
        if (spinnerData != null) {
            int i = 0;
            // moveToNext advances from the cursor's current position, and i counts the rows
            // visited as the position passed to setSelection. If no row matches, the selection
            // stays unchanged.
            while (spinnerData.moveToNext()) {
                String itemComparisonValue = spinnerData.getString(comparisonColumnIndex);
                if (selectedValue.equals(itemComparisonValue)) {
                    spinner.setSelection(i);
                    break;
                }
                i++;
            }
        }
    }

    private static TextWatcher getTextWatcher(EditText editText, FilterDialogFragment fragment) {
        // Weak references so the watcher doesn't keep the fragment or its view alive
        final WeakReference<EditText> editTextRef = new WeakReference<EditText>(editText);
        final WeakReference<FilterDialogFragment> fragRef = new WeakReference<FilterDialogFragment>(fragment);

        return new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) { }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Either reference may already be cleared, and then the change is ignored.
                EditText editText = editTextRef.get();
                FilterDialogFragment fragment = fragRef.get();

                if (editText != null && fragment != null) {
                    TableRow filterRowContainer = (TableRow) editText.getParent();
                    fragment.updateFilterIndicatorState(filterRowContainer, !TextUtils.isEmpty(charSequence));
                }
            }
        };
    }

    /**
     * The indicator is the row's third child (index 2), and it switches between the on and off
     * backgrounds. A null row is ignored.
     */
    private void updateFilterIndicatorState(TableRow filterRowContainer, boolean isOn) {
        if (filterRowContainer != null) {
            int filterIndicatorDrawableId = isOn ? R.drawable.filter_dialog_indicator_on : R.drawable.filter_dialog_indicator_off;
            View filterIndicator = filterRowContainer.getChildAt(2);
            filterIndicator.setBackgroundResource(filterIndicatorDrawableId);
        }
    }

    private void initDashboardButtons(View view) {
        initDashboardButton(view, R.id.filter_dialog_task_dashboard, POIType.TASK);
        initDashboardButton(view, R.id.filter_dialog_form_dashboard, POIType.FORM);
        initDashboardButton(view, R.id.filter_dialog_process_dashboard, POIType.PROCESS);
        initDashboardButton(view, R.id.filter_dialog_asset_dashboard, POIType.ASSET);
    }

    /**
     * Dashboard buttons open the preview for their own type whatever the toggles say.
     */
    private void initDashboardButton(View view, int buttonId, POIType poiType) {
        View button = view.findViewById(buttonId);
        button.setOnClickListener(getDashboardButtonClickListener(poiType));
    }

    private View.OnClickListener getDashboardButtonClickListener(final POIType poiType) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFilterTilePreviewDialog(poiType);
            }
        };
    }

    private void initButtons(View view) {
        view.findViewById(R.id.apply).setOnClickListener(applyClickListener);
        view.findViewById(R.id.reset).setOnClickListener(resetClickListener);
        view.findViewById(R.id.cancel).setOnClickListener(cancelClickListener);
        view.findViewById(R.id.save).setOnClickListener(saveClickListener);
    }

    /**
     * Used by the save button. Only one section can be checked in dashboard mode, but outside it
     * this order decides the result.
     */
    private POIType getSelectedPoiType() {
        if (taskToggle.isChecked()) {
            return POIType.TASK;
        } else if (formToggle.isChecked()) {
            return POIType.FORM;
        } else if (processToggle.isChecked()) {
            return POIType.PROCESS;
        } else if (assetToggle.isChecked()) {
            return POIType.ASSET;
        }
        return null;
    }

    /**
     * Dashboard mode saves a tile instead of applying a filter, so apply, reset, show counts and
     * the per-section dashboard buttons are hidden and save is shown.
     */
    private void initDashboardMode(View view) {
        view.findViewById(R.id.filter_dialog_show_counts).setVisibility(View.GONE);
        view.findViewById(R.id.filter_dialog_task_dashboard).setVisibility(View.GONE);
        view.findViewById(R.id.filter_dialog_form_dashboard).setVisibility(View.GONE);
        view.findViewById(R.id.filter_dialog_process_dashboard).setVisibility(View.GONE);
        view.findViewById(R.id.filter_dialog_asset_dashboard).setVisibility(View.GONE);
        view.findViewById(R.id.reset).setVisibility(View.GONE);
        view.findViewById(R.id.apply).setVisibility(View.GONE);
        view.findViewById(R.id.save).setVisibility(View.VISIBLE);
    }

    /**
     * The counts choice is saved to user settings only when it changed and the user already has
     * that setting. Then, with no section and neither "me" nor "org" chosen, the filter is reset;
     * otherwise a new filter is built and applied.
     */
    private void applyFilterOptions() {
        if (hasShowCountsChangedAndCanBePersisted()) {
            updateShowCountsSetting();
        }

        if (areAllTogglesUnchecked()) {
            resetAndClose();
        } else {
            newFilterApplied(getSelectedFilterOptions());
        }
    }

    /**
     * Not changed means no write. A changed value is written only if the user's settings map
     * exists and already contains ViewLocationTreeCounts.
     */
    private boolean hasShowCountsChangedAndCanBePersisted() {
        if (P2D2.shouldShowCounts() == shouldShowCounts()) {
            return false;
        } else {
            Map<String, Setting> currentUserSettings = P2D2.getCurrentUser().getSettings();
            return currentUserSettings != null && currentUserSettings.get("ViewLocationTreeCounts") != null;
        }
    }

    private void updateShowCountsSetting() {
        // Stored as "1" when checked and "0" otherwise.
        String showCountsValue = String.valueOf(shouldShowCounts() ? 1 : 0);
        new SettingHandler(getActivity()).updateSetting(
                P2D2.getCurrentUser().getUserId(),
                "ViewLocationTreeCounts",
                showCountsValue);
    }

    /**
     * Builds a new Filter and reads only the checked sections, so an unchecked section keeps
     * Filter's defaults. This also writes the IssuedToMe setting, on both the apply and the tile
     * preview path.
     */
    private Filter getSelectedFilterOptions() {
        Filter filter = new Filter();
        filter.setFilterApplied(true);

        filter.setTasksEnabled(taskToggle.isChecked());
        filter.setFormsEnabled(formToggle.isChecked());
        filter.setProcessesEnabled(processToggle.isChecked());
        filter.setAssetsEnabled(assetToggle.isChecked());

        if (filter.isTasksEnabled()) {
            filter.setTaskWorkflowGroupId(getSelectedItemId(taskStatus));
            String taskWorkflowDescription = getSelectedItemText(taskStatus);
            // Status id 0 means no workflow group was chosen. The selected text is then kept as a
            // status description unless it is "All Statuses". At position 0 the text is empty, so
            // an empty description is stored.
            if (filter.getTaskWorkflowGroupId() == 0 && !taskWorkflowDescription.equals("All Statuses")) {
                filter.setTaskWorkflowDescription(taskWorkflowDescription);
            }
            filter.setTaskTypeLinkId(getSelectedItemId(taskType));
            filter.setTaskPackageDescription(getSelectedItemText(taskPackage));
            filter.setTaskPriorityDescription(getSelectedItemText(taskPriority));
            filter.setTaskIssuedToOrganisationId(getSelectedItemId(taskIssuedToOrg));
            filter.setTaskIssuedToUserPersonId(getSelectedItemStringId(taskIssuedToUser));
            filter.setTaskIssuedByOrganisationId(getSelectedItemId(taskIssuedByOrg));
            filter.setTaskIssuedByUserId(getSelectedItemId(taskIssuedByUser));
            filter.setTaskIssuedDate(getIssuedDate(taskIssuedDateOptions, taskIssuedDateContainer));
            filter.setTaskOverdue(taskOverdue.isChecked());
        }

        if (filter.isFormsEnabled()) {
            filter.setFormWorkflowGroupId(getSelectedItemId(formStatus));
            String formWorkflowDescription = getSelectedItemText(formStatus);
            if (filter.getFormWorkflowGroupId() == 0 && !formWorkflowDescription.equals("All Statuses")) {
                filter.setFormWorkflowDescription(formWorkflowDescription);
            }
            filter.setFormTypeId(getSelectedItemId(formType));
            filter.setFormTemplateId(getSelectedItemId(formName));
            filter.setFormTitle(formTitle.getText().toString());
            filter.setFormIssuedToOrganisationId(getSelectedItemId(formIssuedToOrg));
            filter.setFormIssuedByOrganisationId(getSelectedItemId(formIssuedByOrg));
            filter.setFormIssuedByUserId(getSelectedItemId(formIssuedByUser));
            filter.setFormIssuedDate(getIssuedDate(formIssuedDateOptions, formIssuedDateContainer));
            filter.setFormExpired(formOverdue.isChecked());
        }

        if (filter.isProcessesEnabled()) {
            filter.setProcessPackageDescription(getSelectedItemText(processPackage));
            filter.setProcessId(getSelectedItemId(processName));
            filter.setProcessIssuedToOrganisationId(getSelectedItemId(processIssuedToOrg));
            filter.setProcessIssuedToUserPersonId(getSelectedItemStringId(processIssuedToUser));
            filter.setProcessIssuedByOrganisationId(getSelectedItemId(processIssuedByOrg));
        }

        if (filter.isAssetsEnabled()) {
            filter.setAssetWorkflowGroupId(getSelectedItemId(assetStatus));
            String assetWorkflowDescription = getSelectedItemText(assetStatus);
            if (filter.getAssetWorkflowGroupId() == 0 && !assetWorkflowDescription.equals("All Statuses")) {
                filter.setAssetWorkflowDescription(assetWorkflowDescription);
            }
            filter.setAssetIssuedToOrganisationId(getSelectedItemId(assetIssuedToOrg));
            filter.setAssetIssuedByOrganisationId(getSelectedItemId(assetIssuedByOrg));
            filter.setAssetClassificationId(getSelectedItemId(assetClassification));
            filter.setAssetOverdue(assetOverdue.isChecked());
        }

        // "Me" writes IssuedToMe 1 and "org" writes 2. With "any" the setting is written as 0
        // here.
        if (assignMeToggle.isChecked()) {
            addAssignToMe(filter);
        } else if (assignOrgToggle.isChecked()) {
            addAssignToOrg(filter);
        } else {
            new SettingHandler(getContext()).updateSetting(
                    P2D2.getCurrentUser().getUserId(),
                    "IssuedToMe",
                    String.valueOf(0));
        }

        return filter;
    }

    /**
     * Turns on all four sections, overriding the section toggles, and fixes issued-to-user for
     * tasks and processes to the current user's person id. Other fields of sections that were
     * toggled off stay at their defaults.
     */
    private void addAssignToMe(Filter filter) {
        new SettingHandler(getContext()).updateSetting(
                P2D2.getCurrentUser().getUserId(),
                "IssuedToMe",
                String.valueOf(1));

        filter.setTasksEnabled(true);
        filter.setFormsEnabled(true);
        filter.setProcessesEnabled(true);
        filter.setAssetsEnabled(true);

        filter.setTaskIssuedToUserPersonId(P2D2.getCurrentUser().getPersonId());
        filter.setProcessIssuedToUserPersonId(P2D2.getCurrentUser().getPersonId());
    }

    /**
     * Like addAssignToMe, but it writes 2 and fixes issued-to-org in all four sections to the
     * current user's organisation id.
     */
    private void addAssignToOrg(Filter filter) {
        new SettingHandler(getContext()).updateSetting(
                P2D2.getCurrentUser().getUserId(),
                "IssuedToMe",
                String.valueOf(2));

        filter.setTasksEnabled(true);
        filter.setFormsEnabled(true);
        filter.setProcessesEnabled(true);
        filter.setAssetsEnabled(true);

        filter.setTaskIssuedToOrganisationId(P2D2.getCurrentUser().getOrganisationId());
        filter.setFormIssuedToOrganisationId(P2D2.getCurrentUser().getOrganisationId());
        filter.setProcessIssuedToOrganisationId(P2D2.getCurrentUser().getOrganisationId());
        filter.setAssetIssuedToOrganisationId(P2D2.getCurrentUser().getOrganisationId());
    }

    /**
     * The selected item of a cursor adapter is its cursor moved to that row. With no selection or
     * no spinner, the result is 0.
     */
    private int getSelectedItemId(Spinner spinner) {
        int selectedItemId = 0;
        if (spinner != null) {
            Cursor spinnerData = (Cursor) spinner.getSelectedItem();
            if (spinnerData != null) {
                selectedItemId = spinnerData.getInt(ID_COLUMN_INDEX);
            }
        }
        return selectedItemId;
    }

    private String getSelectedItemStringId(Spinner spinner) {
        String selectedItemId = "";
        if (spinner != null) {
            Cursor spinnerData = (Cursor) spinner.getSelectedItem();
            if (spinnerData != null) {
                selectedItemId = spinnerData.getString(ID_COLUMN_INDEX);
            }
        }
        // The id "0", from the placeholder or the first row, becomes an empty string, so an
        // unselected person is stored as empty.
        return !"0".equals(selectedItemId) ? selectedItemId : "";
    }

    public String getSelectedItemText(Spinner spinner) {
        String selectedText = "";
        // Position 0 always yields an empty string, so the placeholder or all row never counts as
        // a chosen description.
        if (spinner != null && spinner.getSelectedItemPosition() > 0) {
            Cursor spinnerData = (Cursor) spinner.getSelectedItem();
            if (spinnerData != null) {
                selectedText = spinnerData.getString(NAME_COLUMN_INDEX);
            }
        }
        return selectedText;
    }

    /**
     * Starts from ALL. Range is used only when both pickers hold a date, and relative only when
     * the value is positive. For example, "3" with weeks gives value 3 and unit 1, while empty or
     * non-numeric text parses to 0 and falls back to ALL.
     */
    private Filter.IssuedDate getIssuedDate(View generalCheckbox, View dateRangeContainer) {
        Filter.IssuedDate issuedDate = new Filter.IssuedDate(Filter.IssuedDate.Type.ALL);

        RadioGroup checkboxGroup = (RadioGroup) generalCheckbox;
        if (checkboxGroup != null) {
            int selectedCheckboxId = checkboxGroup.getCheckedRadioButtonId();

            if (selectedCheckboxId == R.id.filter_issued_date_range) {
                Calendar startDateCal = getDate(dateRangeContainer, R.id.filter_issued_date_range_start);
                Calendar endDateCal = getDate(dateRangeContainer, R.id.filter_issued_date_range_end);
                if (startDateCal != null && endDateCal != null) {
                    issuedDate = new Filter.IssuedDate(startDateCal, endDateCal);
                }
            } else if (selectedCheckboxId == R.id.filter_issued_date_relative) {
                int value = getNumberInput(dateRangeContainer, R.id.filter_issued_date_relative_value);
                int unit = getSpinnerPosition(dateRangeContainer, R.id.filter_issued_date_relative_unit);
                // getSpinnerPosition returns -1 when nothing is selected and 0 when the spinner is
                // missing, so unit must also be checked here.
                if (value > 0 && unit >= 0) {
                    issuedDate = new Filter.IssuedDate(value, unit);
                }
            }
        }

        return issuedDate;
    }

    private Calendar getDate(View issuedDateView, int viewId) {
        DatePickerEditText datePicker = (DatePickerEditText) issuedDateView.findViewById(viewId);
        return datePicker != null ? datePicker.getCalendar() : null;
    }

    private int getNumberInput(View issuedDateView, int viewId) {
        EditText valueEditText = (EditText) issuedDateView.findViewById(viewId);
        String value = valueEditText.getText().toString();
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException exception) {
            // Empty or non-numeric input becomes 0, which getIssuedDate treats as no relative
            // date.
            return 0;
        }
    }

    private int getSpinnerPosition(View issuedDateView, int viewId) {
        Spinner spinner = (Spinner) issuedDateView.findViewById(viewId);
        return spinner != null ? spinner.getSelectedItemPosition() : 0;
    }

    /**
     * Clears the IssuedToMe setting, then applies a null filter, which the listener receives as a
     * reset.
     */
    private void resetAndClose() {
        new SettingHandler(getContext()).updateSetting(
                P2D2.getCurrentUser().getUserId(),
                "IssuedToMe",
                String.valueOf(0));

        newFilterApplied(null);
    }

    /**
     * Stores the filter, marks it as newly applied and stores the counts choice in P2D2 before
     * notifying. A non-null filter means set and null means reset, and the dialog is always
     * dismissed afterwards.
     */
    private void newFilterApplied(Filter filter) {
        P2D2.setFilter(filter);
        P2D2.setNewFilterApplied(true);
        P2D2.setShowCounts(shouldShowCounts());
        if (onFilterSetListener != null) {
            if (filter != null) {
                onFilterSetListener.onFilterSet();
            } else {
                onFilterSetListener.onFilterReset();
            }
        }

        close();
    }

    private boolean shouldShowCounts() {
        return showCounts.isChecked();
    }

    private void close() {
        dismiss();
    }

    /**
     * Never returns null, so currentFilter is usable even without a stored filter.
     */
    private Filter getCurrentFilter() {
        Filter filter = P2D2.getFilter();
        return (filter != null) ? filter : new Filter();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog is created without a title bar.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Applies the 90% sizing once the dialog exists; toggle changes call it again later.
        super.onActivityCreated(savedInstanceState);
        updateDialogDimensions();
    }

    /**
     * Builds the filter from the controls and turns its non-default values for this type into
     * details. With no details, a toast asks for options and no preview opens. Otherwise the
     * preview gets the type, the tile id (null for a new tile), a generated name and the details.
     */
    private void showFilterTilePreviewDialog(POIType poiType) {
        Filter filterOptions = getSelectedFilterOptions();
        List<FilterTileDetail> details = getDashboardTileDetailsFor(poiType, filterOptions);
        if (!details.isEmpty()) {
            String tileName = generateDefaultTileName(poiType, filterOptions);
            FilterTilePreviewDialogFragment fragment = FilterTilePreviewDialogFragment.getInstance(
                    poiType,
                    filterTileId,
                    tileName,
                    details);

            FragmentUtil.showDialog(
                    getFragmentManager(),
                    fragment,
                    "filter_tile_preview_dialog_fragment");
        } else {
            ToastUtil.show(getActivity(), R.string.filter_please_select_dashboard_options);
        }
    }

    private String generateDefaultTileName(POIType poiType, Filter filterOptions) {
        return new FilterTileNameGenerator(filterOptions, this).buildNameFor(poiType);
    }

    /**
     * The default branch gives an empty list, which showFilterTilePreviewDialog treats as no
     * options selected.
     */
    private List<FilterTileDetail> getDashboardTileDetailsFor(POIType tileType, Filter filterOptions) {
        switch (tileType) {
            case TASK:
                return getDashboardTileDetailsForTask(filterOptions);
            case FORM:
                return getDashboardTileDetailsForForm(filterOptions);
            case PROCESS:
                return getDashboardTileDetailsForProcess(filterOptions);
            case ASSET:
                return getDashboardTileDetailsForAsset(filterOptions);
            default:
                return new ArrayList<>();
        }
    }

    /**
     * Each helper call adds a detail only when its value differs from the default, so unchosen
     * fields never appear. Id-based fields show the spinner's current text as their display value.
     */
    private List<FilterTileDetail> getDashboardTileDetailsForTask(Filter filterOptions) {
        List<FilterTileDetail> details = new ArrayList<>();
        addFilterOption(details, "Task Status", filterOptions.getTaskWorkflowGroupId(), taskStatus);
        addFilterOption(details, "Task Status Description", filterOptions.getTaskWorkflowDescription());
        addFilterOption(details, "Task Type", filterOptions.getTaskTypeLinkId(), taskType);
        addFilterOption(details, "Task Issued To Org", filterOptions.getTaskIssuedToOrganisationId(), taskIssuedToOrg);
        addFilterOption(details, "Task Issued To User", filterOptions.getTaskIssuedToUserPersonId(), taskIssuedToUser);
        addFilterOption(details, "Task Issued By Org", filterOptions.getTaskIssuedByOrganisationId(), taskIssuedByOrg);
        addFilterOption(details, "Task Issued By User", filterOptions.getTaskIssuedByUserId(), taskIssuedByUser);
        addFilterOption(details, "Task Overdue", filterOptions.isTaskOverdue());
        addFilterOption(details, "Task Package", filterOptions.getTaskPackageDescription());
        addFilterOption(details, "Task Priority", filterOptions.getTaskPriorityDescription());
        addIssuedDateFilterOptions(
                details,
                filterOptions.getTaskIssuedDate(),
                "Task Issued Between",
                "Task Issued In The Last");
        return details;
    }

    /**
     * The form template is read from the form name spinner, whose choices follow the selected form
     * type.
     */
    private List<FilterTileDetail> getDashboardTileDetailsForForm(Filter filterOptions) {
        List<FilterTileDetail> details = new ArrayList<>();
        addFilterOption(details, "Form Status", filterOptions.getFormWorkflowGroupId(), formStatus);
        addFilterOption(details, "Form Status Description", filterOptions.getFormWorkflowDescription());
        addFilterOption(details, "Form Type", filterOptions.getFormTypeId(), formType);
        addFilterOption(details, "Form Template", filterOptions.getFormTemplateId(), formName);
        addFilterOption(details, "Form Title", filterOptions.getFormTitle());
        addFilterOption(details, "Form Issued To Org", filterOptions.getFormIssuedToOrganisationId(), formIssuedToOrg);
        addFilterOption(details, "Form Issued By Org", filterOptions.getFormIssuedByOrganisationId(), formIssuedByOrg);
        addFilterOption(details, "Form Issued By User", filterOptions.getFormIssuedByUserId(), formIssuedByUser);
        addFilterOption(details, "Form Expired", filterOptions.isFormExpired());
        addIssuedDateFilterOptions(
                details,
                filterOptions.getFormIssuedDate(),
                "Form Issued Between",
                "Form Issued In The Last");
        return details;
    }

    private List<FilterTileDetail> getDashboardTileDetailsForProcess(Filter filterOptions) {
        List<FilterTileDetail> details = new ArrayList<>();
        addFilterOption(details, "Process", filterOptions.getProcessId(), processName);
        addFilterOption(details, "Process Issued To Org", filterOptions.getProcessIssuedToOrganisationId(), processIssuedToOrg);
        addFilterOption(details, "Process Issued To User", filterOptions.getProcessIssuedToUserPersonId(), processIssuedToUser);
        addFilterOption(details, "Process Issued By Org", filterOptions.getProcessIssuedByOrganisationId(), processIssuedByOrg);
        addFilterOption(details, "Process Package", filterOptions.getProcessPackageDescription());
        return details;
    }

    private List<FilterTileDetail> getDashboardTileDetailsForAsset(Filter filterOptions) {
        List<FilterTileDetail> details = new ArrayList<>();
        addFilterOption(details, "Asset Status", filterOptions.getAssetWorkflowGroupId(), assetStatus);
        addFilterOption(details, "Asset Status Description", filterOptions.getAssetWorkflowDescription());
        addFilterOption(details, "Asset Issued To Org", filterOptions.getAssetIssuedToOrganisationId(), assetIssuedToOrg);
        addFilterOption(details, "Asset Issued By Org", filterOptions.getAssetIssuedByOrganisationId(), assetIssuedByOrg);
        addFilterOption(details, "Asset Classification", filterOptions.getAssetClassificationId(), assetClassification);
        addFilterOption(details, "Asset Overdue", filterOptions.isAssetOverdue());
        return details;
    }

    /**
     * Id fields use "0" as the default. For example, task type id 7 is added with its spinner text
     * as display, and id 0 is skipped.
     */
    private void addFilterOption(List<FilterTileDetail> details, String title, int filterValue, Spinner filterSpinner) {
        String selectedItemText = getSelectedItemText(filterSpinner);
        addFilterOption(details, title, filterValue, selectedItemText, String.valueOf(0));
    }

    /**
     * String fields backed by a spinner use the spinner text for display and skip empty values.
     */
    private void addFilterOption(List<FilterTileDetail> details, String title, String filterValue, Spinner filterSpinner) {
        addFilterOption(details, title, filterValue, getSelectedItemText(filterSpinner), "");
    }

    /**
     * Default "false" means only a true flag is added, and it is displayed as Yes.
     */
    private void addFilterOption(List<FilterTileDetail> details, String title, boolean filterValue) {
        String displayValue = filterValue ? FILTER_VALUE_TEXT_YES : FILTER_VALUE_TEXT_NO;
        addFilterOption(details, title, filterValue, displayValue, String.valueOf(false));
    }

    /**
     * Plain text fields skip empty values and display the value itself.
     */
    private void addFilterOption(List<FilterTileDetail> details, String title, String filterValue) {
        addFilterOption(details, title, filterValue, "");
    }

    private void addFilterOption(List<FilterTileDetail> details, String title, Object filterValue, String defaultValue) {
        addFilterOption(details, title, filterValue, String.valueOf(filterValue), defaultValue);
    }

    /**
     * A null value is skipped. Otherwise the value is compared to the default as text, so an int 0
     * matches "0" and false matches "false".
     */
    private void addFilterOption(List<FilterTileDetail> details, String title, Object filterValue, String displayValue, String defaultValue) {
        if (filterValue != null) {
            String value = String.valueOf(filterValue);
            if (!value.equals(defaultValue)) {
                FilterTileDetail detail = new FilterTileDetail(title, value, displayValue);
                details.add(detail);
            }
        }
    }

    /**
     * Range dates become "start,end" from the database strings, displayed as the start and end
     * display strings joined by the localized "and". Relative dates become "value,unit", for
     * example "3,1", displayed as the value followed by the unit's name. Incomplete or
     * out-of-range dates, and ALL, add nothing.
     */
    private void addIssuedDateFilterOptions(List<FilterTileDetail> details, Filter.IssuedDate issuedDate, String startDateLabel, String relativeValueLabel) {
        if (issuedDate != null) {
            if (issuedDate.getType() == Filter.IssuedDate.Type.RANGE) {
                String startDate = issuedDate.getStartDateDatabaseString();
                String endDate = issuedDate.getEndDateDatabaseString();
                if (!TextUtils.isEmpty(startDate) && !TextUtils.isEmpty(endDate)) {
                    String filterValue = startDate + FILTER_VALUE_SEPARATOR + endDate;
                    String displayValue = issuedDate.getStartDateDisplayString() + " " + getString(R.string.and) + " " + issuedDate.getEndDateDisplayString();
                    addFilterOption(details, startDateLabel, filterValue, displayValue, "");
                }
            } else if (issuedDate.getType() == Filter.IssuedDate.Type.RELATIVE) {
                int relativeValue = issuedDate.getRelativeValue();
                int relativeUnit = issuedDate.getRelativeUnit();
                List<SimpleSpinnerItem> units = getDateUnits();
                if (relativeValue > 0 && relativeUnit >= 0 && relativeUnit < units.size()) {
                    String timeUnitDisplayValue = units.get(issuedDate.getRelativeUnit()).getName();
                    String filterDatabaseValue = relativeValue + FILTER_VALUE_SEPARATOR + relativeUnit;
                    String filterDisplayValue = relativeValue + " " + timeUnitDisplayValue;
                    addFilterOption(details, relativeValueLabel, filterDatabaseValue, filterDisplayValue, "");
                }
            }
        }
    }
}
