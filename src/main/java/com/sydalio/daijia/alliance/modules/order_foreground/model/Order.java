/*
 * Past-order record as the server returns it. Its Gson names match the keys OrderApi uploads, and
 * it is Serializable so it can travel in an intent extra.
 */
package com.sydalio.daijia.alliance.modules.order_foreground.model;

import com.sydalio.daijia.alliance.modules.order.model.PriceConfig;
import com.sydalio.daijia.alliance.net.JsonPathReader;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Order implements Serializable {
    @SerializedName("order_id")
    public String orderId;
    @SerializedName("order_time")
    public long orderTime;
    @SerializedName("drive_time")
    public long driveTime;
    @SerializedName("end_time")
    public long endTime;
    @SerializedName("start_address")
    public String startAddress;
    @SerializedName("dest_address")
    public String destAddress;
    @SerializedName("distance")
    public double distance;
    @SerializedName("adjust_distance")
    public double adjustDistance;
    @SerializedName("waiting_time")
    public long waitingTime;
    @SerializedName("adjust_waiting_time")
    public long adjustWaitingTime;
    @SerializedName("ser_detail")
    public String serDetail;

    /**
     * Cache for the parsed serDetail; getPriceConfig fills it on first use.
     */
    private PriceConfig detail;

    public PriceConfig getPriceConfig() {
        // Parsed at most once per non-null result. If serDetail is null, Gson returns null, so
        // each call parses again and returns null.
        if (detail == null) {
            detail = JsonPathReader.getGson().fromJson(serDetail, PriceConfig.class);
        }

        return detail;
    }
}
