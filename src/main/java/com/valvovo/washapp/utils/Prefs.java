/*
 * Wraps one SharedPreferences file named after the package, in private mode. with() builds a new
 * wrapper on each call, so wrappers share data only through that file. Every write is committed
 * with apply(), which updates memory at once and disk later.
 */
package com.valvovo.washapp.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

/**
 * The app's SharedPreferences. Strings and Ints are stored as they are, any other value as Gson
 * JSON. getObject gives null when nothing is stored under the key.
 */
public class Prefs {

    private final SharedPreferences preferences;

    private Prefs(Context context) {
        preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    public static Prefs with(Context context) {
        return new Prefs(context);
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public <T> T getObject(String key, Class<T> cls) {
        return new Gson().fromJson(preferences.getString(key, null), cls);
    }

    public void save(String key, Object value) {
        SharedPreferences.Editor editor = preferences.edit();
        // Only String and Integer are stored natively: a Boolean true is saved as the text "true",
        // which getInt cannot read back.
        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else {
            editor.putString(key, new Gson().toJson(value));
        }
        editor.apply();
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }

    public void removeAll(Context context) {
        // Clears the file through the given context, not the held one; it is the same
        // package-named file, so all wrappers see it empty.
        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().clear().apply();
    }
}
