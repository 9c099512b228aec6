/*
 * Static helpers that handle one string key at a time in a private preferences file; every call
 * looks the file up again, so nothing is cached here.
 */
package com.aw.amirsiddique.recyclerview.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes string values in the app's "iinvest" preferences file (Constants.SHARED_PREF_ID),
 * the same file that some screens also open directly.
 */
public class SharedPreferenceManager {

    /**
     * Returns "" when the key has never been stored.
     */
    public static String getDataFromSharedPreferences(Context context, String key) {
        SharedPreferences preferences = context.getSharedPreferences(Constants.SHARED_PREF_ID, Context.MODE_PRIVATE);
        return preferences.getString(key, "");
    }

    public static void addDataToSharedPreferences(Context context, String key, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(Constants.SHARED_PREF_ID, Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        // apply saves in the background, but a read right after it in the same process already
        // sees the new value.
        editor.apply();
    }
}
