/*
 * Wraps one private SharedPreferences file behind a static instance; objects go through Gson as
 * JSON strings and booleans are stored natively. Every write uses apply, so it returns at once and
 * reaches disk in the background.
 */
package storage.prefs.cache.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

/**
 * App-wide key/value store on SharedPreferences. Objects are kept as Gson JSON, e.g. the signed-in
 * "user_bean". init must run once (BaseApplication) before getInstance is used.
 */
public class PreferenceCache {
    private static PreferenceCache instance;
    private final SharedPreferences preferences;
    private final Gson gson = new Gson();

    private PreferenceCache(Context context) {
        preferences = context.getSharedPreferences("preference_cache", Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        // A second call replaces the instance; before the first, getInstance returns null.
        instance = new PreferenceCache(context);
    }

    public static PreferenceCache getInstance() {
        return instance;
    }

    /**
     * Null when nothing is stored under the key.
     */
    public <T> T get(String key, Class<T> type) {
        String json = preferences.getString(key, null);
        return json == null ? null : gson.fromJson(json, type);
    }

    public boolean get(String key, boolean defaultValue) {
        // Reading a key that holds a string, such as an object stored by putObject, throws
        // ClassCastException.
        return preferences.getBoolean(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public void putObject(String key, Object value) {
        // Overwrites any earlier value under the key.
        preferences.edit().putString(key, gson.toJson(value)).apply();
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }
}
