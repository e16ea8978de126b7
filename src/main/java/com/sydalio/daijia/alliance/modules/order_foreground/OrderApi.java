/*
 * Wraps the two order endpoints used by the foreground screens: a paged fetch of past orders and
 * an upload of one finished trip. Both build a request from key/value pairs, start it at once, and
 * return the HttpRequest so the caller can keep it, as the history list does to cancel a page
 * load. Results come back only through the Callback passed in.
 */
package com.sydalio.daijia.alliance.modules.order_foreground;

import com.sydalio.daijia.alliance.common.CommonParams;
import com.sydalio.daijia.alliance.modules.order.OrderPricing;
import com.sydalio.daijia.alliance.modules.order_foreground.model.Order;
import com.sydalio.daijia.alliance.net.Callback;
import com.sydalio.daijia.alliance.net.HttpRequest;
import com.sydalio.daijia.alliance.net.JsonPathReader;
import com.sydalio.daijia.alliance.util.CommonUtil;

import java.util.HashMap;
import java.util.List;

public class OrderApi extends CommonParams {

    /**
     * page and pageSize go out as "page" and "page_count". The reply list is read from the
     * "data.data" path and parsed as List<Order> through the parameterized type built below.
     */
    public static HttpRequest<List<Order>> getOrderList(
            int page,
            int pageSize,
            Callback<List<Order>> callback) {
        HttpRequest<List<Order>> request = new HttpRequest<List<Order>>(
                "order/list",
                buildParams(
                        "page", page,
                        "page_count", pageSize
                )
        );
        request.send("data.data",
                CommonUtil.newParameterizedType(List.class, Order.class),
                callback);
        return request;
    }

    /**
     * Uploads one completed order. Distance and waiting fees are recomputed with OrderPricing
     * rather than read from the order. The price config goes as a JSON string under "ser_detail",
     * which the history Order parses back in getPriceConfig().
     */
    public static HttpRequest<Void> addOrder(final com.sydalio.daijia.alliance.modules.order.model.Order order, Callback<Void> callback) {
        HashMap<String, String> map = buildParams(
                "order_id", order.id,
                "order_time", order.acceptTime,
                "drive_time", order.drivingTime,
                "end_time", order.completeTime,
                "distance", order.distance,
                "adjust_distance", order.adjustDistance,
                "distance_fee", OrderPricing.calculateDistanceFee(order),
                "waiting_time", order.waitingTime,
                "adjust_waiting_time", order.adjustWaitingTime,
                "waiting_fee", OrderPricing.calculateTimeFee(order),
                "ser_detail", JsonPathReader.getGson().toJson(order.priceConfig),
                "log", JsonPathReader.getGson().toJson(order.orderLog)
        );

        // Start coordinates and name are sent only when a start location exists. A missing name
        // becomes "" so start_address is still sent along with the coordinates.
        if (order.drivingAddress != null) {
            map.put("start_lat", String.valueOf(order.drivingAddress.latitude));
            map.put("start_lng", String.valueOf(order.drivingAddress.longitude));
            String address = order.drivingAddress.name;
            if (address == null) address = "";
            map.put("start_address", address);
        }

        // The end location follows the same rule, under the dest_ keys.
        if (order.completeAddress != null) {
            map.put("dest_lat", String.valueOf(order.completeAddress.latitude));
            map.put("dest_lng", String.valueOf(order.completeAddress.longitude));
            String address = order.completeAddress.name;
            if (address == null) address = "";
            map.put("dest_address", address);
        }
        // This upload goes through post with Void as the result type, so a success carries no
        // data.
        HttpRequest<Void> request = new HttpRequest<Void>("order/add", map);
        request.post(Void.class, callback);
        return request;
    }
}
