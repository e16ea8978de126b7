// Stand-in for Baidu's location options (com.baidu.location.LocationClientOption). Only the scan
// span, GPS switch, mode and address switch matter to the stand-in LocationClient; the other
// setters are accepted and ignored.
package com.baidu.location;

public class LocationClientOption {
    public enum LocationMode { Hight_Accuracy, Battery_Saving, Device_Sensors }

    int scanSpan = 0;
    boolean openGps = false;
    LocationMode mode = LocationMode.Hight_Accuracy;
    boolean needAddress = false;

    public void setLocationMode(LocationMode mode) { this.mode = mode; }

    public void setScanSpan(int scanSpan) { this.scanSpan = scanSpan; }

    public void setOpenGps(boolean openGps) { this.openGps = openGps; }

    /**
     * The coordinate type is ignored here, while Baidu's client gives its coordinates in the
     * system named by this value, such as bd09ll or gcj02.
     */
    public void setCoorType(String coorType) { }

    public void setIsNeedAddress(boolean need) { this.needAddress = need; }

    public void setIsNeedLocationDescribe(boolean need) { }

    public void setLocationNotify(boolean notify) { }

    public void setIsNeedLocationPoiList(boolean need) { }

    public void setIgnoreKillProcess(boolean ignore) { }

    public void SetIgnoreCacheException(boolean ignore) { }

    public void setEnableSimulateGps(boolean enable) { }

    public void disableCache(boolean disable) { }
}
