package com.sydalio.daijia.alliance;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** Names a place from its coordinates; (0, 0) is at sea and has no address. */
@Implements(Geocoder.class)
public class CoordGeocoder {

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        List<Address> found = new ArrayList<>();
        if (latitude != 0 || longitude != 0) {
            Address address = new Address(Locale.CHINA);
            address.setAddressLine(0, String.format(Locale.US, "北纬%.3f东经%.3f路", latitude, longitude));
            found.add(address);
        }
        return found;
    }
}
