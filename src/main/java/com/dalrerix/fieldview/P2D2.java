/*
 * Holds the app's process-wide session state in static fields: the current user, project, filter,
 * form stack, pending form and task actions, per-template search terms and sync state. setup must
 * run first. It stores the application context and creates the filter, user, form stack and search
 * map that other methods read or clear, and several preference helpers go through that stored
 * context. setCurrentUser resets the session and derives display flags and the default filter from
 * the user's settings. restoreState rebuilds the user and project at start-up from the user id
 * kept in shared preferences. Most other methods are plain getters and setters over the static
 * fields.
 */
package com.dalrerix.fieldview;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.lifecycle.LifecycleOwner;

import com.dalrerix.fieldview.database.AppValidationHandler;
import com.dalrerix.fieldview.database.ProjectHandler;
import com.dalrerix.fieldview.database.SettingHandler;
import com.dalrerix.fieldview.database.UserHandler;
import com.dalrerix.fieldview.model.AssetFormAction;
import com.dalrerix.fieldview.model.AssetTaskAction;
import com.dalrerix.fieldview.model.Filter;
import com.dalrerix.fieldview.model.FormAction;
import com.dalrerix.fieldview.model.FormStack;
import com.dalrerix.fieldview.model.ProcessTaskAction;
import com.dalrerix.fieldview.model.Project;
import com.dalrerix.fieldview.model.SyncSettings;
import com.dalrerix.fieldview.model.User;
import com.dalrerix.fieldview.provider.DataProvider;
import com.dalrerix.fieldview.util.SyncSettingsParser;
import com.dalrerix.fieldview.util.UserUtil;
import com.dalrerix.fieldview.util.file.BaseProjectFolderUtil;
import com.dalrerix.fieldview.util.telemetry.TelemetryHelper;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParserException;

public class P2D2 {
    /**
     * Sync progress states; the stored state starts as STOPPED and changes only through
     * setSyncState.
     */
    public enum SyncState {
        SYNCING,
        STOPPED,
        CANCELING;
    }

    private static AssetFormAction  assetFormAction;
    private static AssetTaskAction  assetTaskAction;
    private static long             currentElementId;
    private static int              currentElementImageID;
    private static User             currentUser;
    private static Filter           filter;
    private static FormAction       formAction;
    private static FormStack        formStack;
    private static HashMap<Long, String> formTemplateSearchMap;
    /**
     * Application context saved by setup and returned by getContext.
     */
    private static Context         instance;
    private static boolean         issuedToMe;
    private static String          lastLibraryPackageDescription;
    private static boolean          newFilterApplied;
    private static ProcessTaskAction processTaskAction;
    private static Project          project;
    private static boolean          showClipboardOnReturn;
    private static boolean          showCounts;
    private static P2D2.SyncState syncState = P2D2.SyncState.STOPPED;

    /**
     * Preference file and key where the logged-in user id persists; -1 marks that nobody is logged
     * in.
     */
    private static String LOGIN_SHARED_PREF_NAME = "FVLogin";
    private static String LOGIN_SHARED_PREF_USER_KEY = "currentUserId";
    private static long LOGIN_SHARED_PREF_NO_USER_ID = -1;

    private static final boolean TYPEWRITER_LOGGING_ENABLED = false;

    /**
     * A null folder reads the default sync settings path. Otherwise the path comes from the
     * project folder utility, which needs P2D2Sync.configureApp to have set the instance first.
     * Parser I/O and XML errors pass to the caller.
     */
    public static SyncSettings parseSyncSettings(String folder) throws IOException, XmlPullParserException {
        SyncSettingsParser parser = new SyncSettingsParser(folder != null ? getSettingsFilePathFromMcsFolder(folder) : SyncSettingsParser.getDefaultSyncSettingsFilePath());
        return parser.parse();
    }
    private static String getSettingsFilePathFromMcsFolder(String path) {
        File mcsDir = new File(path);
        return P2D2Sync.getInstance().getContainer().Resolve(BaseProjectFolderUtil.class).getProjectSyncSettingsFile(mcsDir).getPath();
    }

    /**
     * Stores the context and empty session objects, then starts telemetry with the lifecycle owner
     * and base folder; the final typewriter step does nothing.
     */
    public static void setup(Application app, LifecycleOwner lifecycleOwner, String baseFilesystemFolder) {
        P2D2.initFields(app);
        TelemetryHelper.initialize(app, lifecycleOwner, baseFilesystemFolder);
        P2D2.initTypeWriter();
    }

    /**
     * Replaces any earlier session objects with fresh empty ones, leaving the project and pending
     * actions as they were.
     */
    private static void initFields(Context context) {
        P2D2.instance = context;
        P2D2.filter = new Filter();
        P2D2.currentUser = new User();
        P2D2.formStack = new FormStack();
        P2D2.formTemplateSearchMap = new HashMap<Long, String>();
    }

    /**
     * Stores the user, then wipes the previous session before loading the user's rights and
     * settings.
     */
    public static void setCurrentUser(Context context, User user) {
        P2D2.currentUser = user;
        P2D2.clearUserSession();
        UserUtil.initUserRights(context, user);
        UserUtil.initUserSettings(context, user);
        // The show-counts flag follows the user's location tree setting.
        P2D2.setShowCounts(SettingHandler.shouldShowLocationTreeCounts(user.getSettings()));

        boolean issuedToMe = SettingHandler.shouldShowIssuedToMe(user.getSettings());
        boolean issuedToMyOrg = SettingHandler.shouldShowIssuedToMyOrg(user.getSettings());
        // Both checks may pass, in which case the org filter is set second and replaces the
        // personal one. When neither passes, the empty filter from clearUserSession stays.
        if (issuedToMe) {
            Filter assignedToMeFilter = Filter.AssignedToCurrentUser();
            P2D2.setFilter(assignedToMeFilter);
        }
        if (issuedToMyOrg) {
            Filter assignedToMyOrgFilter = Filter.AssignedToCurrentUserOrg();
            P2D2.setFilter(assignedToMyOrgFilter);
        }
    }

    /**
     * Uses the caller's context and returns -1 when no id was saved.
     */
    private static long getCurrentUserId(Context context){
        return context.getSharedPreferences(LOGIN_SHARED_PREF_NAME, Context.MODE_PRIVATE).getLong(LOGIN_SHARED_PREF_USER_KEY, LOGIN_SHARED_PREF_NO_USER_ID);
    }

    /**
     * Swaps in a blank User, which also clears the session, then saves -1 so that restoreState
     * restores nobody.
     */
    public static void clearCurrentUserId(Context context){
        setCurrentUser(context, new User());
        setCurrentUserId(context, LOGIN_SHARED_PREF_NO_USER_ID);
    }

    public static void setCurrentUserId(Context context, long userId){
        // Writes through the context stored by setup rather than the passed one; apply saves in
        // the background.
        SharedPreferences sharedPreferences = getContext().getSharedPreferences(LOGIN_SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(LOGIN_SHARED_PREF_USER_KEY, userId);
        editor.apply();
    }

    public static boolean getImpersonation(){
        // The impersonation flag, email and name live in the SupportUpload preference file, and
        // unset values read as false or empty strings.
        SharedPreferences sharedPreferences = getContext().getSharedPreferences("SupportUpload", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("support_impersonation_key", false);
    }

    public static void setImpersonation(boolean impersonation) {
        SharedPreferences sharedPreferences = getContext().getSharedPreferences("SupportUpload", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("support_impersonation_key", impersonation);
        editor.apply();
    }

    public static String getImpersonationEmail(){
        SharedPreferences sharedPreferences = getContext().getSharedPreferences("SupportUpload", Context.MODE_PRIVATE);
        return sharedPreferences.getString("support_impersonation_email_key", "");
    }

    public static void setImpersonationEmail(String email){
        SharedPreferences sharedPreferences = getContext().getSharedPreferences("SupportUpload", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("support_impersonation_email_key", email);
        editor.apply();
    }

    public static String getImpersonationName(){
        SharedPreferences sharedPreferences = getContext().getSharedPreferences("SupportUpload", Context.MODE_PRIVATE);
        return sharedPreferences.getString("support_impersonation_name_key", "");
    }

    public static void setImpersonationName(String name){
        SharedPreferences sharedPreferences = getContext().getSharedPreferences("SupportUpload", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("support_impersonation_name_key", name);
        editor.apply();
    }

    public static void restoreState(Context context) {
        long currentUserId = getCurrentUserId(context);
        // Nothing is restored when no id is saved.
        if(currentUserId != LOGIN_SHARED_PREF_NO_USER_ID) {
            DataProvider dataProvider = DataProvider.get(context);
            // The database is brought online before its version is checked. An incompatible
            // database skips both user loading and telemetry.
            dataProvider.bringDatabaseOnlineIfNeeded();
            AppValidationHandler validationHandler = new AppValidationHandler(context);
            boolean isDatabaseOnline = validationHandler.isDatabaseVersionCompatible();
            if(isDatabaseOnline) {
                UserHandler userHandler = new UserHandler(context);
                User user = userHandler.get(currentUserId);
                // A missing user, or one with an id of 0 or less, leaves the session untouched,
                // yet telemetry still gets the user id below.
                if(user != null && user.getUserId() > 0) {
                    setCurrentUser(context, user);
                    ProjectHandler projectHandler = new ProjectHandler(context);
                    Project currentProject = projectHandler.getCurrentProject();
                    // The project is restored only together with a valid user.
                    setProject(currentProject);
                }

                TelemetryHelper.setUserId(context);
            }
        }
    }

    public static Filter getFilter() {
        // A null filter yields a new empty Filter on each call without storing it, so callers
        // never receive null.
        if(filter == null) {
            return new Filter();
        }
        return filter;
    }

    /**
     * Resets the filter, element ids, library description, every pending action, the form stack
     * and the search terms, while the user, project, flags and sync state are kept. It needs setup
     * first, because the stack and map are cleared in place.
     */
    public static void clearUserSession() {
        P2D2.setFilter(new Filter());
        P2D2.setLastLibraryPackageDescription(null);
        P2D2.setCurrentElementID(0);
        P2D2.setCurrentElementImageID(0);
        P2D2.clearFormAction();
        P2D2.clearProcessTaskAction();
        P2D2.clearAssetTaskAction();
        P2D2.clearAssetFormAction();
        P2D2.clearFormStack();
        P2D2.clearFormTemplateSearchMap();
    }

    public static boolean isUserLoggedIn() {
        // Logged in means a user is stored and its id is positive.
        return getCurrentUser() != null && getCurrentUser().getUserId() > 0;
    }

    public static boolean hasAssetFormAction() {
        return getAssetFormAction() != null;
    }

    public static void clearFormStack() {
        formStack.clear();
    }

    /**
     * Keyed by template id: a later term for the same id replaces the earlier one, and get returns
     * null for ids never stored.
     */
    public static void putFormTemplateSearch(long templateId, String searchTerm) {
        formTemplateSearchMap.put(templateId, searchTerm);
    }

    public static String getFormTemplateSearch(long templateId) {
        return formTemplateSearchMap.get(templateId);
    }

    public static void clearFormTemplateSearchMap() {
        formTemplateSearchMap.clear();
    }

    public static boolean hasAction() {
        // True when any one of the four pending actions is set.
        if(getFormAction() != null ||
                getAssetFormAction() != null ||
                getAssetTaskAction() != null ||
                getProcessTaskAction() != null) {
            return true;
        }
        return false;
    }

    public static void clearAssetFormAction() {
        P2D2.assetFormAction = null;
    }

    public static void clearAssetTaskAction() {
        P2D2.assetTaskAction = null;
    }

    public static void clearFormAction() {
        P2D2.formAction = null;
    }

    public static void clearProcessTaskAction() {
        P2D2.processTaskAction = null;
    }

    private static void enableDebugCursorDetection() {
    }

    public static AssetFormAction getAssetFormAction() {
        return P2D2.assetFormAction;
    }

    public static AssetTaskAction getAssetTaskAction() {
        return P2D2.assetTaskAction;
    }

    /**
     * Null until setup runs.
     */
    public static Context getContext() {
        return P2D2.instance;
    }

    public static long getCurrentElementID() {
        return P2D2.currentElementId;
    }

    public static int getCurrentElementImageID() {
        return P2D2.currentElementImageID;
    }

    public static User getCurrentUser() {
        return P2D2.currentUser;
    }

    public static FormAction getFormAction() {
        return P2D2.formAction;
    }

    public static FormStack getFormStack() {
        return P2D2.formStack;
    }

    public static String getLastLibraryPackageDescription() {
        return P2D2.lastLibraryPackageDescription;
    }

    public static ProcessTaskAction getProcessTaskAction() {
        return P2D2.processTaskAction;
    }

    /**
     * Null until a project is set.
     */
    public static Project getProject() {
        return P2D2.project;
    }

    public static boolean getShowClipboardOnReturn() {
        return P2D2.showClipboardOnReturn;
    }

    public static P2D2.SyncState getSyncState() {
        return P2D2.syncState;
    }

    private static void initTypeWriter() {
    }

    public static boolean isNewFilterApplied() {
        return P2D2.newFilterApplied;
    }

    public static void setAssetFormAction(AssetFormAction action) {
        P2D2.assetFormAction = action;
    }

    public static void setAssetTaskAction(AssetTaskAction action) {
        P2D2.assetTaskAction = action;
    }

    /**
     * Cleared to 0 by clearUserSession.
     */
    public static void setCurrentElementID(long elementId) {
        P2D2.currentElementId = elementId;
    }

    public static void setCurrentElementImageID(int elementImageID) {
        P2D2.currentElementImageID = elementImageID;
    }

    public static void setFilter(Filter filter) {
        P2D2.filter = filter;
    }

    public static void setFormAction(FormAction action) {
        P2D2.formAction = action;
    }

    /**
     * Read back through shouldShowIssuedtoMe; setCurrentUser applies its issued-to filter without
     * touching this flag.
     */
    public static void setIssuedToMe(boolean enabled){
        P2D2.issuedToMe = enabled;
    }

    public static void setLastLibraryPackageDescription(String description) {
        P2D2.lastLibraryPackageDescription = description;
    }

    public static void setNewFilterApplied(boolean newFilterApplied) {
        P2D2.newFilterApplied = newFilterApplied;
    }

    public static void setProcessTaskAction(ProcessTaskAction action) {
        P2D2.processTaskAction = action;
    }

    public static void setProject(Project project) {
        P2D2.project = project;
    }

    public static void setShowClipboardOnReturn(boolean showClipboardOnReturn) {
        P2D2.showClipboardOnReturn = showClipboardOnReturn;
    }

    public static void setShowCounts(boolean showCounts) {
        P2D2.showCounts = showCounts;
    }

    /**
     * No transition rules are enforced, so any state may follow any other.
     */
    public static void setSyncState(P2D2.SyncState syncState) {
        P2D2.syncState = syncState;
    }

    public static boolean shouldShowCounts() {
        return P2D2.showCounts;
    }

    public static boolean shouldShowIssuedtoMe() {
        return P2D2.issuedToMe;
    }
}
