/*
 * Reads settings from the content provider, either one by name, a list for the overnight sync
 * schedule, or all of a user's settings keyed by name, and updates a single user setting. When the
 * updated user is the current user, updateSetting also writes the new value into that user's
 * in-memory settings map. The static helpers read such a map and turn the IssuedToMe and
 * ViewLocationTreeCounts entries into booleans, falling back to defaults when the map or the entry
 * is missing. No ContentValues marshaller is supplied, so writes set their columns directly.
 */
package com.dalrerix.fieldview.database;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.dalrerix.fieldview.P2D2;
import com.dalrerix.fieldview.model.Setting;
import com.dalrerix.fieldview.provider.uri.Uris;
import com.dalrerix.fieldview.util.DateTimeUtil;
import com.dalrerix.fieldview.util.typewriter.content.ContentValuesMarshaller;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SettingHandler extends BaseHandler<Setting> {

    public static final String WebBaseUrl = "WebBaseUrl";

    public static final String SETTING_KEY_ISSUED_TO = "IssuedToMe";

    public static final String SETTING_SHOW_LOCATION_TREE_COUNTS = "ViewLocationTreeCounts";

    /**
     * Values stored under IssuedToMe; 0 is also the default when the stored value is read as an
     * integer.
     */
    public static final int SETTING_VALUE_ISSUED_TO_ANYONE = 0;

    public static final int SETTING_VALUE_ISSUED_TO_ME = 1;

    public static final int SETTING_VALUE_ISSUED_TO_MY_ORG = 2;

    public static final boolean SETTING_SHOW_LOCATION_TREE_COUNTS_DEFAULT = true;

    public SettingHandler(Context context) {
        super(context);
    }

    public List<Setting> getOvernightSyncScheduleSettings() {
        return getMarshalledList(Uris.OVERNIGHT_SYNC_SCHEDULE_SETTINGS, Setting.class);
    }

    /**
     * Returns the value of the first row matching the name, or null when nothing matches.
     */
    public String getSetting(String settingName) {
        Uri uri = Uri.withAppendedPath(Uris.SETTINGS, settingName);
        List<Setting> settings = getMarshalledList(uri, Setting.class);
        if (settings.isEmpty())
            return null;
        return settings.get(0).getValue();
    }

    /**
     * Rows with an empty name are skipped; if two rows share a name, the later one replaces the
     * earlier in the map.
     */
    public Map<String, Setting> getSettings(long userId) {
        Uri uri = ContentUris.withAppendedId(Uris.USER_SETTING, userId);
        Map<String, Setting> settingMap = new HashMap<>();
        List<Setting> settings = getMarshalledList(uri, Setting.class);

        for (Setting setting : settings) {
            String key = setting.getName();
            if (!TextUtils.isEmpty(key))
                settingMap.put(key, setting);
        }

        return settingMap;
    }

    //User settings does not use content_values marshalling
    //So we do not have an easy mechanism for updating, we do that with a Cursor Update here
    public boolean updateSetting(long userId, String settingName, String settingValue) {
        ContentValues cv = new ContentValues();
        cv.put("SettingValue", settingValue);
        cv.put("LastModified", DateTimeUtil.getCurrentUtcDateTimeString());

        Uri uri = Uris.USER_SETTING.buildUpon()
                .appendQueryParameter("user_id", String.valueOf(userId))
                .appendQueryParameter("setting_name", settingName)
                .build();
        int updated = getContext().getContentResolver().update(uri, cv, null, null);

        // The cached settings of the current user change only when at least one row was updated,
        // and a Setting is created there if the name was not cached yet.
        if (updated > 0 && P2D2.getCurrentUser().getUserId() == userId) {
            Setting setting = P2D2.getCurrentUser().getSettings().get(settingName);
            if (setting == null) {
                setting = new Setting();
                setting.setName(settingName);
            }
            setting.setValue(settingValue);
            P2D2.getCurrentUser().getSettings().put(settingName, setting);
        }
        return updated > 0;
    }

    /**
     * True only when the IssuedToMe value equals 1; a null map, a missing entry or any other value
     * gives false.
     */
    public static boolean shouldShowIssuedToMe(Map<String, Setting> map) {
        boolean result = false;
        if (map != null) {
            Setting issuedToMeSetting = map.get(SETTING_KEY_ISSUED_TO);
            if (issuedToMeSetting != null) {
                if (issuedToMeSetting.getValueAsInteger(SETTING_VALUE_ISSUED_TO_ANYONE)
                                == SETTING_VALUE_ISSUED_TO_ME) {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Same check as shouldShowIssuedToMe, but true only for the value 2.
     */
    public static boolean shouldShowIssuedToMyOrg(Map<String, Setting> map) {
        boolean result = false;
        if (map != null) {
            Setting issuedToMeSetting = map.get(SETTING_KEY_ISSUED_TO);
            if (issuedToMeSetting != null) {
                if (issuedToMeSetting.getValueAsInteger(SETTING_VALUE_ISSUED_TO_ANYONE)
                        == SETTING_VALUE_ISSUED_TO_MY_ORG) {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Defaults to true when the map or the entry is missing, and passes the same default to
     * getValueAsBoolean.
     */
    public static boolean shouldShowLocationTreeCounts(Map<String, Setting> map) {
        boolean result = SETTING_SHOW_LOCATION_TREE_COUNTS_DEFAULT;
        if (map != null) {
            Setting setting = map.get(SETTING_SHOW_LOCATION_TREE_COUNTS);
            if (setting != null) {
                result = setting.getValueAsBoolean(
                        SETTING_SHOW_LOCATION_TREE_COUNTS_DEFAULT);
            }
        }
        return result;
    }

    @Override
    public Class<Setting> getType() {
        return Setting.class;
    }

    @Override
    public ContentValuesMarshaller<Setting> getContentValuesMarshaller() {
        return null;
    }
}
