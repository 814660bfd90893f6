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

public abstract class DataProvider extends ContentProvider {

    public static final String INVALID_INSERT_ID = "-1";
    private SQLiteOpenHelper databaseHelper;

    protected volatile boolean databaseOnline = false;

    /**
     * Returns the in-process provider instance, or null if the client cannot be acquired; the
     * client is released right away, so the instance is only usable while the provider lives in
     * this process.
     */
    public static DataProvider get(Context context) {

        ContentProviderClient providerClient = context
                .getContentResolver()
                .acquireContentProviderClient("com.dalrerix.fieldview.DataProvider");
        DataProvider dataProvider = null;
        if (providerClient != null) {
            dataProvider = (DataProvider) providerClient.getLocalContentProvider();
            providerClient.release();
        }

        return dataProvider;
    }

    @Override
    public boolean onCreate() {
        // Only the receiver is set up here; the database opens later, on an OPEN_DATABASE
        // broadcast or a bringDatabaseOnline call.
        initialiseBroadcastReceiver(getContext());
        return true;
    }

    private void initialiseDatabaseHelper(Context context) {
        databaseHelper = getDatabaseHelper(context);
        databaseOnline = true;
    }

    private void initialiseBroadcastReceiver(Context context) {
        IntentFilter broadcastIntentFilter = new IntentFilter();
        broadcastIntentFilter.addAction("com.dalrerix.fieldview.SyncService.CLOSE_DATABASE");
        broadcastIntentFilter.addAction("com.dalrerix.fieldview.SyncService.OPEN_DATABASE");
        // The receiver is exported but requires the BROADCAST permission from senders, and the
        // same permission is required to receive the close broadcasts.
        ContextCompat.registerReceiver(context, broadcastReceiver, broadcastIntentFilter, "com.dalrerix.fieldview.BROADCAST", null, ContextCompat.RECEIVER_EXPORTED);
    }

    protected SQLiteOpenHelper getDatabaseHelper(Context context) {
        return new DatabaseUtil(context).createSQLiteHelper();
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    protected SQLiteDatabase getWritableDatabase() {
        return getDatabaseHelper().getWritableDatabase();
    }

    protected SQLiteDatabase getReadableDatabase() {
        return getDatabaseHelper().getReadableDatabase();
    }

    /**
     * A helper on "dummy.db" counts as offline, so the real database is opened even when the flag
     * says online.
     */
    public void bringDatabaseOnlineIfNeeded() {
        if (!databaseOnline || databaseHelper.getDatabaseName().equals("dummy.db")) {
            forceBringDatabaseOnline();
        }
    }

    public void forceBringDatabaseOnline() {
        initialiseDatabaseHelper(getContext());
        Log.i("Bring database online");
    }

    public void takeDatabaseOffline() {
        takeDatabaseOfflineWithDelay(0);
    }

    /**
     * Broadcast close requests wait 5 seconds (5 * 1000 ms) before closing, while direct calls to
     * takeDatabaseOffline close at once.
     */
    private void takeDatabaseOfflineWithDelay() {
        takeDatabaseOfflineWithDelay(5 * 1000);
    }

    /**
     * The flag is cleared before closing so new queries and writes back off at once while the
     * close is still pending.
     */
    public void takeDatabaseOfflineWithDelayAndListener(long closeDelayMs, DatabaseUtil.CloseDatabaseListener closeDelayListener) {
        databaseOnline = false;
        DatabaseUtil.tryCloseDatabase(getDatabaseHelper(), closeDelayListener, closeDelayMs);
    }

    private void takeDatabaseOfflineWithDelay(long closeDelayMs) {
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
                if (context != null) {
                    Intent broadcastIntent = new Intent(action);
                    context.sendBroadcast(broadcastIntent, "com.dalrerix.fieldview.BROADCAST");
                }
            }
        });
    }

    public BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String name = intent.getAction();
            if ("com.dalrerix.fieldview.SyncService.CLOSE_DATABASE".equals(name)) {
                takeDatabaseOfflineWithDelay();
            } else if ("com.dalrerix.fieldview.SyncService.OPEN_DATABASE".equals(name)) {
                forceBringDatabaseOnline();
            }

        }
    };

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        // While the database is offline every query returns an empty one-column cursor instead of
        // throwing, so callers must handle empty results.
        if(!databaseOnline){
            return getNullSafeCursor();
        }

        final String tableNewsfeed = "tbl_SYS_Message";
        Cursor result;

        switch (UriFactory.URI_MATCHER.match(uri)) {
            case 1:
                result = executeQuery(LocationSql.getLocationQuery(uri));
                break;
            case 3:
                result = executeQuery(sqlIfTableExists("tbl_SEC_User", UserSql.getDeviceUsers()));
                break;
            case 6:
                result = executeQuery(LocationSql.pathToLocation(uri));
                break;
            case 7:
                result = executeQuery(MessageSql.getNewsFeedMessages(getContext(), tableExists(tableNewsfeed)));
                break;
            case 8:
                result = executeQuery(TaskSql.getLibraryTasks(getContext(), uri));
                break;
            case 9:
                result = executeQuery(TaskSql.getTaskTypeList());
                break;
            case 12:
                result = executeQuery(PlanSql.getLocationsWhoseBoundingRectsContainPoint(uri));
                break;
            case 13:
                result = executeQuery(PlanSql.getCalibrationPointsForChildLocations(uri));
                break;
            case 14:
                result = executeQuery(LocationSql.locationSummary(uri));
                break;
            case 15:
                result = executeQuery(PoiSql.getTaskList(uri));
                break;
            case 16:
                result = executeQuery(PoiSql.getFormList(uri));
                break;
            case 17:
                result = executeQuery(ItemListSql.getCauses());
                break;
            case 18:
                result = executeQuery(ItemListSql.getPriorities(uri));
                break;
            case 19:
                result = executeQuery(ItemListSql.getScores(uri));
                break;
            case 20:
                result = executeQuery(TaskSql.getTaskTypeFields(uri));
                break;
            case 27:
                result = executeQuery(OrganisationSql.getOrganisation(uri));
                break;
            case 29:
                result = executeQuery(OrganisationSql.getOrganisationList(uri));
                break;
            case 30:
                result = executeQuery(PersonSql.peopleWithinOrganisation(uri));
                break;
            case 33:
                result = executeQuery(UserSql.getUserSettings(uri));
                break;
            case 34:
                result = executeQuery(OrganisationSql.getIssuedToOrganisationFromPackage(uri));
                break;
            case 35:
                result = executeQuery(TaskSql.getTaskType(uri));
                break;
            case 37:
                result = executeQuery(TaskSql.getTask(uri));
                break;
            case 38:
                result = executeQuery(TaskSql.getTaskUsageForUser(uri));
                break;
            case 39:
                result = executeQuery(TaskSql.getResolutionPeriod(uri));
                break;
            case 40:
                result = executeQuery(FormSql.getFormTemplatesForFilter(uri));
                break;
            case 41:
                result = executeQuery(FormSql.getFormTypesForFilter());
                break;
            case 42:
                result = executeQuery(PlanSql.getMarkers(uri, getReadableDatabase()));
                break;
            case 43:
                result = executeQuery(sqlQueryIfTableExists("tbl_MDA_Media", MediaSql.getMediaForOwner(uri)));
                break;
            case 44:
                result = executeQuery(MediaSql.getMedia(uri));
                break;
            case 45:
                result = executeQuery(CommentSql.getComments(uri));
                break;
            case 46:
                result = executeQuery(UserSql.getUserFilters());
                break;
            case 47:
                result = executeQuery(OrganisationSql.getIssuedToOrgFilters());
                break;
            case 48:
                result = executeQuery(OrganisationSql.getIssuedByOrgFilters());
                break;
            case 50:
                result = executeQuery(PackageSql.getPackageFilters(uri));
                break;
            case 51:
                result = executeQuery(TaskSql.getTaskTypeFilters());
                break;
            case 54:
                result = executeQuery(LocationSql.getRelevantLocations(uri));
                break;
            case 55:
                result = executeQuery(LocationSql.getElementFromBarcode(uri));
                break;
            case 57:
                result = executeQuery(FormSql.getFormTypesWhichHaveAccessibleFormTemplates());
                break;
            case 58:
                result = executeQuery(FormSql.getFormTemplateList(uri));
                break;
            case 59:
                result = executeQuery(FormSql.getFormElementsForTemplate(uri));
                break;
            case 60:
                result = executeQuery(PlanSql.getDeepZoom(uri));
                break;
            case 61:
                result = executeQuery(FormSql.getPredefinedAnswers(uri));
                break;
            case 62:
                result = executeQuery(FormSql.getSqlAnswers(uri));
                break;
            case 63:
                result = executeQuery(PlanSql.getPoisBelongingToAmalgamatedMarker(uri));
                break;
            case 65:
                result = executeQuery(WorkFlowSql.getFirstWorkflowTemplateDetailInTemplate(uri));
                break;
            case 66:
                result = executeQuery(FormSql.getFormTemplateGroups(uri));
                break;
            case 68:
                result = executeQuery(FormSql.getFormTemplateDefaultAnswers(uri));
                break;
            case 69:
                result = executeQuery(FormSql.getForm(uri));
                break;
            case 72:
                result = executeQuery(FormSql.getFormAnswer(uri));
                break;
            case 78:
                result = executeQuery(ClipboardSql.getClipboardItemList());
                break;
            case 79:
                result = executeQuery(ClipboardSql.getClipboardItem(uri));
                break;
            case 80:
                result = executeQuery(FormSql.getFormTemplateGoodAnswers(uri));
                break;
            case 81:
                result = executeQuery(sqlIfTableExists("tbl_PRJ_Project", ProjectSql.getProjectName()));
                break;
            case 83:
                result = executeQuery(FormSql.getFormTemplate(ContentUris.parseId(uri)));
                break;
            case 84:
                result = executeQuery(FormSql.getFormStructureWithAnswers(uri));
                break;
            case 85:
                result = executeQuery(PersonSql.getPerson(uri));
                break;
            case 90:
                result = executeQuery(PersonSql.getDistributionPersons(uri));
                break;
            case 91:
                result = executeQuery(OrganisationSql.getDistributionOrganisations(uri));
                break;
            case 93:
                result = executeQuery(WorkFlowSql.getCurrentWorkflowTemplateDetail(uri));
                break;
            case 95:
                result = executeQuery(FormSql.areFormActionsClosed(uri));
                break;
            case 96:
                result = executeQuery(FormSql.getPredefinedAnswerAction(uri));
                break;
            case 97:
                result = executeQuery(LocationSql.getSimpleElement(uri));
                break;
            case 107:
                result = executeQuery(FormTableGroupSql.getTableColumnHeaders(uri));
                break;
            case 108:
                result = executeQuery(FormTableGroupSql.isStaticTableGroup(uri));
                break;
            case 109:
                result = executeQuery(FormTableGroupSql.getStaticTableColumns(uri));
                break;
            case 110:
                result = executeQuery(FormTableGroupSql.getStaticTableRow(uri));
                break;
            case 111:
                result = executeQuery(FormTableGroupSql.getDynamicTableRow(uri));
                break;
            case 112:
                result = executeQuery(FormTableGroupSql.getDynamicRowIDs(uri));
                break;
            case 113:
                result = executeQuery(FormTableGroupSql.getDynamicTableRowAnswers(uri));
                break;
            case 116:
                result = executeQuery(FormSql.getAnswerRequired(uri));
                break;
            case 117:
                result = executeQuery(FormSql.getFormTemplateAllowGood(uri));
                break;
            case 118:
                result = executeQuery(FormTableGroupSql.getCommentsForTableGroupRow(uri));
                break;
            case 119:
                result = executeQuery(FormTableGroupSql.getPhotosForTableGroupRow(uri));
                break;
            case 120:
                result = executeQuery(FormTableGroupSql.getTasksForTableGroupRow(uri));
                break;
            case 121:
                result = executeQuery(FormTableGroupSql.getFormTemplateDynamicTableGroupDefaultAnswers(uri));
                break;
            case 122:
                result = executeQuery(FormTableGroupSql.getStaticTableDefaultAnswers(uri));
                break;
            case 123:
                result = executeQuery(FormTableGroupSql.getFormTemplateStaticTables(uri));
                break;
            case 124:
                result = executeQuery(PersonSql.getPersonExists(uri));
                break;
            case 127:
                result = executeQuery(ProcessSql.getProcessFilters());
                break;
            case 129:
                result = executeQuery(FormTableGroupSql.getFormsForTableGroupRow(uri));
                break;
            case 130:
                result = executeQuery(ProcessSql.getProcessesAtLocation(uri));
                break;
            case 131:
                result = executeQuery(ProcessSql.getProcessTasks(uri));
                break;
            case 132:
                result = executeQuery(UserSql.isRightEnabled(uri));
                break;
            case 133:
                result = executeQuery(MessageSql.getUnreadUserMessages(uri));
                break;
            case 135:
                result = executeQuery(MessageSql.getMessages());
                break;
            case 136:
                result = executeQuery(ProjectSql.getDeviceName());
                break;
            case 138:
                result = executeQuery(FormSql.getFormsAtLocationWithNoParent(uri));
                break;
            case 141:
                result = executeQuery(FormSql.getMostRecentFormTemplateId(uri));
                break;
            case 145:
                result = executeQuery(TaskSql.getChildTasks(uri));
                break;
            case 146:
                result = executeQuery(FormSql.getChildForms(uri));
                break;
            case 147:
                result = executeQuery(ProcessSql.getProcessTask(uri));
                break;
            case 148:
                result = executeQuery(FormSql.isFormClosed(uri));
                break;
            case 151:
                result = executeQuery(FormSql.getFormTemplateByBarcodePrefix(uri));
                break;
            case 152:
                result = executeQuery(AssetSql.doesBarcodeBelongToAnElement(uri));
                break;
            case 153:
                result = executeQuery(FormSql.getLastFormByBarcode(uri));
                break;
            case 154:
                result = executeQuery(FormSql.getBarcodeQuestionTemplate(uri));
                break;
            case 155:
                result = executeQuery(FormSql.getFormTemplateAnswerRequired(uri));
                break;
            case 156:
                result = executeQuery(PackageSql.getPackage(uri));
                break;
            case 158:
                result = executeQuery(WorkFlowSql.getElementWorkFlowTemplateDetail(uri));
                break;
            case 159:
                result = executeQuery(WorkFlowSql.getTaskWorkflowTemplateDetails(uri));
                break;
            case 160:
                result = executeQuery(WorkFlowSql.getFormWorkFlowTemplateDetail(uri));
                break;
            case 163:
                result = executeQuery(WorkFlowSql.getCurrentWorkFlowTemplateDetail(uri));
                break;
            case 164:
                result = executeQuery(AssetSql.getAssetsForParentElement(uri));
                break;
            case 165:
                result = executeQuery(AssetSql.getAsset(uri));
                break;
            case 166:
                result = executeQuery(AssetSql.getAssetTasks(uri));
                break;
            case 167:
                result = executeQuery(AssetSql.getAssetForms(uri));
                break;
            case 168:
                result = executeQuery(AssetSql.getElementClassificationFilter());
                break;
            case 170:
                result = executeQuery(AssetSql.checkDuplicateBarcode(uri));
                break;
            case 171:
                result = executeQuery(AssetSql.checkDuplicateDescription(uri));
                break;
            case 172:
                result = executeQuery(AssetSql.getElementClassificationList());
                break;
            case 173:
                result = executeQuery(AssetSql.getElementPath(uri));
                break;
            case 174:
                result = executeQuery(AssetSql.getMaxSortOrderForParentElement(uri));
                break;
            case 175:
                result = executeQuery(AssetSql.getNewAssetIdFromPool());
                break;
            case 176:
                result = executeQuery(UserSql.checkRightByName(uri));
                break;
            case 177:
                result = executeQuery(FormSql.getFormTemplateLinkID(uri));
                break;
            case 178:
                result = executeQuery(WorkFlowSql.getCompleteWorkflowTemplateDetail(uri));
                break;
            case 179:
                result = executeQuery(WorkFlowSql.getClosedWorkflowTemplateDetail(uri));
                break;
            case 180:
                result = executeQuery(AssetSql.getParentLocationOfAsset(uri));
                break;
            case 181:
                result = executeQuery(PlanSql.getCalibrationPointsForLocation(uri));
                break;
            case 182:
                result = executeQuery(PlanSql.getBoundingRectForLocation(uri));
                break;
            case 183:
                result = executeQuery(FormSql.getPredefinedAnswerGroup(uri));
                break;
            case 184:
                result = executeQuery(FormSql.getFormAnswerCommentCount(uri));
                break;
            case 185:
                result = executeQuery(FormSql.getFormAnswerPhotoCount(uri));
                break;
            case 186:
                result = executeQuery(FormTableGroupSql.getStaticTableGroupRowCommentCount(uri));
                break;
            case 187:
                result = executeQuery(FormTableGroupSql.getStaticTableGroupRowPhotoCount(uri));
                break;
            case 188:
                result = executeQuery(FormTableGroupSql.getDynamicTableGroupRowCommentCount(uri));
                break;
            case 190:
                result = executeQuery(FormTableGroupSql.getDynamicTableGroupRowPhotoCount(uri));
                break;
            case 191:
                result = executeQuery(FormCustomVariableSql.getSimpleCustomVariable(uri));
                break;
            case 192:
                result = executeQuery(FormCustomVariableSql.getComplexCustomVariable(uri));
                break;
            case 193:
                result = executeQuery(FormCustomVariableSql.getCustomVariableColumn(uri));
                break;
            case 194:
                result = executeQuery(FormCustomVariableSql.getCustomVariableDetailForRow(uri));
                break;
            case 195:
                // Both device tables must exist; if either is missing the sync check returns no
                // rows.
                result = executeQuery(sqlIfTableExists("tbl_DVC_LastSync",
                        sqlIfTableExists("tbl_DVC_Device", ProjectSql.getSyncValid())));
                break;
            case 196:
                result = executeQuery(FormSql.getPredefinedAnswer(uri));
                break;
            case 197:
                result = executeQuery(TaskSql.getTaskGraphSeries(uri));
                break;
            case 199:
                result = executeQuery(DashboardSql.getFilterTile(uri));
                break;
            case 200:
                result = executeQuery(DashboardSql.getFilterTileDetails(uri));
                break;
            case 201:
                result = executeQuery(DashboardSql.getFilterTileCountForUser(uri));
                break;
            case 202:
                result = executeQuery(DashboardSql.getFilterTilesForUser(uri));
                break;
            case 204:
                result = executeQuery(DashboardSql.getFilterTileMaxSortOrder(uri));
                break;
            case 205:
                result = executeQuery(FormSql.getLogicalGroupDefaultAnswers(uri));
                break;
            case 212:
                result = executeQuery(TaskSql.getScurveGraphTileData());
                break;
            case 213:
                result = executeQuery(UserSql.getUserRights(uri));
                break;
            case 215:
                result = executeQuery(FormSql.getFormTemplate(uri));
                break;
            case 218:
                result = executeQuery(FormSql.getOpenFormActions(uri));
                break;
            case 220:
                result = executeQuery(ProjectSql.getSchemaVersionTable());
                break;
            case 221:
                result = executeQuery(PackageSql.getPackageNameList(uri));
                break;
            case 222:
                result = executeQuery(PackageSql.getPackageIssuedTo(uri));
                break;
            case 223:
                result = executeQuery(TaskSql.getLibraryTaskExists(uri));
                break;
            case 224:
                result = executeQuery(LocationSql.getLocationFromElementImageId(uri));
                break;
            case 226:
                result = executeQuery(OrganisationSql.getOrganisationsWhichContainPersons(uri));
                break;
            case 227:
                result = executeQuery(sqlIfTableExists("tbl_DVC_Device", DeviceSql.getDevice()));
                break;
            case 228:
                result = executeQuery(TableKeySql.getTableKeys());
                break;
            case 230:
                result = executeQuery(FormSql.getFormAnswers(uri));
                break;
            case 231:
                result = executeQuery(OrganisationSql.getOrganisationByPersonId(uri));
                break;
            case 232:
                result = executeQuery(sqlQueryIfTableExists("tbl_SET_Setting", SettingsSql.getProjectSettings(uri)));
                break;
            // Both temporary tables are dropped and rebuilt for the root form template before part
            // 1 runs; parts 2 to 4 under their own URIs appear to read these tables, so part 1
            // must be queried first.
            case 233:
                executeSQL(FormSql.dropFirstTemporaryTable());
                executeSQL(FormSql.dropSecondTemporaryTable());
                long formTemplateId = getRootFormTemplateId(uri);
                executeSQL(FormSql.createFirstTemporaryTable(uri, formTemplateId));
                executeSQL(FormSql.createSecondTemporaryTable(formTemplateId));
                result = executeQuery(FormSql.getUnansweredRequiredQuestionsPart1(uri, formTemplateId));
                break;
            case 234:
                result = executeQuery(FormSql.getUnansweredRequiredQuestionsPart2(uri));
                break;
            case 235:
                result = executeQuery(FormSql.getUnansweredRequiredQuestionsPart3(uri));
                break;
            case 236:
                result = executeQuery(FormSql.getUnansweredRequiredQuestionsPart4(uri));
                break;
            case 237:
                result = executeQuery(TaskSql.getTaskRight(uri));
                break;
            case 238:
                result = executeQuery(ProcessSql.getProcess(uri));
                break;
            case 239:
                result = executeQuery(sqlQueryIfTableExists("tbl_SET_Setting", SettingsSql.getSettingValue(uri)));
                break;
            case 240:
                // The temporary table is created before the lookup that reads it.
                executeSQL(DocumentCacheSql.createTempTable());
                result = executeQuery(DocumentCacheSql.findCurrentGuid(uri));
                break;
            case 241:
                result = executeQuery(DocumentCacheSql.findOldGuids(uri));
                break;
            case 244:
                result = executeQuery(FormSql.getFormTemplateWithAnswersForForm(uri));
                break;
            case 245:
                result = executeQuery(FormSql.getDocuments(uri));
                break;
            case 246:
                result = executeQuery(FormSql.getFormTemplateWithAnswer(uri));
                break;
            case 247:
                result = executeQuery(FormSql.getFormTemplateWithAnswerForAnswer(uri));
                break;
            case 248:
                result = executeQuery(UserSql.getUser(uri));
                break;
            case 249:
                result = executeQuery(TaskSql.getPriorityFilters(uri));
                break;
            case 250:
                result = executeQuery(OrganisationSql.getOrganisationByOrgId(uri));
                break;
            case 251:
                result = executeQuery(WorkFlowSql.getTaskWorkFlowFilters());
                break;
            case 252:
                result = executeQuery(WorkFlowSql.getFormWorkFlowFilters());
                break;
            case 253:
                result = executeQuery(WorkFlowSql.getAssetWorkFlowFilters());
                break;
            case 254:
                result = executeQuery(FormSql.getUnsecuredFormTemplateWithAnswersForForm(uri));
                break;
            case 260:
                result = executeQuery(TaskSql.getWorkList());
                break;
            case 261:
                result = executeQuery(LocationSql.getRootLocation());
                break;
            case 262:
                result = executeQuery(TaskSql.search(uri));
                break;
            case 263:
                result = executeQuery(sqlIfTableExists("tbl_SEC_User", UserSql.getDeviceUsersOld_2_24()));
                break;
            case 264:
                result = executeQuery(sqlQueryIfTableExists("tbl_SET_Setting", SettingsSql.getOvernightSyncScheduleSettings()));
                break;
            case 265:
                result = executeQuery(FormSql.isFormComplete(uri));
                break;
            case 266:
                result = executeQuery(ProjectSql.getSyncDate());
                break;
            case 268:
                result = executeQuery(FormSql.getNotReadOnlyChildForms(uri));
                break;
            case 269:
                result = executeQuery(FormSql.getFormTemplateBlobForOwner(uri));
                break;
            case 270:
                result = executeQuery(UserSql.getUsersByOrg(uri));
                break;
            case 271:
                result = executeQuery(UserSql.getTaskIssuedToUserFilters(uri));
                break;
            case 272:
                result = executeQuery(OrganisationSql.getTopLevelOrganisation(uri));
                break;
            case 273:
                result = executeQuery(sqlIfTableExists("tbl_SEC_User", UserSql.getDeviceUsersOld_2_28()));
                break;
            case 275:
                result = executeQuery(FormSql.getFormLocationAnswer(uri));
                break;
            case 276:
                result = executeQuery(TableKeySql.getClockInconsistencies());
                break;
            case 277:
                result = executeQuery(FormSql.getLastOpenFormByPrefixAndBarcode(uri));
                break;
            default:
                Log.e("Unknown URI: " + uri);
                result = getNullSafeCursor();
                break;
        }
        return result;
    }

    /**
     * A missing table yields a query that always returns no rows, so an early schema gives an
     * empty cursor rather than an SQL error.
     */
    private String sqlIfTableExists(String tableName, String sql){
        if(tableExists(tableName)){
            return sql;
        }else{
            return "SELECT 0 WHERE 0 = 1;";
        }
    }

    private SqlQuery sqlQueryIfTableExists(String tableName, SqlQuery sqlQuery){
        if(tableExists(tableName)){
            return sqlQuery;
        }else{
            return new SqlQuery("SELECT 0 WHERE 0 = 1;");
        }
    }

    private Cursor executeQuery(SqlQuery sqlQuery){
        return executeQuery(sqlQuery.sql, sqlQuery.args);
    }

    private Cursor executeQuery(String sql) {
        return executeQuery(sql, null);
    }

    /**
     * Errors are logged and rethrown, so callers still see the SQLiteException.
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

    private void executeSQL(String sql) {
        try {
            getWritableDatabase().execSQL(sql);
        } catch (SQLiteException e) {
            Log.i("Exception executing SQL on the database.", e);
            throw e;
        }
    }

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
     * Assumes the query returns at least one row; the first row is read without checking
     * moveToNext.
     */
    private long getRootFormTemplateId(Uri uri) {
        Cursor tempCursor = executeQuery(FormSql.getRootFormTemplateId(uri));
        CursorMarshaller marshaller = new CursorMarshaller<>(FormTemplate.class);
        tempCursor.moveToNext();
        long formTemplateId = ((FormTemplate) marshaller.marshall(tempCursor)).getFormTemplateId();
        tempCursor.close();
        return formTemplateId;
    }

    protected Cursor getNullSafeCursor() {
        return new MatrixCursor(new String[]{"nullSafeCursor"});
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {

        if(!databaseOnline){
            // While offline nothing is written and the URI ends in "0", matching the result
            // insertInTransaction gives when writes are blocked.
            return uri.buildUpon().appendPath("0").build();
        }

        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            final Uri result = insertInTransaction(uri, values);
            // Commit only if the database is still online after the insert; a concurrent
            // takeDatabaseOffline clears databaseOnline, and the transaction then ends without
            // setTransactionSuccessful, so the insert is rolled back.
            if (databaseOnline) { // only commit while the database is still online
                db.setTransactionSuccessful();
            }
            return result;
        } finally {
            // endTransaction is skipped once the database has gone offline, which leaves the
            // transaction open on a connection that is being closed rather than touching it again.
            if(databaseOnline) {
                db.endTransaction();
            }
        }
    }

    protected Uri insertInTransaction(Uri uri, ContentValues values) {
        // Writes are refused while any sync runs; the returned URI ends in "0" instead of a real
        // id, so callers must not read it as a created row.
        if(!databaseOnline || P2D2Sync.getInstance().isSyncRunning() || P2D2Sync.getInstance().isOvernightSyncRunningForSelectedProject()){
            return uri.buildUpon().appendPath("0").build();
        }

        // Change detection fields are added before the switch so sanitizeValues sees them; each
        // accepted key list must include them (DirtyFlag, SyncUTC) or sanitizeValues throws.
        ChangeDetectionUtil.putChangeDetectionFieldsIfRequired(uri, values);
        Uri result;
        ContentValues sanitizedValues;
        switch (UriFactory.URI_MATCHER.match(uri)) {
            case 8:
                values.put("ProjectID", getProjectId());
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
            case 25:
                values.put("ProjectID", getProjectId());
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
            case 28:
                values.put("DeviceID", getDeviceId());
                values.put("ProjectID", getProjectId());
                values.put("StartTime", DateTimeUtil.getCurrentUtcDateTimeString());
                if (P2D2.getImpersonation()) {
                    values.put("ImpersonatedByName", P2D2.getImpersonationName());
                    values.put("ImpersonatedByUserName", P2D2.getImpersonationEmail());
                }
                // Put again after the impersonation step; ContentValues keeps only the last value
                // per key, so the repeats change nothing.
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
            case 31:
                values.put("ProjectID", getProjectId());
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
            case 32:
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
            case 36:
                values.put("ProjectID", getProjectId());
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
            case 38:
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
            case 52:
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
            case 53:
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
            case 64:
                values.put("ProjectID", getProjectId());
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
            case 67:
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
            case 71:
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
            case 77:
                // Any clipboard entry for the same task is deleted first, so a task appears at
                // most once on the clipboard.
                String deleteTaskId = values.getAsString("TaskID");
                executeSQL(ClipboardSql.deleteClipboardItemFromTaskId(deleteTaskId));
                sanitizedValues = sanitizeValues(values, new String[]{
                                "TaskID",
                        }, new String[]{
                                "Cut",
                                "Copy",

                        }, new String[]{}, new String[]{}, new String[]{}
                );
                // The clipboard row id comes from SQLite rather than the table key sequence; a
                // failed insert gives -1 in the returned URI.
                long clipboardId = getWritableDatabase().insert(
                        "tbl_DVC_Clipboard", null, sanitizedValues
                );
                result = ContentUris.withAppendedId(uri, clipboardId);
                break;
            case 89:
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
            case 134:
                // The message id comes from the last path segment, so callers put it in the URI
                // rather than in values.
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
            case 137:
                values.put("ProjectID", getProjectId());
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
            case 144:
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
            case 149:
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
            case 150:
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
            case 169:
                // Builds the element tree from the URI alone; values are ignored and the URI is
                // returned unchanged.
                getWritableDatabase().execSQL(AssetSql.buildElementTree(uri));
                result = uri;
                break;
            case 198:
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
            case 203:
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
            case 242:
                sanitizedValues = sanitizeValues(values, new String[]{
                                "Guid",
                                "DocumentType",
                                "DocumentId",
                        }, new String[]{}, new String[]{}, new String[]{}, new String[]{}
                );

                try {
                    // Document cache and document inserts use the SQLite row id, not the table key
                    // sequence, and return the request URI itself.
                    getWritableDatabase().insertOrThrow("tbl_DVC_DocumentCache", null, sanitizedValues);
                } catch (SQLiteException e) {
                    Log.e("Error inserting " + values, e);
                    throw e;
                }
                result = uri;
                break;
            case 245:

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
            case 274:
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
                throw new UnsupportedOperationException("Can not insert URI " + uri);
        }

        return result;
    }

    private Uri tryInsert(Uri uri, String destTableName, String primaryKey, ContentValues values) {
        return tryInsert(uri, destTableName, destTableName, primaryKey, values);
    }

    /**
     * tableKeyName picks the key sequence, which can differ from the destination table; library
     * tasks take keys from tbl_TSK_Task and media metadata from tbl_MDA_Media so ids stay in one
     * sequence.
     */
    private Uri tryInsert(Uri uri, String destTableName, String tableKeyName, String primaryKey, ContentValues values) {
        Uri result;
        SQLiteDatabase db = getWritableDatabase();

        // A caller-supplied primary key is kept; a key is generated only when the value is absent
        // or empty.
        String insertId = values.getAsString(primaryKey);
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
            // insertOrThrow throws on failure, so rowId -1 is kept only as a second guard; either
            // way the returned URI ends in the new id or "-1".
            wasSuccessful = rowId > -1;
        } catch (SQLiteException e) {
            Log.e("Error inserting " + values, e);
            TelemetryHelper.reportException(getClass(), e, values.toString());
            throw e;
        }

        result = UriUtils.append(uri, wasSuccessful ? insertId : INVALID_INSERT_ID);

        return result;
    }

    /**
     * Existing usage rows for the same user, project, package and task type only get LastUsedDate
     * refreshed; a new row is inserted otherwise, so repeated use never duplicates a usage.
     */
    private Uri tryInsertOrUpdateTaskUsage(Uri uri, ContentValues values) {
        final String usageId = TaskSql.doesTaskUsageAlreadyExist(getWritableDatabase(), values);
        if (!TextUtils.isEmpty(usageId)) {
            ContentValues content = new ContentValues();
            content.put("LastUsedDate", DateTimeUtil.getCurrentUtcDateTimeString());
            getWritableDatabase().update("tbl_TSK_TaskUsage", content, "TaskUsageID = ?", new String[]{usageId});
            return uri.buildUpon().appendPath(usageId).build();

        } else {
            values.put("ProjectID", getProjectId());
            values.put("LastUsedDate", DateTimeUtil.getCurrentUtcDateTimeString());
            return tryInsert(uri, "tbl_TSK_TaskUsage", "TaskUsageID", values);
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if(!databaseOnline || P2D2Sync.getInstance().isSyncRunning() || P2D2Sync.getInstance().isOvernightSyncRunningForSelectedProject()){
            return 0;
        }

        ChangeDetectionUtil.putChangeDetectionFieldsIfRequired(uri, values);
        String[] whereArgs;
        ContentValues sanitizedValues;
        // Only the table updates that assign result report a row count; batched statements and
        // some direct updates return 0 even when rows change.
        int result = 0;
        ObjectSqlQuery sqlQuery = null;
        ObjectSqlQuery[] sqlQueries = null;

        switch (UriFactory.URI_MATCHER.match(uri)) {
            case 24:
                sqlQueries = RightRoleSql.updateRecordsWithUserRights(uri);
                break;
            case 26:
                sqlQuery = TaskSql.updateTaskWorkflowId(uri, values);
                break;
            case 37:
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
            case 44:
                whereArgs = new String[]{uri.getLastPathSegment()};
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
                database.update("tbl_MDA_Media", sanitizedValues, "MediaID = ?", whereArgs);
                break;
            case 56:
                sqlQuery = FormSql.updateFormWorkflowId(uri, values);
                break;
            case 69:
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
            case 72:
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
            case 73:
                sqlQuery = FormSql.updateFormRequiredQuestionsAnsweredCount(uri, values);
                break;
            case 74:
                sqlQuery = FormSql.updateFormGroupCountTree(uri, values);
                break;
            case 75:
                sqlQuery = FormSql.undoFormGroupCountTree(uri, values);
                break;
            case 88:
                sqlQueries = FormSql.updateFormExpiry(uri, values);
                break;
            case 98:
                sqlQuery = TaskSql.updateTaskIssuedToOrganisationId(uri, values);
                break;
            case 99:
                sqlQuery = FormSql.updateFormIssuedToOrganisationId(uri, values);
                break;
            case 100:
                sqlQuery = FormSql.updateFormAnswerHasAction(uri, values);
                break;
            case 101:
                sqlQuery = FormSql.updateFormActionCount(uri);
                break;
            case 102:
                sqlQuery = TaskSql.updateTaskElementId(uri, values);
                break;
            case 103:
                sqlQuery = FormSql.updateFormElementId(uri, values);
                break;
            case 114:
                sqlQuery = FormSql.updateFormRequiredQuestionCount(uri);
                break;
            case 115:
                sqlQuery = FormSql.updateFormTotalQuestionCount(uri);
                break;
            case 137:
                sqlQuery = ProcessSql.updateProcessTaskWorkflowId(uri, values);
                break;
            case 139:
                sqlQuery = FormSql.updateFormParent(uri);
                break;
            case 147:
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
            case 157:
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
            case 165:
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
            case 199:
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
            case 200:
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
            case 206:
                // The next numeric id is read once before the statements are built, so the
                // generated statements must assign ids from that starting value themselves.
                sqlQueries = FormSql.populateRequiredQuestionsFromTemplate(getDeviceId(), getNextIdNumeric("tbl_FRM_RequiredQuestion"), uri);
                break;
            case 207:
                sqlQuery = FormSql.setFormRequiredQuestionAnswered(uri);
                break;
            case 208:
                sqlQueries = FormSql.setLogicalGroupRequiredQuestionsEnabled(uri);
                break;
            case 209:
                sqlQueries = FormSql.populateRequiredQuestionForDynamicTableRow(getDeviceId(), getNextIdNumeric("tbl_FRM_RequiredQuestion"), uri);
                break;
            case 210:
                sqlQuery = FormSql.deleteAddedDynamicTableGroupRows(uri);
                break;
            case 214:
                sqlQueries = FormSql.clearFormGroupCountsOnLogicalGroupDisabled(uri);
                break;
            case 216:
                sqlQueries = FormSql.populateDistributionOnWorkflowChange(getDeviceId(), getNextIdNumeric("tbl_RPT_Distribution"), uri);
                break;
            case 217:
                sqlQueries = FormSql.markAnswersInGroupAsDeleted(getDeviceId(), getNextIdNumeric("tbl_LOG_AuditLog"), uri);
                break;
            case 219:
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
            case 225:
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
            case 267:
                sqlQueries = RightRoleSql.updateFormRecordWithUserRights(UriUtils.getIdFromParam(uri, "user_id"),
                        UriUtils.getParamNullSafe(uri, "form_id"));
                break;
            default:
                throw new IllegalStateException("Uri not know: " + uri);
        }

        // A single statement is wrapped in an array so both forms run through the same
        // transactional loop.
        if (sqlQuery != null) {
            sqlQueries = new ObjectSqlQuery[]{sqlQuery};
        }

        if (sqlQueries != null) {
            SQLiteDatabase db = getDatabaseHelper().getWritableDatabase();
            db.beginTransaction();
            try {
                for (ObjectSqlQuery query : sqlQueries) {
                    try {
                        // Change detection is applied to each statement and then asserted, so an
                        // update that skips it fails before executing; any failure rolls back the
                        // whole batch.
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
     * Every key in values must appear in one of the five lists, otherwise a RuntimeException names
     * the first unknown key; each listed key that is present is copied with the type of its list,
     * so a key listed twice is copied twice and the last list wins.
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
        // The unknown-key check runs before any copying, so a rejected call returns nothing
        // partial.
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

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if(!databaseOnline || P2D2Sync.getInstance().isSyncRunning() || P2D2Sync.getInstance().isOvernightSyncRunningForSelectedProject()){
            return 0;
        }

        try {
            int result;

            String whereClause;
            switch (UriFactory.URI_MATCHER.match(uri)) {
                case 77:
                    // The clipboard table is created before it is cleared, so clearing works even
                    // if the table does not exist yet.
                    getDatabaseHelper().getWritableDatabase().execSQL(ClipboardSql.createClipboardTable());
                    result = getDatabaseHelper().getWritableDatabase().delete("tbl_DVC_Clipboard", null, null);
                    break;

                case 79:
                    // The id is parsed as a long before being put into the where clause, so only a
                    // number reaches the SQL.
                    whereClause = "ClipboardID = " + ContentUris.parseId(uri);
                    result = getDatabaseHelper().getWritableDatabase().delete("tbl_DVC_Clipboard", whereClause, null);
                    break;

                case 82:
                    String[] args = {uri.getLastPathSegment()};
                    String queryUsingMediaConstraints = "MediaID IN" +
                            " (SELECT m.MediaID " +
                            "FROM tbl_MDA_Media m " +
                            "WHERE m.OwnerID = ?)";
                    // Metadata rows are deleted before the media they refer to, because the
                    // subquery finds them through tbl_MDA_Media.
                    getDatabaseHelper().getWritableDatabase().delete("tbl_MDA_MediaMetadata", queryUsingMediaConstraints, args);

                    String whereClause2 = "OwnerID = ?";
                    result = getDatabaseHelper().getWritableDatabase().delete("tbl_MDA_Media", whereClause2, args);
                    break;

                case 92:
                    whereClause = "ParentID = ?";
                    result = getDatabaseHelper().getWritableDatabase().delete("tbl_RPT_DISTRIBUTION", whereClause, new String[]{uri.getLastPathSegment()});
                    break;

                case 106:
                    whereClause = "FormAnswerID = ?";
                    result = getDatabaseHelper().getWritableDatabase().delete("tbl_FRM_FormAnswer", whereClause, new String[]{uri.getLastPathSegment()});
                    break;

                case 229:
                    String auditLogId = "SELECT a.AuditLogID " +
                                "FROM tbl_LOG_AuditLog a " +
                                "WHERE a.OwnerID = ? " +
                                "AND a.OwnerTypeID = 2 " +
                                "ORDER BY a.DateChanged DESC " +
                                "LIMIT 1";
                    whereClause = "AuditLogID = (" + auditLogId + ")";
                    String[] ownerArgs = {uri.getLastPathSegment()};
                    // Detail rows go first; the subquery picks the latest audit log for the owner,
                    // and deleting the log first would make it match an older one.
                    getDatabaseHelper().getWritableDatabase().delete("tbl_LOG_AuditLogDetail", whereClause, ownerArgs);
                    result = getDatabaseHelper().getWritableDatabase().delete("tbl_LOG_AuditLog", whereClause, ownerArgs);
                    break;

                case 125:
                    String sqlStatement = FormSql.deleteForm(uri.getLastPathSegment());
                    result = deleteMultiple(sqlStatement);
                    break;

                case 126:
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
     * The statement text is split on ";" and run in one transaction; empty pieces are skipped, so
     * the count is the number of statements run, not rows deleted. A semicolon inside a literal
     * would split a statement.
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

    private String getNextRecordId(String tableName) {
        String result = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getDatabaseHelper().getWritableDatabase();
            // The clock check runs before the table key is incremented, so a detected
            // inconsistency never consumes a key.
            checkForClockHacking(db);
            // The key is incremented first and then read back, so the value read is the new one;
            // every call consumes a key even if the later insert fails.
            db.execSQL(TableKeySql.incrementTableKey(tableName));
            cursor = db.rawQuery(TableKeySql.getTableKey(tableName), null);

            if(cursor.moveToFirst()){
                result = cursor.getString(0);

                if(!TextUtils.isEmpty(result)) {

                    // Task and form keys carry a letter prefix, e.g. a stored key of 42 becomes
                    // "T42" for tbl_TSK_Task and "F42" for tbl_FRM_Form; other tables get the bare
                    // value.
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
        // An empty or missing key after incrementing is treated as a failure rather than inserting
        // a row with no primary key.
        if(TextUtils.isEmpty(result)) {
            throw new SQLiteException("Could not generate a new table key for: " + tableName);
        }
        return result;
    }

    public class ClockInconsistencyException extends RuntimeException{

    }

    private void checkForClockHacking(SQLiteDatabase database) {
        long count = DatabaseUtils.longForQuery(database, TableKeySql.getClockInconsistencies(), null);

        // A count of zero or less means no clock inconsistency rows were found and key generation
        // may go ahead.
        if(count <= 0){
            return;
        }

        // Clock inconsistency found: clear the current user, take the database offline and ask activities to close.
        ClockInconsistencyException clockInconsistencyException = new ClockInconsistencyException();
        TelemetryHelper.reportException(getClass(), clockInconsistencyException);
        P2D2.clearCurrentUserId(getContext());

        int closeAppDelayMs = 1000;

        takeDatabaseOfflineWithDelayAndListener(closeAppDelayMs, new DatabaseUtil.CloseDatabaseListener() {
            @Override
            public void onDatabaseClosed() {
                Log.v("CLOCKINCONSISTENT:Database is now offline. Asking activities to close.");

                P2D2Sync.getInstance().getContainer().Resolve(JavaMvxMessenger.class)
                        .publish("ClockInconsistencyDetectedMessage", this);
            }

            @Override
            public void onDatabaseCloseFailed() {
                Log.e("CLOCKINCONSISTENT:Unable to take database offline");
                // Thrown from the close callback, so where it surfaces depends on the thread
                // DatabaseUtil.tryCloseDatabase uses to call the listener.
                throw clockInconsistencyException;
            }
        });

        // The exception is thrown even after the offline close has been scheduled, so
        // getNextRecordId aborts and tryInsert turns it into an INVALID_INSERT_ID result instead
        // of writing a row with a key generated under an inconsistent clock.
        throw clockInconsistencyException;
    }

    private long getNextIdNumeric(String tableName) {
        return DatabaseUtils.longForQuery(getWritableDatabase(), TableKeySql.getNextId(tableName), null);
    }

    private long getDeviceId() {
        return DatabaseUtils.longForQuery(getWritableDatabase(), ProjectSql.getDeviceId(), null);
    }

    private long getProjectId() {
        return DatabaseUtils.longForQuery(getWritableDatabase(), ProjectSql.getProjectId(), null);
    }

    private boolean tableExists(String tableName) {
        String sql = "select DISTINCT tbl_name from sqlite_master where tbl_name = ?";
        boolean result = false;
        SQLiteDatabase db = getReadableDatabase();
        if (db != null) {
            Cursor c = db.rawQuery(sql, new String[]{tableName});
            if (c != null) {
                if (c.getCount() > 0) {
                    result = true;
                }
                c.close();
            }
        }
        return result;
    }

    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
        // While offline a batch does nothing and returns an empty result array, not one result per
        // operation.
        if(!databaseOnline) {
            return new ContentProviderResult[0];
        }

        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            final int numOperations = operations.size();
            final ContentProviderResult[] results = new ContentProviderResult[numOperations];
            for (int i = 0; i < numOperations; i++) {
                // Each operation runs back through this provider inside the outer transaction and
                // may read earlier results by index, e.g. an insert's id from result 0 in
                // operation 1.
                results[i] = operations.get(i).apply(this, results, i);
            }
            db.setTransactionSuccessful();
            return results;
        } finally {
            db.endTransaction();
        }
    }

    protected SQLiteOpenHelper getDatabaseHelper() {
        return databaseHelper;
    }

    /**
     * Reports the online flag, which a detected clock inconsistency clears.
     */
    public boolean isDatabaseStillOnlineInCaseClockInconsistencyDetected() {
        return databaseOnline;
    }
}
