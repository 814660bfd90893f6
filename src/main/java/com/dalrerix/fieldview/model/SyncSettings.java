package com.dalrerix.fieldview.model;

/**
 * The project's sync settings as util/SyncSettingsParser reads them from the settings XML
 * (appSettings keys DeviceName, DevicePassword and OneBridgeServer). The password may instead be
 * filled in from secure storage by BaseSecureStorageService.
 */
public class SyncSettings {

    private String deviceName;
    private String devicePassword;
    private String serverAddress;

    /**
     * Leaves all three fields null until the parser or a caller sets them.
     */
    public SyncSettings() {
    }

    public SyncSettings(String deviceName, String devicePassword, String serverAddress) {
        this.deviceName = deviceName;
        this.devicePassword = devicePassword;
        this.serverAddress = serverAddress;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getDevicePassword() {
        return devicePassword;
    }

    /**
     * The sync server's host name or address (the OneBridgeServer key).
     */
    public String getServerAddress() {
        return serverAddress;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setDevicePassword(String devicePassword) {
        this.devicePassword = devicePassword;
    }

    /**
     * Stored as given, with no check of host or port here.
     */
    public void setServerAddress(String serverAddress) {
        this.serverAddress = serverAddress;
    }
}
