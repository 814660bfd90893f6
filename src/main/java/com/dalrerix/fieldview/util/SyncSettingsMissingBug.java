/*
 * Detects and tries to repair a missing or incomplete sync settings file.
 * handleMissingSyncSettings checks the file and its parsed device name and password. When the file
 * or the name is missing, it logs a telemetry event listing the settings directory, rebuilds the
 * file from the stored device name and the sync server mapped from the current mobile API URL, and
 * then parses it again. Whenever the password is still empty afterwards, the user gets a toast and
 * is sent to the settings screen.
 */
package com.dalrerix.fieldview.util;

import android.content.Context;
import android.text.TextUtils;

import com.dalrerix.fieldview.P2D2Sync;
import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.database.DeviceHandler;
import com.dalrerix.fieldview.model.Device;
import com.dalrerix.fieldview.model.SyncSettings;
import com.dalrerix.fieldview.util.file.BaseFileUtils;
import com.dalrerix.fieldview.util.telemetry.TelemetryHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

public class SyncSettingsMissingBug {

    /**
     * Maps a mobile API base URL to the sync server host written as OneBridgeServer; lookups need
     * an exact string match, so a URL that differs by case or by a trailing slash finds nothing.
     */
    private static HashMap<String, String> syncAddressByMobileApi = new HashMap<String, String>();
    static{
        syncAddressByMobileApi.put("https://mobileapi-appdev.internal.example", "appdev.internal.example");
        syncAddressByMobileApi.put("https://mobileapi-appqa.internal.example", "appqa.internal.example");
        syncAddressByMobileApi.put("https://app-dev-mobileapi.internal.example", "app-dev-sync.internal.example");
        syncAddressByMobileApi.put("https://app-qa-mobileapi.internal.example", "app-qa-sync.internal.example");
        syncAddressByMobileApi.put("https://app-rqa-mobileapi.internal.example", "app-rqa-sync.internal.example");
        syncAddressByMobileApi.put("https://app-stage-mobileapi.internal.example", "app-stage-sync.internal.example");
        syncAddressByMobileApi.put("https://mobileapi-staging.customer.example", "staging-sync.customer.example");
        syncAddressByMobileApi.put("https://mobileapi-usstaging.prod.example", "usstaging.prod.example");
        syncAddressByMobileApi.put("https://mobileapi-anz.prod.example", "anzsync.prod.example");
        syncAddressByMobileApi.put("https://mobileapi-apac.prod.example", "apacsync.prod.example");
        syncAddressByMobileApi.put("https://eu-mobileapi.region.example", "eu-sync.region.example");
        syncAddressByMobileApi.put("https://mobileapi.customer.example", "sync.customer.example");
        syncAddressByMobileApi.put("https://mobileapi-us.prod.example", "us.prod.example");
    }

    public static boolean hasSyncSettings(){
        SyncSettingsParser defaultParser = new SyncSettingsParser();
        File settingsFile = new File(SyncSettingsParser.getDefaultSyncSettingsFilePath());

        // Only the file's existence is checked here; its content is judged by parseSyncSettings.
        return settingsFile.exists();
    }

    private static SyncSettings parseSyncSettings(){
        SyncSettingsParser defaultParser = new SyncSettingsParser();
        SyncSettings syncSettings = null;
        try {
            // Parse errors are printed and turn into a null result, which callers treat like
            // missing settings.
            syncSettings = defaultParser.parse();
        }catch(XmlPullParserException e){
            e.printStackTrace();
        }catch(IOException e){
            e.printStackTrace();
        }
        return syncSettings;
    }

    /**
     * Returns true when the user has been sent to the settings screen and false when usable
     * settings exist or were rebuilt. A missing file, unparseable content or empty device name
     * goes through recovery, while a device name with an empty password goes straight to the
     * settings screen.
     */
    public static boolean handleMissingSyncSettings(Context context){
        if(!hasSyncSettings()){ //settings file does not exist at all
            return recoveryForMissingSyncSettings(context);
        }else{
            SyncSettings syncSettings = parseSyncSettings();

            if(syncSettings == null || TextUtils.isEmpty(syncSettings.getDeviceName())){
                return recoveryForMissingSyncSettings(context);
            }else if(TextUtils.isEmpty(syncSettings.getDevicePassword())){
                cleanupForMissingSyncSettings(context);
                return true;
            }else{
                return false;
            }
        }
    }

    /**
     * Shows the missing-settings toast first, then opens the settings activity from the given
     * context.
     */
    private static void cleanupForMissingSyncSettings(Context context){
        ToastUtil.show(context, R.string.missing_sync_settings_error);
        context.startActivity(IntentFactory.getSettingsActivity());
    }

    private static boolean recoveryForMissingSyncSettings(Context context){

        // Telemetry is logged before regenerating, so the directory listing shows the state that
        // caused recovery.
        logToTelemetryForMissingSyncSettings();

        generateSettingsForMissingSyncSettings(context);

        // The file is parsed again whether or not generation wrote anything, and a null result or
        // empty password sends the user to settings.
        SyncSettings syncSettings = parseSyncSettings();
        if(syncSettings == null || TextUtils.isEmpty(syncSettings.getDevicePassword())){
            cleanupForMissingSyncSettings(context);
            return true;
        }

        return false;
    }


    private static boolean saveSyncSettingsFile(String deviceName, String oneBridgeServer) {
        FileOutputStream fos = null;
        OutputStreamWriter out = null;
        boolean saved = false;
        try {
            // The output file comes from BaseFileUtils resolved through the sync container, and
            // FileOutputStream replaces any existing content.
            BaseFileUtils baseFileUtils = P2D2Sync.getInstance().getContainer().Resolve(BaseFileUtils.class);
            File syncSettingsFile = baseFileUtils.getSyncSettingsFile();
            fos = new FileOutputStream(syncSettingsFile);
            out = new OutputStreamWriter(fos);
            out.write("<?xml version=\"1.0\" encoding=\"utf-8\"?> \r\n");
            out.write("<configuration> \r\n");
            out.write("  <appSettings> \r\n");
            // the device name is user data, so escape it for the XML attribute
            out.write("    <add key=\"DeviceName\" value=\"" + TextUtils.htmlEncode(deviceName) + "\" /> \r\n");
            // The server value is written as-is; its only caller passes a value taken from
            // syncAddressByMobileApi.
            out.write("    <add key=\"OneBridgeServer\" value=\"" + oneBridgeServer + "\" /> \r\n");
            out.write("  </appSettings> \r\n");
            out.write("</configuration> \r\n");

            saved = true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                // The writer is closed first so that its buffered text is flushed into the stream
                // before the stream itself is closed.
                if (out != null) {
                    out.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return saved;
    }

    /**
     * Writes a file only when both a stored device name and a mapped sync server exist; otherwise
     * nothing is written and any previous file is left untouched.
     */
    private static void generateSettingsForMissingSyncSettings(Context context){

        DeviceHandler handler = new DeviceHandler(context);
        Device device = handler.getDevice();
        String deviceName = null;
        if(device != null){
            deviceName = device.getDeviceName();
        }
        String apiUrl = ApiUtils.getApiUrl(context);
        String syncSettingsSync = null;
        if(!TextUtils.isEmpty(apiUrl) && syncAddressByMobileApi.containsKey(apiUrl)){
            syncSettingsSync = syncAddressByMobileApi.get(apiUrl);
        }

        if(!TextUtils.isEmpty(deviceName) && !TextUtils.isEmpty(syncSettingsSync)){
            saveSyncSettingsFile(deviceName, syncSettingsSync);
        }

    }

    private static void logToTelemetryForMissingSyncSettings() {

        SyncSettingsParser defaultParser = new SyncSettingsParser();
        String syncSettingsPath = SyncSettingsParser.getDefaultSyncSettingsFilePath();
        File settingsFile = new File(syncSettingsPath);
        File parentDir = new File(settingsFile.getParent());

        Map<String, String> map = new HashMap<String, String>();
        StringBuilder detailedMessage = new StringBuilder();
        String missingFileEntry = "File missing:";
        detailedMessage.append(missingFileEntry);
        int indexDetailedMsg = 0;
        // Both inserts land at the end of the builder, so details reads File missing: followed by
        // the path and a newline.
        detailedMessage.insert(missingFileEntry.length() +indexDetailedMsg, syncSettingsPath);
        detailedMessage.insert(missingFileEntry.length()  + syncSettingsPath.length()+indexDetailedMsg,"\n");
        map.put("details", detailedMessage.toString());

        File[] list = parentDir.listFiles();
        // listFiles() returns null when the directory does not exist
        if(list != null){
            // Each entry in the settings file's directory becomes a value of day-month-year
            // hours-minutes-seconds in the device's default time zone, then the size in bytes and
            // the name, keyed File0, File1 and so on.
            for(int i=0; i< list.length; i++){
                File currentFile = list[i];
                String dateAndTime = new SimpleDateFormat("dd-MM-yyyy HH-mm-ss").format(new Date(currentFile.lastModified()));
                long sizeInBytes = currentFile.length();
                String fileName = currentFile.getName();
                String fileEntry = String.format("%s %d %s",dateAndTime,sizeInBytes,fileName);
                map.put(String.format("File%d",i),fileEntry);
            }
        }
        // All collected values are sent together as a single Sync.NoConfig event.
        TelemetryHelper.TrackEvent("Sync.NoConfig",map);
    }
}
