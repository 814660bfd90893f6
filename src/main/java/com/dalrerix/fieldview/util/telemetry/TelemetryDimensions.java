/*
 * Holds the process-wide session dimensions that TelemetryHelper merges into every tracked event
 * and that the crash listener attaches to crash reports. The static setters write fixed keys into
 * one shared map, so a later call overwrites an earlier value for the same key. The string
 * constants name those keys and other reason texts. fromException builds a separate per-exception
 * map that is passed to a single event instead of being stored in the session.
 */
package com.dalrerix.fieldview.util.telemetry;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("WeakerAccess")
public class TelemetryDimensions {

    /**
     * Shared mutable state. TrackEvent without metadata passes this map object itself, and the
     * overload with metadata copies it first. Entries stay until they are overwritten or removed,
     * so stale values appear on every later event.
     */
    public static Map<String, String> SessionDimensions = new HashMap<String, String>();

    public static final String DEVICE_ID_KEY = "Device ID";
    public static final String DEVICE_NAME_KEY = "Device Name";
    public static final String PROJECT_ID_KEY = "Project ID";
    public static final String PROJECT_NAME_KEY = "Project Name";
    public static final String USER_ID_KEY = "User";
    public static final String SYNC_SERVER_KEY = "Data Center";
    public static final String SYNC_VERSION_KEY = "Sync Version";
    public static final String UI_VERSION_KEY = "Ui Version";
    public static final String INSTALLER_KEY = "Installer";
    public static final String METADATA_KEY = "Metadata";

    public static final String UNSUPPORTED_USER = "Unsupported user";
    public static final String USER_LOCKED = "User locked";
    public static final String INCOMPLETE_SYNC = "Incomplete sync";
    public static final String SYNC_IS_RUNNING = "Sync is running";
    public static final String USER_NOT_SELECTED = "Username not selected";
    public static final String INVALID_PASSWORD = "Invalid password";
    public static final String EMPTY_PASSWORD = "No password entered";
    public static final String UPDATE_NEEDED = "Update needed";
    public static final String CLOCK_INCONSISTENT = "Clock is inconsistent";
    public static final String DEVICE_TYPE_KEY = "Device Type";
    public static final String TRIM_LEVEL = "Trim level";
    public static final String NULL_USER = "Null user";
    public static final String SCHEMA_INCOMPATIBLE = "Schema incompatible";
    public static final String CLIENT_KILL_SWITCHED = "Client was kill switched";
    public static final String NO_RECENT_SYNC = "No recent sync";
    public static final String DEVICE_ROOTED = "Device Rooted";
    public static final String STORAGE_PERMISSION_REQUIRED = "Storage permission required";

    public static void setDeviceIdentity(long deviceId, String deviceName) {
        // The numeric id is stored as decimal text, for example 42 becomes "42".
        SessionDimensions.put(DEVICE_ID_KEY, String.valueOf(deviceId));
        SessionDimensions.put(DEVICE_NAME_KEY, deviceName);
    }

    public static void setProjectIdentity(long projectId, String projectName) {
        SessionDimensions.put(PROJECT_ID_KEY, String.valueOf(projectId));
        // String.valueOf turns a null project name into the text "null", while the device name
        // above is stored exactly as given.
        SessionDimensions.put(PROJECT_NAME_KEY, String.valueOf(projectName));
    }

    /**
     * Removes both project keys, so later events and crash attachments carry no project values
     * until setProjectIdentity runs again.
     */
    public static void clearProjectIdentity() {
        SessionDimensions.remove(PROJECT_ID_KEY);
        SessionDimensions.remove(PROJECT_NAME_KEY);
    }

    public static void setUserIdentity(String userId) {
        SessionDimensions.put(USER_ID_KEY, userId);
    }

    public static void setUserIdentity(long userId) {
        // The numeric overload only converts the id to text, so 7 and "7" give the same dimension.
        setUserIdentity(String.valueOf(userId));
    }

    public static void setSyncServer(String serverLocation) {
        SessionDimensions.put(SYNC_SERVER_KEY, serverLocation);
    }

    public static void setVersion(String syncVersion, String uiVersion) {
        SessionDimensions.put(SYNC_VERSION_KEY, syncVersion);
        SessionDimensions.put(UI_VERSION_KEY, uiVersion);
    }

    public static void setInstaller(String installer) {
        SessionDimensions.put(INSTALLER_KEY, installer);
    }

    /**
     * The toString override returns Value, and that text becomes the Device Type dimension.
     */
    enum DeviceType {
        Phone("Phone"),
        Tablet("Tablet");

        public String Value;

        DeviceType(String value) {
            Value = value;
        }

        @Override
        public String toString() {
            return Value;
        }
    }

    private static void setDeviceType(DeviceType type) {
        SessionDimensions.put(DEVICE_TYPE_KEY, type.toString());
    }

    /**
     * Maps the flag to "Phone" when true and "Tablet" when false.
     */
    public static void setDeviceType(boolean isPhone) {
        if (isPhone)
            setDeviceType(DeviceType.Phone);
        else
            setDeviceType(DeviceType.Tablet);
    }

    public static void setRooted(boolean isRooted) {
        // Stored as the text "true" or "false" under the Device Rooted key.
        SessionDimensions.put(DEVICE_ROOTED, String.valueOf(isRooted));
    }

    /**
     * Builds a new map for one exception: the top-level toString under "Exception", its message
     * under "Message" (which may be null), and one combined text under "Stack Trace".
     */
    public static Map<String, String> fromException(Throwable throwable) {
        Map<String, String> exceptionMap = new HashMap<String, String>();
        exceptionMap.put("Exception", throwable.toString());
        exceptionMap.put("Message", throwable.getMessage());

        StringBuilder fullStackTrace = new StringBuilder();

        // Walks the whole cause chain. For a wrapper whose cause is an inner exception, the text
        // is the wrapper's message line and its frames, then the cause's message line and its
        // frames. A null message is appended as "null".
        do {
            fullStackTrace.append(throwable.getMessage()).append("\n");

            StackTraceElement[] stackTrace = throwable.getStackTrace();

            for (StackTraceElement traceElement : stackTrace)
                fullStackTrace.append(traceElement.toString()).append("\n");

            throwable = throwable.getCause();
        } while (throwable != null);

        exceptionMap.put("Stack Trace", fullStackTrace.toString());

        return exceptionMap;
    }
}
