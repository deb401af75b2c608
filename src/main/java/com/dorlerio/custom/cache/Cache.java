package com.dorlerio.custom.cache;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A small string cache kept in the app's preferences. A value put with a lifetime (seconds) is
 * gone once that time has passed: getAsString then returns null, as for a key never put.
 */
public class Cache {
    private static final String NAME = "cache";
    private static final String EXPIRE = ".expire";

    private final SharedPreferences preferences;

    private Cache(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static Cache get(Context context) {
        return new Cache(context);
    }

    public void put(String key, String value) {
        preferences.edit().putString(key, value).remove(key + EXPIRE).apply();
    }

    public void put(String key, String value, long seconds) {
        preferences.edit().putString(key, value)
                .putLong(key + EXPIRE, System.currentTimeMillis() + seconds * 1000).apply();
    }

    public String getAsString(String key) {
        long expire = preferences.getLong(key + EXPIRE, Long.MAX_VALUE);
        if (System.currentTimeMillis() > expire) {
            preferences.edit().remove(key).remove(key + EXPIRE).apply();
            return null;
        }
        return preferences.getString(key, null);
    }

    public void clear() {
        preferences.edit().clear().apply();
    }
}
