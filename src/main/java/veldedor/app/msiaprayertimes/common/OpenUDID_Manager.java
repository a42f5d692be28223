/*
 * Keeps one random UUID per install in shared preferences. sync reads it, making and storing a new
 * one on first use, and the getters return the copy in a static field, which stays null until sync
 * has run in this process.
 */
package veldedor.app.msiaprayertimes.common;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

import static veldedor.app.msiaprayertimes.constant.Constant.PREFS;

/**
 * One random id for this install, made on the first sync and kept in SolatPrefs.
 */
public class OpenUDID_Manager {
    private static final String KEY_OPENUDID = "openudid";
    private static String openUDID;

    public static void sync(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        openUDID = prefs.getString(KEY_OPENUDID, null);
        if (openUDID == null) {
            openUDID = UUID.randomUUID().toString();
            // commit writes synchronously, so the id is stored before sync returns and a later
            // process reads the same one.
            prefs.edit().putString(KEY_OPENUDID, openUDID).commit();
        }
    }

    public static boolean isInitialized() {
        return openUDID != null;
    }

    public static String getOpenUDID() {
        return openUDID;
    }
}
