/*
 * Shows short or long toasts using the application context from any thread. Both entry points go
 * through makeToast, which on the main thread shows the toast directly and returns it.
 */
package com.sydalio.daijia.alliance.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.sydalio.daijia.alliance.App;

public class ToastUtil {

    public static Toast showShortToast(final String message) {
        return makeToast(message, Toast.LENGTH_SHORT);
    }

    private static Toast makeToast(final String message, final int duration) {
        Toast toast = null;
        // The check uses CommonUtil.isMainThread, which compares the current thread id with the
        // main looper's thread.
        if (CommonUtil.isMainThread()) {
            toast = Toast.makeText(App.getInstance(), message, duration);
            toast.show();
        } else {
            // Off the main thread the toast is posted and no instance is returned
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(App.getInstance(), message, duration).show();
                }
            });
        }
        return toast;
    }

    public static Toast showLongToast(final String message) {
        return makeToast(message, Toast.LENGTH_LONG);
    }
}
