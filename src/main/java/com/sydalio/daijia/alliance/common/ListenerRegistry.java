/*
 * Base for data registries: it keeps a deduplicated list of listeners of type T and a set of named
 * request functions, each wrapped in a Throttle. refreshAll fires every request not already in
 * flight. refreshIfStale skips those that are fresh. A request function receives a completion
 * callback and must call it with true or false; until it does, its Throttle counts as running and
 * ignores further refreshes.
 */
package com.sydalio.daijia.alliance.common;

import android.app.AlarmManager;
import android.os.SystemClock;

import com.sydalio.daijia.alliance.util.callback.Callback;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unused")
public class ListenerRegistry<T> {

    protected List<T> items = new LinkedList<T>();

    private Map<String, Throttle> requests = new HashMap<String, Throttle>();

    private Map<String, List<?>> listeners = new HashMap<String, List<?>>();

    protected void registerCallback(String callbackName, Callback<Callback<Boolean>> requestFunc) {
        // Registering the same name again replaces the previous Throttle and its state.
        requests.put(callbackName, new Throttle(requestFunc));
    }

    /**
     * Lets a subclass record fresh data obtained some other way, so refreshIfStale skips this
     * request for the next hour.
     */
    protected void markUpdated(String callbackName) {
        Throttle throttle = requests.get(callbackName);
        if (throttle != null) {
            throttle.stale = false;
            throttle.lastTime = SystemClock.uptimeMillis();
        }
    }

    protected synchronized <TResult> void notifyListeners(String listenersName, TResult result) {
        List<?> list = listeners.get(listenersName);
        if (list != null) {
            List<?> copy = new LinkedList<>(list);
            for (Object cb : copy) {
                ((Callback<TResult>) cb).onResult(result);
            }
            list.removeAll(copy);
        }
    }

    public void refreshIfStale() {
        for (Map.Entry<String, Throttle> entry
                : requests.entrySet()) {
            if (entry.getValue() != null) {
                entry.getValue().requestIfStale();
            }
        }
    }

    public void refreshAll() {
        for (Map.Entry<String, Throttle> entry
                : requests.entrySet()) {
            if (entry.getValue() != null) {
                entry.getValue().request();
            }
        }
    }

    public synchronized void add(T listener) {
        // Duplicate adds are ignored, so each listener appears once.
        if (!items.contains(listener)) {
            items.add(listener);
        }
    }

    public synchronized void remove(T listener) {
        if (items.contains(listener)) {
            items.remove(listener);
        }
    }

    // Runs a request at most once at a time; requestIfStale only repeats it after a failure or once an hour has passed
    private static class Throttle {

        long lastTime = 0;
        /**
         * Starts stale so the first refreshIfStale call always issues the request.
         */
        boolean stale = true;
        boolean running = false;
        Callback<Callback<Boolean>> request;

        Throttle(Callback<Callback<Boolean>> request) {
            this.request = request;
        }

        synchronized void request() {
            if (!this.running) {
                this.running = true;
                this.request.onResult(this.callback);
            }
        }

        synchronized void requestIfStale() {
            // AlarmManager.INTERVAL_HOUR is 3,600,000 ms; uptimeMillis stops during deep sleep, so
            // the hour counts awake time only.
            if (!this.running && (this.stale
                    || SystemClock.uptimeMillis() - this.lastTime > AlarmManager.INTERVAL_HOUR)) {
                this.running = true;
                this.request.onResult(this.callback);
            }
        }

        private Callback<Boolean> callback = new Callback<Boolean>() {

            @Override
            public void onResult(Boolean success) {
                Throttle.this.running = false;
                // A failure marks the data stale, so the next refreshIfStale retries at once
                // instead of waiting an hour.
                if (success) {
                    Throttle.this.stale = false;
                    Throttle.this.lastTime = SystemClock.uptimeMillis();
                } else {
                    Throttle.this.stale = true;
                }
            }
        };
    }

}
