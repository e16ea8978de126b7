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
     * 订单状态变化
     */
    void onOrderUpdated(Order order);

    /**
     * 开始或结束等候
     */
    void onWaitingChanged(Order order);

    /**
     * 里程变化
     */
    void onDistanceChanged(Order order);

    /**
     * 等候时长调整
     */
    void onWaitingTimeChanged(Order order);
}
