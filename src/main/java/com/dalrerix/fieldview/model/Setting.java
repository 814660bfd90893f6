package com.dalrerix.fieldview.model;

import com.dalrerix.fieldview.util.typewriter.annotation.Mapper;

/**
 * One name and value pair from tbl_SET_Setting. Values are stored as text and converted on
 * request.
 */
public class Setting {

    private String name;
    private String value;

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    /**
     * "1" and "true" give true, "0" and "false" give false (case ignored, spaces trimmed); a
     * missing or any other value gives the default.
     */
    public boolean getValueAsBoolean(boolean defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        String trimmed = value.trim();
        // Only "1" counts as a numeric true, so "2" or "yes" fall through to the default.
        if ("1".equals(trimmed) || "true".equalsIgnoreCase(trimmed)) {
            return true;
        }
        if ("0".equals(trimmed) || "false".equalsIgnoreCase(trimmed)) {
            return false;
        }
        return defaultValue;
    }

    /**
     * A missing or unparsable value gives the default.
     */
    public int getValueAsInteger(int defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        try {
            // The value is trimmed, so " 5" parses as 5. A number beyond int range, such as
            // "3000000000", makes parseInt throw and also gives the default.
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    @Mapper("SettingName")
    public void setName(String name) {
        this.name = name;
    }

    @Mapper("SettingValue")
    public void setValue(String value) {
        this.value = value;
    }
}
