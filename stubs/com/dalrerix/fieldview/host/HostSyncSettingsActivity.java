// Stands in for the managed host's sync settings screen, the activity util/IntentFactory names
// com.dalrerix.fieldview.activity.SyncSettingsActivity (opened for a new project and when the sync
// settings are missing): it edits the current project's device name, device password and sync
// server, and opens the comms test.
package com.dalrerix.fieldview.host;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import com.dalrerix.fieldview.P2D2Sync;
import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.model.SyncSettings;
import com.dalrerix.fieldview.util.BaseSecureStorageService;
import com.dalrerix.fieldview.util.IntentFactory;
import com.dalrerix.fieldview.util.Log;
import com.dalrerix.fieldview.util.SyncSettingsParser;
import com.dalrerix.fieldview.util.ToastUtil;
import com.dalrerix.fieldview.util.file.BaseFileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/**
 * The settings file gets the device name and the server (the appSettings form SyncSettingsParser
 * reads); the password goes to the host's secure storage, where the parser finds it. With no
 * server set yet, the field offers this machine's sync server (HostSyncServer). The screen stays
 * open after saving, so the comms test can try the saved settings; back leaves it.
 */
public class HostSyncSettingsActivity extends Activity {

    private EditText deviceName;
    private EditText devicePassword;
    private EditText server;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.host_activity_sync_settings);
        setTitle(R.string.host_settings_title);
        deviceName = findViewById(R.id.host_settings_device_name);
        devicePassword = findViewById(R.id.host_settings_device_password);
        server = findViewById(R.id.host_settings_server);
        findViewById(R.id.host_settings_save).setOnClickListener(view -> save());
        findViewById(R.id.host_settings_comms_test).setOnClickListener(
                view -> startActivity(IntentFactory.getCommsTestActivity()));
        showCurrentSettings();
    }

    private void showCurrentSettings() {
        SyncSettings settings = null;
        if (new File(SyncSettingsParser.getDefaultSyncSettingsFilePath()).isFile()) {
            try {
                settings = new SyncSettingsParser().parse();
            } catch (Exception e) {
                Log.e("Sync settings could not be read", e);
            }
        }
        if (settings != null) {
            deviceName.setText(settings.getDeviceName());
            devicePassword.setText(settings.getDevicePassword());
            server.setText(settings.getServerAddress());
        }
        if (TextUtils.isEmpty(server.getText())) {
            try {
                server.setText(HostSyncServer.getAddress());
            } catch (IOException e) {
                Log.e("The sync server could not be started", e);
            }
        }
    }

    private void save() {
        SyncSettings settings = new SyncSettings(deviceName.getText().toString().trim(),
                devicePassword.getText().toString(), server.getText().toString().trim());
        if (TextUtils.isEmpty(settings.getDeviceName()) || TextUtils.isEmpty(settings.getDevicePassword())
                || TextUtils.isEmpty(settings.getServerAddress())) {
            ToastUtil.show(this, R.string.host_settings_incomplete);
            return;
        }
        BaseFileUtils fileUtils = P2D2Sync.getInstance().getContainer().Resolve(BaseFileUtils.class);
        try (Writer out = new OutputStreamWriter(new FileOutputStream(fileUtils.getSyncSettingsFile()), StandardCharsets.UTF_8)) {
            out.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
                    + "<configuration>\n"
                    + "  <appSettings>\n"
                    + "    <add key=\"" + SyncSettingsParser.KEY_DEVICE_NAME + "\" value=\""
                    + TextUtils.htmlEncode(settings.getDeviceName()) + "\" />\n"
                    + "    <add key=\"" + SyncSettingsParser.KEY_SERVER + "\" value=\""
                    + TextUtils.htmlEncode(settings.getServerAddress()) + "\" />\n"
                    + "  </appSettings>\n"
                    + "</configuration>\n");
        } catch (IOException e) {
            Log.e("Sync settings could not be saved", e);
            ToastUtil.show(this, R.string.missing_sync_settings_error);
            return;
        }
        P2D2Sync.getInstance().getContainer().Resolve(BaseSecureStorageService.class).storePasswordInSecureStorage(settings);
        ToastUtil.show(this, R.string.host_settings_saved);
    }
}
