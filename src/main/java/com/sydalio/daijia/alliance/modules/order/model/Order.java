/*
 * Holds one order's state, timestamps, addresses, distance and waiting figures, price config and
 * log, carried both as JSON under the given names and as a Parcel in a fixed field order. A new
 * order gets a generated id, state 1 and the accept time. getDistance and getWaitingTime combine
 * measured values with manual adjustments, and getTimeSlot buckets the start hour into the slot
 * that OrderPricing multiplies by 20 when no price segment matches.
 */
package com.sydalio.daijia.alliance.modules.order.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.json.core.annotation.JsonField;
import com.sydalio.daijia.alliance.modules.location.LocationManager;
import com.sydalio.daijia.alliance.modules.location.address.Address;
import com.sydalio.daijia.alliance.util.DateUtil;

/**
 * State codes: 1 new, 2 driving, 3 completed, 4 canceled, 5 driving ended.
 */
public class Order implements Parcelable {
    @JsonField(name = "id")
    public String id;
    /** 是否滴滴模式 */
    @JsonField(name = "is_didi_mode")
    public boolean didiMode;
    /** 行驶里程 */
    @JsonField(name = "distance")
    public double distance;
    /** 校正里程 */
    @JsonField(name = "adjust_distance")
    public double adjustDistance;
    @JsonField(name = "waiting_time")
    public long waitingTime;
    /** 校正等待时间（毫秒） */
    @JsonField(name = "adjust_waiting_time")
    public long adjustWaitingTime;
    /** 订单状态 */
    @JsonField(name = "state")
    public int state;
    /** 开始等待时间 */
    @JsonField(name = "start_waiting_time")
    public long startWaitingTime;
    /** 接单时间 */
    @JsonField(name = "accept_time")
    public long acceptTime;
    /** 到达时间 */
    @JsonField(name = "arrival_time")
    public long arrivalTime;
    /** 开始行驶时间 */
    @JsonField(name = "driving_time")
    public long drivingTime;
    /** 完成时间 */
    @JsonField(name = "complete_time")
    public long completeTime;
    // 时间段
    private int timeSlot = -1;
    /** 接单地址 */
    @JsonField(name = "accept_address")
    public Address acceptAddress;
    /** 到达地址 */
    @JsonField(name = "arrival_address")
    public Address arrivalAddress;
    /** 开始行驶地址 */
    @JsonField(name = "driving_address")
    public Address drivingAddress;
    /** 完成地址 */
    @JsonField(name = "complete_address")
    public Address completeAddress;
    /** 费用配置 */
    @JsonField(name = "price_config")
    public PriceConfig priceConfig;
    /** 订单日志 */
    @JsonField(name = "order_log")
    public OrderLog orderLog;

    public Order(){

    }

    public Order(boolean didiMode) {
        this.id = generateId();
        this.didiMode = didiMode;
        this.state = 1;
        this.acceptTime = System.currentTimeMillis();
        Address address = LocationManager.getInstance().getLastAddress();
        // The last known address becomes the accept address only if it was recorded within 20
        // minutes before or after acceptance; otherwise acceptAddress stays null.
        if (address != null && Math.abs(address.time - acceptTime) < 20 * 60 * 1000) {
            this.acceptAddress = address;
        }
    }

    private String generateId() {
        // The id is the current millisecond time in uppercase hex followed by a random number
        // below 10000 in hex, so its length varies with that number, and two orders made in the
        // same millisecond differ only by the suffix.
        String timeString = String.format("%x", System.currentTimeMillis()).toUpperCase();
        String numString = String.format("%x", (int) (Math.random() * 10000)).toUpperCase();
        return timeString + numString;
    }

    /** 判断是新单 */
    public boolean isNew() {
        return state == 1;
    }

    /** 是否代驾中 */
    public boolean isDriving() {
        return state == 2;
    }

    /** 是否完成 */
    public boolean isCompleted() {
        return state == 3;
    }

    /** 是否结束代驾 */
    public boolean isDrivingEnded() {
        return state == 5;
    }

    /** 是否取消 */
    public boolean isCanceled() {
        return state == 4;
    }

    /** 是否开始等待 */
    public boolean hasStartedWaiting() {
        return startWaitingTime != 0;
    }

    /** 获取时间段 */
    public int getTimeSlot() {
        // The slot is computed once and then cached; it is not written to the Parcel, so a copy
        // read from a Parcel computes it afresh.
        if (timeSlot == -1) {
            timeSlot = 0;
            int hour = DateUtil.getHourOfDay(drivingTime == 0 ? acceptTime : drivingTime);
            if (hour >= 22 && hour < 23) {
                timeSlot = 1;
            }
            if (hour >= 23) {
                timeSlot = 2;
            }
            // Hours map as follows: 22 to slot 1, 23 to slot 2, 0 through 6 to slot 3, and 7
            // through 21 stay at slot 0. The hour is taken from the driving start or, before
            // driving, from acceptance.
            if (hour >= 0 && hour <= 6) {
                timeSlot = 3;
            }
        }
        return timeSlot;
    }

    public double getDistance() {
        // The manual correction is added to the measured distance and a negative total is clamped
        // to zero, e.g. 3.0 measured with -5.0 adjusted gives 0.
        double value = distance + adjustDistance;
        if (value < 0) {
            value = 0;
        }
        return value;
    }

    public long getWaitingTime() {
        long time = 0;
        // A new order counts all time since arrival as waiting and ignores the accumulated total
        // and any stamp.
        if (state < 2) {
            time = System.currentTimeMillis() - arrivalTime;
        } else {
            if (startWaitingTime != 0) {
                time = System.currentTimeMillis() - startWaitingTime;
                if (time < 0) {
                    time = 0;
                }
            }
            // In other states the result is the stored total plus any open stretch since
            // startWaitingTime. For example, 10 min stored and a wait opened 2 min ago give 12
            // min, and an adjustWaitingTime of -1 min makes it 11.
            time = waitingTime + time;
        }
        time = time + adjustWaitingTime;
        if (time < 0) {
            time = 0;
        }
        return time;
    }

    protected Order(Parcel parcel) {
        readFromParcel(parcel);
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them, so adding a field means
     * changing both methods at the same position.
     */
    public void readFromParcel(Parcel parcel) {
        id = parcel.readString();
        didiMode = parcel.readByte() != 0;
        distance = parcel.readDouble();
        adjustDistance = parcel.readDouble();
        waitingTime = parcel.readLong();
        adjustWaitingTime = parcel.readLong();
        state = parcel.readInt();
        startWaitingTime = parcel.readLong();
        acceptTime = parcel.readLong();
        arrivalTime = parcel.readLong();
        drivingTime = parcel.readLong();
        completeTime = parcel.readLong();
        acceptAddress = parcel.readParcelable(Address.class.getClassLoader());
        arrivalAddress = parcel.readParcelable(Address.class.getClassLoader());
        drivingAddress = parcel.readParcelable(Address.class.getClassLoader());
        completeAddress = parcel.readParcelable(Address.class.getClassLoader());
        priceConfig = parcel.readParcelable(PriceConfig.class.getClassLoader());
        orderLog = parcel.readParcelable(OrderLog.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(id);
        parcel.writeByte((byte) (didiMode ? 1 : 0));
        parcel.writeDouble(distance);
        parcel.writeDouble(adjustDistance);
        parcel.writeLong(waitingTime);
        parcel.writeLong(adjustWaitingTime);
        parcel.writeInt(state);
        parcel.writeLong(startWaitingTime);
        parcel.writeLong(acceptTime);
        parcel.writeLong(arrivalTime);
        parcel.writeLong(drivingTime);
        parcel.writeLong(completeTime);
        parcel.writeParcelable(acceptAddress, flags);
        parcel.writeParcelable(arrivalAddress, flags);
        parcel.writeParcelable(drivingAddress, flags);
        parcel.writeParcelable(completeAddress, flags);
        parcel.writeParcelable(priceConfig, flags);
        parcel.writeParcelable(orderLog, flags);
    }

    @Override
    public boolean equals(Object object) {
        if (object instanceof Order) {
            // Equality is by id alone, and an order with an empty or null id equals nothing, not
            // even itself.
            if (!TextUtils.isEmpty(id) && id.equals(((Order) object).id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * CREATOR rebuilds orders through the Parcel constructor, which is how readParcelable and
     * typed lists restore an Order.
     */
    public static final Creator<Order> CREATOR = new Creator<Order>() {
        @Override
        public Order createFromParcel(Parcel parcel) {
            return new Order(parcel);
        }

        @Override
        public Order[] newArray(int size) {
            return new Order[size];
        }
    };
}
