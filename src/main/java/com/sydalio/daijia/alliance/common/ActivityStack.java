/*
 * Keeps a process-wide list of live activities in creation order. BaseActivity adds each page to
 * it in onCreate and removes it in onDestroy. The last element is treated as the top activity, and
 * startIntent launches from it; when the list is empty it launches from the application context
 * instead. start builds an Intent from a class, optional flags and key/value extras and sends it
 * through startIntent. finishAllExceptMain finishes every listed page except the login and home
 * pages.
 */
package com.sydalio.daijia.alliance.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import com.sydalio.daijia.alliance.App;
import com.sydalio.daijia.alliance.HomeActivity;
import com.sydalio.daijia.alliance.util.CommonUtil;
import com.sydalio.daijia.alliance.modules.account.activity.LoginActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

@SuppressWarnings("unused")
public class ActivityStack {
    /**
     * Shared by all callers; register, unregister, isStackEmpty and getTopActivity lock on the
     * class before touching it.
     */
    private static List<Activity> activities = new LinkedList<Activity>();

    public static synchronized void register(Activity activity) {
        // The contains check keeps an activity from being listed twice if register is called again
        // for it.
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public static void startIntent(Intent intent) {
        Context context;
        // Starting an activity from a non-activity context requires FLAG_ACTIVITY_NEW_TASK, so the
        // flag is added only on this application-context path.
        if (isStackEmpty()) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context = App.getInstance().getApplicationContext();
        } else {
            context = getTopActivity();
        }
        context.startActivity(intent);
    }

    // Extras are passed as alternating key/value pairs
    public static void start(Class<? extends Activity> clz, Integer flags, Object... values) {
        if (!CommonUtil.isAssignableTo(clz, Activity.class)) {
            return;
        }
        Intent intent = new Intent(App.getInstance(), clz);
        if (flags != null) {
            intent.addFlags(flags);
        }
        // An odd number of values drops every extra, yet the activity is still started; pairs with
        // a null value are skipped, so the reader sees that extra as absent.
        if (values != null && values.length > 0 && values.length % 2 == 0) {
            for (int i = 0; i < values.length; i += 2) {
                // Keys must be Strings or this cast throws ClassCastException.
                String key = (String) values[i];
                Object value = values[i + 1];
                if (value == null) {
                    continue;
                }
                // Branch order matters: a boxed int is stored as an int extra before the
                // Serializable check, which Integer would also pass through Number; passing
                // "share", true stores a boolean extra.
                if (CommonUtil.isAssignableTo(value.getClass(), Integer.class)) {
                    intent.putExtra(key, (int) value);
                } else if (CommonUtil.isAssignableTo(value.getClass(), Long.class)) {
                    intent.putExtra(key, (long) value);
                } else if (CommonUtil.isAssignableTo(value.getClass(), Float.class)) {
                    intent.putExtra(key, (float) value);
                } else if (CommonUtil.isAssignableTo(value.getClass(), Double.class)) {
                    intent.putExtra(key, (double) value);
                } else if (CommonUtil.isAssignableTo(value.getClass(), Boolean.class)) {
                    intent.putExtra(key, (boolean) value);
                } else if (CommonUtil.isAssignableTo(value.getClass(), Serializable.class)) {
                    // String values take this branch because String implements Serializable, and
                    // an object that is both Serializable and Parcelable is stored as
                    // Serializable.
                    intent.putExtra(key, (Serializable) value);
                } else if (CommonUtil.isAssignableTo(value.getClass(), Parcelable.class)) {
                    intent.putExtra(key, (Parcelable) value);
                } else {
                    intent.putExtra(key, value.toString());
                }
            }
        }
        startIntent(intent);
    }

    public static void start(Class<? extends Activity> clz, Object... values) {
        start(clz, null, values);
    }

    public static synchronized boolean isStackEmpty() {
        return activities.isEmpty();
    }

    public static void finishAllExceptMain() {
        // Iterates a copy so register or unregister calls that change the shared list cannot break
        // the loop.
        List<Activity> copyList = new ArrayList<Activity>(activities);
        for (Activity activity : copyList) {
            if (activity.getClass() != LoginActivity.class
                    && activity.getClass() != HomeActivity.class) {
                activity.finish();
            }
        }
    }

    public static synchronized void unregister(Activity activity) {
        if (activities.contains(activity)) {
            activities.remove(activity);
        }
    }

    public static void toHome() {
        // The int flag boxes to Integer, so this resolves to the flags overload rather than
        // passing the flag as an extra; CLEAR_TOP finishes pages above an existing home page.
        start(HomeActivity.class, Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    public static synchronized Activity getTopActivity() {
        if (activities.size() > 0) {
            // Returns the most recently registered activity that has not been unregistered, or
            // null when there is none.
            return activities.get(activities.size() - 1);
        }
        return null;
    }
}
