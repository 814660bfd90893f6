// Stands in for the managed host's secure storage of device passwords (the host side of
// util/BaseSecureStorageService): the passwords are kept in the app's private SharedPreferences,
// keyed by device name.
package com.dalrerix.fieldview.host;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalrerix.fieldview.model.SyncSettings;
import com.dalrerix.fieldview.util.BaseSecureStorageService;

public class HostSecureStorageService extends BaseSecureStorageService {

    private static final String PREFERENCES_NAME = "HostSecureStorage";

    private final SharedPreferences preferences;

    public HostSecureStorageService(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Leaves the settings untouched when nothing is stored for the device.
     */
    @Override
    public void populatePasswordFromSecureStorage(SyncSettings settings) {
        String password = preferences.getString(keyFor(settings), null);
        if (password != null) {
            settings.setDevicePassword(password);
        }
    }

    @Override
    public void storePasswordInSecureStorage(SyncSettings settings) {
        preferences.edit().putString(keyFor(settings), settings.getDevicePassword()).apply();
    }

    /**
     * Passwords are never kept anywhere else by this host, so there is nothing to migrate.
     */
    @Override
    public void migrateProjectsToSecureStorage() {
    }

    @Override
    public void removeSecureStorageKey(SyncSettings settings) {
        preferences.edit().remove(keyFor(settings)).apply();
    }

    private static String keyFor(SyncSettings settings) {
        return "device_password:" + settings.getDeviceName();
    }
}
