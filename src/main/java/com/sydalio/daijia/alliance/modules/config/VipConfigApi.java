/*
 * Requests the VIP rights list from the server endpoint "vipRight", sending only the shared
 * parameters from buildParams. The parsed list goes to the caller's callback.
 */
package com.sydalio.daijia.alliance.modules.config;

import com.sydalio.daijia.alliance.net.Callback;
import com.sydalio.daijia.alliance.net.HttpRequest;
import com.sydalio.daijia.alliance.common.CommonParams;
import com.sydalio.daijia.alliance.modules.config.model.VipRight;
import com.sydalio.daijia.alliance.util.CommonUtil;

import java.util.List;

public class VipConfigApi extends CommonParams {
    public static HttpRequest<List<VipRight>> fetchVipRights(Callback<List<VipRight>> callback) {
        HttpRequest<List<VipRight>> request = new HttpRequest<>("vipRight", buildParams());
        // The List<VipRight> runtime type keeps the element type for parsing, which erasure would
        // otherwise lose.
        request.send(CommonUtil.newParameterizedType(List.class, VipRight.class), callback);
        return request;
    }
}
