// Stand-in for Baidu's map coordinate (com.baidu.mapapi.model.LatLng); the real SDK needs native
// libraries and Baidu's servers.
package com.baidu.mapapi.model;

public class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
