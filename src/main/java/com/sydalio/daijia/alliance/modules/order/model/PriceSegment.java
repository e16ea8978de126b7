/*
 * Describes one pricing window of whole hours, from beginTime up to but not including endTime,
 * with the start price and start distance that apply inside it.
 */
package com.sydalio.daijia.alliance.modules.order.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.json.core.annotation.JsonField;
import com.sydalio.daijia.alliance.util.CommonUtil;

public class PriceSegment implements Parcelable {
    /** 起始时间 */
    @JsonField(name = "begin_time")
    public int beginTime;
    /** 结束时间 */
    @JsonField(name = "end_time")
    public int endTime;
    /** 金额 */
    @JsonField(name = "price")
    public double price;
    /** 里程 */
    @JsonField(name = "distance")
    public double distance;

    public PriceSegment() {

    }

    public PriceSegment(int beginTime, int endTime, double price, double distance) {
        this.beginTime = beginTime;
        this.endTime = endTime;
        this.price = price;
        this.distance = distance;
    }

    public String getEndTimeText() {
        // The text names the last minute inside the window: the hour before endTime followed by
        // ":59". An endTime of 6 shows hour 5, and an endTime of 0 wraps to 23.
        int time = (endTime - 1) < 0 ? 23 : (endTime - 1);
        String strTime = CommonUtil.padLeft(String.valueOf(time), 2, '0');
        strTime += ":59";
        return strTime;
    }

    /**
     * Reads begin, end, price and distance in the order writeToParcel writes them, so the two must
     * change together.
     */
    protected PriceSegment(Parcel parcel) {
        beginTime = parcel.readInt();
        endTime = parcel.readInt();
        price = parcel.readDouble();
        distance = parcel.readDouble();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(beginTime);
        dest.writeInt(endTime);
        dest.writeDouble(price);
        dest.writeDouble(distance);
    }

    public static final Creator<PriceSegment> CREATOR = new Creator<PriceSegment>() {
        @Override
        public PriceSegment createFromParcel(Parcel in) {
            return new PriceSegment(in);
        }

        @Override
        public PriceSegment[] newArray(int size) {
            return new PriceSegment[size];
        }
    };
}
