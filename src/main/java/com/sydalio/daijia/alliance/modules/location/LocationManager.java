/*
 * Wraps the Baidu LocationClient to get device positions and convert them to Address objects. The
 * latest fresh position is saved in the "location" ObjectCache and passed to registered
 * LocationCallback listeners. LocationRequester owns the client and its scan interval, and its
 * listener hands each converted result to dispatchLocation. Cached or offline results are never
 * delivered; they trigger a throttled relocate instead. With a scan span of 0, the client is
 * stopped after a fresh fix, except in a non-order process while an order is current. pause and
 * resume control delivery and relocation, but fresh positions are still saved.
 */
package com.sydalio.daijia.alliance.modules.location;

import android.os.Handler;

import com.sydalio.daijia.alliance.App;
import com.sydalio.daijia.alliance.modules.location.address.Address;
import com.sydalio.daijia.alliance.modules.order.OrderServiceClient;
import com.sydalio.daijia.alliance.util.CommonUtil;
import com.sydalio.daijia.alliance.util.Logger;
import com.sydalio.daijia.alliance.util.ObjectCache;
import com.sydalio.daijia.alliance.util.ProcessUtils;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import java.util.ArrayList;
import java.util.List;

/**
 * 定位管理器
 *
 */

public class LocationManager {

    private static LocationManager instance;
    private static ObjectCache storage = ObjectCache.getInstance("location");
    /**
     * Each start creates a new client and stop discards it, so isRunning is just a null check on
     * the client.
     */
    private LocationRequester requester = new LocationRequester();
    private List<LocationCallback> listeners = new ArrayList<>(2);
    private Address lastAddress;
    /**
     * Time of the last relocate decision for a cached result; it starts at 0, so the first cached
     * result relocates at once.
     */
    private long lastLocateTime;
    private boolean paused = false;

    /**
     * 百度定位请求
     */
    private class LocationRequester {
        //扫描间隔，0代表单次定位
        private int scanSpan = 0;
        //定位客户端
        private LocationClient client = null;
        //定位结果监听
        private BDLocationListener listener = new BDLocationListener() {
            @Override
            public void onConnectHotSpotMessage(String connectWifiMac, int hotSpotState) {
                //不管
            }

            @Override
            public void onReceiveLocation(BDLocation location) {
                Address address = new Address();
                //定位类型匹配
                switch (location.getLocType()) {
                    case BDLocation.TypeGpsLocation:
                        address.type = Address.TYPE_GPS;
                        break;
                    case BDLocation.TypeNetWorkLocation:
                        address.type = Address.TYPE_NETWORK;
                        break;
                    case BDLocation.TypeCacheLocation:
                        address.type = Address.TYPE_CACHE;
                        break;
                    case BDLocation.TypeOffLineLocation:
                        address.type = Address.TYPE_OFFLINE_CACHE;
                        break;
                    //无效返回null
                    default:
                        address = null;
                }

                //返回结果
                if(address != null) {
                    address.latitude = location.getLatitude();
                    address.longitude = location.getLongitude();
                    address.radius = location.getRadius();
                    address.direction = location.getDirection();
                    address.speed = location.getSpeed();
                    // BDLocation gives the time as a string, which CommonUtil.parseDateTime turns
                    // into the long time field.
                    address.time = CommonUtil.parseDateTime(location.getTime());
                    address.name = location.getAddrStr();
                    address.description = location.getLocationDescribe();

                    dispatchLocation(address);
                }
            }
        };

        private synchronized void stop() {
            if (client != null) {
                client.stop();
                client = null;
            }
        }

        /**
         * This does not stop an existing client; restartLocating and relocate call stop first.
         */
        private synchronized void start(int scanSpan) {
            this.scanSpan = scanSpan;
            client = new LocationClient(App.getInstance());
            client.registerLocationListener(listener);
            configure(scanSpan);
            client.start();
        }

        private void configure(int scanSpan) {
            // A span of exactly 5000 ms stops the address and location-description lookups from
            // being requested, so those results carry less text.
            boolean cacheMode = scanSpan == 5000;
            LocationClientOption option = new LocationClientOption();
            option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
            // Latitude and longitude come back in Baidu's bd09ll coordinate system.
            option.setCoorType("bd09ll");
            option.setScanSpan(scanSpan);
            option.setIsNeedAddress(!cacheMode);
            option.setIsNeedLocationDescribe(!cacheMode);
            option.setOpenGps(true);
            option.setLocationNotify(false);
            option.setIsNeedLocationPoiList(false);
            option.setIgnoreKillProcess(false);
            option.SetIgnoreCacheException(false);
            option.setEnableSimulateGps(false);
            option.disableCache(true);
            client.setLocOption(option);
        }

        private boolean isRunning() {
            return client != null;
        }
    }

    private LocationManager() {
    }

    public static LocationManager getInstance() {
        if (instance == null) {
            instance = new LocationManager();
        }
        return instance;
    }

    private void saveLastAddress(Address address) {
        lastAddress = address;
        storage.put("last_address", address);
    }

    private void dispatchLocation(final Address address) {
        // Example: a cached result 2000 ms after the last decision posts relocate with a 3000 ms
        // delay, while one arriving 6000 ms later relocates immediately. new Handler() binds to
        // the looper of the thread that delivers the result.
        if (address.isCachedOrOffline()) {
            if (!paused) {
                long elapsed = System.currentTimeMillis() - lastLocateTime;
                if (elapsed > 5000) {
                    relocate();
                } else {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            relocate();
                        }
                    }, 5000 - elapsed);
                }
                // This is recorded on both branches, so results that arrive during a pending delay
                // are measured from this moment.
                lastLocateTime = System.currentTimeMillis();
            }
        } else {
            // Fresh results are saved even while paused, so getLastAddress stays current.
            saveLastAddress(address);
            if (!paused) {
                Logger.log("LOCATION", "address:" + address);
                for (LocationCallback listener : listeners) {
                    if (listener != null) {
                        listener.onLocation(address);
                    }
                }
                // In single-shot mode the order process always stops after a fix; any other
                // process stops only when OrderServiceClient reports no current order.
                if (requester.scanSpan == 0) {
                    //根据进程不同停止定位
                    if (ProcessUtils.isOrderProcess()) {
                        requester.stop();
                    } else {
                        if (OrderServiceClient.getInstance().getCurrentOrder() == null) {
                            requester.stop();
                        }
                    }
                }
            }
        }
    }

    public void startLocating(int scanSpan) {
        requester.start(scanSpan);
    }

    public void restartLocating(int scanSpan, boolean force) {
        // Example: while running at 5000, restartLocating(5000, false) does nothing, but
        // restartLocating(0, false) switches to single-shot.
        if (force || !requester.isRunning() || requester.scanSpan != scanSpan) {
            requester.stop();
            requester.start(scanSpan);
        }
    }

    public void addListener(LocationCallback listener) {
        // contains compares with equals, so adding the same listener twice registers it once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void clearLastAddress() {
        saveLastAddress(null);
    }

    public void removeListener(LocationCallback listener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    public Address getLastAddress() {
        if (lastAddress == null) {
            // Falls back to the cache; after clearLastAddress the field is null, so this reads
            // storage again.
            lastAddress = storage.get("last_address", Address.class);
        }
        return lastAddress;
    }

    public int getScanSpan() {
        return requester.scanSpan;
    }

    /**
     * 刷新定位信息
     */
    public void relocate() {
        // Reuses the current span, so a single-shot request stays single-shot.
        stopLocating();
        startLocating(requester.scanSpan);
    }

    /**
     * 停止定位
     */
    public void stopLocating() {
        requester.stop();
    }

    /**
     * 暂停定位
     */
    public void pause() {
        // Affects only dispatchLocation; the client keeps running while paused.
        paused = true;
    }

    public void resume() {
        paused = false;
    }

}
