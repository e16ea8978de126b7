// Stand-in for Baidu's location SDK listener (com.baidu.location.BDLocationListener); the real SDK
// needs native libraries and Baidu's servers. Fixes come from LocationClient, on the main thread.
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);

    void onConnectHotSpotMessage(String connectWifiMac, int hotSpotState);
}
