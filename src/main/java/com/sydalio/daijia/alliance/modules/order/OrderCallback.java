package com.sydalio.daijia.alliance.modules.order;

import com.sydalio.daijia.alliance.modules.order.model.Order;

/**
 * 订单事件回调接口
 */
public interface OrderCallback {
    /**
     * 接单
     */
    void onOrderAccepted(Order order);

    /**
     * 到达
     */
    void onOrderArrived(Order order);

    /**
     * 开始行驶
     */
    void onDrivingStarted(Order order);

    /**
     * 完成
     */
    void onOrderCompleted(Order order);

    /**
     * 取消
     */
    void onOrderCanceled(Order order);
}
