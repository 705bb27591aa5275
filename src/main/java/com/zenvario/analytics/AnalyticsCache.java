/*
 * Stores key/value strings in one private SharedPreferences file that holds the install
 * attribution data. Reads return an empty string rather than null.
 */
package com.zenvario.analytics;

import android.content.Context;
import android.content.SharedPreferences;

public class AnalyticsCache {

    private static final String PREFERENCES_FILE = "AEAnalyticsCache";

    public static void saveToCache(Context aContext, String key, String value) {
        SharedPreferences preferences = aContext.getSharedPreferences(PREFERENCES_FILE,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        // commit writes synchronously, so a read made right after this sees the value.
        editor.commit();
    }

    public static String getFromCache(Context aContext, String key) {

        try {
            SharedPreferences preferences = aContext.getSharedPreferences(PREFERENCES_FILE,
                    Context.MODE_PRIVATE);
            // A missing key gives "", and so does any exception, for example from a null context.
            return preferences.getString(key, "");
        } catch (Exception fallback) {
            return "";
        }
    }
}
