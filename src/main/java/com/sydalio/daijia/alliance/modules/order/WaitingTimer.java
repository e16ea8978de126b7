/*
 * Accumulates an order's waiting time into its waitingTime field. markStart stamps the current
 * time, and accumulateWaitingTime adds the time since the start point and clears the stamp, so the
 * two calls alternate.
 */
package com.sydalio.daijia.alliance.modules.order;

import com.sydalio.daijia.alliance.modules.order.model.Order;

class WaitingTimer {
    private Order order;

    public WaitingTimer(Order order) {
        this.order = order;
    }

    // 计时起点：已开始等待则取开始等待时间，否则取到达时间
    private long getStartedAt() {
        return order.startWaitingTime != 0 ? order.startWaitingTime : order.arrivalTime;
    }

    public void markStart() {
        order.startWaitingTime = System.currentTimeMillis();
    }

    // 累计等待时间
    public void accumulateWaitingTime() {
        long time = 0;
        // In state 1 or 2, a wait with no stamp is measured from arrival; in later states, only an
        // open stamp counts.
        if (order.state <= 2) {
            time = System.currentTimeMillis() - getStartedAt();
        } else if (order.startWaitingTime != 0) {
            time = System.currentTimeMillis() - order.startWaitingTime;
        }
        if (time < 0) {
            time = 0;
        }
        order.waitingTime = order.waitingTime + time;
        order.startWaitingTime = 0;
    }
}
