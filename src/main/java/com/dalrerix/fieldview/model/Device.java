/*
 * Carries a device's numeric id and name, filled from the DeviceID and Name columns through the
 * Mapper-annotated setters and read back through the getters.
 */
package com.dalrerix.fieldview.model;

import com.dalrerix.fieldview.util.typewriter.annotation.Mapper;

public class Device {

    private long deviceId;
    private String deviceName;

    public long getDeviceId() {
        return deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    @Mapper("DeviceID")
    public void setDeviceId(long deviceId) {
        this.deviceId = deviceId;
    }

    @Mapper("Name")
    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

}
