/*
 * Serves the IOrderManager binder interface by handing calls to two singletons. Order lifecycle
 * steps, distance and waiting adjustments, listener registration and the completed-order list go
 * to OrderManager, while the price config and the view flag go to OrderConfigManager. The bridge
 * keeps no state of its own, so results come from those managers.
 */
package com.sydalio.daijia.alliance.modules.order;

import com.sydalio.daijia.alliance.modules.order.model.Order;
import com.sydalio.daijia.alliance.modules.order.model.PriceConfig;

import java.util.List;

public class OrderServiceBridge extends IOrderManager.Stub {

    @Override
    public void adjustDistance(double delta) {
        OrderManager.getInstance().adjustDistance(delta);
    }

    @Override
    public void reportStatus(int status, long timeMillis, boolean accuracy, float speed, double distance, String str) {

    }

    @Override
    public void adjustWaitingTime(long delta) {
        OrderManager.getInstance().adjustWaitingTime(delta);
    }

    @Override
    public void setPriceConfig(PriceConfig config) {
        // An order without its own config is priced by OrderPricing from OrderServiceClient's
        // config, not from the one stored here.
        OrderConfigManager.getInstance().setPriceConfig(config);
    }

    @Override
    public void registerCallback(OrderManagerListener listener) {
        // The listener is passed on as given; unregisterCallback below hands its argument to the
        // same manager.
        OrderManager.getInstance().registerCallback(listener);
    }

    @Override
    public void setOrderNo(String orderNo) {
    }

    @Override
    public void removeCompletedOrders(List<Order> orders) {
        OrderManager.getInstance().removeCompletedOrders(orders);
    }

    /**
     * Writes the same flag that isUseDidiView reads back, so the two stay consistent.
     */
    @Override
    public void setUseDidiView(boolean useDidiView) {
        OrderConfigManager.getInstance().setUseDidiView(useDidiView);
    }

    @Override
    public boolean isUseDidiView() {
        return OrderConfigManager.getInstance().isUseDidiView();
    }

    /**
     * Returns the manager's list of completed orders, the same list removeCompletedOrders prunes.
     */
    @Override
    public List<Order> getCompletedOrders() {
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
    public PriceConfig getPriceConfig() {
        return OrderConfigManager.getInstance().getPriceConfig();
    }

    /**
     * The boolean from OrderManager.createOrder is returned unchanged.
     */
    @Override
    public boolean createOrder() {
        return OrderManager.getInstance().createOrder();
    }

    /**
     * The lifecycle calls from here on take no order argument and return nothing, so OrderManager
     * decides which order they act on and whether the step goes ahead.
     */
    @Override
    public void markArrived() {
        OrderManager.getInstance().markArrived();
    }

    @Override
    public void startDriving() {
        OrderManager.getInstance().startDriving();
    }

    @Override
    public void endDriving() {
        OrderManager.getInstance().endDriving();
    }

    @Override
    public void submitOrder() {
        OrderManager.getInstance().submitOrder();
    }

    @Override
    public void startWaiting() {
        OrderManager.getInstance().startWaiting();
    }

    @Override
    public void stopWaiting() {
        OrderManager.getInstance().stopWaiting();
    }

    @Override
    public void cancelOrder() {
        OrderManager.getInstance().cancelOrder();
    }
}
