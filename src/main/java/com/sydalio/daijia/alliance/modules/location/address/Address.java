/*
 * A plain location record that LocationManager fills from Baidu results. It can be mapped to JSON
 * through its JsonField names and written to an Android Parcel. The type code decides how a record
 * is treated: 0 (GPS) and 1 (network) are real fixes, while 2 (offline) and 3 (cache) count as
 * stale for isCachedOrOffline. writeToParcel and readFromParcel must list the fields in the same
 * order, because a Parcel stores values without names.
 */
package com.sydalio.daijia.alliance.modules.location.address;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.json.mapper.annotation.JsonField;

/**
 * 位置信息
 *
 */

public class Address implements Parcelable {

    /**
     * 位置类型：实时（GPS）
     */
    public static final  int TYPE_GPS = 0;
    /**
     * 位置类型：网络
     */
    public static final  int TYPE_NETWORK = 1;
    /**
     * 地址类型：缓存
     */
    public static final  int TYPE_CACHE = 3;
    /**
     * 地址类型：离线（百度）
     */
    public static final int TYPE_OFFLINE_CACHE = 2;

    /**
     * 地址类型（
     *   0:GPS
     *   1:网络
     *   2:离线（百度）
     *   3:缓存
     * ）
     */
    @JsonField(name = "type")
    public int type;
    /**
     * 纬度
     */
    @JsonField(name = "lat")
    public double latitude;
    /**
     * 经度
     */
    @JsonField(name = "lng")
    public double longitude;
    /**
     * 半径
     */
    @JsonField(name = "radius")
    public float radius;
    /**
     * 方位
     */
    @JsonField(name = "direction")
    public float direction;
    /**
     * 速度
     */
    @JsonField(name = "speed")
    public float speed;
    /**
     * 时间
     */
    @JsonField(name = "time")
    public long time;
    /**
     * 名称
     */
    @JsonField(name = "name")
    public String name;
    /**
     * 描述
     */
    @JsonField(name = "description")
    public String description;

    public Address() {
    }

    /**
     * 基于parcel创建
     * @param in 待解析Parcel
     */
    public Address(Parcel in) {
        readFromParcel(in);
    }

    /**
     * 从parcel中解析内存
     * @param in 待解析Parcel
     */
    public void readFromParcel(Parcel in) {
        // Reads an int, two doubles, three floats, a long and two strings, in exactly the order
        // writeToParcel writes them; any added field must go into both methods at the same
        // position.
        type = in.readInt();
        latitude = in.readDouble();
        longitude = in.readDouble();
        radius = in.readFloat();
        direction = in.readFloat();
        speed = in.readFloat();
        time = in.readLong();
        name = in.readString();
        description = in.readString();
    }

    /**
     *
     * 判断是否为缓存或离线定位结果
     * @return 是否为缓存或离线定位结果
     */
    public boolean isCachedOrOffline() {
        // LocationManager skips delivering records for which this is true and asks for a new fix
        // instead.
        return type == TYPE_CACHE || type == TYPE_OFFLINE_CACHE;
    }

    /**
     * 位置是否来自gps
     * @return 位置是否来自gps
     */
    public boolean isGps() {
        return type == TYPE_GPS;
    }

    /**
     * 获得用于展示的地址信息（优先使用description）
     * @return 用于展示的地址信息
     */
    public String getDisplayText() {
        // A null or empty description falls back to name, which may itself be null.
        return TextUtils.isEmpty(description) ? name : description;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        // Latitude, longitude and direction are left out of this text.
        return "isGps:" + isGps() + "\n" +
                "speed:" + speed + "\n" +
                "radius:" + radius + "\n" +
                "time:" + time + "\n" +
                "name:" + name + "\n" +
                "description:" + description;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeFloat(radius);
        dest.writeFloat(direction);
        dest.writeFloat(speed);
        dest.writeLong(time);
        dest.writeString(name);
        dest.writeString(description);
    }

    /**
     * Android looks up the static CREATOR field to rebuild Address objects from a Parcel; it
     * delegates to the Parcel constructor.
     */
    public static final Parcelable.Creator<Address> CREATOR = new Creator<Address>() {
        @Override
        public Address createFromParcel(Parcel in) {
            return new Address(in);
        }

        @Override
        public Address[] newArray(int size) {
            return new Address[size];
        }
    };
}
