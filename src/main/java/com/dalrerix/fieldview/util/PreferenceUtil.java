/*
 * Stores and reads the current sync version string in the app's default shared preferences, which
 * are looked up through P2D2.getContext on every call.
 */
package com.dalrerix.fieldview.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dalrerix.fieldview.P2D2;

public class PreferenceUtil {
    
    private static final String KEY_CURRENT_SYNC_VERSION = "current_sync_version";

    public static void setCurrentSyncVersion(String value){
        setStringPref(KEY_CURRENT_SYNC_VERSION, value);
    }

    public static String getCurrentSyncVersion(){
        return getStringPref(KEY_CURRENT_SYNC_VERSION);
    }
    
    private static void setStringPref(String key, String value) {
        SharedPreferences sharedPref = getSharedPrefs();
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(key, value);
        // commit writes synchronously on the calling thread, and its success flag is not passed
        // back to the caller.
        editor.commit();

    }

    private static String getStringPref(String key) {
        SharedPreferences sharedPref = getSharedPrefs();
        // Returns null when no version has been stored yet.
        return sharedPref.getString(key, null);
    }
    
    public static SharedPreferences getSharedPrefs(){
        Context context = P2D2.getContext();
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
    
}
