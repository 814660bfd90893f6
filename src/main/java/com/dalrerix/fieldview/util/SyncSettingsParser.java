package com.dalrerix.fieldview.util;

import android.text.TextUtils;
import android.util.Xml;

import com.dalrerix.fieldview.P2D2Sync;
import com.dalrerix.fieldview.model.SyncSettings;
import com.dalrerix.fieldview.util.file.BaseFileStructure;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a project's sync settings file, an application settings XML of the form written by
 * SyncSettingsMissingBug:
 * <pre>
 * &lt;configuration&gt;
 *   &lt;appSettings&gt;
 *     &lt;add key="DeviceName" value="..." /&gt;
 *     &lt;add key="DevicePassword" value="..." /&gt;
 *     &lt;add key="OneBridgeServer" value="..." /&gt;
 *   &lt;/appSettings&gt;
 * &lt;/configuration&gt;
 * </pre>
 * Other keys are ignored. When the file holds no password, it is taken from secure storage.
 */
public class SyncSettingsParser {

    public static final String KEY_DEVICE_NAME = "DeviceName";
    public static final String KEY_DEVICE_PASSWORD = "DevicePassword";
    public static final String KEY_SERVER = "OneBridgeServer";

    private static final String ELEMENT_ADD = "add";
    private static final String ATTRIBUTE_KEY = "key";
    private static final String ATTRIBUTE_VALUE = "value";

    private final String filePath;

    /**
     * Reads the current project's settings file.
     */
    public SyncSettingsParser() {
        // The path is resolved here, when the parser is made, not when parse runs. It needs
        // P2D2Sync to be set up.
        this(getDefaultSyncSettingsFilePath());
    }

    public SyncSettingsParser(String filePath) {
        this.filePath = filePath;
    }

    /**
     * The current project's settings file, where the host's file structure puts it.
     */
    public static String getDefaultSyncSettingsFilePath() {
        BaseFileStructure fileStructure = P2D2Sync.getInstance().getContainer().Resolve(BaseFileStructure.class);
        return new File(fileStructure.getSyncSettingsParentFolderPath(), fileStructure.getSyncSettingsFileName()).getPath();
    }

    /**
     * @throws IOException when the file is missing or cannot be read
     * @throws XmlPullParserException when the file is not well-formed XML
     */
    public SyncSettings parse() throws XmlPullParserException, IOException {
        // A missing file throws FileNotFoundException, which is an IOException.
        InputStream in = new FileInputStream(filePath);
        SyncSettings settings;
        try {
            settings = parse(in);
        } finally {
            // The stream is closed in finally, so a parse error does not leave the file open.
            in.close();
        }

        // An empty value counts as no password, like a missing key. A password in the file is
        // kept.
        if (TextUtils.isEmpty(settings.getDevicePassword())) {
            populatePasswordFromSecureStorage(settings);
        }
        return settings;
    }

    private SyncSettings parse(InputStream in) throws XmlPullParserException, IOException {
        XmlPullParser parser = Xml.newPullParser();
        // With namespaces off, names match as written, and a null namespace finds plain
        // attributes.
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        // A null encoding lets the parser take it from the XML declaration.
        parser.setInput(in, null);

        SyncSettings settings = new SyncSettings();
        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            // add elements count wherever they appear, not only inside appSettings. A key given
            // twice keeps its last value.
            if (eventType == XmlPullParser.START_TAG && ELEMENT_ADD.equals(parser.getName())) {
                String key = parser.getAttributeValue(null, ATTRIBUTE_KEY);
                // A missing value attribute yields null, which is stored as it is.
                String value = parser.getAttributeValue(null, ATTRIBUTE_VALUE);
                if (KEY_DEVICE_NAME.equals(key)) {
                    settings.setDeviceName(value);
                } else if (KEY_DEVICE_PASSWORD.equals(key)) {
                    settings.setDevicePassword(value);
                } else if (KEY_SERVER.equals(key)) {
                    settings.setServerAddress(value);
                }
            }
            eventType = parser.next();
        }
        return settings;
    }

    private static void populatePasswordFromSecureStorage(SyncSettings settings) {
        P2D2Sync sync = P2D2Sync.getInstance();
        // Without a sync instance or a storage service, the password stays empty and no error is
        // raised.
        BaseSecureStorageService secureStorage = sync == null ? null : sync.getContainer().Resolve(BaseSecureStorageService.class);
        if (secureStorage != null) {
            secureStorage.populatePasswordFromSecureStorage(settings);
        }
    }
}
