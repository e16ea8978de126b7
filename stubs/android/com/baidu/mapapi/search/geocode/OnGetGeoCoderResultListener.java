// Stand-in for Baidu's geocoding listener (com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener);
// results are delivered on the main thread.
package com.baidu.mapapi.search.geocode;

public interface OnGetGeoCoderResultListener {
    void onGetGeoCodeResult(GeoCodeResult result);

    void onGetReverseGeoCodeResult(ReverseGeoCodeResult result);
}
