// Stand-in for Baidu's location result (com.baidu.location.BDLocation), built by the stand-in
// LocationClient from an android.location.Location, named by the stand-in PlaceNames when the
// option asked for the address. Only the members the app reads.
package com.baidu.location;

import android.location.Location;
import android.location.LocationManager;

import com.baidu.mapapi.search.geocode.PlaceNames;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BDLocation {
    public static final int TypeGpsLocation = 61;
    public static final int TypeCacheLocation = 65;
    public static final int TypeOffLineLocation = 66;
    public static final int TypeNetWorkLocation = 161;

    private int locType;
    private double latitude;
    private double longitude;
    private float radius;
    private float direction;
    private float speed;
    private String time;
    private String addrStr;

    BDLocation(Location location, boolean needAddress) {
        locType = LocationManager.GPS_PROVIDER.equals(location.getProvider())
                ? TypeGpsLocation : TypeNetWorkLocation;
        // Coordinates are Android's WGS-84 values as given, without the conversion to GCJ-02 or
        // BD-09 that Baidu's SDK reports in.
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        radius = location.getAccuracy();
        direction = location.getBearing();
        speed = location.getSpeed() * 3.6f; // Baidu reports km/h, Android m/s
        long millis = location.getTime() > 0 ? location.getTime() : System.currentTimeMillis();
        time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(millis));
        addrStr = needAddress ? PlaceNames.nameOf(latitude, longitude) : null;
    }

    public int getLocType() { return locType; }

    public double getLatitude() { return latitude; }

    public double getLongitude() { return longitude; }

    public float getRadius() { return radius; }

    public float getDirection() { return direction; }

    public float getSpeed() { return speed; }

    /** "yyyy-MM-dd HH:mm:ss" in local time, as Baidu gives it. */
    public String getTime() { return time; }

    /** Null when the option asked for no address, or the place has no name. */
    public String getAddrStr() { return addrStr; }

    /**
     * Always null in this stub, while Baidu's returns a place description when the option asks for
     * one.
     */
    public String getLocationDescribe() { return null; }
}
