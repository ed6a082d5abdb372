/*
 * Wraps the default SharedPreferences with a fixed default per type, a string list encoded as JSON
 * and a double kept as text. Writes use apply, so later reads see them at once while the disk
 * write happens in the background.
 */
package com.lantaren.locationreminder.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * The app's preference store: typed reads and writes over the default SharedPreferences.
 */
public class TinyDB {

    private SharedPreferences preferences;

    public TinyDB(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public String getString(String key) {
        // A missing key reads as an empty string; a key stored with another type makes
        // SharedPreferences throw ClassCastException.
        return preferences.getString(key, "");
    }

    public String getStringWithDefault(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public ArrayList<String> getListString(String key) {
        String json = preferences.getString(key, "");
        // A missing or empty value gives a new empty list without calling Gson.
        if (json.isEmpty()) {
            return new ArrayList<>();
        }
        return new Gson().fromJson(json, new TypeToken<ArrayList<String>>() {
        }.getType());
    }

    public void putListString(String key, ArrayList<String> list) {
        // The whole list is saved as one JSON array string under the same key.
        preferences.edit().putString(key, new Gson().toJson(list)).apply();
    }

    public boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    public boolean getBooleanDefaultTrue(String key) {
        return preferences.getBoolean(key, true);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public int getInt(String key) {
        return preferences.getInt(key, 0);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public double getDouble(String key, double defaultValue) {
        // SharedPreferences has no double type, so putDouble stores the text form: 2.5 is kept as
        // the string 2.5. A missing key gives the default, and text that is not a number makes
        // parseDouble throw.
        String number = preferences.getString(key, null);
        return number == null ? defaultValue : Double.parseDouble(number);
    }

    public void putDouble(String key, double value) {
        preferences.edit().putString(key, String.valueOf(value)).apply();
    }
}
