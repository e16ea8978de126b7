/*
 * Stores the Application in a static field on creation and runs AppBootstrap.init only in the main
 * process; getInstance returns null until onCreate has run in that process.
 */
package com.sydalio.daijia.alliance;

import android.app.Application;

import com.sydalio.daijia.alliance.common.AppBootstrap;
import com.sydalio.daijia.alliance.util.ProcessUtils;

public class App extends Application {

    private static App instance;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // The order process (":order") runs only the order service.
        if (ProcessUtils.isMainProcess()) {
            AppBootstrap.getInstance().init();
        }
    }
}
