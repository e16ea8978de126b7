/*
 * Moves one order through its states and records each step: markArrived sets state 1, startDriving
 * 2, endDriving 5, and completeOrder or cancelOrder 3 or 4. The steps that set a state log through
 * OrderLogManager, and arriving, starting and ending also stamp the time and the last known
 * address. Every step saves the order under current_order. Location fixes go to LocationTracker
 * and waiting time to WaitingTimer, both built around the same order. After completeOrder or
 * cancelOrder the order field is null, so no other method may be called on this tracker.
 */
package com.sydalio.daijia.alliance.modules.order;

import com.sydalio.daijia.alliance.modules.location.LocationManager;
import com.sydalio.daijia.alliance.modules.location.address.Address;
import com.sydalio.daijia.alliance.modules.order.model.Order;
import com.sydalio.daijia.alliance.util.ObjectCache;

/**
 * 记录一次订单开始到结束的全部过程
 * 包括: 司机到达目的地地址、坐标，开始代驾地址、坐标、时间，结束代驾地址、坐标、时长等
 */
class OrderTracker {
    private LocationTracker locationTracker;
    private WaitingTimer timer;
    private Order order;
    private ObjectCache prefs;
    /**
     * Starts at 0, so the first location recorded while driving saves at once.
     */
    private long lastSaveTime;

    public OrderTracker(Order order, ObjectCache prefs) {
        this.prefs = prefs;
        this.order = order;
        locationTracker = new LocationTracker(order);
        timer = new WaitingTimer(order);
    }

    private void saveOrder() {
        prefs.put("current_order", order);
        lastSaveTime = System.currentTimeMillis();
    }

    public void markArrived() {
        order.state = 1;

        order.arrivalTime = System.currentTimeMillis();
        order.arrivalAddress = LocationManager.getInstance().getLastAddress();
        saveOrder();
        OrderLogManager.getInstance().recordArrival(order);
    }

    /**
     * Points are tracked only while the order is driving, and in that path the order is saved at
     * most once every 20000 ms. Returns whether the point was kept as valid.
     */
    public boolean recordLocation(Address location) {
        boolean valid = false;
        if (order.isDriving()) {
            valid = locationTracker.track(location);
            if (System.currentTimeMillis() - lastSaveTime > 20000L) {
                saveOrder();
            }
        }
        return valid;
    }

    public void startDriving() {
        order.state = 2;
        order.drivingTime = System.currentTimeMillis();
        order.drivingAddress = LocationManager.getInstance().getLastAddress();
        // Called before saveOrder so any waiting time the timer adds to the order is in the saved
        // copy.
        timer.accumulateWaitingTime();
        saveOrder();
        OrderLogManager.getInstance().recordPickup(order);
    }

    public void endDriving() {
        order.state = 5;
        timer.accumulateWaitingTime();
        order.completeTime = System.currentTimeMillis();
        order.completeAddress = LocationManager.getInstance().getLastAddress();
        order.priceConfig = OrderConfigManager.getInstance().getPriceConfig();   // 固化订单当时的价格信息
        saveOrder();
        OrderLogManager.getInstance().recordDropoff(order);
    }

    public void completeOrder() {
        order.state = 3;
        // Logged before the field is cleared. The save that follows then writes null under
        // current_order.
        OrderLogManager.getInstance().recordCompletion(order);
        order = null;
        saveOrder();
    }

    public void resumeTimer() {
        timer.markStart();
        saveOrder();
    }

    public void pauseTimer() {
        timer.accumulateWaitingTime();
        saveOrder();
    }

    public void cancelOrder() {
        order.state = 4;
        // A cancelled order's log is dropped instead of recorded.
        OrderLogManager.getInstance().dropLog(order);
        order = null;
        saveOrder();
    }
}
