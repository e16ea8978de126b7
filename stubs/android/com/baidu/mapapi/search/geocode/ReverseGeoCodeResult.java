// Stand-in for Baidu's reverse geocoding result
// (com.baidu.mapapi.search.geocode.ReverseGeoCodeResult), filled by the stand-in GeoCoder from
// the stand-in PlaceNames.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult {
    String address;
    String sematicDescription;

    public String getAddress() { return address; }

    public String getSematicDescription() { return sematicDescription; }
}
