/*
 * Wraps one private SharedPreferences file with typed put and get methods by key. Every put uses
 * apply, so the new value is seen by later gets at once while the disk write happens in the
 * background.
 */
package com.ixlero.imageplus.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * The app's settings, all in one preferences file. Missing values read as "", false, 0 or an
 * empty set.
 */
public class PreferenceUtils {
    private static final String PREFERENCES_NAME = "ImagePlusPreferences";
    private final SharedPreferences preferences;

    public PreferenceUtils(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public String getString(String key) {
        // Reading a key that was stored with another type throws ClassCastException, so each key
        // must keep a single type.
        return preferences.getString(key, "");
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public int getInt(String key) {
        return preferences.getInt(key, 0);
    }

    public void putStringSet(String key, Set<String> value) {
        preferences.edit().putStringSet(key, value).apply();
    }

    public Set<String> getStringSet(String key) {
        // Callers must not change the returned set; to update it they build a new set and pass it
        // to putStringSet.
        return preferences.getStringSet(key, new HashSet<String>());
    }
}
