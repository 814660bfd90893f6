/*
 * Reads the single device record at Uris.DEVICE, either on the calling thread or in the
 * background, with the result posted to the main thread.
 */
package com.dalrerix.fieldview.database;

import android.content.Context;

import com.dalrerix.fieldview.model.Device;
import com.dalrerix.fieldview.provider.uri.Uris;
import com.dalrerix.fieldview.util.typewriter.content.ContentValuesMarshaller;

import java.util.function.Consumer;

public class DeviceHandler extends BaseHandler<Device> {
    public DeviceHandler(Context context) {
        super(context);
    }

    public Device getDevice() {
        return get(Uris.DEVICE);
    }

    public void getDeviceAsync(Consumer<Device> callback) {
        getAsync(Uris.DEVICE, callback);
    }

    @Override
    public Class<Device> getType() {
        return Device.class;
    }

    @Override
    public ContentValuesMarshaller<Device> getContentValuesMarshaller() {
        // Returns no marshaller; both reads here map rows through getType instead.
        return null;
    }
}
