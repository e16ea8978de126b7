/*
 * A per-name store of objects, backed by a private SharedPreferences file "obj_cache_" plus the
 * name, with values kept as Gson JSON. getInstance hands out one instance per name. get reads
 * through an in-memory map, and put writes to both the preferences and that map, each under the
 * instance's lock.
 */
package com.sydalio.daijia.alliance.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sydalio.daijia.alliance.App;

import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class ObjectCache {

    /**
     * Created lazily inside the synchronized getInstance and accessed only there.
     */
    private static Map<String, ObjectCache> instances;
    private static Gson gson = new GsonBuilder().excludeFieldsWithModifiers(Modifier.PRIVATE, Modifier.PROTECTED, Modifier.STATIC).create();
    private Map<String, Object> memory = new HashMap<>();
    private String name;
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    /**
     * Reached only through getInstance, which ensures one instance per name.
     */
    private ObjectCache(String name) {
        this.name = name;
        open();
    }

    public static synchronized ObjectCache getInstance(String name) {
        if (instances == null) {
            instances = new HashMap<>();
        }
        if (!instances.containsKey(name)) {
            instances.put(name, new ObjectCache(name));
        }
        return instances.get(name);
    }

    private void open() {
        prefs = App.getInstance().getSharedPreferences("obj_cache_" + name, Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    /**
     * The first read of a key parses the stored JSON and keeps the object, and later calls return
     * that same object. A missing key, an empty string or a parse error gives null and caches
     * nothing, so the next call reads the preferences again.
     */
    @SuppressWarnings("unchecked")
    public <T> T get(String key, Type type) {
        T value = null;
        synchronized (this) {
            try {
                if (!memory.containsKey(key)) {
                    String json = prefs.getString(key, "");
                    if (!TextUtils.isEmpty(json)) {
                        T obj = gson.fromJson(json, type);
                        memory.put(key, obj);
                        value = obj;
                    }
                } else {
                    value = (T) memory.get(key);
                }
            } catch (Exception e) {}
        }
        return value;
    }

    /**
     * A null value removes the key from both stores. The object itself goes into memory, so later
     * changes to it are seen by get but reach the file only on the next put.
     */
    public <T> void put(String key, T value) {
        synchronized (this) {
            try {
                if (value == null) {
                    editor.remove(key);
                } else {
                    editor.putString(key, gson.toJson(value));
                }
                // apply updates the preferences at once and writes the file in the background.
                editor.apply();
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (value == null) {
                memory.remove(key);
            } else {
                memory.put(key, value);
            }
        }
    }
}
