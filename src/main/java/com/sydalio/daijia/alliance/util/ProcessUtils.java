/*
 * Tells whether the current process is the app's main process or its ":order" process, by finding
 * this pid in the list of running processes.
 */
package com.sydalio.daijia.alliance.util;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import com.sydalio.daijia.alliance.App;

import java.util.List;

public class ProcessUtils {

    /**
     * Cached after a lookup that finds a name; while it is still empty, the lookup runs again on
     * the next call.
     */
    private static String processName;

    public static boolean isMainProcess() {
        return App.getInstance().getPackageName().equals(currentProcessName());
    }

    public static boolean isOrderProcess() {
        return (App.getInstance().getPackageName() + ":order").equals(currentProcessName());
    }

    private static String currentProcessName() {
        if (TextUtils.isEmpty(processName)) {
            ActivityManager manager = (ActivityManager) App.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processList = manager.getRunningAppProcesses();
            if (processList != null) {
                for (ActivityManager.RunningAppProcessInfo processInfo : processList) {
                    if (processInfo.pid == android.os.Process.myPid()) {
                        processName = processInfo.processName;
                    }
                }
            }
        }
        // null when no entry matches this pid, which makes both checks return false.
        return processName;
    }

}
