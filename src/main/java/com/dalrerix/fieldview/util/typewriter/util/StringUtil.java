package com.dalrerix.fieldview.util.typewriter.util;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {
    private static final String SETTER_METHOD_PREFIX = "set";
    private static final String WORD_PATTERN = "[a-zA-Z0-9]+";

    /**
     * Example: "user_id" gives "setUserId", "first-name" gives "setFirstName", and null gives
     * "set".
     */
    public static String getCamelCaseSetterMethodName(String columnName) {
        return SETTER_METHOD_PREFIX + camelCase(columnName);
    }

    private static String camelCase(String string) {
        if (string == null) {
            return "";
        }

        StringBuilder builder = new StringBuilder();
        Pattern pattern = Pattern.compile(WORD_PATTERN);
        Matcher matcher = pattern.matcher(string);
        // Any run of other characters separates words. Only each word's first letter is changed,
        // so "userID" gives "UserID".
        while (matcher.find()) {
            String word = matcher.group();
            word = capitalize(word);
            builder.append(word);
        }

        return builder.toString();
    }

    private static String capitalize(String string) {
        if (string.length() > 0) {
            // Locale.US keeps case mapping independent of the device locale, such as Turkish
            // dotted i.
            return string.substring(0, 1).toUpperCase(Locale.US)
                    + string.substring(1);
        }

        return "";
    }
}
