/*
 * Holds the distance pricing rules and the waiting-fee mode, plus hour-of-day segments whose start
 * price and start distance replace the base ones. findSegment picks the segment for an order's
 * start hour, and OrderPricing falls back to the base values when it returns null.
 */
package com.sydalio.daijia.alliance.modules.order.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.json.core.annotation.JsonField;
import com.sydalio.daijia.alliance.util.DateUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 价格配置
 */
public class PriceConfig implements Parcelable {
    /** 起步价对应的距离 */
    @JsonField(name = "starting_distance")
    public double startingDistance;
    /** 继加的最小距离 */
    @JsonField(name = "step_distance")
    public double stepDistance;
    @JsonField(name = "starting_price")
    /** 起步价 */
    public double startingPrice;
    /** 继加的价格 */
    @JsonField(name = "step_price")
    public double stepPrice;
    /** 等待费是否按滴滴方式计算 **/
    @JsonField(name = "waiting_fee_is_didi_mode")
    public boolean waitingFeeDidiMode = true;
    // 时间段费用
    @JsonField(name = "starting_configs")
    public List<PriceSegment> startingConfigs = new ArrayList<PriceSegment>();

    /**
     * The defaults charge 40 for the first 10 of distance and 20 for each further step of 5, with
     * the per-minute waiting fee.
     */
    public PriceConfig(){
        this.startingDistance = 10;
        this.stepDistance = 5;
        this.startingPrice = 40;
        this.stepPrice = 20;
        this.waitingFeeDidiMode = true;
    }

    public PriceConfig(Parcel parcel) {
        readFromParcel(parcel);
    }

    /**
     * Field initializers have already run here, so the list is normally present and readTypedList
     * fills it with the parcelled segments; the read order mirrors writeToParcel.
     */
    private void readFromParcel(Parcel parcel) {
        startingDistance = parcel.readDouble();
        stepDistance = parcel.readDouble();
        startingPrice = parcel.readDouble();
        stepPrice = parcel.readDouble();
        waitingFeeDidiMode = parcel.readByte() != 0;
        if (startingConfigs == null) {
            startingConfigs = new ArrayList<PriceSegment>();
        }
        parcel.readTypedList(startingConfigs, PriceSegment.CREATOR);
    }

    private boolean isInRange(int hour, PriceSegment segment) {
        boolean value = false;
        // Hours are half-open, so begin 8 and end 18 cover 8 through 17. When begin is not below
        // end, the window wraps past midnight: 22 to 6 covers 22, 23 and 0 through 5, and equal
        // begin and end cover every hour.
        if (segment.beginTime < segment.endTime) {
            if (segment.beginTime <= hour && hour < segment.endTime) {
                value = true;
            }
        } else {
            if (segment.beginTime <= hour || hour < segment.endTime) {
                value = true;
            }
        }
        return value;
    }

    public PriceSegment findSegment(Order order) {
        // 起步单价
        int hour = DateUtil.getHourOfDay(order.drivingTime == 0 ? order.acceptTime : order.drivingTime);
        // The first segment in list order that covers the hour wins; the result is null when the
        // list is null or no segment matches.
        if (startingConfigs != null) {
            for (PriceSegment item : startingConfigs) {
                if (isInRange(hour, item)) {
                    // 判定合适的时间段
                    return item;
                }
            }
        }
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeDouble(startingDistance);
        parcel.writeDouble(stepDistance);
        parcel.writeDouble(startingPrice);
        parcel.writeDouble(stepPrice);
        parcel.writeByte((byte) (waitingFeeDidiMode ? 1 : 0));
        parcel.writeTypedList(startingConfigs);
    }

    public static final Creator<PriceConfig> CREATOR = new Creator<PriceConfig>() {
        @Override
        public PriceConfig createFromParcel(Parcel parcel) {
            return new PriceConfig(parcel);
        }

        @Override
        public PriceConfig[] newArray(int size) {
            return new PriceConfig[size];
        }
    };
}
