/*
 * Runs the app's two processes in one Robolectric process and gives tests a few shared helpers.
 * bindOrderService creates the order services while the process name reads ":order". It then
 * registers a binder for later binds that sets that name again for each call and runs the call on
 * a pool thread while the caller waits. The process name is a static field of ProcessUtils,
 * written by reflection here and shared by every thread, so it must be set before any page binds.
 * The other helpers open started pages, store a login, pump the main looper against real time and
 * read the server's log, and reset drops the app's static state after each test.
 */
package com.sydalio.daijia.alliance;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import com.sydalio.daijia.alliance.modules.account.model.UserInfo;
import com.sydalio.daijia.alliance.modules.service.OrderAIDLService;
import com.sydalio.daijia.alliance.modules.service.OrderService;
import com.sydalio.daijia.alliance.util.ObjectCache;
import com.sydalio.daijia.alliance.util.ProcessUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of the app under Robolectric: one process stands for two. The order service's
 * real binder is handed to bindService behind a binder that runs each call as the ":order"
 * process on a binder thread of its own, with no Looper, while the caller waits, as Android's
 * binder would run it there.
 */
public class AppHost {

    /**
     * A cached pool gives each transaction a thread that is neither the test thread nor one with a
     * Looper, so code reached through the service runs as it would on a binder thread; idle
     * threads are reused and the pool is never shut down here.
     */
    private static final ExecutorService binderThreads = Executors.newCachedThreadPool();

    /**
     * Tests call this in setup before building any page, so the page's first bindService already
     * receives the wrapping binder registered at the end.
     */
    public static void bindOrderService(final Application app) {
        final String main = app.getPackageName();
        // Both services are created under the order process name, so code that reads ProcessUtils
        // during their onCreate takes its order-process branch.
        setProcess(main + ":order");
        OrderAIDLService aidlService = Robolectric.buildService(OrderAIDLService.class).create().get();
        // Robolectric only records a started service, so the intent OrderAIDLService may start
        // during onCreate is taken here and OrderService is created with it; the class-name check
        // leaves any other started service unbuilt, and the recorded intent is consumed either
        // way.
        Intent started = shadowOf(app).getNextStartedService();
        if (started != null && OrderService.class.getName().equals(started.getComponent().getClassName())) {
            Robolectric.buildService(OrderService.class, started).create();
        }
        // The real binder is fetched while the name still reads ":order"; after the next line the
        // test thread runs as the main process.
        final IBinder real = aidlService.onBind(new Intent(app, OrderAIDLService.class));
        setProcess(main);
        IBinder crossProcess = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                // The caller's name is saved and put back in finally, so an exception or a nested
                // call still leaves the name as it was; while the call runs, every thread reads
                // ":order" because the field is static.
                String caller = ReflectionHelpers.getStaticField(ProcessUtils.class, "processName");
                setProcess(main + ":order");
                try {
                    // get blocks the caller until the pool thread returns, like a synchronous
                    // binder call; onTransact's result is the one real.transact gave.
                    return binderThreads.submit(() -> real.transact(code, data, reply, flags)).get();
                } catch (ExecutionException e) {
                    // A RuntimeException from the service reaches the caller as itself rather than
                    // wrapped; checked causes such as RemoteException are wrapped in a
                    // RuntimeException.
                    if (e.getCause() instanceof RuntimeException) {
                        throw (RuntimeException) e.getCause();
                    }
                    throw new RuntimeException(e.getCause());
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                } finally {
                    setProcess(caller);
                }
            }
        };
        // Only binds to this component name get crossProcess; the real binder never leaves this
        // method.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, OrderAIDLService.class), crossProcess);
    }

    /** Creates the next page the app asked Android to start, as Android would, or null. */
    public static Activity openNext() throws Exception {
        // Taking the intent removes it, so each started page is created once and a second call
        // returns the next one or null.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        // asSubclass throws ClassCastException if the started component is not an Activity; setup
        // drives the page through create, start and resume, as a launch would.
        Class<? extends Activity> page = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(page, intent).setup().get();
    }

    /** Stores the driver as AccountManager does after a login. */
    public static void logIn(String phone, String session) {
        // Only the phone is set; every other UserInfo field keeps its default. Tests call this
        // before building HomeActivity so the account is in the cache when the page starts.
        UserInfo user = new UserInfo();
        user.phone = phone;
        // Both entries go to the cache named "account"; reset drops all caches, so a login lasts
        // one test.
        ObjectCache.getInstance("account").put("account", user);
        ObjectCache.getInstance("account").put("session", session);
    }

    /**
     * Passing null clears the name, which reset relies on.
     */
    public static void setProcess(String name) {
        ReflectionHelpers.setStaticField(ProcessUtils.class, "processName", name);
    }

    /** Runs the main looper until the condition holds; network answers arrive on other threads. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is real time, ten seconds, because the answers come from other threads that
        // need time to pass; the AssertionError fails the calling test.
        long end = System.currentTimeMillis() + 10000;
        // The condition is checked before any idle, so one already true returns after the single
        // idle below; waitFor(() -> true) therefore just runs what is queued on the main looper
        // now.
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // idle runs the main-looper tasks that are due, delivering callbacks that network
            // threads have posted, and the 20 ms sleep gives those threads time between checks.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One more idle runs whatever the last round posted after the condition turned true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The last line of the stand-in server's log that matches, group 1. */
    public static String fromServerLog(String regex) throws Exception {
        // The file is named by the backend.log system property and read whole on every call;
        // Paths.get throws NullPointerException when the property is unset.
        String log = new String(Files.readAllBytes(Paths.get(System.getProperty("backend.log"))), StandardCharsets.UTF_8);
        Matcher m = Pattern.compile(regex).matcher(log);
        String found = null;
        // Each match overwrites the last, so the last matching entry wins; no match returns null,
        // and a regex without a group 1 makes group(1) throw.
        while (m.find()) {
            found = m.group(1);
        }
        return found;
    }

    /** The app's singletons outlive a test in Robolectric's class loader: drop them. */
    public static void reset() {
        String base = "com.sydalio.daijia.alliance.";
        // Every class listed must have a static field named "instance", or setStaticField throws;
        // clearing it means the next test builds the singleton again.
        String[] singletons = {"common.AppBootstrap", "modules.account.AccountManager",
                "modules.config.VipRightCache", "modules.message.MessageManager",
                "modules.upgrade.UpgradeManager", "modules.order_foreground.OrderUploader",
                "modules.order.OrderServiceClient", "modules.order.OrderManager",
                "modules.order.OrderLogManager", "modules.order.OrderConfigManager",
                "modules.location.LocationManager", "modules.pay.WeChatPay"};
        try {
            for (String name : singletons) {
                ReflectionHelpers.setStaticField(Class.forName(base + name), "instance", null);
            }
            // The caches, the device id and the process name are dropped too, so a test's login,
            // stored pages and process name never reach the next test.
            ReflectionHelpers.setStaticField(Class.forName(base + "util.ObjectCache"), "instances", null);
            ReflectionHelpers.setStaticField(Class.forName(base + "util.DeviceUtils"), "deviceId", null);
            ReflectionHelpers.setStaticField(ProcessUtils.class, "processName", null);
            ((java.util.List<?>) ReflectionHelpers.getStaticField(
                    Class.forName(base + "common.ActivityStack"), "activities")).clear();
            // last: dropping a singleton can first initialise a class that reads App
            ReflectionHelpers.setStaticField(App.class, "instance", null);
        } catch (ClassNotFoundException e) {
            // Rethrown unchecked so tearDown methods need no throws clause.
            throw new RuntimeException(e);
        }
    }
}
