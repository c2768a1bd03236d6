/*
 * Keeps one random id per installation. sync reads the id from a private preferences file, or on
 * the first run makes a 32-hex-character UUID and stores it there. The getters only read the
 * static copy, so sync must run before them.
 */
package br.com.pelralia.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * A unique id for this installation: made once, kept in its own preferences file.
 */
public class OpenUDID_manager {

    private static final String PREFS_NAME = "openudid_prefs";
    private static final String PREF_KEY = "openudid";

    private static String openUDID;

    public static void sync(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        openUDID = preferences.getString(PREF_KEY, null);

        if (openUDID == null) {
            openUDID = UUID.randomUUID().toString().replace("-", "");
            // commit writes synchronously, so the id is on disk before sync returns.
            preferences.edit().putString(PREF_KEY, openUDID).commit();
        }
    }

    public static boolean isInitialized() {
        return openUDID != null;
    }

    public static String getOpenUDID() {
        return openUDID;
    }
}
