package com.sydalio.daijia.alliance.net;

import android.text.TextUtils;

import com.a.a.f;
import com.a.a.g;
import com.a.a.i;
import com.a.a.l;
import com.a.a.o;
import com.a.a.q;

import java.lang.reflect.Type;

public class JsonPathReader {

    private l root;
    private static f gson = new g().a(2, 4, 8).a();

    public JsonPathReader(String json) {
        root = new q().a(json);
    }

    public static f getGson() {
        return gson;
    }

    @SuppressWarnings("unchecked")
    private <T> T resolve(l parent, Object path, Type type) {
        T value;
        if (path instanceof String) {
            if (type.equals(i.class)) {
                value = (T) parent.k().b((String) path);
            } else if (type.equals(o.class)) {
                value = (T) parent.k().c((String) path);
            } else {
                value = gson.a(parent.k().a((String) path), type);
            }
        } else {
            if (type.equals(i.class)) {
                value = (T) parent.l().a((Integer) path).l();
            } else if (type.equals(o.class)) {
                value = (T) parent.l().a((Integer) path).k();
            } else {
                value = gson.a(parent.l().a((Integer) path), type);
            }
        }
        return value;
    }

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

    public <T> T read(String expression, Type type) {
        T result;
        if (root == null) {
            result = null;
        } else {
            Object[] ks = splitPath(expression);
            if (ks == null) {// 没有指定表达式,解析整个json串
                result = gson.a(root, type);
            } else {
                l parent = root;
                Object key;
                for (int i = 0;i < ks.length;i++) {
                    key = ks[i];
                    Object nextKey = null;
                    if (i < ks.length - 1) {
                        nextKey = ks[i + 1];
                    }
                    if (nextKey == null) {// 当前key是最后一个k了
                        return resolve(parent, key, type);
                    } else if (nextKey instanceof String) {
                        parent = resolve(parent, key, o.class);
                    } else {// Integer
                        parent = resolve(parent, key, i.class);
                    }
                }
                result = null;
            }
        }
        return result;
    }

}
