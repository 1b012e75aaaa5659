/*
 * Lazily creates one process-wide wrapper around a private SharedPreferences file and offers
 * string get and put. getInstance keeps the application context rather than the caller's, so an
 * activity passed in is not held by the static instance.
 */
package garrerel.djsongmixer.gcm_notification;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's one key-value store, kept in SharedPreferences so values outlive the screens.
 */
public class PreferenceStore {

    private static PreferenceStore instance;
    private final SharedPreferences preferences;

    private PreferenceStore(Context context) {
        preferences = context.getSharedPreferences("garrerel.djsongmixer", Context.MODE_PRIVATE);
    }

    public static synchronized PreferenceStore getInstance(Context context) {
        if (instance == null) {
            instance = new PreferenceStore(context.getApplicationContext());
        }
        return instance;
    }

    public void putString(String key, String value) {
        // apply updates memory at once and writes to disk in the background, so a getString right
        // after sees the new value.
        preferences.edit().putString(key, value).apply();
    }

    /**
     * The stored value, or "" when the key is unset.
     */
    public String getString(String key) {
        // A key stored as "" cannot be told apart from an unset key.
        return preferences.getString(key, "");
    }
}
