/*
 * Prices an order as its waiting fee plus its distance fee. Both halves use the order's own price
 * config, then the client's shared config, then a default PriceConfig. The distance fee starts
 * from the time-of-day segment for the order's start hour, or from the base start values plus a
 * per-slot surcharge, and adds whole steps past the start distance. The waiting fee follows the
 * config's waiting mode.
 */
package com.sydalio.daijia.alliance.modules.order;

import com.sydalio.daijia.alliance.modules.order.model.Order;
import com.sydalio.daijia.alliance.modules.order.model.PriceConfig;
import com.sydalio.daijia.alliance.modules.order.model.PriceSegment;

/**
 * 订单计价
 */
public class OrderPricing {

    /**
     * 计算费用
     */
    public static double calculateFee(Order order) {
        return calculateTimeFee(order) + calculateDistanceFee(order);
    }

    /**
     * 计算里程费
     */
    public static double calculateDistanceFee(Order order) {
        // The order's own config wins; the shared client config is the fallback, and the default
        // config when the client has none (not connected, or the call failed).
        PriceConfig priceConfig = order.priceConfig != null ?
                order.priceConfig : OrderServiceClient.getInstance().getConfig();
        if (priceConfig == null) {
            priceConfig = new PriceConfig();
        }
        PriceSegment segment = priceConfig.findSegment(order);
        double startingDistance = segment == null ? priceConfig.startingDistance : segment.distance;
        // Without a segment, each time slot adds 20 to the start price, so slot 2 on the default
        // 40 gives 60.
        double startingPrice = segment == null ? priceConfig.startingPrice + 20 * order.getTimeSlot() : segment.price;
        double price = startingPrice;
        if (order.getDistance() >= startingDistance) {
            double value = order.getDistance() - startingDistance;
            double temp = value / priceConfig.stepDistance;
            // A partial step is billed only when its remainder reaches 0.1. With the default start
            // distance of 10 and step of 5, a distance of 17.3 leaves 7.3, which is one full step
            // plus 2.3, so two steps are billed; 15.05 leaves a remainder of 0.05, so one step.
            double count = (value % priceConfig.stepDistance >= 0.1) ? (int) temp + 1 : (int) temp;
            price += count * priceConfig.stepPrice;
        }
        return price;
    }

    /**
     * 计算时间费（等待费）
     */
    public static double calculateTimeFee(Order order) {
        PriceConfig priceConfig = order.priceConfig != null ?
                order.priceConfig : OrderServiceClient.getInstance().getConfig();
        if (priceConfig == null) {
            priceConfig = new PriceConfig();
        }
        return priceConfig.waitingFeeDidiMode ? calculateMinuteFee(order) : calculateQuarterHourFee(order);
    }

    /**
     * 按滴滴规则计算等待费，10分钟后，每1分钟1元
     */
    private static double calculateMinuteFee(Order order) {
        long freeTime = 10 * 60 * 1000;
        long chargedTime = order.getWaitingTime() - freeTime;
        if (chargedTime < 0) {
            chargedTime = 0;
        } else {
            // 目前最小计时单位是1秒
            chargedTime = chargedTime / 1000 * 1000;
        }
        // Charged time is cut to whole seconds before rounding up, so 10 min 0.5 s costs 0 while
        // 12 min 30 s costs ceil(2.5) = 3.
        double chargedMinutes = chargedTime / (60 * 1000D);
        return Math.ceil(chargedMinutes) * 1D;
    }

    /**
     * 按刻钟计算等待费，15分钟后，每15分钟10元
     */
    private static double calculateQuarterHourFee(Order order) {
        long freeTime = 15 * 60 * 1000;
        long chargedTime = order.getWaitingTime() - freeTime;
        if (chargedTime < 0) {
            chargedTime = 0;
        } else {
            // 目前最小计时单位是1秒
            chargedTime = chargedTime / 1000 * 1000;
        }
        // 40 minutes of waiting leaves 25 minutes charged, ceil(1.67) = 2 quarters, so the fee is
        // 20.
        double chargedQuarters = chargedTime / (15 * 60 * 1000D);
        return Math.ceil(chargedQuarters) * 10;
    }
}
