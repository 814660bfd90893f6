/*
 * Serves the app's SQLite database as an Android ContentProvider: query, insert, update and delete
 * match the Uri against UriFactory.URI_MATCHER and run SQL from the builder classes or direct
 * table calls. The volatile databaseOnline flag is set by open and close broadcasts and cleared by
 * the clock check. While it is false, these calls and applyBatch return empty cursors, placeholder
 * Uris, zero or empty results, and writes are also refused during a sync. Most writes filter
 * ContentValues through sanitizeValues, and new keys come from getNextRecordId. onCreate opens
 * nothing, so forceBringDatabaseOnline must run before the first database access.
 */
package com.dalrerix.fieldview.provider;

import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentProviderClient;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.dalrerix.fieldview.P2D2;
import com.dalrerix.fieldview.P2D2Sync;
import com.dalrerix.fieldview.database.FilterTileHandler;
import com.dalrerix.fieldview.model.FormTemplate;
import com.dalrerix.fieldview.provider.database.DatabaseUtil;
import com.dalrerix.fieldview.provider.sql.AssetSql;
import com.dalrerix.fieldview.provider.sql.ClipboardSql;
import com.dalrerix.fieldview.provider.sql.CommentSql;
import com.dalrerix.fieldview.provider.sql.DashboardSql;
import com.dalrerix.fieldview.provider.sql.DeviceSql;
import com.dalrerix.fieldview.provider.sql.DocumentCacheSql;
import com.dalrerix.fieldview.provider.sql.FormCustomVariableSql;
import com.dalrerix.fieldview.provider.sql.FormSql;
import com.dalrerix.fieldview.provider.sql.FormTableGroupSql;
import com.dalrerix.fieldview.provider.sql.ItemListSql;
import com.dalrerix.fieldview.provider.sql.LocationSql;
import com.dalrerix.fieldview.provider.sql.MediaSql;
import com.dalrerix.fieldview.provider.sql.MessageSql;
import com.dalrerix.fieldview.provider.sql.ObjectSqlQuery;
import com.dalrerix.fieldview.provider.sql.OrganisationSql;
import com.dalrerix.fieldview.provider.sql.PackageSql;
import com.dalrerix.fieldview.provider.sql.PersonSql;
import com.dalrerix.fieldview.provider.sql.PlanSql;
import com.dalrerix.fieldview.provider.sql.PoiSql;
import com.dalrerix.fieldview.provider.sql.ProcessSql;
import com.dalrerix.fieldview.provider.sql.ProjectSql;
import com.dalrerix.fieldview.provider.sql.RightRoleSql;
import com.dalrerix.fieldview.provider.sql.SettingsSql;
import com.dalrerix.fieldview.provider.sql.SqlQuery;
import com.dalrerix.fieldview.provider.sql.TableKeySql;
import com.dalrerix.fieldview.provider.sql.TaskSql;
import com.dalrerix.fieldview.provider.sql.UserSql;
import com.dalrerix.fieldview.provider.sql.WorkFlowSql;
import com.dalrerix.fieldview.provider.uri.UriFactory;
import com.dalrerix.fieldview.provider.util.ChangeDetectionUtil;
import com.dalrerix.fieldview.util.DateTimeUtil;
import com.dalrerix.fieldview.util.JavaMvxMessenger;
import com.dalrerix.fieldview.util.Log;
import com.dalrerix.fieldview.util.UriUtils;
import com.dalrerix.fieldview.util.telemetry.TelemetryHelper;
import com.dalrerix.fieldview.util.typewriter.cursor.CursorMarshaller;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Declared abstract, so the platform instantiates a concrete subclass; getDatabaseHelper(Context)
 * and getDatabaseHelper() are protected hooks such a subclass can override to supply or wrap the
 * SQLiteOpenHelper. All database access below goes through those hooks except insert() and
 * bringDatabaseOnlineIfNeeded, which read the databaseHelper field directly.
 */
public abstract class DataProvider extends ContentProvider {

    /**
     * Text appended as the last path segment of an insert result Uri when tryInsert wrote no row
     * or could not draw a key because of a clock inconsistency. Callers tell failure from success
     * by comparing that segment with this value; the CLIPBOARD_ITEM insert can yield the same text
     * through ContentUris.withAppendedId when SQLiteDatabase.insert returns -1.
     */
    public static final String INVALID_INSERT_ID = "-1";
    /**
     * Null until initialiseDatabaseHelper first runs, and replaced by a fresh helper on each
     * forceBringDatabaseOnline call; the helper it replaces is not closed by this class. Any
     * method that reaches it before the database has been brought online once dereferences null.
     */
    private SQLiteOpenHelper databaseHelper;

    /**
     * Gate checked at the start of query, insert, update, delete and applyBatch. Volatile because
     * the broadcast receiver and the clock check flip it while provider calls arrive on other
     * threads; initialiseDatabaseHelper writes the helper before setting it true, so a thread that
     * reads true also sees the new helper.
     */
    protected volatile boolean databaseOnline = false;

    /**
     * Returns this app's provider instance for direct method calls such as
     * bringDatabaseOnlineIfNeeded or takeDatabaseOffline. getLocalContentProvider yields the
     * object only when the provider lives in the caller's process, otherwise null; null is also
     * returned when no provider is registered under the authority, so callers must check the
     * result.
     */
    public static DataProvider get(Context context) {

        ContentProviderClient providerClient = context
                .getContentResolver()
                .acquireContentProviderClient("com.dalrerix.fieldview.DataProvider");
        DataProvider dataProvider = null;
        if (providerClient != null) {
            dataProvider = (DataProvider) providerClient.getLocalContentProvider();
            // Releasing the client straight away is enough because only the local object reference
            // is kept; the provider itself stays alive with its process, not with the client.
            providerClient.release();
        }

        return dataProvider;
    }

    /**
     * Only registers the open/close receiver; no helper is created, so databaseOnline stays false
     * and every query returns the empty null-safe cursor until an OPEN_DATABASE broadcast or
     * bringDatabaseOnlineIfNeeded runs. Returning true tells Android the provider loaded.
     */
    @Override
    public boolean onCreate() {
        initialiseBroadcastReceiver(getContext());
        return true;
    }

    /**
     * Sets the helper first and the volatile flag last; reversing the two would let another thread
     * see databaseOnline true while still holding the old or null helper.
     */
    private void initialiseDatabaseHelper(Context context) {
        databaseHelper = getDatabaseHelper(context);
        databaseOnline = true;
    }

    private void initialiseBroadcastReceiver(Context context) {
        IntentFilter broadcastIntentFilter = new IntentFilter();
        broadcastIntentFilter.addAction("com.dalrerix.fieldview.SyncService.CLOSE_DATABASE");
        broadcastIntentFilter.addAction("com.dalrerix.fieldview.SyncService.OPEN_DATABASE");
        // Registered as exported so other processes can deliver the two actions, but only senders
        // holding the app's BROADCAST permission get through; the null scheduler makes onReceive
        // run on the main thread.
        ContextCompat.registerReceiver(context, broadcastReceiver, broadcastIntentFilter, "com.dalrerix.fieldview.BROADCAST", null, ContextCompat.RECEIVER_EXPORTED);
    }

    /**
     * Factory hook called by initialiseDatabaseHelper; each call builds a new helper through
     * DatabaseUtil and never reuses an earlier one. It is distinct from the no-argument
     * getDatabaseHelper(), which returns the stored helper.
     */
    protected SQLiteOpenHelper getDatabaseHelper(Context context) {
        return new DatabaseUtil(context).createSQLiteHelper();
    }

    /**
     * No MIME types are published: every Uri, known or not, maps to null.
     */
    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Routed through getDatabaseHelper() so a subclass override applies. Precondition: the
     * database has been brought online at least once, otherwise the helper is null and this throws
     * NullPointerException. After a close the old helper is still returned here.
     */
    protected SQLiteDatabase getWritableDatabase() {
        return getDatabaseHelper().getWritableDatabase();
    }

    /**
     * Same precondition as getWritableDatabase; used by tableExists and handed to
     * PlanSql.getMarkers in query.
     */
    protected SQLiteDatabase getReadableDatabase() {
        return getDatabaseHelper().getReadableDatabase();
    }

    /**
     * Reopens when the flag is false or when the current helper points at a file named dummy.db;
     * for example, online with dummy.db still forces a new helper. The flag test comes first, so
     * while offline the possibly-null helper is never touched.
     */
    public void bringDatabaseOnlineIfNeeded() {
        if (!databaseOnline || databaseHelper.getDatabaseName().equals("dummy.db")) {
            forceBringDatabaseOnline();
        }
    }

    /**
     * Unconditionally replaces the helper, even when the database is already online, and sets
     * databaseOnline true; every OPEN_DATABASE broadcast also lands here.
     */
    public void forceBringDatabaseOnline() {
        initialiseDatabaseHelper(getContext());
        Log.i("Bring database online");
    }

    /**
     * Closes with no delay and reports the outcome by broadcast, the same path the receiver uses
     * but without its five-second wait.
     */
    public void takeDatabaseOffline() {
        takeDatabaseOfflineWithDelay(0);
    }

    /**
     * Five seconds (5 * 1000 ms); this is the delay used when a CLOSE_DATABASE broadcast arrives.
     */
    private void takeDatabaseOfflineWithDelay() {
        takeDatabaseOfflineWithDelay(5 * 1000);
    }

    /**
     * Clears the flag before asking DatabaseUtil.tryCloseDatabase to close after closeDelayMs, so
     * calls that start during the delay already take their offline branch instead of using a
     * database that is about to close. The listener receives the outcome once the attempt
     * finishes.
     */
    public void takeDatabaseOfflineWithDelayAndListener(long closeDelayMs, DatabaseUtil.CloseDatabaseListener closeDelayListener) {
        databaseOnline = false;
        DatabaseUtil.tryCloseDatabase(getDatabaseHelper(), closeDelayListener, closeDelayMs);
    }

    private void takeDatabaseOfflineWithDelay(long closeDelayMs) {
        // The listener turns the close outcome into a DATABASE_CLOSED or CLOSE_DATABASE_FAILED
        // broadcast, which the sender of CLOSE_DATABASE can listen for.
        takeDatabaseOfflineWithDelayAndListener(closeDelayMs, new DatabaseUtil.CloseDatabaseListener() {
            @Override
            public void onDatabaseClosed() {
                Log.i("Database closed");
                sendBroadcast("com.dalrerix.fieldview.SyncService.DATABASE_CLOSED");
            }

            @Override
            public void onDatabaseCloseFailed() {
                Log.i("Database close failed");
                sendBroadcast("com.dalrerix.fieldview.SyncService.CLOSE_DATABASE_FAILED");
            }

            private void sendBroadcast(String action) {
                Context context = DataProvider.this.getContext();
                // getContext() can return null, in which case the outcome is only logged; the
                // broadcast is limited to receivers that hold the BROADCAST permission.
                if (context != null) {
                    Intent broadcastIntent = new Intent(action);
                    context.sendBroadcast(broadcastIntent, "com.dalrerix.fieldview.BROADCAST");
                }
            }
        });
    }

    /**
     * Public field initialised in the constructor, before onCreate runs, which is why
     * initialiseBroadcastReceiver can register it there. Actions other than the two below are
     * ignored.
     */
    public BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String name = intent.getAction();
            if ("com.dalrerix.fieldview.SyncService.CLOSE_DATABASE".equals(name)) {
                // Closing uses the five-second delay, while opening in the next branch takes
                // effect at once.
                takeDatabaseOfflineWithDelay();
            } else if ("com.dalrerix.fieldview.SyncService.OPEN_DATABASE".equals(name)) {
                forceBringDatabaseOnline();
            }

        }
    };

    /**
     * Offline calls return an empty one-column cursor instead of null, so callers can iterate
     * without a null check. Otherwise each matched code runs one read, and an unknown Uri is
     * logged and also yields the empty cursor; unlike insert, update and delete, query never
     * throws for an unmatched Uri. projection, selection, selectionArgs and sortOrder are ignored:
     * the SQL comes entirely from the Uri.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        if(!databaseOnline){
            return getNullSafeCursor();
        }

        // Passed as an existence flag to MessageSql, which then picks its SQL itself instead of
        // being wrapped by sqlIfTableExists.
        final String tableNewsfeed = "tbl_SYS_Message";
        Cursor result;

        // Each case pairs a URI code with one builder, and the builder parses whatever ids or
        // parameters it needs from the Uri. A new code needs a case here, or the request falls
        // through to default.
        switch (UriFactory.URI_MATCHER.match(uri)) {
            case UriFactory.URI_CODES.LOCATION:
                result = executeQuery(LocationSql.getLocationQuery(uri));
                break;
            case UriFactory.URI_CODES.USERS:
                // Guarded because the user table may be absent: with no table the SQL becomes a
                // statement that returns no rows instead of raising an SQLiteException.
                result = executeQuery(sqlIfTableExists("tbl_SEC_User", UserSql.getDeviceUsers()));
                break;
            case UriFactory.URI_CODES.LOCATION_PATH:
                result = executeQuery(LocationSql.pathToLocation(uri));
                break;
            case UriFactory.URI_CODES.NEWSFEED_MESSAGES:
                result = executeQuery(MessageSql.getNewsFeedMessages(getContext(), tableExists(tableNewsfeed)));
                break;
            case UriFactory.URI_CODES.LIBRARY_TASK:
                result = executeQuery(TaskSql.getLibraryTasks(getContext(), uri));
                break;
            case UriFactory.URI_CODES.TASK_TYPE_LIST:
                result = executeQuery(TaskSql.getTaskTypeList());
                break;
            case UriFactory.URI_CODES.LOCATION_RECTS_THAT_CONTAIN_POINT:
                result = executeQuery(PlanSql.getLocationsWhoseBoundingRectsContainPoint(uri));
                break;
            case UriFactory.URI_CODES.CALIBRATION_POINTS_FOR_CHILD_LOCATIONS:
                result = executeQuery(PlanSql.getCalibrationPointsForChildLocations(uri));
                break;
            case UriFactory.URI_CODES.LOCATION_SUMMARY:
                result = executeQuery(LocationSql.locationSummary(uri));
                break;
            case UriFactory.URI_CODES.TASK_LIST:
                result = executeQuery(PoiSql.getTaskList(uri));
                break;
            case UriFactory.URI_CODES.FORM_LIST:
                result = executeQuery(PoiSql.getFormList(uri));
                break;
            case UriFactory.URI_CODES.CAUSE:
                result = executeQuery(ItemListSql.getCauses());
                break;
            case UriFactory.URI_CODES.PRIORITY:
                result = executeQuery(ItemListSql.getPriorities(uri));
                break;
            case UriFactory.URI_CODES.SCORE:
                result = executeQuery(ItemListSql.getScores(uri));
                break;
            case UriFactory.URI_CODES.TASK_TYPE_FIELD_LIST:
                result = executeQuery(TaskSql.getTaskTypeFields(uri));
                break;
            case UriFactory.URI_CODES.ORGANISATION_FROM_USER:
                result = executeQuery(OrganisationSql.getOrganisation(uri));
                break;
            case UriFactory.URI_CODES.ORGANISATION_LIST:
                result = executeQuery(OrganisationSql.getOrganisationList(uri));
                break;
            case UriFactory.URI_CODES.PERSON_LIST:
                result = executeQuery(PersonSql.peopleWithinOrganisation(uri));
                break;
            case UriFactory.URI_CODES.USER_SETTINGS:
                result = executeQuery(UserSql.getUserSettings(uri));
                break;
            case UriFactory.URI_CODES.ISSUED_TO_ORGANISATION_FROM_PACKAGE:
                result = executeQuery(OrganisationSql.getIssuedToOrganisationFromPackage(uri));
                break;
            case UriFactory.URI_CODES.TASK_TYPE:
                result = executeQuery(TaskSql.getTaskType(uri));
                break;
            case UriFactory.URI_CODES.TASK_ID:
                result = executeQuery(TaskSql.getTask(uri));
                break;
            case UriFactory.URI_CODES.TASK_USAGE:
                result = executeQuery(TaskSql.getTaskUsageForUser(uri));
                break;
            case UriFactory.URI_CODES.RESOLUTION_PERIOD:
                result = executeQuery(TaskSql.getResolutionPeriod(uri));
                break;
            case UriFactory.URI_CODES.FORM_TEMPLATE_FILTERS:
                result = executeQuery(FormSql.getFormTemplatesForFilter(uri));
                break;
            case UriFactory.URI_CODES.FORM_TYPE_FILTERS:
                result = executeQuery(FormSql.getFormTypesForFilter());
                break;
            case UriFactory.URI_CODES.MARKERS:
                // This builder receives the readable database itself, so it can consult the
                // database while building its SQL; it is the only query case handed the database.
                result = executeQuery(PlanSql.getMarkers(uri, getReadableDatabase()));
                break;
            case UriFactory.URI_CODES.MEDIA_FOR_OWNER:
                // SqlQuery variant of the guard: when tbl_MDA_Media is missing, the builder's
                // arguments are dropped together with its SQL.
                result = executeQuery(sqlQueryIfTableExists("tbl_MDA_Media", MediaSql.getMediaForOwner(uri)));
                break;
            case UriFactory.URI_CODES.MEDIA_ID:
                result = executeQuery(MediaSql.getMedia(uri));
                break;
            case UriFactory.URI_CODES.COMMENTS_FOR_OWNER:
                result = executeQuery(CommentSql.getComments(uri));
                break;
            case UriFactory.URI_CODES.USER_FILTERS:
                result = executeQuery(UserSql.getUserFilters());
                break;
            case UriFactory.URI_CODES.ISSUED_TO_ORGANISATION_FILTERS:
                result = executeQuery(OrganisationSql.getIssuedToOrgFilters());
                break;
            case UriFactory.URI_CODES.ISSUED_BY_ORGANISATION_FILTERS:
                result = executeQuery(OrganisationSql.getIssuedByOrgFilters());
                break;
            case UriFactory.URI_CODES.PACKAGE_FILTERS:
                result = executeQuery(PackageSql.getPackageFilters(uri));
                break;
            case UriFactory.URI_CODES.TASK_TYPE_FILTERS:
                result = executeQuery(TaskSql.getTaskTypeFilters());
                break;
            case UriFactory.URI_CODES.RELEVANT_LOCATIONS:
                result = executeQuery(LocationSql.getRelevantLocations(uri));
                break;
            case UriFactory.URI_CODES.LOCATION_FROM_BARCODE:
                result = executeQuery(LocationSql.getElementFromBarcode(uri));
                break;
            case UriFactory.URI_CODES.FORM_TYPE_LIST:
                result = executeQuery(FormSql.getFormTypesWhichHaveAccessibleFormTemplates());
                break;
            case UriFactory.URI_CODES.FORM_TEMPLATE_LIST:
                result = executeQuery(FormSql.getFormTemplateList(uri));
                break;
            case UriFactory.URI_CODES.FORM_ELEMENT_LIST:
                result = executeQuery(FormSql.getFormElementsForTemplate(uri));
                break;
            case UriFactory.URI_CODES.DEEPZOOM_URI:
                result = executeQuery(PlanSql.getDeepZoom(uri));
                break;
            case UriFactory.URI_CODES.PREDEFINED_ANSWER_LIST:
                result = executeQuery(FormSql.getPredefinedAnswers(uri));
                break;
            case UriFactory.URI_CODES.SQL_ANSWER_LIST:
                result = executeQuery(FormSql.getSqlAnswers(uri));
                break;
            case UriFactory.URI_CODES.POI_AT_POSITION_AND_VIEWPORT:
                result = executeQuery(PlanSql.getPoisBelongingToAmalgamatedMarker(uri));
                break;
            case UriFactory.URI_CODES.WORKFLOW_TEMPLATE_DETAIL_FIRST:
                result = executeQuery(WorkFlowSql.getFirstWorkflowTemplateDetailInTemplate(uri));
                break;
            case UriFactory.URI_CODES.FORM_TEMPLATE_GROUP_LIST:
                result = executeQuery(FormSql.getFormTemplateGroups(uri));
                break;
            case UriFactory.URI_CODES.FORM_TEMPLATE_DEFAULT_ANSWERS:
                result = executeQuery(FormSql.getFormTemplateDefaultAnswers(uri));
                break;
            case UriFactory.URI_CODES.FORM_ID:
                result = executeQuery(FormSql.getForm(uri));
                break;
            case UriFactory.URI_CODES.FORM_ANSWER_ID:
                result = executeQuery(FormSql.getFormAnswer(uri));
                break;
            case UriFactory.URI_CODES.CLIPBOARD_ITEM_LIST:
                result = executeQuery(ClipboardSql.getClipboardItemList());
                break;
            case UriFactory.URI_CODES.CLIPBOARD_ITEM_ID:
                result = executeQuery(ClipboardSql.getClipboardItem(uri));
                break;
            case UriFactory.URI_CODES.FORM_TEMPLATE_GOOD_ANSWERS:
                result = executeQuery(FormSql.getFormTemplateGoodAnswers(uri));
                break;
            case UriFactory.URI_CODES.PROJECT_NAME:
                result = executeQuery(sqlIfTableExists("tbl_PRJ_Project", ProjectSql.getProjectName()));
                break;
            case UriFactory.URI_CODES.FORM_TEMPLATE_ID:
                // ContentUris.parseId reads the last path segment as a long; a non-numeric segment
                // throws NumberFormatException and a missing one gives -1.
                result = executeQuery(FormSql.getFormTemplate(ContentUris.parseId(uri)));
                break;
            case UriFactory.URI_CODES.FORM_WITH_ANSWERS:
                result = executeQuery(FormSql.getFormStructureWithAnswers(uri));
                break;
            case UriFactory.URI_CODES.PERSON_ID:
                result = executeQuery(PersonSql.getPerson(uri));
                break;
            case UriFactory.URI_CODES.DISTRIBUTION_PEOPLE:
                result = executeQuery(PersonSql.getDistributionPersons(uri));
                break;
            case UriFactory.URI_CODES.DISTRIBUTION_ORGANISATIONS:
                result = executeQuery(OrganisationSql.getDistributionOrganisations(uri));
                break;
            case UriFactory.URI_CODES.CURRENT_WORKFLOW_TEMPLATE_DETAIL:
                result = executeQuery(WorkFlowSql.getCurrentWorkflowTemplateDetail(uri));
                break;
            case UriFactory.URI_CODES.FORM_ALL_ACTIONS_CLOSED:
                result = executeQuery(FormSql.areFormActionsClosed(uri));
                break;
            case UriFactory.URI_CODES.PREDEFINED_ANSWER_ACTION:
                result = executeQuery(FormSql.getPredefinedAnswerAction(uri));
                break;
            case UriFactory.URI_CODES.LOCATION_ID:
                result = executeQuery(LocationSql.getSimpleElement(uri));
                break;
            case UriFactory.URI_CODES.TABLE_GROUP_COLUMN_HEADER:
                result = executeQuery(FormTableGroupSql.getTableColumnHeaders(uri));
                break;
            case UriFactory.URI_CODES.TABLE_GROUP_STATIC_CHECK:
                result = executeQuery(FormTableGroupSql.isStaticTableGroup(uri));
                break;
            case UriFactory.URI_CODES.TABLE_GROUP_STATIC_COLUMNS:
                result = executeQuery(FormTableGroupSql.getStaticTableColumns(uri));
                break;
            case UriFactory.URI_CODES.TABLE_GROUP_STATIC_ROWS:
                result = executeQuery(FormTableGroupSql.getStaticTableRow(uri));
                break;
            case UriFactory.URI_CODES.TABLE_GROUP_DYNAMIC_ROWS:
                result = executeQuery(FormTableGroupSql.getDynamicTableRow(uri));
                break;
            case UriFactory.URI_CODES.TABLE_GROUP_DYNAMIC_ROW_IDS:
                result = executeQuery(FormTableGroupSql.getDynamicRowIDs(uri));
                break;
            case UriFactory.URI_CODES.TABLE_GROUP_DYNAMIC_ROW_ANSWERS:
                result = executeQuery(FormTableGroupSql.getDynamicTableRowAnswers(uri));
                break;
            case UriFactory.URI_CODES.FORM_ANSWER_REQUIRED:
                result = executeQuery(FormSql.getAnswerRequired(uri));
                break;
            case UriFactory.URI_CODES.FORM_TEMPLATE_ALLOW_GOOD:
                result = executeQuery(FormSql.getFormTemplateAllowGood(uri));
                break;
            case UriFactory.URI_CODES.TABLE_GROUP_ROW_COMMENTS:
                result = executeQuery(FormTableGroupSql.getCommentsForTableGroupRow(uri));
                break;
            case UriFactory.URI_CODES.TABLE_GROUP_ROW_PHOTOS:
                result = executeQuery(FormTableGroupSql.getPhotosForTableGroupRow(uri));
                break;
            case UriFactory.URI_CODES.TABLE_GROUP_ROW_TASKS:
                result = executeQuery(FormTableGroupSql.getTasksForTableGroupRow(uri));
                break;
            case UriFactory.URI_CODES.FORM_TEMPLATE_DYNAMIC_TABLE_DEFAULT_ANSWERS:
                result = executeQuery(FormTableGroupSql.getFormTemplateDynamicTableGroupDefaultAnswers(uri));
                break;
            case UriFactory.URI_CODES.FORM_TEMPLATE_STATIC_TABLE_DEFAULT_ANSWERS:
                result = executeQuery(FormTableGroupSql.getStaticTableDefaultAnswers(uri));
                break;
            case UriFactory.URI_CODES.FORM_TEMPATE_STATIC_TABLES:
                result = executeQuery(FormTableGroupSql.getFormTemplateStaticTables(uri));
                break;
            case UriFactory.URI_CODES.PERSON_EXISTS:
                result = executeQuery(PersonSql.getPersonExists(uri));
                break;
            case UriFactory.URI_CODES.PROCESS_FILTER:
                result = executeQuery(ProcessSql.getProcessFilters());
                break;
            case UriFactory.URI_CODES.TABLE_GROUP_ROW_FORMS:
                result = executeQuery(FormTableGroupSql.getFormsForTableGroupRow(uri));
                break;
            case UriFactory.URI_CODES.PROCESS_LIST_FOR_LOCATION:
                result = executeQuery(ProcessSql.getProcessesAtLocation(uri));
                break;
            case UriFactory.URI_CODES.PROCESS_TASKS:
                result = executeQuery(ProcessSql.getProcessTasks(uri));
                break;
            case UriFactory.URI_CODES.CHECK_USER_RIGHT_BY_ID:
                result = executeQuery(UserSql.isRightEnabled(uri));
                break;
            case UriFactory.URI_CODES.UNREAD_MESSAGES:
                result = executeQuery(MessageSql.getUnreadUserMessages(uri));
                break;
            case UriFactory.URI_CODES.MESSAGES:
                result = executeQuery(MessageSql.getMessages());
                break;
            case UriFactory.URI_CODES.DEVICE_NAME:
                result = executeQuery(ProjectSql.getDeviceName());
                break;
            case UriFactory.URI_CODES.FORMS_AT_LOCATION_WITH_NO_PARENT:
                result = executeQuery(FormSql.getFormsAtLocationWithNoParent(uri));
                break;
            case UriFactory.URI_CODES.FORM_TEMPLATE_MOST_RECENT:
                result = executeQuery(FormSql.getMostRecentFormTemplateId(uri));
                break;
            case UriFactory.URI_CODES.CHILD_TASKS:
                result = executeQuery(TaskSql.getChildTasks(uri));
                break;
            case UriFactory.URI_CODES.CHILD_FORMS:
                result = executeQuery(FormSql.getChildForms(uri));
                break;
            case UriFactory.URI_CODES.PROCESS_TASK_ID:
                result = executeQuery(ProcessSql.getProcessTask(uri));
                break;
            case UriFactory.URI_CODES.FORM_CLOSED:
                result = executeQuery(FormSql.isFormClosed(uri));
                break;
            case UriFactory.URI_CODES.FORM_TEMPLATE_BY_PREFIX:
                result = executeQuery(FormSql.getFormTemplateByBarcodePrefix(uri));
                break;
            case UriFactory.URI_CODES.BARCODE_EXISTS_IN_ELEMENT:
                result = executeQuery(AssetSql.doesBarcodeBelongToAnElement(uri));
                break;
            case UriFactory.URI_CODES.LAST_FORM_BY_BARCODE:
                result = executeQuery(FormSql.getLastFormByBarcode(uri));
                break;
            case UriFactory.URI_CODES.FORM_TEMPLATE_BARCODE_QUESTION:
                result = executeQuery(FormSql.getBarcodeQuestionTemplate(uri));
                break;
            case UriFactory.URI_CODES.FORM_TEMPLATE_ANSWER_REQUIRED:
                result = executeQuery(FormSql.getFormTemplateAnswerRequired(uri));
                break;
            case UriFactory.URI_CODES.PACKAGE_ID:
                result = executeQuery(PackageSql.getPackage(uri));
                break;
            case UriFactory.URI_CODES.WORKFLOW_TEMPLATE_DETAIL_ELEMENT:
                result = executeQuery(WorkFlowSql.getElementWorkFlowTemplateDetail(uri));
                break;
            case UriFactory.URI_CODES.WORKFLOW_TEMPLATE_DETAIL_TASK:
                result = executeQuery(WorkFlowSql.getTaskWorkflowTemplateDetails(uri));
                break;
            case UriFactory.URI_CODES.WORKFLOW_TEMPLATE_DETAIL_FORM:
                result = executeQuery(WorkFlowSql.getFormWorkFlowTemplateDetail(uri));
                break;
            case UriFactory.URI_CODES.WORKFLOW_TEMPLATE_DETAIL_CURRENT:
                result = executeQuery(WorkFlowSql.getCurrentWorkFlowTemplateDetail(uri));
                break;
            case UriFactory.URI_CODES.ASSET_LIST:
                result = executeQuery(AssetSql.getAssetsForParentElement(uri));
                break;
            case UriFactory.URI_CODES.ASSET_ID:
                result = executeQuery(AssetSql.getAsset(uri));
                break;
            case UriFactory.URI_CODES.ASSET_TASKS:
                result = executeQuery(AssetSql.getAssetTasks(uri));
                break;
            case UriFactory.URI_CODES.ASSET_FORMS:
                result = executeQuery(AssetSql.getAssetForms(uri));
                break;
            case UriFactory.URI_CODES.ELEMENT_CLASSIFICATION_FILTERS:
                result = executeQuery(AssetSql.getElementClassificationFilter());
                break;
            case UriFactory.URI_CODES.ELEMENT_DUPLICATE_BARCODE:
                result = executeQuery(AssetSql.checkDuplicateBarcode(uri));
                break;
            case UriFactory.URI_CODES.ELEMENT_DUPLICATE_DECRIPTION_IN_BRANCH:
                result = executeQuery(AssetSql.checkDuplicateDescription(uri));
                break;
            case UriFactory.URI_CODES.ELEMENT_CLASSIFICATION_LIST:
                result = executeQuery(AssetSql.getElementClassificationList());
                break;
            case UriFactory.URI_CODES.ELEMENT_PATH:
                result = executeQuery(AssetSql.getElementPath(uri));
                break;
            case UriFactory.URI_CODES.ELEMENT_MAX_SORT_ORDER:
                result = executeQuery(AssetSql.getMaxSortOrderForParentElement(uri));
                break;
            case UriFactory.URI_CODES.ASSET_NEW_ID:
                result = executeQuery(AssetSql.getNewAssetIdFromPool());
                break;
            case UriFactory.URI_CODES.CHECK_USER_RIGHT_BY_NAME:
                result = executeQuery(UserSql.checkRightByName(uri));
                break;
            case UriFactory.URI_CODES.FORM_TEMPLATE_LINK_ID:
                result = executeQuery(FormSql.getFormTemplateLinkID(uri));
                break;
            case UriFactory.URI_CODES.WORKFLOW_TEMPLATE_DETAIL_COMPLETE:
                result = executeQuery(WorkFlowSql.getCompleteWorkflowTemplateDetail(uri));
                break;
            case UriFactory.URI_CODES.WORKFLOW_TEMPLATE_DETAIL_CLOSED:
                result = executeQuery(WorkFlowSql.getClosedWorkflowTemplateDetail(uri));
                break;
            case UriFactory.URI_CODES.ASSET_PARENT_LOCATION:
                result = executeQuery(AssetSql.getParentLocationOfAsset(uri));
                break;
            case UriFactory.URI_CODES.CALIBRATION_POINTS_FOR_LOCATION:
                result = executeQuery(PlanSql.getCalibrationPointsForLocation(uri));
                break;
            case UriFactory.URI_CODES.LOCATION_RECT:
                result = executeQuery(PlanSql.getBoundingRectForLocation(uri));
                break;
            case UriFactory.URI_CODES.PREDEFINED_ANSWER_GROUP_ID:
                result = executeQuery(FormSql.getPredefinedAnswerGroup(uri));
                break;
            case UriFactory.URI_CODES.FORM_ANSWER_COMMENT_COUNT:
                result = executeQuery(FormSql.getFormAnswerCommentCount(uri));
                break;
            case UriFactory.URI_CODES.FORM_ANSWER_PHOTO_COUNT:
                result = executeQuery(FormSql.getFormAnswerPhotoCount(uri));
                break;
            case UriFactory.URI_CODES.STATIC_TABLE_GROUP_ROW_COMMENT_COUNT:
                result = executeQuery(FormTableGroupSql.getStaticTableGroupRowCommentCount(uri));
                break;
            case UriFactory.URI_CODES.STATIC_TABLE_GROUP_ROW_PHOTO_COUNT:
                result = executeQuery(FormTableGroupSql.getStaticTableGroupRowPhotoCount(uri));
                break;
            case UriFactory.URI_CODES.DYNAMIC_TABLE_GROUP_ROW_COMMENT_COUNT:
                result = executeQuery(FormTableGroupSql.getDynamicTableGroupRowCommentCount(uri));
                break;
            case UriFactory.URI_CODES.DYNAMIC_TABLE_GROUP_ROW_PHOTO_COUNT:
                result = executeQuery(FormTableGroupSql.getDynamicTableGroupRowPhotoCount(uri));
                break;
            case UriFactory.URI_CODES.CUSTOM_VARIABLE_SIMPLE:
                result = executeQuery(FormCustomVariableSql.getSimpleCustomVariable(uri));
                break;
            case UriFactory.URI_CODES.CUSTOM_VARIABLE_COMPLEX:
                result = executeQuery(FormCustomVariableSql.getComplexCustomVariable(uri));
                break;
            case UriFactory.URI_CODES.CUSTOM_VARIABLE_COLUMN_LOOKUP:
                result = executeQuery(FormCustomVariableSql.getCustomVariableColumn(uri));
                break;
            case UriFactory.URI_CODES.CUSTOM_VARIABLE_ROW_LOOKUP:
                result = executeQuery(FormCustomVariableSql.getCustomVariableDetailForRow(uri));
                break;
            case UriFactory.URI_CODES.LAST_SYNC_VALID:
                // Two nested guards: the inner call runs first and empties the SQL if
                // tbl_DVC_Device is missing, then the outer call empties it if tbl_DVC_LastSync is
                // missing. Only when both tables exist does ProjectSql.getSyncValid run; for
                // example Device present but LastSync absent gives an empty cursor.
                result = executeQuery(sqlIfTableExists("tbl_DVC_LastSync",
                        sqlIfTableExists("tbl_DVC_Device", ProjectSql.getSyncValid())));
                break;
            case UriFactory.URI_CODES.PREDEFINED_ANSWER_ID:
                result = executeQuery(FormSql.getPredefinedAnswer(uri));
                break;
            case UriFactory.URI_CODES.SCURVE_SERIES:
                result = executeQuery(TaskSql.getTaskGraphSeries(uri));
                break;
            case UriFactory.URI_CODES.FILTER_TILE_ID:
                result = executeQuery(DashboardSql.getFilterTile(uri));
                break;
            case UriFactory.URI_CODES.FILTER_TILE_DETAILS:
                result = executeQuery(DashboardSql.getFilterTileDetails(uri));
                break;
            case UriFactory.URI_CODES.FILTER_TILE_COUNT_FOR_USER:
                result = executeQuery(DashboardSql.getFilterTileCountForUser(uri));
                break;
            case UriFactory.URI_CODES.FILTER_TILE_FOR_USER:
                result = executeQuery(DashboardSql.getFilterTilesForUser(uri));
                break;
            case UriFactory.URI_CODES.FILTER_TILE_MAX_SORT_ORDER:
                result = executeQuery(DashboardSql.getFilterTileMaxSortOrder(uri));
                break;
            case UriFactory.URI_CODES.FORM_TEMPLATE_LOGICAL_GROUP_DEFAULT_ANSWERS:
                result = executeQuery(FormSql.getLogicalGroupDefaultAnswers(uri));
                break;
            case UriFactory.URI_CODES.SCURVE_GRAPH_TILE_DATA:
                result = executeQuery(TaskSql.getScurveGraphTileData());
                break;
            case UriFactory.URI_CODES.USER_RIGHTS:
                result = executeQuery(UserSql.getUserRights(uri));
                break;
            case UriFactory.URI_CODES.FORM_TEMPLATE_FOR_FORM:
                result = executeQuery(FormSql.getFormTemplate(uri));
                break;
            case UriFactory.URI_CODES.FORM_GET_OPEN_ACTIONS:
                result = executeQuery(FormSql.getOpenFormActions(uri));
                break;
            case UriFactory.URI_CODES.SCHEMA_VERSION_TABLE:
                result = executeQuery(ProjectSql.getSchemaVersionTable());
                break;
            case UriFactory.URI_CODES.PACKAGE_NAME_LIST:
                result = executeQuery(PackageSql.getPackageNameList(uri));
                break;
            case UriFactory.URI_CODES.PACKAGE_ISSUED_TO:
                result = executeQuery(PackageSql.getPackageIssuedTo(uri));
                break;
            case UriFactory.URI_CODES.LIBRARY_TASK_EXISTS:
                result = executeQuery(TaskSql.getLibraryTaskExists(uri));
                break;
            case UriFactory.URI_CODES.LOCATION_FROM_ELEMENT_IMAGE_ID:
                result = executeQuery(LocationSql.getLocationFromElementImageId(uri));
                break;
            case UriFactory.URI_CODES.ORGANISATIONS_WHICH_CONTAIN_PERSONS:
                result = executeQuery(OrganisationSql.getOrganisationsWhichContainPersons(uri));
                break;
            case UriFactory.URI_CODES.DEVICE:
                result = executeQuery(sqlIfTableExists("tbl_DVC_Device", DeviceSql.getDevice()));
                break;
            case UriFactory.URI_CODES.TABLE_KEYS:
                result = executeQuery(TableKeySql.getTableKeys());
                break;
            case UriFactory.URI_CODES.FORM_ANSWERS_FOR_QUESTION:
                result = executeQuery(FormSql.getFormAnswers(uri));
                break;
            case UriFactory.URI_CODES.ORGANISATION_FROM_PERSON_ID:
                result = executeQuery(OrganisationSql.getOrganisationByPersonId(uri));
                break;
            case UriFactory.URI_CODES.PROJECT_SETTINGS:
                result = executeQuery(sqlQueryIfTableExists("tbl_SET_Setting", SettingsSql.getProjectSettings(uri)));
                break;
            case UriFactory.URI_CODES.FORM_UNANSWERED_REQUIRED_QUESTIONS_PART1:
                // PART1 rebuilds two working tables, and dropping them first lets a repeated call
                // create them again from scratch. The writes go through the writable database
                // while the final read uses the readable one from the same helper. The PART2 to
                // PART4 cases below run their query with no setup.
                executeSQL(FormSql.dropFirstTemporaryTable());
                executeSQL(FormSql.dropSecondTemporaryTable());
                // Resolved between the drops and the creates; the same root id parameterises both
                // create statements and the final query. getRootFormTemplateId needs at least one
                // row back.
                long formTemplateId = getRootFormTemplateId(uri);
                executeSQL(FormSql.createFirstTemporaryTable(uri, formTemplateId));
                executeSQL(FormSql.createSecondTemporaryTable(formTemplateId));
                result = executeQuery(FormSql.getUnansweredRequiredQuestionsPart1(uri, formTemplateId));
                break;
            case UriFactory.URI_CODES.FORM_UNANSWERED_REQUIRED_QUESTIONS_PART2:
                result = executeQuery(FormSql.getUnansweredRequiredQuestionsPart2(uri));
                break;
            case UriFactory.URI_CODES.FORM_UNANSWERED_REQUIRED_QUESTIONS_PART3:
                result = executeQuery(FormSql.getUnansweredRequiredQuestionsPart3(uri));
                break;
            case UriFactory.URI_CODES.FORM_UNANSWERED_REQUIRED_QUESTIONS_PART4:
                result = executeQuery(FormSql.getUnansweredRequiredQuestionsPart4(uri));
                break;
            case UriFactory.URI_CODES.TASK_RIGHT:
                result = executeQuery(TaskSql.getTaskRight(uri));
                break;
            case UriFactory.URI_CODES.PROCESS_ID:
                result = executeQuery(ProcessSql.getProcess(uri));
                break;
            case UriFactory.URI_CODES.SETTINGS:
                result = executeQuery(sqlQueryIfTableExists("tbl_SET_Setting", SettingsSql.getSettingValue(uri)));
                break;
            case UriFactory.URI_CODES.FIND_DOCUMENT_CACHE:
                // The temporary cache table is created on every lookup, before findCurrentGuid
                // runs.
                executeSQL(DocumentCacheSql.createTempTable());
                result = executeQuery(DocumentCacheSql.findCurrentGuid(uri));
                break;
            case UriFactory.URI_CODES.FIND_OLD_DOCUMENT_CACHE:
                result = executeQuery(DocumentCacheSql.findOldGuids(uri));
                break;
            case UriFactory.URI_CODES.FORM_ANSWERS_FOR_FORM:
                result = executeQuery(FormSql.getFormTemplateWithAnswersForForm(uri));
                break;
            case UriFactory.URI_CODES.DOCUMENT:
                result = executeQuery(FormSql.getDocuments(uri));
                break;
            case UriFactory.URI_CODES.FORM_ANSWER_WITH_QUESTION:
                result = executeQuery(FormSql.getFormTemplateWithAnswer(uri));
                break;
            case UriFactory.URI_CODES.FORM_TEMPLATE_FOR_ANSWER:
                result = executeQuery(FormSql.getFormTemplateWithAnswerForAnswer(uri));
                break;
            case UriFactory.URI_CODES.USER:
                result = executeQuery(UserSql.getUser(uri));
                break;
            case UriFactory.URI_CODES.PRIORITY_FILTERS:
                result = executeQuery(TaskSql.getPriorityFilters(uri));
                break;
            case UriFactory.URI_CODES.ORGANISATION_FROM_ORG_ID:
                result = executeQuery(OrganisationSql.getOrganisationByOrgId(uri));
                break;
            case UriFactory.URI_CODES.TASK_WORKFLOW_TEMPLATE_FILTERS:
                result = executeQuery(WorkFlowSql.getTaskWorkFlowFilters());
                break;
            case UriFactory.URI_CODES.FORM_WORKFLOW_TEMPLATE_FILTERS:
                result = executeQuery(WorkFlowSql.getFormWorkFlowFilters());
                break;
            case UriFactory.URI_CODES.ASSET_WORKFLOW_TEMPLATE_FILTERS:
                result = executeQuery(WorkFlowSql.getAssetWorkFlowFilters());
                break;
            case UriFactory.URI_CODES.UNSECURED_FORM_ANSWERS_FOR_FORM:
                result = executeQuery(FormSql.getUnsecuredFormTemplateWithAnswersForForm(uri));
                break;
            case UriFactory.URI_CODES.WORK_LIST:
                result = executeQuery(TaskSql.getWorkList());
                break;
            case UriFactory.URI_CODES.ROOT_LOCATION:
                result = executeQuery(LocationSql.getRootLocation());
                break;
            case UriFactory.URI_CODES.SEARCH:
                result = executeQuery(TaskSql.search(uri));
                break;
            case UriFactory.URI_CODES.USERS_OLD_2_24:
                result = executeQuery(sqlIfTableExists("tbl_SEC_User", UserSql.getDeviceUsersOld_2_24()));
                break;
            case UriFactory.URI_CODES.OVERNIGHT_SYNC_SCHEDULE_SETTINGS:
                result = executeQuery(sqlQueryIfTableExists("tbl_SET_Setting", SettingsSql.getOvernightSyncScheduleSettings()));
                break;
            case UriFactory.URI_CODES.FORM_COMPLETE:
                result = executeQuery(FormSql.isFormComplete(uri));
                break;
            case UriFactory.URI_CODES.LAST_SYNC_DATE:
                result = executeQuery(ProjectSql.getSyncDate());
                break;
            case UriFactory.URI_CODES.NOT_READ_ONLY_CHILD_FORMS:
                result = executeQuery(FormSql.getNotReadOnlyChildForms(uri));
                break;
            case UriFactory.URI_CODES.FORM_TEMPLATE_BLOB_FOR_OWNER:
                result = executeQuery(FormSql.getFormTemplateBlobForOwner(uri));
                break;
            case UriFactory.URI_CODES.USERS_FOR_ORGANIZATION:
                result = executeQuery(UserSql.getUsersByOrg(uri));
                break;
            case UriFactory.URI_CODES.ISSUED_TO_USER_FILTERS:
                result = executeQuery(UserSql.getTaskIssuedToUserFilters(uri));
                break;
            case UriFactory.URI_CODES.ORGANISATION_TOP_LEVEL:
                result = executeQuery(OrganisationSql.getTopLevelOrganisation(uri));
                break;
            case UriFactory.URI_CODES.USERS_OLD_2_28:
                result = executeQuery(sqlIfTableExists("tbl_SEC_User", UserSql.getDeviceUsersOld_2_28()));
                break;
            case UriFactory.URI_CODES.GET_FORM_LOCATION_ANSWER:
                result = executeQuery(FormSql.getFormLocationAnswer(uri));
                break;
            case UriFactory.URI_CODES.GET_CLOCK_INCONSISTENCIES:
                result = executeQuery(TableKeySql.getClockInconsistencies());
                break;
            case UriFactory.URI_CODES.LAST_OPEN_FORM_BY_PREFIX_AND_BARCODE:
                result = executeQuery(FormSql.getLastOpenFormByPrefixAndBarcode(uri));
                break;
            default:
                // An unmatched Uri is logged, not thrown, and yields the same empty cursor as the
                // offline path.
                Log.e("Unknown URI: " + uri);
                result = getNullSafeCursor();
                break;
        }
        return result;
    }

    /**
     * Checks sqlite_master on every call. When the table is absent, the replacement's WHERE 0 = 1
     * is never true, so the cursor has zero rows and a single column named 0 rather than the
     * builder's columns; callers only see the difference if they look up column indexes before
     * checking the row count.
     */
    private String sqlIfTableExists(String tableName, String sql){
        if(tableExists(tableName)){
            return sql;
        }else{
            return "SELECT 0 WHERE 0 = 1;";
        }
    }

    /**
     * Same as sqlIfTableExists for a SqlQuery; the empty replacement carries no arguments, so the
     * original query's args are not bound anywhere.
     */
    private SqlQuery sqlQueryIfTableExists(String tableName, SqlQuery sqlQuery){
        if(tableExists(tableName)){
            return sqlQuery;
        }else{
            return new SqlQuery("SELECT 0 WHERE 0 = 1;");
        }
    }

    /**
     * Unpacks the builder result so its SQL and positional args reach rawQuery together.
     */
    private Cursor executeQuery(SqlQuery sqlQuery){
        return executeQuery(sqlQuery.sql, sqlQuery.args);
    }

    private Cursor executeQuery(String sql) {
        return executeQuery(sql, null);
    }

    /**
     * Each call asks getDatabaseHelper() afresh, so a query issued after forceBringDatabaseOnline
     * uses the new helper. The cursor is returned open and the caller must close it. SQLite errors
     * are logged at info level and rethrown unchanged, so query() callers still receive the
     * SQLiteException.
     */
    private Cursor executeQuery(String sql, String[] args) {
        Cursor result;
        try {
            result = getDatabaseHelper().getReadableDatabase().rawQuery(sql, args);
        } catch (SQLiteException e) {
            Log.i("Exception executing query on the database.", e);
            throw e;
        }
        return result;
    }

    /**
     * Runs statements with no result, such as the temporary-table setup in query(); failures are
     * logged and rethrown so the caller's operation stops.
     */
    private void executeSQL(String sql) {
        try {
            getWritableDatabase().execSQL(sql);
        } catch (SQLiteException e) {
            Log.i("Exception executing SQL on the database.", e);
            throw e;
        }
    }

    /**
     * Binds Object arguments, so numbers and byte arrays can be passed as well as strings; the
     * ObjectSqlQuery overload below arrives here.
     */
    private void executeSQL(String sql, Object[] args) {
        try {
            getWritableDatabase().execSQL(sql, args);
        } catch (SQLiteException e) {
            Log.i("Exception executing SQL on the database.", e);
            throw e;
        }
    }

    private void executeSQL(ObjectSqlQuery sqlQuery) {
        executeSQL(sqlQuery.sql, sqlQuery.args);
    }

    /**
     * Runs FormSql.getRootFormTemplateId and marshals only the first row into a FormTemplate to
     * read its id. Precondition: the query returns at least one row, since the moveToNext result
     * is not checked; extra rows are ignored.
     */
    private long getRootFormTemplateId(Uri uri) {
        Cursor tempCursor = executeQuery(FormSql.getRootFormTemplateId(uri));
        CursorMarshaller marshaller = new CursorMarshaller<>(FormTemplate.class);
        tempCursor.moveToNext();
        long formTemplateId = ((FormTemplate) marshaller.marshall(tempCursor)).getFormTemplateId();
        tempCursor.close();
        return formTemplateId;
    }

    /**
     * An empty MatrixCursor with one column named nullSafeCursor: getCount() is 0 and
     * moveToFirst() is false, so loops over it do nothing. Protected, so a subclass may override
     * it.
     */
    protected Cursor getNullSafeCursor() {
        return new MatrixCursor(new String[]{"nullSafeCursor"});
    }

    /**
     * Offline inserts return the Uri with 0 appended and write nothing. Otherwise
     * insertInTransaction runs inside one transaction on the helper's writable database.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {

        if(!databaseOnline){
            return uri.buildUpon().appendPath("0").build();
        }

        // getWritableDatabase on the same helper returns the same SQLiteDatabase, so the writes
        // made inside insertInTransaction, including the key-counter increment, join this
        // transaction and commit or roll back together.
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            final Uri result = insertInTransaction(uri, values);
            if (databaseOnline) { // only commit while the database is still online
                db.setTransactionSuccessful();
            }
            return result;
        } finally {
            // When the flag went false during the insert, for example because getNextRecordId
            // found a clock inconsistency and started the delayed close, endTransaction is skipped
            // here too; in that case tryInsert has already returned the INVALID_INSERT_ID Uri.
            if(databaseOnline) {
                db.endTransaction();
            }
        }
    }

    /**
     * Protected entry for writes that are already inside a transaction, as insert() provides.
     * Returns the Uri with 0 appended when offline or while a normal or overnight sync runs, so no
     * local row is written during a sync.
     */
    protected Uri insertInTransaction(Uri uri, ContentValues values) {
        if(!databaseOnline || P2D2Sync.getInstance().isSyncRunning() || P2D2Sync.getInstance().isOvernightSyncRunningForSelectedProject()){
            return uri.buildUpon().appendPath("0").build();
        }

        // Change-detection fields are added before sanitizing, so whatever keys
        // putChangeDetectionFieldsIfRequired adds must appear in that case's allowed lists or
        // sanitizeValues throws Unknown key.
        ChangeDetectionUtil.putChangeDetectionFieldsIfRequired(uri, values);
        Uri result;
        ContentValues sanitizedValues;
        // Each case names the destination table, the key column and the five sanitizeValues lists
        // in the order strings, ints, longs, blobs, doubles; the list a column sits in decides the
        // Java type it is stored with.
        switch (UriFactory.URI_MATCHER.match(uri)) {
            case UriFactory.URI_CODES.LIBRARY_TASK:
                // ProjectID is overwritten with the device's current project, whatever the caller
                // sent.
                values.put("ProjectID", getProjectId());
                // Library tasks go into tbl_TSK_LibraryTask but draw keys from the tbl_TSK_Task
                // counter, so tasks and library tasks share one sequence and both get the T
                // prefix; for example, if this insert takes T42, the next TASK insert gets T43.
                result = tryInsert(uri, "tbl_TSK_LibraryTask",
                        "tbl_TSK_Task",
                        "TaskID",
                        sanitizeValues(values, new String[]{
                                        "CurrentWorkFlowID",
                                        "TaskID",
                                        "PersonID",
                                        "Description",
                                        "Notes",
                                        "Resolution",
                                        "TaskDate",
                                        "TargetDate",
                                        "PlannedStartDate",
                                        "ActualStartDate",
                                        "ActualFinishDate",
                                        "SyncUTC",
                                        "TaskParentID",
                                        "IssuedToUserPersonID",
                                }, new String[]{
                                        "DirtyFlag",
                                        "HasImage",
                                        "HasComment",
                                }, new String[]{
                                        "ProjectID",
                                        "TaskTypeID",
                                        "UserID",
                                        "ParentTypeID",
                                        "ElementID",
                                        "IssuedByOrganisationID",
                                        "IssuedToOrganisationID",
                                        "CauseID",
                                        "CausedByOrganisationID",
                                        "PercentageComplete",
                                        "RIGHT",
                                        "Library",
                                        "PlanLocationX",
                                        "PlanLocationY",
                                        "PackageID",
                                        "ElementImageID",
                                        "SortOrder",
                                        "PriorityID",
                                        "ScoreID",
                                }, new String[]{}, new String[]{
                                        "RemainingDuration",
                                        "GPSLatitude",
                                        "GPSLongitude",
                                        "GPSAccuracy",
                                        "Cost",
                                }));
                break;
            case UriFactory.URI_CODES.WORKFLOW:
                values.put("ProjectID", getProjectId());
                // A caller-supplied WorkFlowID is kept; otherwise a key is drawn from the
                // tbl_WKF_WorkFlow counter, which PROCESS_TASK_WORKFLOW inserts also use.
                result = tryInsert(uri, "tbl_WKF_WorkFlow", "WorkFlowID",
                        sanitizeValues(values, new String[]{
                                        "SyncUTC",
                                        "Comments",
                                        "WorkFlowID",
                                        "Date",
                                        "ParentID"
                                },
                                new String[]{
                                        "DirtyFlag",
                                }, new String[]{
                                        "ParentTypeID",
                                        "ProjectID",
                                        "WorkFlowTemplateDetailID",
                                        "UserID",
                                }, new String[]{}, new String[]{}));
                break;
            case UriFactory.URI_CODES.LOG_LOGIN:
                // Device, project and a UTC start time are filled in here, so a caller need send
                // only UserID; any key outside the lists below is rejected.
                values.put("DeviceID", getDeviceId());
                values.put("ProjectID", getProjectId());
                values.put("StartTime", DateTimeUtil.getCurrentUtcDateTimeString());
                // The two impersonation columns are written only while impersonating; for a normal
                // login they are absent and keep their column defaults.
                if (P2D2.getImpersonation()) {
                    values.put("ImpersonatedByName", P2D2.getImpersonationName());
                    values.put("ImpersonatedByUserName", P2D2.getImpersonationEmail());
                }
                values.put("ProjectID", getProjectId());
                values.put("ProjectID", getProjectId());
                result = tryInsert(uri, "tbl_LOG_Logins", "LoginsID",
                        sanitizeValues(values, new String[]{
                                        "StartTime",
                                        "SyncUTC",
                                        "ImpersonatedByName",
                                        "ImpersonatedByUserName"
                                },
                                new String[]{
                                        "DirtyFlag",
                                }, new String[]{
                                        "ProjectID",
                                        "UserID",
                                        "DeviceID"
                                }, new String[]{}, new String[]{}));
                break;
            case UriFactory.URI_CODES.MEDIA:
                values.put("ProjectID", getProjectId());
                // Media is the only blob column among these inserts: it is copied with
                // getAsByteArray, so a value of any type other than a byte array is stored as
                // null.
                result = tryInsert(uri, "tbl_MDA_Media", "MediaID",
                        sanitizeValues(values, new String[]{
                                        "SyncUTC",
                                        "DateRecorded",
                                        "OwnerID",
                                        "Comments",
                                        "MediaID",
                                },
                                new String[]{
                                        "DirtyFlag",
                                }, new String[]{
                                        "MediaTypeID",
                                        "ProjectID"
                                }, new String[]{
                                        "Media",
                                }, new String[]{}));
                break;
            case UriFactory.URI_CODES.WORKFLOW_SIGNATURE:
                // No ProjectID is added here, and all identifying columns, including MediaID and
                // WorkFlowID, are accepted as strings.
                result = tryInsert(uri, "tbl_WKF_WorkFlowSignature", "WorkFlowSignatureID",
                        sanitizeValues(values, new String[]{
                                        "SyncUTC",
                                        "SignatoryName",
                                        "MediaID",
                                        "WorkFlowID",
                                        "WorkFlowSignatureID",
                                        "PersonID",
                                        "Comments"
                                },
                                new String[]{
                                        "DirtyFlag",
                                }, new String[]{}, new String[]{}, new String[]{}));
                break;
            case UriFactory.URI_CODES.TASK:
                values.put("ProjectID", getProjectId());
                // Same column lists as LIBRARY_TASK, but both the row and the key counter are
                // tbl_TSK_Task; a caller-supplied TaskID skips the counter entirely.
                result = tryInsert(uri, "tbl_TSK_Task", "TaskID",
                        sanitizeValues(values, new String[]{
                                        "CurrentWorkFlowID",
                                        "TaskID",
                                        "PersonID",
                                        "Description",
                                        "Notes",
                                        "Resolution",
                                        "TaskDate",
                                        "TargetDate",
                                        "PlannedStartDate",
                                        "ActualStartDate",
                                        "ActualFinishDate",
                                        "SyncUTC",
                                        "TaskParentID",
                                        "IssuedToUserPersonID",
                                }, new String[]{
                                        "DirtyFlag",
                                        "HasImage",
                                        "HasComment",
                                }, new String[]{
                                        "ProjectID",
                                        "TaskTypeID",
                                        "UserID",
                                        "ParentTypeID",
                                        "ElementID",
                                        "IssuedByOrganisationID",
                                        "IssuedToOrganisationID",
                                        "CauseID",
                                        "CausedByOrganisationID",
                                        "PercentageComplete",
                                        "RIGHT",
                                        "Library",
                                        "PlanLocationX",
                                        "PlanLocationY",
                                        "PackageID",
                                        "ElementImageID",
                                        "SortOrder",
                                        "PriorityID",
                                        "ScoreID",
                                }, new String[]{}, new String[]{
                                        "RemainingDuration",
                                        "GPSLatitude",
                                        "GPSLongitude",
                                        "GPSAccuracy",
                                        "Cost",
                                }));
                break;
            case UriFactory.URI_CODES.TASK_USAGE:
                // Goes through the insert-or-touch helper below, so sending the same usage twice
                // refreshes LastUsedDate instead of adding a second row.
                result = tryInsertOrUpdateTaskUsage(uri, sanitizeValues(values, new String[]{
                                "PackageDescription",
                                "Description",
                                "SyncUTC",
                                "TaskTypeDescription",
                                "LastUsedDate",
                                "TaskUsageID",
                        }, new String[]{
                                "DirtyFlag",
                        }, new String[]{
                                "UserID",
                                "ProjectID",
                                "PackageID",
                                "TaskTypeID",
                        }, new String[]{}, new String[]{}));
                break;
            case UriFactory.URI_CODES.AUDIT_LOG:
                // DeviceID is filled in from the database, and no ProjectID column is accepted for
                // audit logs.
                values.put("DeviceID", getDeviceId());
                result = tryInsert(uri, "tbl_LOG_AuditLog", "AuditLogID",
                        sanitizeValues(values, new String[]{
                                        "OwnerID",
                                        "ActionDesc",
                                        "DateChanged",
                                        "SyncUTC"
                                },
                                new String[]{
                                        "DirtyFlag",
                                }, new String[]{
                                        "OwnerTypeID",
                                        "UserID",
                                        "DeviceID",
                                }, new String[]{}, new String[]{}));
                break;
            case UriFactory.URI_CODES.AUDIT_LOG_DETAIL:
                // Details carry the parent AuditLogID as a string column and draw their own key
                // from the detail table's counter.
                result = tryInsert(uri, "tbl_LOG_AuditLogDetail", "AuditLogDetailID",
                        sanitizeValues(values, new String[]{
                                        "AuditLogID",
                                        "OldData",
                                        "NewData",
                                        "SyncUTC",
                                        "FieldName"
                                },
                                new String[]{
                                        "DirtyFlag",
                                }, new String[]{}, new String[]{}, new String[]{}));
                break;
            case UriFactory.URI_CODES.FORM:
                values.put("ProjectID", getProjectId());
                // Form keys come from the tbl_FRM_Form counter and get the F prefix in
                // getNextRecordId, for example F17.
                result = tryInsert(uri, "tbl_FRM_Form", "FormID",
                        sanitizeValues(values, new String[]{
                                        "Description",
                                        "Date",
                                        "SyncUTC",
                                        "PersonID",
                                        "FormParentID",
                                        "CurrentWorkFlowID"},
                                new String[]{
                                        "DirtyFlag",
                                        "Deleted",
                                        "HasComment",
                                        "HasImage"
                                }, new String[]{
                                        "FormTemplateID",
                                        "OrganisationID",
                                        "Right",
                                        "ProjectID",
                                        "StampedOpenActionCount",
                                        "RequiredQuestionsAnsweredCount",
                                        "UserID",
                                        "RequiredQuestionCount",
                                        "ElementID",
                                        "TotalQuestionCount",
                                        "ParentTypeID",
                                        "IssuedToOrganisationID"
                                }, new String[]{}, new String[]{}));
                break;
            case UriFactory.URI_CODES.FORM_TEMPLATE_GROUP:
                // Group counts take keys from their own table's counter; FormTemplateID,
                // ActionCount and AnswerCount are stored as longs.
                result = tryInsert(uri, "tbl_FRM_FormGroupCount", "FormGroupCountID",
                        sanitizeValues(values, new String[]{
                                        "SyncUTC",
                                        "FormID",
                                        "FormGroupCountID"
                                },
                                new String[]{
                                        "DirtyFlag"
                                }, new String[]{
                                        "FormTemplateID",
                                        "ActionCount",
                                        "AnswerCount"
                                }, new String[]{}, new String[]{}));
                break;
            case UriFactory.URI_CODES.FORM_ANSWER:
                // The FORM_ANSWER_ID update accepts exactly this column set with the same types,
                // so an answer can be created and later edited with identical values.
                result = tryInsert(uri, "tbl_FRM_FormAnswer", "FormAnswerID",
                        sanitizeValues(values, new String[]{
                                        "FormID",
                                        "AnswerValue",
                                        "AnswerText",
                                        "Date",
                                        "SyncUTC",
                                        "FormAnswerLinkDate",
                                        "OtherAnswer",
                                        "FormAnswerLinkID",
                                        "FormAnswerID",
                                },
                                new String[]{
                                        "HasAction",
                                        "DirtyFlag",
                                        "Deleted"
                                }, new String[]{
                                        "ActionType",
                                        "FormTemplateID",
                                        "UserID",
                                        "FormTemplateStaticColumnID"
                                }, new String[]{}, new String[]{}));

                break;
            case UriFactory.URI_CODES.CLIPBOARD_ITEM:
                // Any existing clipboard row for the same TaskID is deleted first, so repeated
                // inserts for one task leave a single row. The row key is assigned by SQLite via
                // insert(), which returns -1 on failure, giving a Uri ending in -1.
                String deleteTaskId = values.getAsString("TaskID");
                executeSQL(ClipboardSql.deleteClipboardItemFromTaskId(deleteTaskId));
                sanitizedValues = sanitizeValues(values, new String[]{
                                "TaskID",
                        }, new String[]{
                                "Cut",
                                "Copy",

                        }, new String[]{}, new String[]{}, new String[]{}
                );
                long clipboardId = getWritableDatabase().insert(
                        "tbl_DVC_Clipboard", null, sanitizedValues
                );
                result = ContentUris.withAppendedId(uri, clipboardId);
                break;
            case UriFactory.URI_CODES.DISTRIBUTE:
                result = tryInsert(uri, "tbl_RPT_Distribution", "DistributionID", sanitizeValues(values, new String[]{
                                "DistributionID",
                                "ParentID",
                                "PersonID",
                                "SyncUTC",
                        }, new String[]{
                                "DirtyFlag",
                        }, new String[]{
                                "OrganisationID",
                                "ParentTypeID",
                                "IssuedbyUserID",
                        }, new String[]{}, new String[]{}
                ));
                break;
            case UriFactory.URI_CODES.USER_MESSAGE_READ:
                // The message id comes from the Uri's last segment, not from the values; because
                // MessageID is in the long list, sanitizeValues converts it with getAsLong, which
                // gives null for a segment that is not a number. Date is always the current UTC
                // time.
                values.put("MessageID", uri.getLastPathSegment());
                values.put("Date", DateTimeUtil.getCurrentUtcDateTimeString());
                result = tryInsert(uri, "tbl_SYS_MessageRead", "MessageReadID",
                        sanitizeValues(values, new String[]{
                                        "Date",
                                        "SyncUTC",
                                },
                                new String[]{
                                        "DirtyFlag",
                                }, new String[]{
                                        "MessageID",
                                        "UserID"
                                }, new String[]{}, new String[]{}));
                break;
            case UriFactory.URI_CODES.PROCESS_TASK_WORKFLOW:
                values.put("ProjectID", getProjectId());
                // Process workflows live in their own table but take keys from the
                // tbl_WKF_WorkFlow counter, sharing one sequence with WORKFLOW inserts.
                result = tryInsert(uri, "tbl_TSK_ProcessWorkFlow",
                        "tbl_WKF_WorkFlow",
                        "WorkFlowID",
                        sanitizeValues(values, new String[]{
                                        "WorkFlowID",
                                        "ParentID",
                                        "Date",
                                        "SyncUTC",
                                        "Comments",
                                }, new String[]{
                                        "DirtyFlag"
                                }, new String[]{
                                        "WorkFlowTemplateDetailID",
                                        "UserID",
                                        "ParentTypeID",
                                        "ProjectID",
                                }, new String[]{}, new String[]{}
                ));
                break;
            case UriFactory.URI_CODES.COMMENT:
                result = tryInsert(uri, "tbl_CMT_Comment", "CommentID",
                        sanitizeValues(values, new String[]{
                                        "SyncUTC",
                                        "OwnerID",
                                        "Comments",
                                        "Date",
                                },
                                new String[]{
                                        "DirtyFlag",
                                        "Private"
                                }, new String[]{
                                        "UserID",
                                        "ProjectID",
                                        "OrganisationID",
                                        "CommentTypeID"
                                }, new String[]{}, new String[]{}));
                break;
            case UriFactory.URI_CODES.PERSON:
                result = tryInsert(uri, "tbl_ORG_Person", "PersonID",
                        sanitizeValues(values, new String[]{
                                        "Forename",
                                        "Surname",
                                        "JobTitle",
                                        "SyncUTC"
                                },
                                new String[]{
                                        "DirtyFlag",
                                        "ProjectOnly"
                                }, new String[]{
                                        "OrganisationID"
                                }, new String[]{}, new String[]{}));
                break;
            case UriFactory.URI_CODES.PROJECT_PERSON:
                result = tryInsert(uri, "tbl_PRJ_ProjectPerson", "DeviceProjectPersonID",
                        sanitizeValues(values, new String[]{
                                        "PersonID",
                                        "SyncUTC"
                                },
                                new String[]{
                                        "DirtyFlag",
                                        "Active"
                                }, new String[]{
                                        "ProjectOrganisationTreeID",
                                        "ProjectID"
                                }, new String[]{}, new String[]{}));
                break;
            case UriFactory.URI_CODES.BUILD_ELEMENT_TREE:
                // Runs AssetSql.buildElementTree directly on the writable database: no key is
                // drawn, the values are neither sanitized nor used, and the Uri comes back
                // unchanged.
                getWritableDatabase().execSQL(AssetSql.buildElementTree(uri));
                result = uri;
                break;
            case UriFactory.URI_CODES.FILTER_TILE:
                result = tryInsert(uri, "tbl_TIL_FilterTile", "FilterTileID",
                        sanitizeValues(values, new String[]{
                                        "Name",
                                        "UserID",
                                        "SyncUTC",
                                },
                                new String[]{
                                        "DirtyFlag",
                                        "Deleted",
                                },
                                new String[]{
                                        "ItemType",
                                        "SortOrder",
                                        "ProjectID",
                                }, new String[]{}, new String[]{}));
                break;
            case UriFactory.URI_CODES.FILTER_TILE_DETAIL:
                result = tryInsert(uri, "tbl_TIL_FilterTileDetail", "FilterTileDetailID",
                        sanitizeValues(values, new String[]{
                                        "FilterName",
                                        "FilterValueText",
                                        "FilterTileID",
                                        "SyncUTC",
                                        "FilterValue",
                                },
                                new String[]{
                                        "DirtyFlag",
                                        "Deleted",
                                },
                                new String[]{}, new String[]{}, new String[]{}));
                break;
            case UriFactory.URI_CODES.CREATE_DOCUMENT_CACHE:
                // The cache row's Guid comes from the caller; no counter key is drawn and the Uri
                // is returned unchanged, so success is signalled only by the absence of an
                // exception. The error log prints the unsanitized values.
                sanitizedValues = sanitizeValues(values, new String[]{
                                "Guid",
                                "DocumentType",
                                "DocumentId",
                        }, new String[]{}, new String[]{}, new String[]{}, new String[]{}
                );

                try {
                    getWritableDatabase().insertOrThrow("tbl_DVC_DocumentCache", null, sanitizedValues);
                } catch (SQLiteException e) {
                    Log.e("Error inserting " + values, e);
                    throw e;
                }
                result = uri;
                break;
            case UriFactory.URI_CODES.DOCUMENT:

                // As with the cache insert, the document row uses a caller-supplied DocumentId and
                // the Uri is returned as passed in; a failed insert throws rather than returning
                // an INVALID_INSERT_ID Uri.
                sanitizedValues = sanitizeValues(values, new String[]{
                                "DocumentName",
                                "DocumentType",
                                "ParentId",
                                "Date",
                                "Notes",
                                "MimeType",
                        }, new String[]{}, new String[]{
                                "UserId",
                                "DocumentId",
                                "ParentTypeId",
                        }, new String[]{}, new String[]{}
                );
                try {
                    getWritableDatabase().insertOrThrow("tbl_DOC_Document", null, sanitizedValues);
                } catch (SQLiteException e) {
                    Log.e("Error inserting " + sanitizedValues, e);
                    throw e;
                }
                result = uri;
                break;
            case UriFactory.URI_CODES.MEDIA_METADATA:
                // Metadata rows are keyed by MediaID and draw from the tbl_MDA_Media counter only
                // when the caller gives no MediaID.
                result = tryInsert(uri, "tbl_MDA_MediaMetadata", "tbl_MDA_Media", "MediaID",
                        sanitizeValues(values, new String[]{
                                        "MediaID",
                                        "DateTimeTaken",
                                        "SyncUTC"
                                },
                                new String[]{
                                        "DirtyFlag"
                                }, new String[]{
                                        "XResolution",
                                        "YResolution",
                                }, new String[]{}, new String[]{
                                        "GPSLatitude",
                                        "GPSLongitude",
                                        "GPSAccuracy",
                                }));
                break;
            default:
                // Unknown insert Uris throw, unlike query's empty cursor; inside insert() the
                // exception ends the transaction without a commit, so nothing is written.
                throw new UnsupportedOperationException("Can not insert URI " + uri);
        }

        return result;
    }

    /**
     * Shorthand for the usual case where the key counter belongs to the destination table itself.
     */
    private Uri tryInsert(Uri uri, String destTableName, String primaryKey, ContentValues values) {
        return tryInsert(uri, destTableName, destTableName, primaryKey, values);
    }

    /**
     * A non-empty caller key is used as is; otherwise the counter named by tableKeyName supplies
     * one, written back into values so the stored row and the returned Uri carry the same key. For
     * example a TASK insert without TaskID may get T42, which UriUtils.append adds to the Uri. A
     * clock inconsistency yields the INVALID_INSERT_ID Uri with nothing inserted; SQLite errors
     * are logged, reported to telemetry with the values and rethrown.
     */
    private Uri tryInsert(Uri uri, String destTableName, String tableKeyName, String primaryKey, ContentValues values) {
        Uri result;
        SQLiteDatabase db = getWritableDatabase();

        String insertId = values.getAsString(primaryKey);
        // TextUtils.isEmpty treats a missing key (null) and an empty string alike, so both draw a
        // new key.
        if (TextUtils.isEmpty(insertId)) {
            try {
                insertId = getNextRecordId(tableKeyName);
            } catch (ClockInconsistencyException ex) {
                return UriUtils.append(uri, INVALID_INSERT_ID);
            }

            values.put(primaryKey, insertId);
        }
        boolean wasSuccessful;
        try {
            final long rowId = db.insertOrThrow(destTableName, null, values);
            // insertOrThrow reports errors by exception, so a returned row id of -1 is the only
            // other failure this path can see.
            wasSuccessful = rowId > -1;
        } catch (SQLiteException e) {
            Log.e("Error inserting " + values, e);
            TelemetryHelper.reportException(getClass(), e, values.toString());
            throw e;
        }

        result = UriUtils.append(uri, wasSuccessful ? insertId : INVALID_INSERT_ID);

        return result;
    }

    private Uri tryInsertOrUpdateTaskUsage(Uri uri, ContentValues values) {
        // Looks up an existing usage row matching the sanitized values; when found, only its
        // LastUsedDate is refreshed, the other incoming values are discarded, and the Uri carries
        // the existing id.
        final String usageId = TaskSql.doesTaskUsageAlreadyExist(getWritableDatabase(), values);
        if (!TextUtils.isEmpty(usageId)) {
            ContentValues content = new ContentValues();
            content.put("LastUsedDate", DateTimeUtil.getCurrentUtcDateTimeString());
            getWritableDatabase().update("tbl_TSK_TaskUsage", content, "TaskUsageID = ?", new String[]{usageId});
            return uri.buildUpon().appendPath(usageId).build();

        } else {
            // These two puts come after sanitizing, so they bypass the key check; ProjectID is
            // stored as the long returned by getProjectId.
            values.put("ProjectID", getProjectId());
            values.put("LastUsedDate", DateTimeUtil.getCurrentUtcDateTimeString());
            return tryInsert(uri, "tbl_TSK_TaskUsage", "TaskUsageID", values);
        }
    }

    /**
     * Returns 0 and changes nothing when offline or during a sync. Cases either update one table
     * directly with sanitized values, or build ObjectSqlQuery statements that run afterwards in
     * one transaction. MEDIA_ID, PROCESS_TASK_ID, ASSET_ID and every statement-building case leave
     * result at 0, so the return value is 0 for them whatever changed.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if(!databaseOnline || P2D2Sync.getInstance().isSyncRunning() || P2D2Sync.getInstance().isOvernightSyncRunningForSelectedProject()){
            return 0;
        }

        // As in insert, keys added here must be in the case's allowed lists; for
        // statement-building cases the values go to the SQL builders instead.
        ChangeDetectionUtil.putChangeDetectionFieldsIfRequired(uri, values);
        String[] whereArgs;
        ContentValues sanitizedValues;
        int result = 0;
        ObjectSqlQuery sqlQuery = null;
        ObjectSqlQuery[] sqlQueries = null;

        switch (UriFactory.URI_MATCHER.match(uri)) {
            case UriFactory.URI_CODES.UPDATE_RIGHTS:
                sqlQueries = RightRoleSql.updateRecordsWithUserRights(uri);
                break;
            case UriFactory.URI_CODES.TASK_UPDATE_WORKFLOW:
                sqlQuery = TaskSql.updateTaskWorkflowId(uri, values);
                break;
            // Updates one task chosen by the Uri's last segment; CurrentWorkFlowID is accepted
            // here, while the PROCESS_TASK_ID case rejects it.
            case UriFactory.URI_CODES.TASK_ID:
                whereArgs = new String[]{uri.getLastPathSegment()};
                sanitizedValues = sanitizeValues(
                        values,
                        new String[]{
                                "TaskID",
                                "PersonID",
                                "Description",
                                "Notes",
                                "Resolution",
                                "TaskDate",
                                "TargetDate",
                                "PlannedStartDate",
                                "ActualStartDate",
                                "ActualFinishDate",
                                "SyncUTC",
                                "TaskParentID",
                                "IssuedToUserPersonID",
                                "CurrentWorkFlowID"
                        },
                        new String[]{
                                "DirtyFlag",
                                "HasImage",
                                "HasComment",
                        },
                        new String[]{
                                "ProjectID",
                                "TaskTypeID",
                                "UserID",
                                "ParentTypeID",
                                "ElementID",
                                "IssuedByOrganisationID",
                                "IssuedToOrganisationID",
                                "CauseID",
                                "CausedByOrganisationID",
                                "PercentageComplete",
                                "RIGHT",
                                "Library",
                                "PlanLocationX",
                                "PlanLocationY",
                                "PackageID",
                                "ElementImageID",
                                "SortOrder",
                                "PriorityID",
                                "ScoreID",
                        },
                        new String[]{},
                        new String[]{
                                "RemainingDuration",
                                "GPSLatitude",
                                "GPSLongitude",
                                "GPSAccuracy",
                                "Cost",
                        }
                );
                result = getDatabaseHelper().getWritableDatabase().update("tbl_TSK_Task", sanitizedValues, "TaskID = ?", whereArgs);
                break;
            case UriFactory.URI_CODES.MEDIA_ID:
                whereArgs = new String[]{uri.getLastPathSegment()};
                // These five columns are the only string keys this update accepts; with DirtyFlag,
                // ProjectID, MediaTypeID and the Media blob they make up the whole allowed set.
                String[] deviceRestrictedColumnNames = new String[]{
                        "OwnerID",
                        "MediaID",
                        "Comments",
                        "SyncUTC",
                        "DateRecorded",
                };
                sanitizedValues = sanitizeValues(
                        values, deviceRestrictedColumnNames,
                        new String[]{
                                "DirtyFlag",
                        },
                        new String[]{
                                "ProjectID",
                                "MediaTypeID",
                        },
                        new String[]{
                                "Media",
                        },
                        new String[]{}

                );
                SQLiteDatabase database = getDatabaseHelper().getWritableDatabase();
                // The row count of this update is not kept, so update() returns 0 for media edits.
                database.update("tbl_MDA_Media", sanitizedValues, "MediaID = ?", whereArgs);
                break;
            case UriFactory.URI_CODES.FORM_UPDATE_WORKFLOW:
                sqlQuery = FormSql.updateFormWorkflowId(uri, values);
                break;
            case UriFactory.URI_CODES.FORM_ID:
                // Forms accept only Title, SyncUTC and the three flags here; a Description or Date
                // key throws Unknown key.
                whereArgs = new String[]{uri.getLastPathSegment()};
                sanitizedValues = sanitizeValues(values, new String[]{
                                "Title",
                                "SyncUTC",
                        }, new String[]{
                                "DirtyFlag",
                                "HasImage",
                                "HasComment",
                        }, new String[]{}, new String[]{}, new String[]{}
                );
                result = getDatabaseHelper().getWritableDatabase().update("tbl_FRM_Form", sanitizedValues, "FormID = ?", whereArgs);
                break;
            case UriFactory.URI_CODES.FORM_ANSWER_ID:
                whereArgs = new String[]{uri.getLastPathSegment()};
                sanitizedValues = sanitizeValues(values, new String[]{
                                "FormID",
                                "FormAnswerID",
                                "AnswerValue",
                                "AnswerText",
                                "FormAnswerLinkID",
                                "FormAnswerLinkDate",
                                "OtherAnswer",
                                "Date",
                                "SyncUTC",
                        }, new String[]{
                                "DirtyFlag",
                                "HasAction",
                                "Deleted",
                        }, new String[]{
                                "UserID",
                                "FormTemplateID",
                                "ActionType",
                                "FormTemplateStaticColumnID",
                        }, new String[]{}, new String[]{}
                );
                result = getDatabaseHelper().getWritableDatabase().update("tbl_FRM_FormAnswer", sanitizedValues, "FormAnswerID = ?", whereArgs);
                break;
            case UriFactory.URI_CODES.FORM_UPDATE_REQUIRED_QUESTION_COUNT:
                sqlQuery = FormSql.updateFormRequiredQuestionsAnsweredCount(uri, values);
                break;
            case UriFactory.URI_CODES.FORM_UPDATE_TEMPLATE_GROUP_COUNT_TREE:
                sqlQuery = FormSql.updateFormGroupCountTree(uri, values);
                break;
            case UriFactory.URI_CODES.FORM_UNDO_TEMPLATE_GROUP_COUNT_TREE:
                sqlQuery = FormSql.undoFormGroupCountTree(uri, values);
                break;
            case UriFactory.URI_CODES.FORM_UPDATE_FORM_EXPIRY:
                // Builders that return several statements fill sqlQueries directly; the statements
                // run in array order within the shared transaction below.
                sqlQueries = FormSql.updateFormExpiry(uri, values);
                break;
            case UriFactory.URI_CODES.TASK_UPDATE_ISSUED_TO_ORGANISATION_ID:
                sqlQuery = TaskSql.updateTaskIssuedToOrganisationId(uri, values);
                break;
            case UriFactory.URI_CODES.FORM_UPDATE_ISSUED_TO_ORGANISATION_ID:
                sqlQuery = FormSql.updateFormIssuedToOrganisationId(uri, values);
                break;
            case UriFactory.URI_CODES.FORM_ANSWER_UPDATE_HAS_ACTION:
                sqlQuery = FormSql.updateFormAnswerHasAction(uri, values);
                break;
            case UriFactory.URI_CODES.FORM_UPDATE_ACTION_COUNT:
                sqlQuery = FormSql.updateFormActionCount(uri);
                break;
            case UriFactory.URI_CODES.TASK_UPDATE_ELEMENT_ID:
                sqlQuery = TaskSql.updateTaskElementId(uri, values);
                break;
            case UriFactory.URI_CODES.FORM_UPDATE_ELEMENT_ID:
                sqlQuery = FormSql.updateFormElementId(uri, values);
                break;
            case UriFactory.URI_CODES.FORM_UPDATE_REQUIRED_QUESTION_COUNTS:
                sqlQuery = FormSql.updateFormRequiredQuestionCount(uri);
                break;
            case UriFactory.URI_CODES.FORM_UPDATE_TOTAL_QUESTION_COUNTS:
                sqlQuery = FormSql.updateFormTotalQuestionCount(uri);
                break;
            case UriFactory.URI_CODES.PROCESS_TASK_WORKFLOW:
                sqlQuery = ProcessSql.updateProcessTaskWorkflowId(uri, values);
                break;
            case UriFactory.URI_CODES.FORM_UPDATE_PARENT_ID:
                sqlQuery = FormSql.updateFormParent(uri);
                break;
            case UriFactory.URI_CODES.PROCESS_TASK_ID:
                // Same allowed lists as TASK_ID minus CurrentWorkFlowID, writing
                // tbl_TSK_ProcessTasks; passing CurrentWorkFlowID here throws Unknown key.
                whereArgs = new String[]{uri.getLastPathSegment()};
                sanitizedValues = sanitizeValues(
                        values,
                        new String[]{
                                "TaskID",
                                "PersonID",
                                "Description",
                                "Notes",
                                "Resolution",
                                "TaskDate",
                                "TargetDate",
                                "PlannedStartDate",
                                "ActualStartDate",
                                "ActualFinishDate",
                                "SyncUTC",
                                "TaskParentID",
                                "IssuedToUserPersonID",
                        },
                        new String[]{
                                "DirtyFlag",
                                "HasImage",
                                "HasComment",
                        },
                        new String[]{
                                "ProjectID",
                                "TaskTypeID",
                                "UserID",
                                "ParentTypeID",
                                "ElementID",
                                "IssuedByOrganisationID",
                                "IssuedToOrganisationID",
                                "CauseID",
                                "CausedByOrganisationID",
                                "PercentageComplete",
                                "RIGHT",
                                "Library",
                                "PlanLocationX",
                                "PlanLocationY",
                                "PackageID",
                                "ElementImageID",
                                "SortOrder",
                                "PriorityID",
                                "ScoreID",
                        },
                        new String[]{},
                        new String[]{
                                "RemainingDuration",
                                "GPSLatitude",
                                "GPSLongitude",
                                "GPSAccuracy",
                                "Cost",
                        }
                );
                getDatabaseHelper().getWritableDatabase().update("tbl_TSK_ProcessTasks", sanitizedValues, "TaskID = ?", whereArgs);
                break;
            case UriFactory.URI_CODES.LOCATION_UPDATE_WORKFLOW:
                // parseId requires a numeric last segment; the id is turned back into a string
                // only to bind it to the ElementID placeholder. Only CurrentWorkFlowID, SyncUTC
                // and DirtyFlag may change here.
                String elementId = String.valueOf(ContentUris.parseId(uri));
                ContentValues elementValues = sanitizeValues(values,
                        new String[]{"CurrentWorkFlowID", "SyncUTC"},
                        new String[]{"DirtyFlag"},
                        new String[]{},
                        new String[]{},
                        new String[]{}
                );
                SQLiteDatabase db = getDatabaseHelper().getWritableDatabase();
                result = db.update("tbl_GEO_Element", elementValues, "ElementID = ?", new String[]{elementId});
                break;
            case UriFactory.URI_CODES.ASSET_ID:
                // Asset edits write tbl_GEO_Element, the same table as LOCATION_UPDATE_WORKFLOW,
                // but accept a much wider column set, including ElementID itself.
                String elementId2 = String.valueOf(ContentUris.parseId(uri));
                ContentValues elementValues2 = sanitizeValues(values,
                        new String[]{
                                "ResponsiblePersonID",
                                "ReversePath",
                                "Path",
                                "ExpiryDate",
                                "Description",
                                "ElementCode",
                                "DrawingNo",
                                "ElementModelNo",
                                "SyncUTC",
                                "Barcode"
                        },
                        new String[]{
                                "Active",
                                "DirtyFlag",
                                "HasComment",
                                "HasImage",
                        },
                        new String[]{
                                "SortOrder",
                                "ParentID",
                                "ElementClassificationID",
                                "Quantity",
                                "ResponsibleOrganisationID",
                                "DeviceRecordPoolDeviceID",
                                "ElementTypeID",
                                "ElementID",
                                "OrganisationID",
                                "ProjectID"
                        },
                        new String[]{},
                        new String[]{}
                );
                SQLiteDatabase db2 = getDatabaseHelper().getWritableDatabase();
                db2.update("tbl_GEO_Element", elementValues2, "ElementID = ?", new String[]{elementId2});
                break;
            case UriFactory.URI_CODES.FILTER_TILE_ID:
                whereArgs = new String[]{uri.getLastPathSegment()};
                sanitizedValues = sanitizeValues(values, new String[]{
                                "Name",
                                "SyncUTC",
                        }, new String[]{
                                "DirtyFlag",
                                "Deleted",
                        }, new String[]{
                                "UserID",
                                "ItemType",
                                "ProjectID",
                                "SortOrder"
                        }, new String[]{}, new String[]{}
                );
                result = getWritableDatabase().update("tbl_TIL_FilterTile", sanitizedValues, "FilterTileID = ?", whereArgs);
                break;
            case UriFactory.URI_CODES.FILTER_TILE_DETAILS:
                // The tile id comes from FilterTileHandler.getId rather than the last segment, and
                // the WHERE clause matches on FilterTileID, so every detail row of that tile
                // receives the same values.
                whereArgs = new String[]{FilterTileHandler.getId(uri)};
                sanitizedValues = sanitizeValues(values, new String[]{
                                "Name",
                                "SyncUTC",
                        }, new String[]{
                                "DirtyFlag",
                                "Deleted",
                        }, new String[]{
                                "UserID",
                                "ItemType",
                                "ProjectID",
                                "SortOrder"
                        }, new String[]{}, new String[]{}
                );
                result = getWritableDatabase().update("tbl_TIL_FilterTileDetail", sanitizedValues, "FilterTileID = ?", whereArgs);
                break;
            case UriFactory.URI_CODES.FORM_POPULATE_REQUIRED_QUESTIONS:
                // getNextIdNumeric for tbl_FRM_RequiredQuestion is evaluated before the builder
                // runs and passed in with the device id, so the builder receives a ready number
                // instead of querying for it.
                sqlQueries = FormSql.populateRequiredQuestionsFromTemplate(getDeviceId(), getNextIdNumeric("tbl_FRM_RequiredQuestion"), uri);
                break;
            case UriFactory.URI_CODES.FORM_REQUIRED_QUESTION:
                sqlQuery = FormSql.setFormRequiredQuestionAnswered(uri);
                break;
            case UriFactory.URI_CODES.FORM_LOGICAL_GROUP_REQUIRED_QUESTIONS_ENABLED:
                sqlQueries = FormSql.setLogicalGroupRequiredQuestionsEnabled(uri);
                break;
            case UriFactory.URI_CODES.DYNAMIC_TABLE_GROUP_ROW_POPULATE_REQUIRED_QUESTIONS:
                sqlQueries = FormSql.populateRequiredQuestionForDynamicTableRow(getDeviceId(), getNextIdNumeric("tbl_FRM_RequiredQuestion"), uri);
                break;
            case UriFactory.URI_CODES.DYNAMIC_TABLE_GROUP_DELETE_ADDED_ROWS:
                sqlQuery = FormSql.deleteAddedDynamicTableGroupRows(uri);
                break;
            case UriFactory.URI_CODES.FORM_LOGICAL_GROUP_CLEAR_GROUP_COUNTS:
                sqlQueries = FormSql.clearFormGroupCountsOnLogicalGroupDisabled(uri);
                break;
            case UriFactory.URI_CODES.FORM_POPULATE_DISTRIBUTION_ON_WORKFLOW_CHANGE:
                sqlQueries = FormSql.populateDistributionOnWorkflowChange(getDeviceId(), getNextIdNumeric("tbl_RPT_Distribution"), uri);
                break;
            case UriFactory.URI_CODES.FORM_MARK_ANSWERS_IN_GROUP_AS_DELETED:
                sqlQueries = FormSql.markAnswersInGroupAsDeleted(getDeviceId(), getNextIdNumeric("tbl_LOG_AuditLog"), uri);
                break;
            case UriFactory.URI_CODES.COMMENT_ID:
                whereArgs = new String[]{uri.getLastPathSegment()};
                sanitizedValues = sanitizeValues(values, new String[]{
                                "Comments",
                                "SyncUTC"
                        }, new String[]{
                                "DirtyFlag"
                        }, new String[]{}, new String[]{}, new String[]{}
                );
                result = getWritableDatabase().update("tbl_CMT_Comment", sanitizedValues, "CommentID = ?", whereArgs);
                break;
            case UriFactory.URI_CODES.USER_SETTING:
                // The setting row is addressed by two query parameters, user_id and setting_name,
                // rather than by path segments; both are bound, so the update touches only that
                // user's named setting.
                whereArgs = new String[]{
                        String.valueOf(UriUtils.getIdFromParam(uri, "user_id")),
                        UriUtils.getParamNullSafe(uri, "setting_name")
                };


                sanitizedValues = sanitizeValues(
                        values, new String[]{
                                "SyncUTC",
                                "LastModified",
                        },
                        new String[]{
                                "DirtyFlag"
                        },
                        new String[]{
                                "SettingValue",
                        },
                        new String[]{}, new String[]{}
                );
                result = getWritableDatabase().update("tbl_SET_Setting", sanitizedValues, "UserID = ? AND SettingName = ?", whereArgs);
                break;
            case UriFactory.URI_CODES.UPDATE_FORM_RIGHTS:
                // Built from the same user_id parameter as USER_SETTING plus a form_id parameter,
                // and returned as a list of statements that run below.
                sqlQueries = RightRoleSql.updateFormRecordWithUserRights(UriUtils.getIdFromParam(uri, "user_id"),
                        UriUtils.getParamNullSafe(uri, "form_id"));
                break;
            default:
                // Unknown update Uris throw IllegalStateException, unlike query's empty cursor.
                throw new IllegalStateException("Uri not know: " + uri);
        }

        // A single statement is wrapped in an array, so one code path executes both single and
        // multi-statement cases.
        if (sqlQuery != null) {
            sqlQueries = new ObjectSqlQuery[]{sqlQuery};
        }

        // All statements share one transaction: if any throws, setTransactionSuccessful is never
        // reached and endTransaction rolls back the ones already run. Direct table updates from
        // the switch have already completed outside this transaction.
        if (sqlQueries != null) {
            SQLiteDatabase db = getDatabaseHelper().getWritableDatabase();
            db.beginTransaction();
            try {
                for (ObjectSqlQuery query : sqlQueries) {
                    try {
                        // Each statement is rewritten by applyChangeDetection and then checked by
                        // assertChangeDetectionUsed before it executes; the error log prints the
                        // statement as built, before that rewrite.
                        String sql = ChangeDetectionUtil.applyChangeDetection(uri, query.sql);
                        ChangeDetectionUtil.assertChangeDetectionUsed(uri, sql);
                        db.execSQL(sql, query.args);
                    } catch (SQLException e) {
                        Log.e("Error executing update: " + query.sql, e);
                        TelemetryHelper.reportException(getClass(), e);
                        throw e;
                    }

                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }

        return result;
    }

    /**
     * Whitelist and type coercion for ContentValues. Every incoming key must first appear in one
     * of the five lists, otherwise a RuntimeException names it. Each listed key that is present is
     * then copied with the getter for its list, and absent keys are left out, so a partial update
     * leaves other columns untouched. For example DirtyFlag sent as the string 1 becomes the
     * Integer 1, while a string that does not parse becomes null through the ContentValues getter.
     */
    private ContentValues sanitizeValues
            (
                    ContentValues values,
                    String[] strings,
                    String[] ints,
                    String[] longs,
                    String[] blobs,
                    String[] doubles
            ) {
        List<String> keys = new ArrayList<>();
        keys.addAll(Arrays.asList(strings));
        keys.addAll(Arrays.asList(ints));
        keys.addAll(Arrays.asList(longs));
        keys.addAll(Arrays.asList(blobs));
        keys.addAll(Arrays.asList(doubles));
        ContentValues sanitizedValues = new ContentValues();
        // The key check covers all keys before any copying, so one unknown key fails the whole
        // call and nothing reaches the database.
        for (String key : values.keySet()) {
            if (!keys.contains(key)) {
                throw new RuntimeException("Unknown key: " + key);
            }
        }
        for (String string : strings) {
            if (values.keySet().contains(string)) {
                sanitizedValues.put(string, values.getAsString(string));
            }
        }
        for (String anInt : ints) {
            if (values.keySet().contains(anInt)) {
                sanitizedValues.put(anInt, values.getAsInteger(anInt));
            }
        }
        for (String aLong : longs) {
            if (values.keySet().contains(aLong)) {
                sanitizedValues.put(aLong, values.getAsLong(aLong));
            }
        }
        for (String blob : blobs) {
            if (values.keySet().contains(blob)) {
                sanitizedValues.put(blob, values.getAsByteArray(blob));
            }
        }
        for (String aDouble : doubles) {
            if (values.keySet().contains(aDouble)) {
                sanitizedValues.put(aDouble, values.getAsDouble(aDouble));
            }
        }
        return sanitizedValues;
    }

    /**
     * Returns 0 when offline or during a sync. Every exception, including the one for an unknown
     * Uri, is printed and rethrown unchanged to the caller.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if(!databaseOnline || P2D2Sync.getInstance().isSyncRunning() || P2D2Sync.getInstance().isOvernightSyncRunningForSelectedProject()){
            return 0;
        }

        try {
            int result;

            String whereClause;
            switch (UriFactory.URI_MATCHER.match(uri)) {
                case UriFactory.URI_CODES.CLIPBOARD_ITEM:
                    // Runs ClipboardSql.createClipboardTable first, then deletes with a null where
                    // clause, which removes every row and returns how many were removed.
                    getDatabaseHelper().getWritableDatabase().execSQL(ClipboardSql.createClipboardTable());
                    result = getDatabaseHelper().getWritableDatabase().delete("tbl_DVC_Clipboard", null, null);
                    break;

                case UriFactory.URI_CODES.CLIPBOARD_ITEM_ID:
                    // The id is concatenated rather than bound, but parseId has already reduced it
                    // to a long, so only a number reaches the SQL.
                    whereClause = "ClipboardID = " + ContentUris.parseId(uri);
                    result = getDatabaseHelper().getWritableDatabase().delete("tbl_DVC_Clipboard", whereClause, null);
                    break;

                case UriFactory.URI_CODES.MEDIA_OWNER:
                    // Metadata is deleted first because its where clause finds MediaIDs through
                    // tbl_MDA_Media; deleting the media rows first would leave the subquery empty
                    // and the metadata in place. The returned count covers media rows only.
                    String[] args = {uri.getLastPathSegment()};
                    String queryUsingMediaConstraints = "MediaID IN" +
                            " (SELECT m.MediaID " +
                            "FROM tbl_MDA_Media m " +
                            "WHERE m.OwnerID = ?)";
                    getDatabaseHelper().getWritableDatabase().delete("tbl_MDA_MediaMetadata", queryUsingMediaConstraints, args);

                    String whereClause2 = "OwnerID = ?";
                    result = getDatabaseHelper().getWritableDatabase().delete("tbl_MDA_Media", whereClause2, args);
                    break;

                case UriFactory.URI_CODES.DISTRIBUTION_DELETE:
                    whereClause = "ParentID = ?";
                    // SQLite table names are case-insensitive, so this matches the
                    // tbl_RPT_Distribution table written by the DISTRIBUTE insert; every row with
                    // the given ParentID is removed.
                    result = getDatabaseHelper().getWritableDatabase().delete("tbl_RPT_DISTRIBUTION", whereClause, new String[]{uri.getLastPathSegment()});
                    break;

                case UriFactory.URI_CODES.FORM_ANSWER_DELETE:
                    whereClause = "FormAnswerID = ?";
                    result = getDatabaseHelper().getWritableDatabase().delete("tbl_FRM_FormAnswer", whereClause, new String[]{uri.getLastPathSegment()});
                    break;

                case UriFactory.URI_CODES.FORM_ANSWER_DELETE_LAST_AUDIT_LOG:
                    // Both deletes use the same subquery for the owner's newest audit log. Details
                    // go first, because deleting the header first would make the second subquery
                    // find the next older log and remove its details instead. The result counts
                    // only header rows, at most one because of LIMIT 1.
                    String auditLogId = "SELECT a.AuditLogID " +
                                "FROM tbl_LOG_AuditLog a " +
                                "WHERE a.OwnerID = ? " +
                                "AND a.OwnerTypeID = 2 " +
                                "ORDER BY a.DateChanged DESC " +
                                "LIMIT 1";
                    whereClause = "AuditLogID = (" + auditLogId + ")";
                    String[] ownerArgs = {uri.getLastPathSegment()};
                    getDatabaseHelper().getWritableDatabase().delete("tbl_LOG_AuditLogDetail", whereClause, ownerArgs);
                    result = getDatabaseHelper().getWritableDatabase().delete("tbl_LOG_AuditLog", whereClause, ownerArgs);
                    break;

                case UriFactory.URI_CODES.FORM_DELETE:
                    // FormSql.deleteForm returns several statements in one string; deleteMultiple
                    // runs them in one transaction, and result becomes the number of statements
                    // executed, not rows.
                    String sqlStatement = FormSql.deleteForm(uri.getLastPathSegment());
                    result = deleteMultiple(sqlStatement);
                    break;

                case UriFactory.URI_CODES.DOCUMENT_CACHE_DELETE:
                    whereClause = "Guid = ?";
                    result = getDatabaseHelper().getWritableDatabase().delete("tbl_DVC_DocumentCache", whereClause, new String[]{uri.getLastPathSegment()});
                    break;

                default:
                    throw new IllegalStateException("Delete uri not known: " + uri);
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Splits on every semicolon and executes each non-blank piece in one transaction, counting
     * statements run, not rows affected. For example DELETE A; DELETE B; gives 2, since split
     * drops the trailing empty piece. A semicolon inside a string literal would also split, so
     * input must not contain one there. Null returns 0 without opening the database; an
     * SQLException is logged and rethrown after endTransaction rolls back.
     */
    public int deleteMultiple(String splitSql) {
        int count = 0;
        if (splitSql != null) {
            String[] sqlStatements = splitSql.split(";");
            SQLiteDatabase db = getDatabaseHelper().getWritableDatabase();
            try {
                db.beginTransaction();
                for(String statement : sqlStatements){
                    if(!TextUtils.isEmpty(statement.trim())){
                        db.execSQL(statement);
                        count ++;
                    }
                }
                db.setTransactionSuccessful();
            } catch (SQLException e) {
                Log.e("Error executing delete: " + splitSql, e);
                throw e;
            } finally {
                db.endTransaction();
            }
        }
        return count;
    }

    /**
     * Checks the clock first, then increments the table's counter and reads it back on the same
     * writable database, inside any transaction insert() has open. A ClockInconsistencyException
     * from the check propagates to tryInsert, and an empty or missing counter value throws
     * SQLiteException.
     */
    private String getNextRecordId(String tableName) {
        String result = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getDatabaseHelper().getWritableDatabase();
            checkForClockHacking(db);
            db.execSQL(TableKeySql.incrementTableKey(tableName));
            cursor = db.rawQuery(TableKeySql.getTableKey(tableName), null);

            // moveToFirst returning false, or an empty string, leaves result empty, which the
            // check after the finally block turns into an exception instead of returning an empty
            // key.
            if(cursor.moveToFirst()){
                result = cursor.getString(0);

                if(!TextUtils.isEmpty(result)) {

                    // Only tasks and forms get a prefix: counter 42 yields T42 for tbl_TSK_Task,
                    // F42 for tbl_FRM_Form and plain 42 for any other table.
                    if("tbl_TSK_Task".equals(tableName)){
                        result = "T" + result;
                    }else if("tbl_FRM_Form".equals(tableName)){
                        result = "F" + result;
                    }
                }
            }
        }finally{
            if(cursor != null) {
                cursor.close();
            }
        }
        if(TextUtils.isEmpty(result)) {
            throw new SQLiteException("Could not generate a new table key for: " + tableName);
        }
        return result;
    }

    /**
     * Unchecked marker thrown by checkForClockHacking and caught in tryInsert; as a non-static
     * inner class, each instance is tied to this provider.
     */
    public class ClockInconsistencyException extends RuntimeException{

    }

    private void checkForClockHacking(SQLiteDatabase database) {
        // The number of rows from TableKeySql.getClockInconsistencies decides the outcome; zero or
        // less lets key generation continue untouched.
        long count = DatabaseUtils.longForQuery(database, TableKeySql.getClockInconsistencies(), null);

        if(count <= 0){
            return;
        }

        // Clock inconsistency found: clear the current user, take the database offline and ask activities to close.
        ClockInconsistencyException clockInconsistencyException = new ClockInconsistencyException();
        TelemetryHelper.reportException(getClass(), clockInconsistencyException);
        // Done before the delayed close is scheduled, so it happens even if the close later fails.
        P2D2.clearCurrentUserId(getContext());

        // One second passes before the close attempt, while the exception below is thrown at once,
        // so the calling getNextRecordId never increments the counter.
        int closeAppDelayMs = 1000;

        // Sets databaseOnline false straight away; once the database closes, a
        // ClockInconsistencyDetectedMessage is published on the messenger resolved from P2D2Sync's
        // container. If the close fails, the same exception is thrown again from the listener, on
        // whichever thread DatabaseUtil calls it.
        takeDatabaseOfflineWithDelayAndListener(closeAppDelayMs, new DatabaseUtil.CloseDatabaseListener() {
            @Override
            public void onDatabaseClosed() {
                Log.v("CLOCKINCONSISTENT:Database is now offline. Asking activities to close.");

                // Inside the anonymous listener, this refers to the listener, not the provider, so
                // subscribers receive the listener as the message sender.
                P2D2Sync.getInstance().getContainer().Resolve(JavaMvxMessenger.class)
                        .publish("ClockInconsistencyDetectedMessage", this);
            }

            @Override
            public void onDatabaseCloseFailed() {
                Log.e("CLOCKINCONSISTENT:Unable to take database offline");
                throw clockInconsistencyException;
            }
        });

        throw clockInconsistencyException;
    }

    /**
     * Reads one long; DatabaseUtils.longForQuery throws SQLiteDoneException if the query returns
     * no row. The update cases that feed multi-statement builders call this.
     */
    private long getNextIdNumeric(String tableName) {
        return DatabaseUtils.longForQuery(getWritableDatabase(), TableKeySql.getNextId(tableName), null);
    }

    /**
     * Read fresh from the database on each call; used for DeviceID columns in inserts and handed
     * to the SQL builders in update.
     */
    private long getDeviceId() {
        return DatabaseUtils.longForQuery(getWritableDatabase(), ProjectSql.getDeviceId(), null);
    }

    /**
     * Nothing is cached, so each call runs a query; the LOG_LOGIN insert calls this three times.
     */
    private long getProjectId() {
        return DatabaseUtils.longForQuery(getWritableDatabase(), ProjectSql.getProjectId(), null);
    }

    /**
     * True when sqlite_master has any entry whose tbl_name equals the name exactly; = compares
     * text case-sensitively, so tbl_sec_user would not match tbl_SEC_User. A null database yields
     * false.
     */
    private boolean tableExists(String tableName) {
        String sql = "select DISTINCT tbl_name from sqlite_master where tbl_name = ?";
        boolean result = false;
        SQLiteDatabase db = getReadableDatabase();
        if (db != null) {
            Cursor c = db.rawQuery(sql, new String[]{tableName});
            if (c != null) {
                // getCount forces the query to run; DISTINCT keeps the result to one row however
                // many indexes or triggers name the table.
                if (c.getCount() > 0) {
                    result = true;
                }
                c.close();
            }
        }
        return result;
    }

    /**
     * Offline returns an empty array without running anything. Otherwise every operation applies
     * through this provider's own insert, update or delete inside one outer transaction; any
     * exception skips setTransactionSuccessful, so the whole batch rolls back.
     */
    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
        if(!databaseOnline) {
            return new ContentProviderResult[0];
        }

        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            final int numOperations = operations.size();
            final ContentProviderResult[] results = new ContentProviderResult[numOperations];
            // The shared results array is passed in so operation i can use back-references to
            // results 0 through i-1.
            for (int i = 0; i < numOperations; i++) {
                results[i] = operations.get(i).apply(this, results, i);
            }
            db.setTransactionSuccessful();
            return results;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Returns the stored helper, which is null before the database is first brought online;
     * overridable, like the factory hook.
     */
    protected SQLiteOpenHelper getDatabaseHelper() {
        return databaseHelper;
    }

    /**
     * Plain read of the volatile flag, which turns false after a clock inconsistency or a close
     * broadcast.
     */
    public boolean isDatabaseStillOnlineInCaseClockInconsistencyDetected() {
        return databaseOnline;
    }
}
