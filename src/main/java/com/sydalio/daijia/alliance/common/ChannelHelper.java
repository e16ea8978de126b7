/*
 * Reports a fixed version name and the install channel, which it reads once from the APK and
 * caches in a static field.
 */
package com.sydalio.daijia.alliance.common;

import android.text.TextUtils;

import com.sydalio.daijia.alliance.App;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ChannelHelper {
    private static String channel;

    public static String getVersionName() {
        return "1.1.0";
    }

    // The channel is taken from the name of a marker entry inside the installed APK
    public static String getChannel() {
        // A cached non-empty result skips reopening the APK.
        if (!TextUtils.isEmpty(channel)) {
            return channel;
        }
        String sourceDir = App.getInstance().getApplicationInfo().sourceDir;
        String channelString = "";
        ZipFile zipfile = null;
        try {
            // Opens the installed APK file named by sourceDir; the finally block closes it whether
            // or not the scan succeeds.
            zipfile = new ZipFile(sourceDir);
            Enumeration<? extends ZipEntry> entries = zipfile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String entryName = entry.getName();
                // Only the first entry whose name contains the marker prefix is used.
                if (entryName.contains("dj_alliance_channel_")) {
                    channelString = entryName;
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (zipfile != null) {
                    zipfile.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Directory parts are stripped and then the prefix is removed: an entry named
        // META-INF/dj_alliance_channel_abc yields abc.
        int index = channelString.lastIndexOf("/");
        if (index >= 0) {
            channelString = channelString.substring(index + 1);
        }
        if (!TextUtils.isEmpty(channelString)) {
            channel = channelString.substring("dj_alliance_channel_".length());
        } else {
            // When no marker is found or the APK cannot be read, the channel falls back to
            // dj_alliance.
            channel = "dj_alliance";
        }
        return channel;
    }
}
