package com.sydalio.daijia.alliance.modules.order;

import com.sydalio.daijia.alliance.modules.order.model.Order;
import com.sydalio.daijia.alliance.modules.order.model.PriceConfig;

import java.util.List;

/**
 * Binder stub: every incoming call is passed straight to the OrderManager or OrderConfigManager
 * singletons, so this class holds no state of its own. Calls from other processes arrive on binder
 * threads, so the managers must tolerate being called off the main thread.
 */
public class OrderServiceBridge extends IOrderManager.Stub {

    @Override
    public void addIncome(double distance) {
        OrderManager.getInstance().addIncome(distance);
    }

    @Override
    public void reportStatus(int status, long timeMillis, boolean accuracy, float speed, double distance, String str) {

    }

    @Override
    public void addDuration(long orderId) {
        OrderManager.getInstance().addDuration(orderId);
    }

    @Override
    public void setOrderInfo(PriceConfig config) {
        OrderConfigManager.getInstance().setPriceConfig(config);
    }

    /**
     * Pair each registration with unregisterCallback on the same listener.
     */
    @Override
    public void registerCallback(OrderManagerListener listener) {
        OrderManager.getInstance().registerCallback(listener);
    }

    @Override
    public void setOrderNo(String orderNo) {
    }

    @Override
    public void updateOrders(List<Order> orders) {
        OrderManager.getInstance().removeCompletedOrders(orders);
    }

    /**
     * Writes the same flag that isRunning reads back, so the two stay consistent.
     */
    @Override
    public void setListening(boolean value) {
        OrderConfigManager.getInstance().setUseDidiView(value);
    }

    @Override
    public boolean isRunning() {
        return OrderConfigManager.getInstance().isUseDidiView();
    }

    /**
     * Returns the manager's list of completed orders, the same list updateOrders prunes.
     */
    @Override
    public List<Order> getOrders() {
        return OrderManager.getInstance().getCompletedOrders();
    }

    @Override
    public void unregisterCallback(OrderManagerListener listener) {
        OrderManager.getInstance().unregisterCallback(listener);
    }

    @Override
    public Order getCurrentOrder() {
        return OrderManager.getInstance().getCurrentOrder();
    }

    @Override
    public PriceConfig getOrderInfo() {
        return OrderConfigManager.getInstance().getPriceConfig();
    }

    @Override
    public boolean isActive() {
        return OrderManager.getInstance().createOrder();
    }

    @Override
    public void cancel() {
        OrderManager.getInstance().startOrderTracking();
    }

    @Override
    public void start() {
        OrderManager.getInstance().markArrived();
    }

    @Override
    public void stop() {
        OrderManager.getInstance().markPickedUp();
    }

    @Override
    public void pause() {
        OrderManager.getInstance().finishOrder();
    }

    @Override
    public void resume() {
        OrderManager.getInstance().startWaiting();
    }

    @Override
    public void finish() {
        OrderManager.getInstance().stopWaiting();
    }

    @Override
    public void reset() {
        OrderManager.getInstance().cancelOrder();
    }
}
