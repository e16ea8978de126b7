/*
 * Parses a JSON string once and reads typed values out of it by dotted path expressions. read
 * splits an expression into object keys and array indexes. It then walks the tree with resolve,
 * taking each step as a JsonObject or JsonArray depending on the kind of key that follows, and
 * converts the final step with the shared Gson.
 */
package com.sydalio.daijia.alliance.net;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.Modifier;
import java.lang.reflect.Type;

public class JsonPathReader {

    private JsonElement root;
    /**
     * Skips private, protected and static fields, so only public and package-level fields take
     * part in conversion.
     */
    private static Gson gson = new GsonBuilder().excludeFieldsWithModifiers(Modifier.PRIVATE, Modifier.PROTECTED, Modifier.STATIC).create();

    public JsonPathReader(String json) {
        root = new JsonParser().parse(json);
    }

    public static Gson getGson() {
        return gson;
    }

    /**
     * A String key looks up an object member and an Integer key an array element; asking for
     * JsonArray or JsonObject returns the raw element without converting it.
     */
    @SuppressWarnings("unchecked")
    private <T> T resolve(JsonElement parent, Object path, Type type) {
        T value;
        if (path instanceof String) {
            if (type.equals(JsonArray.class)) {
                value = (T) parent.getAsJsonObject().getAsJsonArray((String) path);
            } else if (type.equals(JsonObject.class)) {
                value = (T) parent.getAsJsonObject().getAsJsonObject((String) path);
            } else {
                value = gson.fromJson(parent.getAsJsonObject().get((String) path), type);
            }
        } else {
            if (type.equals(JsonArray.class)) {
                value = (T) parent.getAsJsonArray().get((Integer) path).getAsJsonArray();
            } else if (type.equals(JsonObject.class)) {
                value = (T) parent.getAsJsonArray().get((Integer) path).getAsJsonObject();
            } else {
                value = gson.fromJson(parent.getAsJsonArray().get((Integer) path), type);
            }
        }
        return value;
    }

    /**
     * Splits on dots, and only a segment made entirely of digits in brackets becomes an Integer:
     * "list.[2]" gives ["list", 2], but "list[2]" stays one String key.
     */
    private Object[] splitPath(String expression) {
        Object[] path;
        if (TextUtils.isEmpty(expression)) {
            path = null;
        } else {
            String[] paths = expression.split("\\.");
            path = new Object[paths.length];
            for (int i = 0; i < paths.length; i++) {
                String key = paths[i];
                if (key.matches("^\\[\\d+\\]$")) {// 如果以数字加中括号存在[1]
                    path[i] = Integer.parseInt(key.substring(1, key.length() - 1));
                } else {
                    path[i] = key;
                }
            }
        }
        return path;
    }

    /**
     * Example: "data.items.[1]" takes data as an object and items as an array, then converts
     * element 1 to the given type. An empty expression converts the whole document.
     */
    public <T> T read(String expression, Type type) {
        T result;
        if (root == null) {
            result = null;
        } else {
            Object[] keys = splitPath(expression);
            if (keys == null) {// 没有指定表达式,解析整个json串
                result = gson.fromJson(root, type);
            } else {
                JsonElement parent = root;
                Object key;
                for (int i = 0;i < keys.length;i++) {
                    key = keys[i];
                    Object nextKey = null;
                    if (i < keys.length - 1) {
                        nextKey = keys[i + 1];
                    }
                    if (nextKey == null) {// 当前key是最后一个k了
                        return resolve(parent, key, type);
                    } else if (nextKey instanceof String) {
                        parent = resolve(parent, key, JsonObject.class);
                    } else {// Integer
                        parent = resolve(parent, key, JsonArray.class);
                    }
                }
                // Reached only when a non-empty expression splits into no segments, as "." does.
                result = null;
            }
        }
        return result;
    }

}
