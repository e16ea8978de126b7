// Stand-in for Baidu's forward geocoding result (com.baidu.mapapi.search.geocode.GeoCodeResult);
// the stand-in GeoCoder only reverse-geocodes, so this is never delivered.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

/**
 * Declares no getLocation or getAddress, unlike Baidu's result.
 */
public class GeoCodeResult extends SearchResult {
}
