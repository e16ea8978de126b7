// Stand-in for Baidu's geocoder (com.baidu.mapapi.search.geocode.GeoCoder), whose real SDK needs
// native libraries and Baidu's servers. reverseGeoCode names the point with the stand-in
// PlaceNames and delivers the result on the main thread, as Baidu's answer arrives later.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCoder {
    private OnGetGeoCoderResultListener listener;
    private boolean destroyed;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public boolean reverseGeoCode(final ReverseGeoCodeOption option) {
        if (option == null || option.location == null) {
            return false;
        }
        // Only the address and error are set here, whereas Baidu's result also carries the point,
        // the address parts and nearby places.
        final ReverseGeoCodeResult result = new ReverseGeoCodeResult();
        result.address = PlaceNames.nameOf(option.location.latitude, option.location.longitude);
        if (result.address == null) {
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                OnGetGeoCoderResultListener l = listener;
                if (!destroyed && l != null) {
                    l.onGetReverseGeoCodeResult(result);
                }
            }
        });
        return true;
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }
}
