package com.dalrerix.fieldview.util;

import android.net.Uri;

import androidx.annotation.NonNull;

import java.util.List;

public class UriUtils {

    public static String getLastPathSegment(Uri uri) {
        List<String> pathSegments = uri.getPathSegments();
        int pos = pathSegments.size() - 1;
        return pathSegments.get(pos);
    }

    public static String getPathSegment(Uri uri, int position) {
        if (uri == null) {
            return null;
        }

        String segment = null;

        List<String> paths = uri.getPathSegments();
        if (position >= 0 && position < paths.size()) {
            segment = paths.get(position);
        }

        return segment;
    }

    public static long getId(Uri uri, int pathPosition) {
        return toLong(getPathSegment(uri, pathPosition));
    }

    public static long getIdFromParam(Uri uri, String paramName) {
        return getIdFromParam(uri, paramName, 0);
    }

    public static long getIdFromParam(Uri uri, String paramName, long defaultValue) {
        return toLong(uri.getQueryParameter(paramName), defaultValue);
    }

    public static long toLong(String s) {
        return toLong(s, 0);
    }

    public static long toLong(String s, long defaultValue) {
        if (s == null) {
            return defaultValue;
        }

        long t;
        try {
            t = Long.parseLong(s);
        } catch (NumberFormatException e) {
            t = defaultValue;
        }
        return t;
    }

    public static Uri append(Uri uri, String segment) {
        return uri.buildUpon()
                .appendPath(segment)
                .build();
    }

    @NonNull
    public static String getParamNullSafe(@NonNull Uri uri, @NonNull String param) {
        String result = uri.getQueryParameter(param);

        if (result == null) {
            return "";
        }

        return result;
    }

    public static boolean getBooleanParameter(@NonNull Uri uri, @NonNull String param) {
        return getBooleanParameter(uri, param, false);
    }

    public static boolean getBooleanParameter(@NonNull Uri uri, @NonNull String param, boolean def) {
        String result = uri.getQueryParameter(param);

        if (result != null) {
            return Boolean.parseBoolean(result);
        }

        return def;
    }

    public static float getFloatParameter(@NonNull Uri uri, @NonNull String param) {
        return getFloatParameter(uri, param, 0.0f);
    }

    public static float getFloatParameter(@NonNull Uri uri, @NonNull String param, float def) {
        String result = uri.getQueryParameter(param);

        if (result != null) {
            try {
                def = Float.parseFloat(result);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        return def;
    }

    public static int getIntParameter(@NonNull Uri uri, @NonNull String param) {
        return getIntParameter(uri, param, 0);
    }

    public static int getIntParameter(@NonNull Uri uri, @NonNull String param, int def) {
        String result = uri.getQueryParameter(param);

        if (result != null) {
            try {
                def = Integer.parseInt(result);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        return def;
    }
}
