// Stand-in for the place names that Baidu's servers give, shared by the stand-in BDLocation and
// GeoCoder: a street name made from the coordinates. (0, 0) is at sea and has no name.
package com.baidu.mapapi.search.geocode;

import java.util.Locale;

public final class PlaceNames {

    private PlaceNames() {
    }

    public static String nameOf(double latitude, double longitude) {
        if (latitude == 0 && longitude == 0) {
            return null;
        }
        return String.format(Locale.US, "北纬%.3f东经%.3f路", latitude, longitude);
    }
}
