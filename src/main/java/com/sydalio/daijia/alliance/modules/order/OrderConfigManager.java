/*
 * A lazily created singleton that keeps the price configuration and a view-choice flag both in
 * memory and in the object cache named config. Each getter tries memory, then the cache, then a
 * default, and writes any default back to the cache so the next load finds it. Setters update
 * memory and cache together.
 */
package com.sydalio.daijia.alliance.modules.order;

import com.sydalio.daijia.alliance.modules.order.model.PriceConfig;
import com.sydalio.daijia.alliance.modules.order.model.PriceSegment;
import com.sydalio.daijia.alliance.util.ObjectCache;

import java.util.ArrayList;

/*
 * 保存价格配置和界面配置，并缓存在本地
 */
class OrderConfigManager {
    private static OrderConfigManager instance;
    private ObjectCache prefs;

    private PriceConfig priceConfig;
    private Boolean useDidiView;

    private OrderConfigManager() {
        prefs = ObjectCache.getInstance("config");
    }

    public static synchronized OrderConfigManager getInstance() {
        if (instance == null) {
            instance = new OrderConfigManager();
        }
        return instance;
    }

    private synchronized void fillSegments(PriceConfig pc) {
        if (pc.startingConfigs == null)
            pc.startingConfigs = new ArrayList<>();
        // Adds four time segments only when the list is empty: 7–22 at the base starting price,
        // 22–23 at +20, 23–0 at +40 and 0–7 at +60, all with the same starting distance. Example:
        // a base of 39 gives 39, 59, 79 and 99.
        if (pc.startingConfigs.size() == 0) {
            pc.startingConfigs.add(new PriceSegment(7, 22, pc.startingPrice, pc.startingDistance));
            pc.startingConfigs.add(new PriceSegment(22, 23, pc.startingPrice + 20, pc.startingDistance));
            pc.startingConfigs.add(new PriceSegment(23, 0, pc.startingPrice + 40, pc.startingDistance));
            pc.startingConfigs.add(new PriceSegment(0, 7, pc.startingPrice + 60, pc.startingDistance));
        }
    }

    public void setPriceConfig(PriceConfig priceConfig) {
        this.priceConfig = priceConfig;
        prefs.put("price_config", priceConfig);
    }

    public void setUseDidiView(boolean useDidiView) {
        this.useDidiView = useDidiView;
        prefs.put("use_didi_view", this.useDidiView);
    }

    public synchronized PriceConfig getPriceConfig() {
        if (priceConfig == null) {
            priceConfig = prefs.get("price_config", PriceConfig.class);
        }
        if (priceConfig == null) {
            priceConfig = new PriceConfig();
        }
        // Filled segments are written back so the cached config carries them from then on.
        if (priceConfig.startingConfigs == null || priceConfig.startingConfigs.size() == 0) {
            fillSegments(priceConfig);
            prefs.put("price_config", priceConfig);
        }

        return priceConfig;

    }

    public boolean isUseDidiView() {
        if (useDidiView == null) {
            useDidiView = prefs.get("use_didi_view", boolean.class);
        }
        // With nothing cached, the flag defaults to true and is stored.
        if (useDidiView == null) {
            useDidiView = true;
            prefs.put("use_didi_view", useDidiView);
        }
        return useDidiView;
    }
}
