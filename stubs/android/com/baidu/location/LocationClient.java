// Stand-in for Baidu's location client (com.baidu.location.LocationClient), whose real SDK needs
// native libraries and Baidu's servers. It hands on to Android's own LocationManager (GPS and
// network providers, per the option's mode), at the option's scan span; a span below 1000 ms
// means a single fix, as in Baidu's SDK. Fixes arrive on the main looper as BDLocation, with the
// stand-in's place name when the option asks for the address.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {
    private final Context context;
    private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private LocationListener updates;

    public LocationClient(Context context) {
        this.context = context;
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option != null ? option : new LocationClientOption();
    }

    public synchronized void start() {
        if (updates != null) {
            return;
        }
        final LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        final boolean single = option.scanSpan < 1000;
        updates = new LocationListener() {
            private boolean delivered;

            @Override
            public void onLocationChanged(Location location) {
                if (single) {
                    if (delivered) {
                        return;
                    }
                    delivered = true;
                    manager.removeUpdates(this);
                }
                BDLocation result = new BDLocation(location, option.needAddress);
                for (BDLocationListener listener : listeners) {
                    listener.onReceiveLocation(result);
                }
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) { }

            @Override
            public void onProviderEnabled(String provider) { }

            @Override
            public void onProviderDisabled(String provider) { }
        };
        long interval = single ? 0 : option.scanSpan;
        if (option.openGps && option.mode != LocationClientOption.LocationMode.Battery_Saving) {
            request(manager, LocationManager.GPS_PROVIDER, interval);
        }
        // With both providers requested, each one delivers its own fixes. Listeners can therefore
        // get two results per span, of alternating types, where Baidu's client delivers one result
        // per span.
        if (option.mode != LocationClientOption.LocationMode.Device_Sensors) {
            request(manager, LocationManager.NETWORK_PROVIDER, interval);
        }
    }

    private void request(LocationManager manager, String provider, long interval) {
        try {
            manager.requestLocationUpdates(provider, interval, 0f, updates, Looper.getMainLooper());
        } catch (RuntimeException e) {
            // No such provider or no permission: this provider gives no fixes, as Baidu's would not.
            e.printStackTrace();
        }
    }

    public synchronized void stop() {
        if (updates != null) {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            manager.removeUpdates(updates);
            updates = null;
        }
    }
}
