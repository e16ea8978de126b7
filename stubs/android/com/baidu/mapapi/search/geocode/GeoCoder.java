// Stand-in for Baidu's geocoder (com.baidu.mapapi.search.geocode.GeoCoder), whose real SDK needs
// native libraries and Baidu's servers. reverseGeoCode hands on to android.location.Geocoder
// .getFromLocation on a background thread and delivers the result on the main thread.
package com.baidu.mapapi.search.geocode;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.baidu.mapapi.search.core.SearchResult;

import java.io.IOException;
import java.util.List;

public class GeoCoder {
    private OnGetGeoCoderResultListener listener;
    private volatile boolean destroyed;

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
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ReverseGeoCodeResult result = lookUp(option);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        OnGetGeoCoderResultListener l = listener;
                        if (!destroyed && l != null) {
                            l.onGetReverseGeoCodeResult(result);
                        }
                    }
                });
            }
        }, "GeoCoder").start();
        return true;
    }

    private static ReverseGeoCodeResult lookUp(ReverseGeoCodeOption option) {
        ReverseGeoCodeResult result = new ReverseGeoCodeResult();
        try {
            List<Address> found = platformGeocoder()
                    .getFromLocation(option.location.latitude, option.location.longitude, 1);
            if (found == null || found.isEmpty()) {
                result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
                return result;
            }
            Address a = found.get(0);
            StringBuilder text = new StringBuilder();
            for (int i = 0; i <= a.getMaxAddressLineIndex(); i++) {
                text.append(a.getAddressLine(i));
            }
            if (text.length() == 0) {
                for (String part : new String[] {a.getAdminArea(), a.getLocality(), a.getSubLocality(),
                        a.getThoroughfare(), a.getSubThoroughfare()}) {
                    if (!TextUtils.isEmpty(part)) {
                        text.append(part);
                    }
                }
            }
            result.address = text.length() > 0 ? text.toString() : a.getFeatureName();
            result.sematicDescription = a.getFeatureName();
            if (TextUtils.isEmpty(result.address)) {
                result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
            }
        } catch (IOException e) {
            result.error = SearchResult.ERRORNO.NETWORK_ERROR;
        } catch (RuntimeException e) {
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        }
        return result;
    }

    /**
     * Baidu's SDK keeps the context from SDKInitializer; the app never calls it, so the platform
     * is asked for the application.
     */
    private static Geocoder platformGeocoder() throws IOException {
        Context app;
        try {
            app = (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            throw new IOException("no application context", e);
        }
        if (app == null) {
            throw new IOException("no application context");
        }
        return new Geocoder(app);
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }
}
