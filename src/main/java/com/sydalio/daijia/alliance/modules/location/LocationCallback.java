package com.sydalio.daijia.alliance.modules.location;

import com.sydalio.daijia.alliance.modules.location.address.Address;

/**
 * 定位结果
 *
 */

public interface LocationCallback {

    /**
     * 返回定位地址
     * @param address 定位地址
     */
    void onLocation(Address address);
}
