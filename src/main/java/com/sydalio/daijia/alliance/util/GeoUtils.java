/*
 * Fills an Address's name and description from its coordinates with the map SDK's reverse geocoder
 * and reports through a Boolean callback whether that worked. Each GeoCoder stays in pendingCoders
 * while its search runs. It is removed and destroyed when a result arrives.
 */
package com.sydalio.daijia.alliance.util;

import com.sydalio.daijia.alliance.modules.location.address.Address;
import com.sydalio.daijia.alliance.util.callback.Callback;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;

import java.util.LinkedList;
import java.util.List;

public class GeoUtils {

    /**
     * A static list that keeps every in-flight coder reachable until its own listener removes it.
     */
    private static List<GeoCoder> pendingCoders = new LinkedList<>();

    public static void reverseGeocode(final Address address, final Callback<Boolean> callback) {
        final GeoCoder coder = GeoCoder.newInstance();
        coder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            @Override
            public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
                pendingCoders.remove(coder);
                coder.destroy();
            }

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
                pendingCoders.remove(coder);
                coder.destroy();
                // On a null result or any error code, the address is left unchanged and false is
                // reported; on success name and description are overwritten before true is
                // reported.
                if (reverseGeoCodeResult == null || reverseGeoCodeResult.error != SearchResult.ERRORNO.NO_ERROR) {
                    callback.onResult(false);
                } else {
                    address.name = reverseGeoCodeResult.getAddress();
                    address.description = reverseGeoCodeResult.getSematicDescription();
                    callback.onResult(true);
                }
            }
        });
        // The search is asynchronous, and its result comes back through the listener set above.
        coder.reverseGeoCode(new ReverseGeoCodeOption().location(new LatLng(address.latitude, address.longitude)));
        pendingCoders.add(coder);
    }

}
