/*
 * Loads, edits and saves one task. The arguments pick the source: no task id gives a new task
 * built in memory, a process task comes from ProcessTaskHandler, and any other id goes through a
 * TaskLoader, where a clipboard item can turn a copied task into a new one. onTaskLoaded needs the
 * view. It fills the views, restarts one loader per spinner whose selection a one-shot observer
 * applies, and loads the type fields that hide rows and mark fields required. Package and
 * organisation changes trigger further reloads, and photos arrive on the event bus while the
 * fragment is resumed. save reads the views back into task, checks required fields, then inserts,
 * moves or updates.
 */
package com.dalrerix.fieldview.fragment.task;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;

import com.squareup.otto.Subscribe;
import com.dalrerix.fieldview.P2D2;
import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.activity.LocationActivity;
import com.dalrerix.fieldview.database.ClipboardHandler;
import com.dalrerix.fieldview.database.PackageHandler;
import com.dalrerix.fieldview.database.ProcessTaskHandler;
import com.dalrerix.fieldview.database.TaskHandler;
import com.dalrerix.fieldview.database.TaskTypeHandler;
import com.dalrerix.fieldview.database.WorkflowHandler;
import com.dalrerix.fieldview.interfaces.HasNumericId;
import com.dalrerix.fieldview.loader.OnLoadFinished;
import com.dalrerix.fieldview.loader.SpinnerLoader;
import com.dalrerix.fieldview.loader.TaskLoader;
import com.dalrerix.fieldview.loader.TaskTypeFieldLoader;
import com.dalrerix.fieldview.model.AssetTaskAction;
import com.dalrerix.fieldview.model.ClipboardItem;
import com.dalrerix.fieldview.model.Form;
import com.dalrerix.fieldview.model.FormAction;
import com.dalrerix.fieldview.model.LibraryTask;
import com.dalrerix.fieldview.model.Media;
import com.dalrerix.fieldview.model.OperationResult;
import com.dalrerix.fieldview.model.Organisation;
import com.dalrerix.fieldview.model.Package;
import com.dalrerix.fieldview.model.PhotoFile;
import com.dalrerix.fieldview.model.event.SnapshotCancelEvent;
import com.dalrerix.fieldview.model.ProcessTaskAction;
import com.dalrerix.fieldview.model.Task;
import com.dalrerix.fieldview.model.TaskType;
import com.dalrerix.fieldview.model.TaskTypeField;
import com.dalrerix.fieldview.model.TaskUsage;
import com.dalrerix.fieldview.model.Workflow;
import com.dalrerix.fieldview.model.WorkflowTemplateDetail;
import com.dalrerix.fieldview.provider.uri.Uris;
import com.dalrerix.fieldview.util.BitmapUtils;
import com.dalrerix.fieldview.util.BusProvider;
import com.dalrerix.fieldview.util.CameraManager;
import com.dalrerix.fieldview.util.DateTimeUtil;
import com.dalrerix.fieldview.util.ToastUtil;
import com.dalrerix.fieldview.util.typewriter.content.TypedResolver;
import com.dalrerix.fieldview.view.DatePickerEditText;
import com.dalrerix.fieldview.view.LocationWidget;
import com.dalrerix.fieldview.view.zellige.deepzoom.ImagePoint;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.function.ToLongFunction;

/**
 * Shows one task and, for a new task, collects it: description, priority, score, cause, package,
 * the organisation and person it is issued to, the organisation that caused it, target and planned
 * start dates, notes, a GPS position and photos. Which optional fields show, and which are
 * required, comes from the task type's fields. A new task is made for the current location (or
 * the asset, process task or form answer of a pending action), placed on the plan where its
 * marker was dropped, and recorded as a recently used task.
 */
public class TaskDetailsFragment extends Fragment {

    /**
     * Told once a spinner's items have been loaded.
     */
    public interface SpinnerLoadedListener {
        void onFinishLoading();
    }

    private static final String KEY_TASK_ID = "task_id";
    private static final String KEY_TASK_TYPE_ID = "key_task_type_id";
    private static final String KEY_IS_PROCESS_TASK = "is_process_task";
    private static final String KEY_CLIPBOARD_ITEM_ID = "clipboard_item_id";
    /**
     * Saved state keeps the pending photos as two parallel entries: the URI list and, at the same
     * index, whether each photo came from the camera.
     */
    private static final String KEY_STATE_PHOTO_URIS = "photo_uris";
    private static final String KEY_STATE_PHOTO_FROM_CAMERA = "photo_from_camera";

    /**
     * Only a right of 2 lets the user edit an existing task.
     */
    private static final int RIGHT_EDIT = 2;

    /**
     * Loader ids within this fragment's LoaderManager. Each list has its own id, so restarting one
     * list's loader replaces only that loader.
     */
    private static final int LOADER_PRIORITY = 1;
    private static final int LOADER_SCORE = 2;
    private static final int LOADER_CAUSE = 3;
    private static final int LOADER_PACKAGE = 4;
    private static final int LOADER_ISSUED_TO_ORGANISATION = 5;
    private static final int LOADER_ISSUED_TO_USER = 6;
    private static final int LOADER_CAUSED_BY_ORGANISATION = 7;

    /**
     * Null or empty means a new task. It is also set back to null when a copied clipboard task is
     * turned into a new one.
     */
    private String taskId;
    /**
     * 0 when the arguments hold none, in which case onTaskLoaded takes the loaded task's type. It
     * selects the priority and score lists, the task type fields and, for a new task, the default
     * target date.
     */
    private long taskTypeId;
    private boolean isProcessTask;
    /**
     * Nonzero only for a paste from the clipboard. It hides copy and cut in the menu, and for a
     * task that is not new it sends save to moveClipboardTask.
     */
    private long clipboardItemId;

    /**
     * The task shown; for a new task it collects the values until it is saved.
     */
    private Task task;
    /**
     * Set in loadTask for an empty id, or in onClipboardTaskLoaded for a copy. It decides location
     * tracking, the photo and library rows, the default target date and whether save inserts or
     * updates.
     */
    private boolean isNewTask;
    /**
     * Computed in onTaskLoaded and false before that, so recentTaskChange and libraryTaskChange
     * still accept a choice made before the task has loaded.
     */
    private boolean readOnly;
    /**
     * Starts empty, so isRequired is false for every field until the type's fields load. A save
     * before then checks only the description.
     */
    private List<TaskTypeField> taskTypeFields = new ArrayList<>();

    /**
     * Set in findViews and cleared in onDestroyView. Callbacks that can run after the view is gone
     * check rootView, descriptionEdit, photoContainer or the spinner they use for null first.
     */
    private TextView readOnlyNotice;
    private TextView taskTypeText;
    private EditText descriptionEdit;
    private EditText notesEdit;
    private Spinner prioritySpinner;
    private Spinner scoreSpinner;
    private Spinner causeSpinner;
    private Spinner packageSpinner;
    private Spinner issuedToOrganisationSpinner;
    private Spinner issuedToUserSpinner;
    private Spinner causedByOrganisationSpinner;
    private DatePickerEditText targetDateEdit;
    private DatePickerEditText plannedStartDateEdit;
    private LocationWidget locationWidget;
    private LinearLayout photoContainer;
    private View photoRow;
    private CheckBox addToLibraryCheck;
    private View rootView;

    /**
     * Each adapter is filled by a SpinnerLoader. Its list is what selectById and
     * selectPackageByDescription search to turn an id or a name into a spinner position.
     */
    private SpinnerLoader.SimpleLoadableSpinnerAdapter<ListItem> priorityAdapter;
    private SpinnerLoader.SimpleLoadableSpinnerAdapter<ListItem> scoreAdapter;
    private SpinnerLoader.SimpleLoadableSpinnerAdapter<ListItem> causeAdapter;
    private SpinnerLoader.SimpleLoadableSpinnerAdapter<Package> packageAdapter;
    private SpinnerLoader.SimpleLoadableSpinnerAdapter<Organisation> issuedToOrganisationAdapter;
    private SpinnerLoader.SimpleLoadableSpinnerAdapter<IssuedToUser> issuedToUserAdapter;
    private SpinnerLoader.SimpleLoadableSpinnerAdapter<Organisation> causedByOrganisationAdapter;

    /**
     * Photos taken or picked for a new task; they are stored once the task has an id.
     */
    private final ArrayList<PhotoFile> pendingPhotos = new ArrayList<>();
    /**
     * True while the plan is shown alone for a snapshot. setTakingSnapshot compares against it, so
     * a call with the state already in place does nothing.
     */
    private boolean takingSnapshot;

    /**
     * A recent or library task chosen in the other tabs before this tab's task was loaded.
     */
    private TaskUsage pendingRecentTask;
    /**
     * applyPendingChoice applies the recent task before the library task. When both were chosen
     * early, the library task's description and package name win.
     */
    private LibraryTask pendingLibraryTask;

    // region Instances

    /**
     * Shows an existing task.
     */
    public static TaskDetailsFragment getInstance(String taskId) {
        // Only the task id is set. In onCreate the type id and clipboard id read as 0 and the
        // process flag as false, so this is a plain existing task.
        Bundle args = new Bundle();
        args.putString(KEY_TASK_ID, taskId);
        TaskDetailsFragment fragment = new TaskDetailsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Shows a task of a process, which lives in the process task table.
     */
    public static TaskDetailsFragment getProcessTaskInstance(String taskId, long taskTypeId) {
        // Because the type id passed here is nonzero, onTaskLoaded keeps it instead of taking the
        // loaded task's type.
        Bundle args = new Bundle();
        args.putString(KEY_TASK_ID, taskId);
        args.putLong(KEY_TASK_TYPE_ID, taskTypeId);
        args.putBoolean(KEY_IS_PROCESS_TASK, true);
        TaskDetailsFragment fragment = new TaskDetailsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Pastes a task from the clipboard at the current location: a cut task is moved here, a
     * copied task is added here as a new task with the same values.
     */
    public static TaskDetailsFragment getClipboardTaskInstance(ClipboardItem clipboardItem) {
        Bundle args = new Bundle();
        // The clipboard task is loaded like any existing task by its id. The clipboard item id
        // then makes loadTask route the result through onClipboardTaskLoaded.
        args.putString(KEY_TASK_ID, clipboardItem.getTaskId());
        args.putLong(KEY_CLIPBOARD_ITEM_ID, clipboardItem.getId());
        TaskDetailsFragment fragment = new TaskDetailsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    // endregion

    // region Lifecycle

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // getLong and getBoolean return 0 and false for missing keys, which is how each
            // factory's unset values are read.
            taskId = args.getString(KEY_TASK_ID);
            taskTypeId = args.getLong(KEY_TASK_TYPE_ID);
            isProcessTask = args.getBoolean(KEY_IS_PROCESS_TASK);
            clipboardItemId = args.getLong(KEY_CLIPBOARD_ITEM_ID);
        }
        // Only the pending photos come back from saved state. The task itself is loaded again from
        // its source once the view exists.
        if (savedInstanceState != null) {
            restorePendingPhotos(savedInstanceState);
        }
        // Shown on its own, this fragment has its own save and cancel items; inside the task tabs
        // the tab fragment shows them.
        setHasOptionsMenu(!isInTaskTabs());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // findViews must run before initSpinners and initPhotoButtons, which use the views it
        // finds. The task is loaded only in onViewCreated, after rootView is set, because
        // onTaskLoaded returns early while rootView is null.
        rootView = inflater.inflate(R.layout.fragment_task_details, container, false);
        findViews(rootView);
        initSpinners();
        initPhotoButtons(rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadTask();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only between onResume and onPause, so photos and snapshot-cancel events
        // posted while the fragment is paused do not reach it.
        BusProvider.getInstance().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        BusProvider.getInstance().unregister(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // For example, two pending photos, one from the camera and then one from the gallery, are
        // written as [uri1, uri2] and [true, false]. With none, an empty list and an empty array
        // are written.
        ArrayList<Uri> uris = new ArrayList<>();
        boolean[] fromCamera = new boolean[pendingPhotos.size()];
        for (int i = 0; i < pendingPhotos.size(); i++) {
            uris.add(pendingPhotos.get(i).getUri());
            fromCamera[i] = pendingPhotos.get(i).getCamera();
        }
        outState.putParcelableArrayList(KEY_STATE_PHOTO_URIS, uris);
        outState.putBooleanArray(KEY_STATE_PHOTO_FROM_CAMERA, fromCamera);
    }

    private void restorePendingPhotos(Bundle savedInstanceState) {
        ArrayList<Uri> uris = savedInstanceState.getParcelableArrayList(KEY_STATE_PHOTO_URIS);
        boolean[] fromCamera = savedInstanceState.getBooleanArray(KEY_STATE_PHOTO_FROM_CAMERA);
        // If either entry is missing, nothing is restored. The loop stops at the shorter of the
        // two, so lengths that differ drop the extra entries instead of throwing. The photos are
        // only listed here; displayTask draws them once the task is shown.
        if (uris != null && fromCamera != null) {
            for (int i = 0; i < uris.size() && i < fromCamera.length; i++) {
                pendingPhotos.add(new PhotoFile(uris.get(i), fromCamera[i]));
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Tracking is stopped here because the widget reference is cleared just below and could
        // not be reached to stop it afterwards.
        if (locationWidget != null) {
            locationWidget.stopTrackingLocation();
        }
        // The fragment can outlive its view, so every view reference is released. Callbacks that
        // check these fields then return instead of touching stale views.
        rootView = null;
        readOnlyNotice = null;
        taskTypeText = null;
        descriptionEdit = null;
        notesEdit = null;
        prioritySpinner = null;
        scoreSpinner = null;
        causeSpinner = null;
        packageSpinner = null;
        issuedToOrganisationSpinner = null;
        issuedToUserSpinner = null;
        causedByOrganisationSpinner = null;
        targetDateEdit = null;
        plannedStartDateEdit = null;
        locationWidget = null;
        photoContainer = null;
        photoRow = null;
        addToLibraryCheck = null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Both the task menu and the clipboard menu are inflated. onPrepareOptionsMenu then hides
        // the items that do not apply.
        inflater.inflate(R.menu.fragment_task, menu);
        inflater.inflate(R.menu.fragment_task_clipboard, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Save is hidden for a read-only task, matching save, which returns without writing in
        // that case.
        MenuItem saveItem = menu.findItem(R.id.action_save);
        if (saveItem != null) {
            saveItem.setVisible(!readOnly);
        }
        // A stored task can go on the clipboard; only one the user may edit can be cut (moved).
        boolean onClipboardMenu = task != null && !isNewTask && !isProcessTask && clipboardItemId == 0;
        // A new task, a process task or a clipboard paste shows neither copy nor cut. Before
        // loading, task is null and both stay hidden, which is why onTaskLoaded rebuilds the menu.
        MenuItem copyItem = menu.findItem(R.id.action_copy_to_clipboard);
        if (copyItem != null) {
            copyItem.setVisible(onClipboardMenu);
        }
        MenuItem cutItem = menu.findItem(R.id.action_cut_to_clipboard);
        if (cutItem != null) {
            cutItem.setVisible(onClipboardMenu && !readOnly);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_save) {
            save();
            return true;
        } else if (id == R.id.action_cancel) {
            goBack();
            return true;
        } else if (id == R.id.action_copy_to_clipboard || id == R.id.action_cut_to_clipboard) {
            // Copy and cut share one handler and differ only in the flag passed on.
            putOnClipboard(id == R.id.action_cut_to_clipboard);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Puts this task on the clipboard, from where it is pasted on another location: a copy adds
     * a new task with its values, a cut moves the task itself.
     */
    private void putOnClipboard(boolean cut) {
        // Before the task has loaded there is nothing to put on the clipboard.
        if (task == null) {
            return;
        }
        ClipboardItem clipboardItem = new ClipboardItem();
        clipboardItem.setTaskId(task.getTaskId());
        // Copy and cut are stored as two complementary 0/1 flags. A cut gives copy 0 and cut 1; a
        // copy gives copy 1 and cut 0.
        clipboardItem.setCopy(cut ? 0 : 1);
        clipboardItem.setCut(cut ? 1 : 0);
        new ClipboardHandler(getActivity()).insert(clipboardItem);
        ToastUtil.show(getActivity(), R.string.clipboard_task_added);
    }

    private boolean isInTaskTabs() {
        // getParentFragment is null for a fragment added directly to the activity, which fails the
        // instanceof test.
        Fragment parent = getParentFragment();
        return parent instanceof TaskTabFragment;
    }

    private LocationActivity getLocationActivity() {
        // Null under any other host activity. Camera, gallery and snapshot then do nothing, the
        // plan position falls back to -1, and nothing happens after a save, not even goBack.
        return getActivity() instanceof LocationActivity ? (LocationActivity) getActivity() : null;
    }

    // endregion

    // region Views

    private void findViews(View view) {
        readOnlyNotice = view.findViewById(R.id.task_details_read_only_notice);
        taskTypeText = view.findViewById(R.id.task_details_type);
        descriptionEdit = view.findViewById(R.id.task_details_description);
        notesEdit = view.findViewById(R.id.task_details_notes);
        prioritySpinner = view.findViewById(R.id.task_details_priority);
        scoreSpinner = view.findViewById(R.id.task_details_score);
        causeSpinner = view.findViewById(R.id.task_details_cause);
        packageSpinner = view.findViewById(R.id.task_details_package);
        issuedToOrganisationSpinner = view.findViewById(R.id.task_details_issued_to_organisation);
        issuedToUserSpinner = view.findViewById(R.id.task_details_issued_to_user);
        causedByOrganisationSpinner = view.findViewById(R.id.task_details_caused_by_organisation);
        targetDateEdit = view.findViewById(R.id.task_details_target_date);
        plannedStartDateEdit = view.findViewById(R.id.task_details_planned_start_date);
        photoContainer = view.findViewById(R.id.task_details_photo_container);
        photoRow = view.findViewById(R.id.task_details_photo_row);
        addToLibraryCheck = view.findViewById(R.id.task_details_add_to_library);

        // The location widget is built in code and added to the layout's GPS container rather than
        // inflated with the layout.
        ViewGroup gpsContainer = view.findViewById(R.id.task_details_gps);
        locationWidget = new LocationWidget(getContext());
        gpsContainer.addView(locationWidget);
    }

    private void initSpinners() {
        // Priority, score and cause share LIST_ITEM_BINDER, and the two organisation spinners
        // share ORGANISATION_BINDER. A binder gives the text shown for each item.
        priorityAdapter = new SpinnerLoader.SimpleLoadableSpinnerAdapter<>(getActivity(), LIST_ITEM_BINDER);
        scoreAdapter = new SpinnerLoader.SimpleLoadableSpinnerAdapter<>(getActivity(), LIST_ITEM_BINDER);
        causeAdapter = new SpinnerLoader.SimpleLoadableSpinnerAdapter<>(getActivity(), LIST_ITEM_BINDER);
        packageAdapter = new SpinnerLoader.SimpleLoadableSpinnerAdapter<>(getActivity(), new SpinnerLoader.ValueBinder<Package>() {
            @Override
            public String value(Package item) {
                return item.getDescription();
            }
        });
        issuedToOrganisationAdapter = new SpinnerLoader.SimpleLoadableSpinnerAdapter<>(getActivity(), ORGANISATION_BINDER);
        causedByOrganisationAdapter = new SpinnerLoader.SimpleLoadableSpinnerAdapter<>(getActivity(), ORGANISATION_BINDER);
        issuedToUserAdapter = new SpinnerLoader.SimpleLoadableSpinnerAdapter<>(getActivity(), new SpinnerLoader.ValueBinder<IssuedToUser>() {
            @Override
            public String value(IssuedToUser item) {
                return item.getUsername();
            }
        });

        prioritySpinner.setAdapter(priorityAdapter);
        scoreSpinner.setAdapter(scoreAdapter);
        causeSpinner.setAdapter(causeAdapter);
        packageSpinner.setAdapter(packageAdapter);
        issuedToOrganisationSpinner.setAdapter(issuedToOrganisationAdapter);
        issuedToUserSpinner.setAdapter(issuedToUserAdapter);
        causedByOrganisationSpinner.setAdapter(causedByOrganisationAdapter);
    }

    private void initPhotoButtons(View view) {
        // The camera and gallery are started by LocationActivity. The result comes back as a
        // PhotoFile on the bus and is handled in onPhotoFile.
        view.findViewById(R.id.task_details_photo_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocationActivity activity = getLocationActivity();
                if (activity != null) {
                    activity.startCameraForTask();
                }
            }
        });
        view.findViewById(R.id.task_details_photo_gallery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocationActivity activity = getLocationActivity();
                if (activity != null) {
                    activity.startGalleryForTask();
                }
            }
        });
        // The snapshot button shows only when the host is a LocationActivity whose plan is
        // visible, since the snapshot is taken from the plan. Its visibility is fixed when the
        // view is created.
        View snapshot = view.findViewById(R.id.task_details_photo_snapshot);
        LocationActivity owner = getLocationActivity();
        snapshot.setVisibility(owner != null && owner.isPlanVisible() ? View.VISIBLE : View.GONE);
        snapshot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTakingSnapshot(true);
            }
        });
    }

    /**
     * The binders hold no state, so a single static instance serves every fragment.
     */
    private static final SpinnerLoader.ValueBinder<ListItem> LIST_ITEM_BINDER = new SpinnerLoader.ValueBinder<ListItem>() {
        @Override
        public String value(ListItem item) {
            return item.getDescription();
        }
    };

    private static final SpinnerLoader.ValueBinder<Organisation> ORGANISATION_BINDER = new SpinnerLoader.ValueBinder<Organisation>() {
        @Override
        public String value(Organisation item) {
            return item.getName();
        }
    };

    // endregion

    // region Loading

    /**
     * An existing or clipboard task is read first; a new task starts from the task type passed
     * in by the task tabs.
     */
    private void loadTask() {
        // A new task is built in memory at once and needs no loader.
        if (TextUtils.isEmpty(taskId)) {
            isNewTask = true;
            onTaskLoaded(createNewTask());
        } else if (isProcessTask) {
            // A process task is read by a direct call, not a loader, and reaches onTaskLoaded
            // before this method returns.
            onTaskLoaded(new ProcessTaskHandler(getActivity()).get(taskId));
        } else {
            // The loader's callback runs when the load finishes. The view may be gone by then,
            // which onTaskLoaded checks.
            new TaskLoader(getActivity(), getLoaderManager(), taskId, new OnLoadFinished<Task>() {
                @Override
                public void loaded(Task loadedTask) {
                    if (clipboardItemId > 0) {
                        onClipboardTaskLoaded(loadedTask);
                    } else {
                        onTaskLoaded(loadedTask);
                    }
                }
            });
        }
    }

    private Task createNewTask() {
        // The type comes from the arguments, or 0 if none was passed, and the description starts
        // as an empty string.
        Task newTask = new Task();
        newTask.setTaskTypeId(taskTypeId);
        newTask.setDescription("");
        return newTask;
    }

    /**
     * A copied task becomes a new task with the clipboard task's values; a cut task is shown as
     * it is and moved here when saved.
     */
    private void onClipboardTaskLoaded(Task clipboardTask) {
        ClipboardItem clipboardItem = new ClipboardHandler(getActivity()).get(clipboardItemId);
        // A clipboard item that is no longer found (null) is handled like a cut: the loaded task
        // is shown as it is.
        if (clipboardItem != null && !clipboardItem.isCut()) {
            // Only the values listed here are copied. The task id, location, GPS position and plan
            // position are not, so insertTask and readFields set them as for any new task.
            Task copy = createNewTask();
            copy.setTaskTypeId(clipboardTask.getTaskTypeId());
            copy.setDescription(clipboardTask.getDescription());
            copy.setNotes(clipboardTask.getNotes());
            copy.setPriorityId(clipboardTask.getPriorityId());
            copy.setScoreId(clipboardTask.getScoreId());
            copy.setCauseId(clipboardTask.getCauseId());
            copy.setCausedByOrganisationId(clipboardTask.getCausedByOrganisationId());
            copy.setPackageId(clipboardTask.getPackageId());
            copy.setPackageDescription(clipboardTask.getPackageDescription());
            copy.setIssuedToOrganisationId(clipboardTask.getIssuedToOrganisationId());
            copy.setIssuedToUserPersonId(clipboardTask.getIssuedToUserPersonId());
            copy.setTargetDate(clipboardTask.getTargetDate());
            copy.setPlannedStartDate(clipboardTask.getPlannedStartDate());
            // With isNewTask set and taskId cleared, save inserts a new row instead of moving the
            // original. clipboardItemId stays set, but save checks isNewTask first.
            isNewTask = true;
            taskId = null;
            onTaskLoaded(copy);
        } else {
            onTaskLoaded(clipboardTask);
        }
    }

    private void onTaskLoaded(Task loadedTask) {
        // Returns if the view was destroyed before an asynchronous load finished, or if no task
        // was found. task then stays null, so save and the clipboard items do nothing.
        if (rootView == null || loadedTask == null) {
            return;
        }
        task = loadedTask;
        // The arguments take precedence; the loaded task's type is used only when none was passed.
        if (taskTypeId == 0) {
            taskTypeId = task.getTaskTypeId();
        }
        // For example, an existing task with right 1 is read-only, while a new task is never
        // read-only whatever its right.
        readOnly = !isNewTask && task.getRight() != RIGHT_EDIT;
        if (!readOnly) {
            applyPendingChoice();
        }

        // An unknown type shows an empty label.
        TaskType taskType = new TaskTypeHandler(getActivity()).get(taskTypeId);
        taskTypeText.setText(taskType != null ? taskType.getDescription() : "");

        // applyPendingChoice has already run, so the shown text and the ids the spinners select
        // include any early recent or library choice.
        displayTask();
        loadSpinners();
        initLocationWidget();
        setReadOnly(readOnly);

        // Loaded asynchronously; until it finishes every optional row stays visible and no field
        // counts as required.
        new TaskTypeFieldLoader(getActivity(), getLoaderManager(), taskTypeId, new OnLoadFinished<List<TaskTypeField>>() {
            @Override
            public void loaded(List<TaskTypeField> fields) {
                onTaskTypeFieldsLoaded(fields);
            }
        });
        // The menu depends on task, isNewTask and readOnly, all just set, so it is rebuilt.
        if (getActivity() != null) {
            getActivity().invalidateOptionsMenu();
        }
    }

    private void displayTask() {
        descriptionEdit.setText(task.getDescription());
        notesEdit.setText(task.getNotes());
        setDate(targetDateEdit, task.getTargetDate());
        setDate(plannedStartDateEdit, task.getPlannedStartDate());
        // The library checkbox and the photo row apply only to a task being created.
        addToLibraryCheck.setVisibility(isNewTask ? View.VISIBLE : View.GONE);
        photoRow.setVisibility(isNewTask ? View.VISIBLE : View.GONE);
        // Photos restored in onCreate could not be drawn before the view existed, so they are
        // drawn here.
        for (PhotoFile photo : pendingPhotos) {
            displayPendingPhoto(photo);
        }
    }

    private static void setDate(DatePickerEditText dateEdit, String date) {
        // An empty date clears the field. Otherwise the stored text is parsed with the database
        // date format, the same format getDateText writes back.
        if (!TextUtils.isEmpty(date)) {
            Calendar calendar = DateTimeUtil.getCalendar(date, DateTimeUtil.getDatabaseDateFormat());
            dateEdit.setDate(calendar);
        } else {
            dateEdit.clear();
        }
    }

    /**
     * A new task follows the device location; an existing one shows where it was recorded.
     */
    private void initLocationWidget() {
        if (isNewTask) {
            locationWidget.startTrackingLocation();
        } else {
            locationWidget.stopTrackingLocation();
            // A stored position with either coordinate equal to 0 is treated as no position and
            // not shown.
            if (task.getGpsLatitude() != 0 && task.getGpsLongitude() != 0) {
                locationWidget.setInitialLastLocation(task.getGpsLatitude(), task.getGpsLongitude(), task.getGpsAccuracy());
            }
        }
    }

    private void loadSpinners() {
        LoaderManager loaderManager = getLoaderManager();

        // Priority and score lists depend on the task type, so the type id is appended to their
        // URIs; cause and organisations come from lists without a type.
        loadSpinner(loaderManager, LOADER_PRIORITY, ContentUris.withAppendedId(Uris.PRIORITY, taskTypeId),
                ListItem.class, priorityAdapter, prioritySpinner, NUMERIC_ID, task.getPriorityId());
        loadSpinner(loaderManager, LOADER_SCORE, ContentUris.withAppendedId(Uris.SCORE, taskTypeId),
                ListItem.class, scoreAdapter, scoreSpinner, NUMERIC_ID, task.getScoreId());
        loadSpinner(loaderManager, LOADER_CAUSE, Uris.CAUSE,
                ListItem.class, causeAdapter, causeSpinner, NUMERIC_ID, task.getCauseId());
        // Each loadSpinner call registers a one-shot observer before restarting its loader, so the
        // selection runs when that loader's data arrive.
        loadSpinner(loaderManager, LOADER_CAUSED_BY_ORGANISATION, getOrganisationListUri(),
                Organisation.class, causedByOrganisationAdapter, causedByOrganisationSpinner, NUMERIC_ID, task.getCausedByOrganisationId());
        // The package list holds package names only (no ids), so the task's package is selected
        // by its name.
        selectPackageWhenLoaded(task.getPackageDescription());
        // The package list is passed selected id 0, so loadSpinner's own id selection is skipped.
        // The name-based observer registered just above does the selection.
        loadSpinner(loaderManager, LOADER_PACKAGE, PackageHandler.buildPackageNameListUri(),
                Package.class, packageAdapter, packageSpinner, PACKAGE_ID, 0);
        // Both issued-to lists start from the task's organisation: the organisation spinner
        // selects it, and the user list holds that organisation's users.
        loadIssuedToOrganisations(task.getIssuedToOrganisationId());
        loadIssuedToUsers(task.getIssuedToOrganisationId());

        // The listeners are set after the loads start. Their first call only records the current
        // value, so the initial selection does not reset the organisation, the user list or the
        // target date.
        packageSpinner.setOnItemSelectedListener(packageSelectedListener);
        issuedToOrganisationSpinner.setOnItemSelectedListener(issuedToOrganisationSelectedListener);
    }

    /**
     * Shared by the caused-by list and, when no package is chosen, the issued-to organisation
     * list.
     */
    private static Uri getOrganisationListUri() {
        return Uris.ORGANISATION_LIST.buildUpon()
                .appendQueryParameter("includeEmptyRow", String.valueOf(true))
                .build();
    }

    /**
     * The organisations the chosen package is issued to, or every organisation when no package is
     * chosen.
     */
    private void loadIssuedToOrganisations(long selectedOrganisationId) {
        String packageDescription = getSelectedPackageDescription();
        // For example, package "Electrical" gives ISSUED_TO_ORGANISATION_FROM_PACKAGE with
        // "Electrical" appended as a path segment; an empty name falls back to the full
        // organisation list.
        Uri uri = TextUtils.isEmpty(packageDescription)
                ? getOrganisationListUri()
                : Uris.ISSUED_TO_ORGANISATION_FROM_PACKAGE.buildUpon().appendPath(packageDescription).build();
        // Restarting the same loader id replaces the earlier list, so a package change reloads
        // this spinner in place.
        loadSpinner(getLoaderManager(), LOADER_ISSUED_TO_ORGANISATION, uri, Organisation.class,
                issuedToOrganisationAdapter, issuedToOrganisationSpinner, NUMERIC_ID, selectedOrganisationId);
    }

    private void loadIssuedToUsers(long organisationId) {
        // The URI carries the organisation id, the empty-row flag and the task's current user id
        // as inactiveExceptionForUserId; before the task has loaded that id is 0.
        Uri uri = ContentUris.withAppendedId(Uris.USERS_FOR_ORGANIZATION, organisationId).buildUpon()
                .appendQueryParameter("includeEmptyRow", String.valueOf(true))
                .appendQueryParameter("inactiveExceptionForUserId", String.valueOf(task != null ? task.getIssuedToUserId() : 0))
                .build();
        // Users are matched by person id, not by the numeric user id the items report, because the
        // task stores the person id.
        final String selectedPersonId = task != null ? task.getIssuedToUserPersonId() : null;
        // This loader takes its own callback instead of selectWhenLoaded, and the selection
        // happens in onDataLoaded.
        SpinnerLoader<IssuedToUser> loader = new SpinnerLoader<>(getActivity(), uri, null, IssuedToUser.class,
                issuedToUserAdapter, new SpinnerLoader.OnDataLoadCallback<IssuedToUser>() {
            @Override
            public void onDataLoaded(List<IssuedToUser> list) {
                if (issuedToUserSpinner == null || list == null) {
                    return;
                }
                // The first match wins. With no match, or a null person id, the spinner keeps its
                // default position.
                for (int i = 0; i < list.size(); i++) {
                    if (selectedPersonId != null && selectedPersonId.equals(list.get(i).getPersonId())) {
                        issuedToUserSpinner.setSelection(i);
                        break;
                    }
                }
            }
        });
        getLoaderManager().restartLoader(LOADER_ISSUED_TO_USER, null, loader);
    }

    /**
     * Used for every list whose items implement HasNumericId: priority, score, cause and both
     * organisation lists.
     */
    private static final ToLongFunction<HasNumericId> NUMERIC_ID = new ToLongFunction<HasNumericId>() {
        @Override
        public long applyAsLong(HasNumericId item) {
            return item.getNumericId();
        }
    };

    /**
     * Reads a package's id for loadSpinner; the package spinner itself is selected by name.
     */
    private static final ToLongFunction<Package> PACKAGE_ID = new ToLongFunction<Package>() {
        @Override
        public long applyAsLong(Package item) {
            return item.getPackageId();
        }
    };

    /**
     * Loads the spinner's items and then selects the item with the given id.
     */
    private <T> void loadSpinner(LoaderManager loaderManager, int loaderId, Uri uri, Class<T> type,
                                 SpinnerLoader.SimpleLoadableSpinnerAdapter<T> adapter, Spinner spinner,
                                 ToLongFunction<? super T> idOf, long selectedId) {
        // The observer is registered before the loader restarts, so it is in place for the first
        // change the load makes to the adapter's data.
        selectWhenLoaded(spinner, adapter, idOf, selectedId);
        SpinnerLoader<T> loader = new SpinnerLoader<>(getActivity(), uri, null, type, adapter);
        loaderManager.restartLoader(loaderId, null, loader);
    }

    /**
     * Runs once, on the next change of the adapter's data, and selects the item with the id.
     */
    private static <T> void selectWhenLoaded(final Spinner spinner,
                                             final SpinnerLoader.SimpleLoadableSpinnerAdapter<T> adapter,
                                             final ToLongFunction<? super T> idOf,
                                             final long selectedId) {
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                // The observer removes itself first, so later reloads or data changes do not
                // reselect and undo the user's choice. A selected id of 0 means nothing chosen and
                // leaves the default position.
                adapter.unregisterDataSetObserver(this);
                if (selectedId != 0) {
                    selectById(spinner, adapter, idOf, selectedId);
                }
            }
        });
    }

    /**
     * Optional fields the task type does not list are hidden. With no fields configured every
     * field shows.
     */
    private void onTaskTypeFieldsLoaded(List<TaskTypeField> fields) {
        // The list is stored before the view check, so isRequired works even when the rows cannot
        // be updated.
        taskTypeFields = fields != null ? fields : new ArrayList<TaskTypeField>();
        if (rootView == null || taskTypeFields.isEmpty()) {
            return;
        }
        // For example, a type listing only Priority and Notes fields shows those two rows and
        // hides the other eight TaskField rows. Rows outside TaskField, such as the description,
        // are untouched.
        for (TaskField field : TaskField.values()) {
            View row = rootView.findViewById(field.rowId);
            if (row != null) {
                row.setVisibility(findTaskTypeField(field) != null ? View.VISIBLE : View.GONE);
            }
        }
    }

    private TaskTypeField findTaskTypeField(TaskField field) {
        for (TaskTypeField taskTypeField : taskTypeFields) {
            // Each type field's name is mapped through fromFieldName, and the first one that maps
            // to the given field is returned.
            if (TaskField.fromFieldName(taskTypeField.getFieldName()) == field) {
                return taskTypeField;
            }
        }
        return null;
    }

    private boolean isRequired(TaskField field) {
        TaskTypeField taskTypeField = findTaskTypeField(field);
        // The required flag is an int and only 1 counts. A field the type does not list is never
        // required.
        return taskTypeField != null && taskTypeField.getRequired() == 1;
    }

    private final AdapterView.OnItemSelectedListener packageSelectedListener = new AdapterView.OnItemSelectedListener() {
        private String lastPackage;

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // lastPackage is null on the first call, which only records the package. Later calls
            // act only on a real change, and only when editable.
            String packageName = getSelectedPackageDescription();
            if (lastPackage != null && !lastPackage.equals(packageName) && !readOnly) {
                // The package decides who the task can be issued to.
                Package issuedTo = new PackageHandler(getActivity()).getPackageIssuedTo(getSelectedPackageDescription(), P2D2.getCurrentUser().getOrganisationId());
                // The organisation chosen is the one the package is issued to for the current
                // user's organisation, or 0, which leaves the reloaded list with no selection.
                loadIssuedToOrganisations(issuedTo != null ? issuedTo.getIssuedToOrganisationId() : 0);
                updateDefaultTargetDate();
            }
            lastPackage = packageName;
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    private final AdapterView.OnItemSelectedListener issuedToOrganisationSelectedListener = new AdapterView.OnItemSelectedListener() {
        // -1 marks that there has been no call yet, since 0 is a real value meaning no
        // organisation.
        private long lastOrganisationId = -1;

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // The id comes from the selected item's numeric id, not from the listener's row id
            // argument.
            long organisationId = getSelectedId(issuedToOrganisationSpinner);
            if (lastOrganisationId != -1 && lastOrganisationId != organisationId && !readOnly) {
                // A new organisation means a new user list and, for a new task, a new default
                // target date.
                loadIssuedToUsers(organisationId);
                updateDefaultTargetDate();
            }
            lastOrganisationId = organisationId;
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    /**
     * A new task's target date follows the resolution period of its type, package and
     * organisation.
     */
    private void updateDefaultTargetDate() {
        // Only a new task gets a default, so an existing task's target date is never changed by a
        // package or organisation change.
        if (!isNewTask || targetDateEdit == null) {
            return;
        }
        // The date depends on the task type, the selected organisation id and the package name,
        // all read as they stand at the moment of the change.
        Calendar date = new TaskHandler(getActivity()).getDefaultResolutionPeriodDate(taskTypeId,
                getSelectedId(issuedToOrganisationSpinner), getSelectedPackageDescription());
        targetDateEdit.setDate(date);
    }

    // endregion

    // region Recent and library tasks

    /**
     * A recently used task fills the description and package. The task tabs switch to a new
     * details tab before telling it, so a choice made before the task is loaded is kept and
     * applied once it is.
     */
    public void recentTaskChange(TaskUsage recentTask) {
        // A read-only task ignores the choice. Before loading, readOnly is still false, so an
        // early choice is kept.
        if (recentTask == null || readOnly) {
            return;
        }
        if (task == null) {
            // Only the latest early choice of each kind is kept; a second one replaces the first.
            pendingRecentTask = recentTask;
            return;
        }
        // The task is updated as well as the views, since getSelectedPackageDescription falls back
        // to the task's package name when the spinner holds no package.
        applyRecentTask(recentTask);
        // With the view gone, only the task changes.
        if (descriptionEdit != null) {
            descriptionEdit.setText(recentTask.getDescription());
            selectPackageByDescription(recentTask.getPackageDescription());
        }
    }

    private void applyRecentTask(TaskUsage recentTask) {
        task.setDescription(recentTask.getDescription());
        task.setPackageId(recentTask.getPackageId());
        task.setPackageDescription(recentTask.getPackageDescription());
    }

    /**
     * A library task fills the description, priority, score, cause, package and who it is issued
     * to; like a recent task, it is kept until the task is loaded.
     */
    public void libraryTaskChange(LibraryTask libraryTask) {
        if (libraryTask == null || readOnly) {
            return;
        }
        if (task == null) {
            pendingLibraryTask = libraryTask;
            return;
        }
        applyLibraryTask(libraryTask);
        if (descriptionEdit == null) {
            return;
        }
        descriptionEdit.setText(libraryTask.getDescription());
        // selectById searches each adapter's current list, so a value that is not in a list leaves
        // that spinner as it was.
        selectById(prioritySpinner, priorityAdapter, NUMERIC_ID, libraryTask.getPriorityId());
        selectById(scoreSpinner, scoreAdapter, NUMERIC_ID, libraryTask.getScoreId());
        selectById(causeSpinner, causeAdapter, NUMERIC_ID, libraryTask.getCauseId());
        selectById(causedByOrganisationSpinner, causedByOrganisationAdapter, NUMERIC_ID, libraryTask.getCausedByOrgId());
        selectPackageByDescription(libraryTask.getPackageDescription());
        // Both issued-to lists are reloaded for the library task's organisation. The user list
        // then selects by the person id that applyLibraryTask has just stored in the task.
        loadIssuedToOrganisations(libraryTask.getIssuedToOrgId());
        loadIssuedToUsers(libraryTask.getIssuedToOrgId());
    }

    /**
     * The package id is not set here; readFields works it out from the package name and
     * organisation when the task is saved.
     */
    private void applyLibraryTask(LibraryTask libraryTask) {
        task.setDescription(libraryTask.getDescription());
        task.setPriorityId(libraryTask.getPriorityId());
        task.setScoreId(libraryTask.getScoreId());
        task.setCauseId(libraryTask.getCauseId());
        task.setCausedByOrganisationId(libraryTask.getCausedByOrgId());
        task.setIssuedToOrganisationId(libraryTask.getIssuedToOrgId());
        task.setIssuedToUserPersonId(libraryTask.getIssuedToUserPersonId());
        task.setPackageDescription(libraryTask.getPackageDescription());
    }

    /**
     * A recent or library task chosen before the task was loaded goes into the task before it is
     * shown, so the spinners select its values once their items load.
     */
    private void applyPendingChoice() {
        if (pendingRecentTask != null) {
            // Each pending choice is cleared once applied, so a later load does not apply it
            // again.
            applyRecentTask(pendingRecentTask);
            pendingRecentTask = null;
        }
        if (pendingLibraryTask != null) {
            applyLibraryTask(pendingLibraryTask);
            pendingLibraryTask = null;
        }
    }

    /**
     * Runs once, on the next change of the package list, and selects the package with the name.
     */
    private void selectPackageWhenLoaded(final String packageDescription) {
        // Unlike selectWhenLoaded, this selects even for an empty name, so a task with no package
        // selects an entry whose description is likewise empty or null, if the list has one.
        packageAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                packageAdapter.unregisterDataSetObserver(this);
                selectPackageByDescription(packageDescription);
            }
        });
    }

    private void selectPackageByDescription(String packageDescription) {
        if (packageSpinner == null) {
            return;
        }
        // Names are compared with TextUtils.equals, so two nulls match, and the first matching
        // position is selected.
        List<Package> packages = packageAdapter.getList();
        for (int i = 0; i < packages.size(); i++) {
            if (TextUtils.equals(packages.get(i).getDescription(), packageDescription)) {
                packageSpinner.setSelection(i);
                break;
            }
        }
    }

    private static <T> void selectById(Spinner spinner, SpinnerLoader.SimpleLoadableSpinnerAdapter<T> adapter,
                                       ToLongFunction<? super T> idOf, long id) {
        // Stops at the first match. With no match the selection stays where it was, which is how
        // an id of 0 or a value not in the list is handled.
        List<T> list = adapter.getList();
        for (int i = 0; i < list.size(); i++) {
            if (idOf.applyAsLong(list.get(i)) == id) {
                spinner.setSelection(i);
                return;
            }
        }
    }

    // endregion

    // region Photos

    /**
     * A plan snapshot: the plan shows alone, with only take and cancel in the menu
     * (PlanFragment.onPrepareOptionsMenu), until the snapshot arrives as a PhotoFile or is
     * cancelled; the details, and their menu, come back then.
     */
    private void setTakingSnapshot(boolean on) {
        LocationActivity activity = getLocationActivity();
        // Returns when not hosted by LocationActivity or when already in the requested state.
        // onPhotoFile calls it with false for every photo, which does nothing unless a snapshot
        // was in progress.
        if (activity == null || takingSnapshot == on) {
            return;
        }
        takingSnapshot = on;
        if (on) {
            activity.isTakingSnapshot = true;
            activity.hideDetailContainerBasic();
        } else {
            activity.showDetailContainerBasic();
        }
        // Inside the task tabs the menu belongs to the tab fragment, so that fragment's menu is
        // hidden or shown. Invalidating lets the plan's items replace it.
        Fragment menuOwner = isInTaskTabs() ? getParentFragment() : this;
        menuOwner.setMenuVisibility(!on);
        activity.invalidateOptionsMenu();
    }

    @Subscribe
    public void onSnapshotCancel(SnapshotCancelEvent event) {
        // A cancelled snapshot brings the details and their menu back without adding a photo.
        setTakingSnapshot(false);
    }

    /**
     * Photos from the camera or gallery (started through LocationActivity) and plan snapshots
     * arrive on the bus; they are kept until the new task is saved.
     */
    @Subscribe
    public void onPhotoFile(PhotoFile photoFile) {
        // Snapshot mode ends for every incoming photo, even one that is then ignored.
        setTakingSnapshot(false);
        // A photo is kept only for a new, editable task and only when it has a URI; an existing
        // task ignores photos.
        if (photoFile == null || photoFile.getUri() == null || !isNewTask || readOnly) {
            return;
        }
        pendingPhotos.add(photoFile);
        displayPendingPhoto(photoFile);
    }

    private void displayPendingPhoto(PhotoFile photoFile) {
        if (photoContainer == null) {
            return;
        }
        // The thumbnail is decoded from the URI before this method returns. If it cannot be read,
        // an empty square is still added.
        Bitmap thumbnail = BitmapUtils.getThumbnailBitmapFromUri(getContext(), photoFile.getUri());
        ImageView imageView = new ImageView(getContext());
        // Each thumbnail is a square of the task_details_photo_size dimension, cropped to fill it.
        int size = getResources().getDimensionPixelSize(R.dimen.task_details_photo_size);
        imageView.setLayoutParams(new LinearLayout.LayoutParams(size, size));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        if (thumbnail != null) {
            imageView.setImageBitmap(thumbnail);
        }
        photoContainer.addView(imageView);
    }

    private void savePendingPhotos(String savedTaskId) {
        // saved turns true once any photo stores. For example, three photos with one failure still
        // set HasImage to 1, while all three failing leaves the 0 that insertTask set.
        boolean saved = false;
        for (PhotoFile photo : pendingPhotos) {
            CameraManager cameraManager = new CameraManager(photo.getUri(), photo.getCamera());
            OperationResult<Media> result = cameraManager.saveImage(savedTaskId, Media.Type.TASK_PHOTO);
            saved |= result.isSuccess();
            // Each CameraManager is cleared after its photo, whatever the result.
            cameraManager.clear();
        }
        // The list is emptied even after failures, so a failed photo is not tried again.
        pendingPhotos.clear();
        if (saved) {
            ContentValues values = new ContentValues();
            values.put("HasImage", "1");
            getActivity().getContentResolver().update(TaskHandler.buildUpdateTaskUri(savedTaskId), values, null, null);
        }
    }

    // endregion

    // region Saving

    /**
     * Checks the required fields, then writes the task. A new task also gets its workflow, its
     * place on the plan, its photos, a recent-task entry and, if asked, a library copy; a pending
     * task action is completed.
     */
    public void save() {
        // Nothing is saved before loading, for a read-only task, or once the view is gone, since
        // readFields reads the views.
        if (task == null || readOnly || descriptionEdit == null) {
            return;
        }
        // The fields are read into the task before the check, so a failed check leaves the task
        // holding the edited values. The message names the first missing field.
        readFields();
        String missingField = getMissingRequiredField();
        if (missingField != null) {
            ToastUtil.show(getActivity(), getString(R.string.task_details_required_field, missingField));
            return;
        }

        // Order matters. A copied clipboard task has clipboardItemId set but isNewTask true, so it
        // is inserted; only a cut paste reaches moveClipboardTask.
        if (isNewTask) {
            insertTask();
        } else if (clipboardItemId > 0) {
            moveClipboardTask();
        } else if (isProcessTask) {
            new ProcessTaskHandler(getActivity()).update(task);
        } else {
            new TaskHandler(getActivity()).update(task);
        }

        ToastUtil.show(getActivity(), R.string.task_details_saved);
        onTaskSaved();
    }

    private void readFields() {
        // For example, with a resource limit of 100, a 120-character trimmed description keeps its
        // first 100 characters.
        task.setDescription(truncate(descriptionEdit.getText().toString().trim(), getResources().getInteger(R.integer.length_task_description)));
        task.setNotes(notesEdit.getText().toString().trim());
        // A spinner with nothing selected, or whose item has no numeric id, gives 0.
        task.setPriorityId(getSelectedId(prioritySpinner));
        task.setScoreId(getSelectedId(scoreSpinner));
        task.setCauseId(getSelectedId(causeSpinner));
        task.setCausedByOrganisationId(getSelectedId(causedByOrganisationSpinner));
        // The package name is read before the organisation, and the package id is then looked up
        // from both, since the package list holds names only.
        task.setPackageDescription(getSelectedPackageDescription());
        task.setIssuedToOrganisationId(getSelectedId(issuedToOrganisationSpinner));
        task.setPackageId(getPackageId(task.getPackageDescription(), task.getIssuedToOrganisationId()));
        // The user is stored by person id, and no selection gives null.
        IssuedToUser issuedToUser = (IssuedToUser) issuedToUserSpinner.getSelectedItem();
        task.setIssuedToUserPersonId(issuedToUser != null ? issuedToUser.getPersonId() : null);
        task.setTargetDate(getDateText(targetDateEdit));
        task.setPlannedStartDate(getDateText(plannedStartDateEdit));
        android.location.Location location = locationWidget.getLastLocation();
        // GPS is taken only for a new task and only when the widget has a fix. An existing task
        // keeps its stored position, and a new task without a fix keeps whatever the task held.
        if (isNewTask && location != null) {
            task.setGpsLatitude(location.getLatitude());
            task.setGpsLongitude(location.getLongitude());
            task.setGpsAccuracy(location.getAccuracy());
        }
    }

    /**
     * Cuts by char count; for example, "abcdef" with a limit of 4 gives "abcd".
     */
    private static String truncate(String text, int maxLength) {
        return text.length() > maxLength ? text.substring(0, maxLength) : text;
    }

    private static String getDateText(DatePickerEditText dateEdit) {
        // A field with no date is stored as an empty string rather than null.
        String text = dateEdit.getDateText(DateTimeUtil.getDatabaseDateFormat());
        return text != null ? text : "";
    }

    /**
     * The name of the first required field left empty, or null.
     */
    private String getMissingRequiredField() {
        // The description is required whatever the task type's fields say.
        if (TextUtils.isEmpty(task.getDescription())) {
            return getString(R.string.task_details_description);
        }
        // The checks run in this fixed order and stop at the first missing field; an id of 0 or
        // empty text counts as missing.
        if (isRequired(TaskField.PRIORITY) && task.getPriorityId() == 0) {
            return getString(R.string.task_details_priority);
        }
        if (isRequired(TaskField.SCORE) && task.getScoreId() == 0) {
            return getString(R.string.task_details_score);
        }
        if (isRequired(TaskField.CAUSE) && task.getCauseId() == 0) {
            return getString(R.string.task_details_cause);
        }
        if (isRequired(TaskField.CAUSED_BY) && task.getCausedByOrganisationId() == 0) {
            return getString(R.string.task_details_caused_by_organisation);
        }
        // This checks the package id worked out in readFields, so a name with no matching package
        // counts as missing even when a name is selected.
        if (isRequired(TaskField.PACKAGE) && task.getPackageId() == 0) {
            return getString(R.string.task_details_package);
        }
        if (isRequired(TaskField.ISSUED_TO) && task.getIssuedToOrganisationId() == 0) {
            return getString(R.string.task_details_issued_to_organisation);
        }
        if (isRequired(TaskField.ISSUED_TO_USER) && TextUtils.isEmpty(task.getIssuedToUserPersonId())) {
            return getString(R.string.task_details_issued_to_user);
        }
        if (isRequired(TaskField.TARGET_DATE) && TextUtils.isEmpty(task.getTargetDate())) {
            return getString(R.string.task_details_target_date);
        }
        if (isRequired(TaskField.PLANNED_START_DATE) && TextUtils.isEmpty(task.getPlannedStartDate())) {
            return getString(R.string.task_details_planned_start_date);
        }
        if (isRequired(TaskField.NOTES) && TextUtils.isEmpty(task.getNotes())) {
            return getString(R.string.task_details_notes);
        }
        return null;
    }

    private void insertTask() {
        TaskHandler taskHandler = new TaskHandler(getActivity());

        // The provider writes the project of the open database.
        task.setUserId(P2D2.getCurrentUser().getUserId());
        // The person and the issuing organisation come from the signed-in user, as the user id
        // does.
        task.setPersonId(P2D2.getCurrentUser().getPersonId());
        task.setIssuedByOrganisationId(P2D2.getCurrentUser().getOrganisationId());
        // The task date is the current UTC time as text.
        task.setTaskDate(DateTimeUtil.getCurrentUtcDateTimeString());
        task.setLibrary(0);
        task.setHasImage(0);
        task.setHasComment(0);
        // The creator gets the edit right, so the saved task can still be edited when opened
        // again.
        task.setRight(RIGHT_EDIT);
        task.setDirtyFlag(1);
        // Element, parent and plan position are set before the insert because they depend on the
        // pending action and the plan state at save time.
        task.setElementId(getNewTaskElementId());
        setNewTaskParent();
        setNewTaskPlanPosition();

        // The workflow and the photos below read task.getTaskId() after this call.
        taskHandler.insert(task);

        // The task is inserted first so the workflow can name it as its parent; the workflow's id
        // is then written back to the task.
        Workflow workflow = createWorkflow(task);
        if (workflow != null) {
            task.setWorkflowId(workflow.getId());
            taskHandler.updateWorkflow(task, workflow);
        }

        savePendingPhotos(task.getTaskId());
        recordTaskUsage();
        // The library copy is made only after the task and its extras are stored.
        if (addToLibraryCheck.isChecked()) {
            addToLibrary();
        }
        // A pasted copy stays on the clipboard for further pastes, as a copied form does.
    }

    /**
     * A task made for an asset, a process task or a form answer goes on that item's location;
     * any other on the current location.
     */
    private long getNewTaskElementId() {
        AssetTaskAction assetTaskAction = P2D2.getAssetTaskAction();
        ProcessTaskAction processTaskAction = P2D2.getProcessTaskAction();
        FormAction formAction = P2D2.getFormAction();
        // Precedence runs asset action, then process task action, then a form action with a form,
        // then the current location. For example, with both an asset and a form action pending,
        // the asset's element is used.
        if (assetTaskAction != null) {
            return assetTaskAction.getElementId();
        } else if (processTaskAction != null) {
            return processTaskAction.getElementId();
        } else if (formAction != null && formAction.getForm() != null) {
            return formAction.getForm().getElementId();
        }
        return P2D2.getCurrentElementID();
    }

    private void setNewTaskParent() {
        ProcessTaskAction processTaskAction = P2D2.getProcessTaskAction();
        FormAction formAction = P2D2.getFormAction();
        // A process task action takes precedence over a form action. With neither, or with a form
        // answer that has no id, the parent fields are left as they were.
        if (processTaskAction != null) {
            task.setTaskParentId(processTaskAction.getProcessTaskId());
            task.setParentTypeId(Form.ParentType.PROCESS_TASK);
        } else if (formAction != null && formAction.getOldAnswer() != null
                && !TextUtils.isEmpty(formAction.getOldAnswer().getFormAnswerID())) {
            task.setTaskParentId(formAction.getOldAnswer().getFormAnswerID());
            task.setParentTypeId(Form.ParentType.FORM_ANSWER);
        }
    }

    /**
     * A task whose marker was dropped on the plan keeps that position on the plan's image.
     */
    private void setNewTaskPlanPosition() {
        ImagePoint dropPoint = getPlanDropPoint();
        // Both a drop point and a nonzero current element image are needed. Otherwise X and Y are
        // -1 and the element image id is left unchanged.
        if (dropPoint != null && P2D2.getCurrentElementImageID() != 0) {
            // Coordinates are truncated to int, so 120.7 becomes 120.
            task.setPlanLocationX((int) dropPoint.getX());
            task.setPlanLocationY((int) dropPoint.getY());
            task.setElementImageId(P2D2.getCurrentElementImageID());
        } else {
            task.setPlanLocationX(-1);
            task.setPlanLocationY(-1);
        }
    }

    private ImagePoint getPlanDropPoint() {
        LocationActivity activity = getLocationActivity();
        // Without a visible plan and its fragment there is no drop point.
        if (activity == null || !activity.isPlanVisible() || activity.getPlanFragment() == null) {
            return null;
        }
        return activity.getPlanFragment().getMarkerDropPoint();
    }

    /**
     * The workflow starts at the first step of the task type's workflow template.
     */
    private Workflow createWorkflow(Task newTask) {
        TaskType taskType = new TaskTypeHandler(getActivity()).get(newTask.getTaskTypeId());
        // No workflow is made when the type is unknown, has template 0, or the template has no
        // first step (null or id 0). The task is then saved without one.
        if (taskType == null || taskType.getWorkFlowTemplateId() == 0) {
            return null;
        }
        Uri uri = ContentUris.withAppendedId(Uris.WORKFLOW_TEMPLATE_DETAIL_FIRST, taskType.getWorkFlowTemplateId());
        WorkflowTemplateDetail firstDetail = new TypedResolver(getActivity().getContentResolver()).get(uri, WorkflowTemplateDetail.class);
        if (firstDetail == null || firstDetail.getId() == 0) {
            return null;
        }
        Workflow workflow = new Workflow();
        workflow.setWorkflowTemplateDetailId(firstDetail.getId());
        workflow.setParentId(newTask.getTaskId());
        workflow.setParentTypeId(Workflow.PARENT_TYPE_TASK);
        workflow.setDate(DateTimeUtil.getCurrentUtcDateTimeString());
        workflow.setUserId(P2D2.getCurrentUser().getUserId());
        workflow.setComments("");
        workflow.setImmediateDistribution(1);
        workflow.setDirtyFlag(1);
        // The inserted workflow is returned, and insertTask stores its id on the task.
        return new WorkflowHandler(getActivity()).insert(workflow);
    }

    /**
     * The description is remembered for the user's recent tasks; the provider updates the date of
     * an entry that already exists.
     */
    private void recordTaskUsage() {
        ContentValues values = new ContentValues();
        values.put("UserID", P2D2.getCurrentUser().getUserId());
        values.put("PackageID", task.getPackageId());
        values.put("TaskTypeID", task.getTaskTypeId());
        values.put("Description", task.getDescription());
        values.put("PackageDescription", task.getPackageDescription());
        // The type description is taken from the label shown, which onTaskLoaded filled from the
        // task type.
        values.put("TaskTypeDescription", taskTypeText.getText().toString());
        values.put("DirtyFlag", 1);
        getActivity().getContentResolver().insert(Uris.TASK_USAGE, values);
    }

    private void addToLibrary() {
        TaskHandler taskHandler = new TaskHandler(getActivity());
        // A library task with the same description, package id and issued-to organisation blocks
        // the copy. Only a toast shows, and the task itself stays saved.
        if (taskHandler.doesLibraryTaskAlreadyExist(task.getDescription(), task.getPackageId(), task.getIssuedToOrganisationId())) {
            ToastUtil.show(getActivity(), R.string.task_details_library_exists);
            return;
        }
        // The library copy carries the task's values but no dates, location, GPS or photos, and
        // Library 1 marks it.
        Task libraryTask = new Task();
        libraryTask.setTaskTypeId(task.getTaskTypeId());
        libraryTask.setDescription(task.getDescription());
        libraryTask.setNotes(task.getNotes());
        libraryTask.setPriorityId(task.getPriorityId());
        libraryTask.setScoreId(task.getScoreId());
        libraryTask.setCauseId(task.getCauseId());
        libraryTask.setCausedByOrganisationId(task.getCausedByOrganisationId());
        libraryTask.setPackageId(task.getPackageId());
        libraryTask.setIssuedToOrganisationId(task.getIssuedToOrganisationId());
        libraryTask.setIssuedToUserPersonId(task.getIssuedToUserPersonId());
        libraryTask.setUserId(task.getUserId());
        libraryTask.setLibrary(1);
        libraryTask.setDirtyFlag(1);
        taskHandler.insertLibraryTask(libraryTask);
    }

    /**
     * A cut task moves to the current location (and plan position) and leaves the clipboard.
     */
    private void moveClipboardTask() {
        task.setElementId(P2D2.getCurrentElementID());
        // The plan position is worked out as for a new task, so a cut task pasted with the plan
        // hidden gets -1 coordinates.
        setNewTaskPlanPosition();
        new TaskHandler(getActivity()).update(task);
        // The clipboard item is deleted only after the task has been updated.
        new ClipboardHandler(getActivity()).delete(clipboardItemId);
    }

    /**
     * After saving, a pending task action goes back to where it started: the form, the asset list
     * or the process task list; otherwise the details close.
     */
    private void onTaskSaved() {
        LocationActivity activity = getLocationActivity();
        // Without a LocationActivity nothing happens after saving, not even goBack.
        if (activity == null) {
            return;
        }
        // The plan markers and the location lists are refreshed so the saved task shows at once.
        if (activity.isPlanVisible() && activity.getPlanFragment() != null) {
            activity.getPlanFragment().refreshMarkersForCurrentViewport();
        }
        activity.refreshLocationLists(false);

        FormAction formAction = P2D2.getFormAction();
        ProcessTaskAction processTaskAction = P2D2.getProcessTaskAction();
        // A new task made from a form marks the form action, clears the back stack and hides the
        // details before reopening that form.
        if (isNewTask && formAction != null && formAction.getForm() != null) {
            formAction.setTaskAdded(true);
            activity.clearFragmentBackStack();
            activity.hideDetailContainer();
            activity.startFormActivity(formAction.getForm().getFormId(), null);
        } else if (isNewTask && P2D2.getAssetTaskAction() != null) {
            activity.restoreAssetListFragmentVisible();
        } else if (isNewTask && processTaskAction != null) {
            activity.restoreProcessTaskListFragmentVisible(processTaskAction.getProcessId(), processTaskAction.getProcessName());
        } else {
            goBack();
        }
    }

    /**
     * Leaves the details the way the back key does.
     */
    public void goBack() {
        // Tracking is stopped before leaving, since the widget may be following the location for a
        // new task.
        if (locationWidget != null) {
            locationWidget.stopTrackingLocation();
        }
        if (getActivity() != null) {
            // onBackPressed lets the activity decide what leaving means, as the back key does.
            getActivity().onBackPressed();
        }
    }

    // endregion

    // region Helpers

    private void setReadOnly(boolean readOnly) {
        // The notice shows only for an existing task without the edit right.
        readOnlyNotice.setVisibility(readOnly ? View.VISIBLE : View.GONE);
        // A process task's handler saves neither its description nor its notes.
        descriptionEdit.setEnabled(!readOnly && !isProcessTask);
        notesEdit.setEnabled(!readOnly && !isProcessTask);
        prioritySpinner.setEnabled(!readOnly);
        scoreSpinner.setEnabled(!readOnly);
        causeSpinner.setEnabled(!readOnly);
        packageSpinner.setEnabled(!readOnly);
        issuedToOrganisationSpinner.setEnabled(!readOnly);
        issuedToUserSpinner.setEnabled(!readOnly);
        causedByOrganisationSpinner.setEnabled(!readOnly);
        targetDateEdit.setEnabled(!readOnly);
        plannedStartDateEdit.setEnabled(!readOnly);
        // The location widget is read-only for every existing task, even an editable one, since
        // readFields records GPS only for new tasks.
        locationWidget.setReadOnly(readOnly || !isNewTask);
    }

    private static long getSelectedId(Spinner spinner) {
        // A null spinner, no selection, or an item that is not HasNumericId all give 0.
        Object selected = spinner != null ? spinner.getSelectedItem() : null;
        return selected instanceof HasNumericId ? ((HasNumericId) selected).getNumericId() : 0;
    }

    /**
     * The package list shows names; the task keeps the id of the package of that name issued to
     * its organisation (any package of that name when none is), 0 for no package.
     */
    private long getPackageId(String packageDescription, long issuedToOrganisationId) {
        // For example, with package "Roofing" and organisation 12, if no Roofing package is issued
        // to 12 the lookup is repeated with organisation 0. When the organisation is already 0, no
        // second lookup is made.
        PackageHandler packageHandler = new PackageHandler(getActivity());
        Package selected = packageHandler.getPackageIssuedTo(packageDescription, issuedToOrganisationId);
        if ((selected == null || selected.getPackageId() == 0) && issuedToOrganisationId > 0) {
            selected = packageHandler.getPackageIssuedTo(packageDescription, 0);
        }
        return selected != null ? selected.getPackageId() : 0;
    }

    private String getSelectedPackageDescription() {
        // Falls back to the task's package name when the spinner holds no Package, for example
        // before the list loads or once the view is gone. A package from a recent or library task
        // is then still used.
        Object selected = packageSpinner != null ? packageSpinner.getSelectedItem() : null;
        if (selected instanceof Package) {
            String description = ((Package) selected).getDescription();
            return description != null ? description : "";
        }
        return task != null && task.getPackageDescription() != null ? task.getPackageDescription() : "";
    }

    /**
     * The optional task fields, with the row that holds each and the words its task type field
     * name carries.
     */
    private enum TaskField {
        /**
         * Order matters for fromFieldName. "Issued To User" contains both "issued to user" and
         * "issued to"; ISSUED_TO_USER comes first, so it maps to the user row. Likewise "Target
         * Date" maps through "target".
         */
        PRIORITY(R.id.task_details_priority_row, "priority"),
        SCORE(R.id.task_details_score_row, "score"),
        CAUSED_BY(R.id.task_details_caused_by_organisation_row, "caused by"),
        CAUSE(R.id.task_details_cause_row, "cause"),
        PACKAGE(R.id.task_details_package_row, "package"),
        ISSUED_TO_USER(R.id.task_details_issued_to_user_row, "issued to user", "issued to person"),
        ISSUED_TO(R.id.task_details_issued_to_organisation_row, "issued to"),
        TARGET_DATE(R.id.task_details_target_date_row, "target"),
        PLANNED_START_DATE(R.id.task_details_planned_start_date_row, "planned"),
        NOTES(R.id.task_details_notes_row, "notes");

        final int rowId;
        final String[] keywords;

        TaskField(int rowId, String... keywords) {
            this.rowId = rowId;
            this.keywords = keywords;
        }

        /**
         * The first field, in declaration order, whose words the name contains; more specific
         * names come first, so "Caused By" is not taken for "Cause".
         */
        static TaskField fromFieldName(String fieldName) {
            if (fieldName == null) {
                return null;
            }
            // Locale.US keeps lowercasing independent of the device language; in a Turkish locale,
            // for example, "PRIORITY" would lowercase with a dotless i and miss "priority".
            String name = fieldName.toLowerCase(Locale.US);
            for (TaskField field : values()) {
                for (String keyword : field.keywords) {
                    // This is a substring match: "Planned Start Date" matches "planned". A name
                    // matching no keyword returns null, and that type field controls no row.
                    if (name.contains(keyword)) {
                        return field;
                    }
                }
            }
            return null;
        }
    }

    /**
     * A priority, score or cause row: an id under the column its list uses, and a description.
     */
    public static class ListItem implements HasNumericId {
        /**
         * setPriorityId, setScoreId and setCauseId all write this one field.
         */
        private long id;
        private String description;

        public ListItem() {
        }

        @Override
        public long getNumericId() {
            return id;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setPriorityId(long priorityId) {
            this.id = priorityId;
        }

        public void setScoreId(long scoreId) {
            this.id = scoreId;
        }

        public void setCauseId(long causeId) {
            this.id = causeId;
        }
    }

    /**
     * A user of an organisation a task can be issued to; the task keeps the user's person id.
     */
    public static class IssuedToUser implements HasNumericId {
        /**
         * userId is the numeric id getSelectedId would read, but the task stores personId.
         */
        private long userId;
        private String personId;
        private String username;

        public IssuedToUser() {
        }

        @Override
        public long getNumericId() {
            return userId;
        }

        public String getPersonId() {
            return personId;
        }

        public String getUsername() {
            return username;
        }

        public void setUserId(long userId) {
            this.userId = userId;
        }

        public void setPersonId(String personId) {
            this.personId = personId;
        }

        public void setUsername(String username) {
            this.username = username;
        }
    }
}
