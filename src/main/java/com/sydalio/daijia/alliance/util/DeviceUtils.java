/*
 * Produces a per-device identifier as the digest of the Wi-Fi MAC address and IMEI, kept in memory
 * and in the "phone_state" ObjectCache so it stays the same across launches.
 */
package com.sydalio.daijia.alliance.util;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.sydalio.daijia.alliance.App;

public class DeviceUtils {

    private static ObjectCache deviceCache = ObjectCache.getInstance("phone_state");
    private static String deviceId;

    /*
    摘要(mac地址 + "_" + imei), 缓存后在相同设备上多次请求是一样的
     */
    public static String getDeviceId() {
        // Lookup order is the static field, then the persisted cache, then a freshly computed
        // digest, which is persisted.
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = deviceCache.get("device_id", String.class);
        }
        try {
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = DigestUtils
                        .digest(getMacAddress() + "_" + getImei());
                deviceCache.put("device_id", deviceId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If computing failed, for instance because a system service call threw, "" is returned,
        // and the next call tries again because the field is still empty.
        if (deviceId == null) {
            deviceId = "";
        }
        return deviceId;
    }

    public static String getImei() {
        TelephonyManager tm = (TelephonyManager) App.getInstance()
                .getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getDeviceId();
    }

    public static String getMacAddress() {
        WifiManager manager = (WifiManager) App.getInstance().getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        return manager.getConnectionInfo().getMacAddress();
    }

}
