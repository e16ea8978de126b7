/*
 * Records one order's milestone times and coordinate counts, carried both as JSON under the given
 * names and as a Parcel in a fixed field order. Equality is by order id alone.
 */
package com.sydalio.daijia.alliance.modules.order.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.json.core.annotation.JsonField;
import com.json.core.annotation.JsonExclude;

public class OrderLog implements Parcelable {
    @JsonField(name = "order_id")
    public String orderId;
    @JsonField(name = "accept_time")
    public long acceptTime;
    @JsonField(name = "arrival_time")
    public long arrivalTime;
    @JsonField(name = "driving_time")
    public long drivingTime;
    @JsonField(name = "to_submit_time")
    public long toSubmitTime;
    @JsonField(name = "complete_time")
    public long completeTime;
    @JsonField(name = "coord_count")
    public int coordCount;
    @JsonField(name = "valid_coord_count")
    public int validCoordCount;
    @JsonField(name = "valid_gps_coord_count")
    public int validGpsCoordCount;
    @JsonField(name = "restart_loc_count")
    public int restartLocCount;

    /**
     * Excluded from JSON and not written to the Parcel either, so this value stays with the
     * in-memory object and is 0 on any copy read from a Parcel.
     */
    @JsonExclude
    public long recordTime;

    public OrderLog() {

    }

    protected OrderLog(Parcel parcel) {
        readFromParcel(parcel);
    }

    /**
     * Reads in the same order writeToParcel writes: the id, then five times, then four counts. Any
     * new field must be added at the same position in both methods.
     */
    public void readFromParcel(Parcel parcel) {
        orderId = parcel.readString();
        acceptTime = parcel.readLong();
        arrivalTime = parcel.readLong();
        drivingTime = parcel.readLong();
        toSubmitTime = parcel.readLong();
        completeTime = parcel.readLong();
        coordCount = parcel.readInt();
        validCoordCount = parcel.readInt();
        validGpsCoordCount = parcel.readInt();
        restartLocCount = parcel.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(orderId);
        parcel.writeLong(acceptTime);
        parcel.writeLong(arrivalTime);
        parcel.writeLong(drivingTime);
        parcel.writeLong(toSubmitTime);
        parcel.writeLong(completeTime);
        parcel.writeInt(coordCount);
        parcel.writeInt(validCoordCount);
        parcel.writeInt(validGpsCoordCount);
        parcel.writeInt(restartLocCount);
    }

    @Override
    public boolean equals(Object object) {
        if (object instanceof OrderLog) {
            // A log with an empty or null orderId equals no other log, including itself.
            if (!TextUtils.isEmpty(orderId) && orderId.equals(((OrderLog) object).orderId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Order reads its log with readParcelable, which locates this CREATOR to rebuild it.
     */
    public static final Creator<OrderLog> CREATOR = new Creator<OrderLog>() {
        @Override
        public OrderLog createFromParcel(Parcel parcel) {
            return new OrderLog(parcel);
        }

        @Override
        public OrderLog[] newArray(int size) {
            return new OrderLog[size];
        }
    };
}
