// Stand-in written for this project for the utilcode library, which no registry serves here.
package com.blankj.utilcode.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/** A SharedPreferences store; one cached instance per store name. */
public final class SPUtils {

    private static final String DEFAULT_NAME = "spUtils";
    private static final Map<String, SPUtils> INSTANCES = new HashMap<>();

    private final SharedPreferences sp;

    private SPUtils(String name) {
        sp = Utils.getApp().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static SPUtils getInstance() {
        return getInstance(DEFAULT_NAME);
    }

    /** The store called name; a null or blank name gives the default store. */
    public static SPUtils getInstance(String name) {
        String key = name == null || name.trim().isEmpty() ? DEFAULT_NAME : name;
        synchronized (INSTANCES) {
            SPUtils instance = INSTANCES.get(key);
            if (instance == null) {
                instance = new SPUtils(key);
                INSTANCES.put(key, instance);
            }
            return instance;
        }
    }

    public void put(String key, String value) {
        put(key, value, false);
    }

    /** isCommit writes synchronously (commit); otherwise the write is applied asynchronously. */
    public void put(String key, String value, boolean isCommit) {
        save(sp.edit().putString(key, value), isCommit);
    }

    public String getString(String key) {
        return getString(key, "");
    }

    public String getString(String key, String defaultValue) {
        return sp.getString(key, defaultValue);
    }

    public void remove(String key) {
        sp.edit().remove(key).apply();
    }

    public void clear() {
        sp.edit().clear().apply();
    }

    private static void save(SharedPreferences.Editor editor, boolean isCommit) {
        if (isCommit) {
            editor.commit();
        } else {
            editor.apply();
        }
    }
}
