/*
 * Builds the string parameter map for requests from alternating key/value arguments, then adds
 * session, client, version, device and timestamp fields.
 */
package com.sydalio.daijia.alliance.common;

import android.text.TextUtils;

import com.sydalio.daijia.alliance.util.DeviceUtils;
import com.sydalio.daijia.alliance.modules.account.AccountManager;

import java.util.HashMap;

@SuppressWarnings("unused")
public abstract class CommonParams {

    public static HashMap<String, String> buildParams(Object... params) {
        // An odd count throws IllegalArgumentException; a null array gives only the common fields.
        if (params != null && params.length % 2 != 0) {
            throw new IllegalArgumentException("param error");
        }
        HashMap<String, String> map = new HashMap<>();
        if (params != null) {
            for (int i = 0; i < params.length; i += 2) {
                Object obj = params[i + 1];
                // Keys use toString and null values become empty strings, so buildParams("id", 5,
                // "note", null) yields id=5 and note= before the common fields are added.
                map.put(params[i].toString(), obj == null ? "" : obj.toString());
            }
        }
        addCommonParams(map);
        return map;
    }

    private static void addCommonParams(HashMap<String, String> map) {
        String session = AccountManager.getInstance().getSession();
        // A session the caller passed is kept, but the other common keys overwrite any caller
        // value of the same name.
        if (!map.containsKey("session") && !TextUtils.isEmpty(session)) {
            map.put("session", session);
        }
        map.put("source", "1000");
        map.put("channel", ChannelHelper.getChannel());
        map.put("ver_name", ChannelHelper.getVersionName());
        map.put("ver_code", String.valueOf(110));
        map.put("model", android.os.Build.MODEL);
        map.put("os", "android " + android.os.Build.VERSION.RELEASE);
        map.put("timestamp", String.valueOf(System.currentTimeMillis()));
        map.put("udid", DeviceUtils.getDeviceId());
    }

}
