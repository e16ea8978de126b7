/*
 * Keeps one process-wide copy of the VIP rights list. A fetch starts through the callback
 * registered under "vip_privilege": refresh calls VipConfigApi. On success the list is held in
 * memory, written to the "app_config" ObjectCache, and announced to keyed listeners and
 * ChangeListeners before the caller's Boolean callback gets true. getRights serves the memory copy
 * and falls back to the stored one when memory is empty.
 */
package com.sydalio.daijia.alliance.modules.config;

import com.sydalio.daijia.alliance.net.ApiError;
import com.sydalio.daijia.alliance.net.Callback;
import com.sydalio.daijia.alliance.net.HttpRequest;
import com.sydalio.daijia.alliance.common.ListenerRegistry;
import com.sydalio.daijia.alliance.modules.config.model.VipRight;
import com.sydalio.daijia.alliance.util.CommonUtil;
import com.sydalio.daijia.alliance.util.ObjectCache;

import java.util.ArrayList;
import java.util.List;

public class VipRightCache extends ListenerRegistry<VipRightCache.ChangeListener> {
    public interface ChangeListener {
        void onChanged(String key);
    }

    private ObjectCache store;
    private List<VipRight> rights;
    private long lastSync;

    private VipRightCache() {
        lastSync = 0;
        store = ObjectCache.getInstance("app_config");
        // The registered callback receives another callback; invoking it starts a fetch whose
        // outcome comes back to that inner callback as true or false.
        registerCallback("vip_privilege", new com.sydalio.daijia.alliance.util.callback.Callback<com.sydalio.daijia.alliance.util.callback.Callback<Boolean>>() {
            @Override
            public void onResult(final com.sydalio.daijia.alliance.util.callback.Callback<Boolean> callback) {
                refresh(callback);
            }
        });
    }

    private void refresh(final com.sydalio.daijia.alliance.util.callback.Callback<Boolean> callback) {
        VipConfigApi.fetchVipRights(new Callback<List<VipRight>>() {
            @Override
            public void onError(HttpRequest request, ApiError err) {
                // On failure keyed listeners get a null list, and the cached rights stay as they
                // were.
                notifyListeners("vip_privilege", (List<VipRight>) null);
                callback.onResult(false);
            }

            @Override
            public void onSuccess(HttpRequest request, List<VipRight> response) {
                // Saving comes before any notification, so a listener that calls getRights already
                // sees the new list.
                saveRights(response);
                notifyListeners("vip_privilege", response);
                notifyChanged("vip_privilege");
                callback.onResult(true);
            }
        });
    }

    private void saveRights(List<VipRight> response) {
        rights = response;
        store.put("vip_privilege", rights);
    }

    /**
     * Synchronized while walking the inherited items list; null entries are skipped.
     */
    private synchronized void notifyChanged(String key) {
        for (ChangeListener listener : items) {
            if (listener != null)
                listener.onChanged(key);
        }
    }

    private static VipRightCache instance;

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized VipRightCache getInstance() {
        if (instance == null) {
            instance = new VipRightCache();
        }
        return instance;
    }

    /**
     * Reads from the store only while nothing is held in memory. It returns a copy, so changes by
     * callers never reach the cached list; an empty one while no rights were ever saved.
     */
    public List<VipRight> getRights() {
        if (rights == null) {
            rights = store.get("vip_privilege",
                    CommonUtil.newParameterizedType(List.class, VipRight.class));
        }
        return rights == null ? new ArrayList<VipRight>() : new ArrayList<>(rights);
    }
}
