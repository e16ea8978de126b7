/*
 * Asks the server for a WeChat prepay order to buy VIP and parses the reply into PrepayInfo for
 * the caller's callback.
 */
package com.sydalio.daijia.alliance.modules.pay;

import com.sydalio.daijia.alliance.net.Callback;
import com.sydalio.daijia.alliance.net.HttpRequest;
import com.sydalio.daijia.alliance.common.CommonParams;
import com.sydalio.daijia.alliance.modules.pay.model.BuyVipArgs;
import com.sydalio.daijia.alliance.modules.pay.model.PrepayInfo;

public class PayApi extends CommonParams {
    public static HttpRequest<PrepayInfo> buyVip(BuyVipArgs args, Callback<PrepayInfo> callback) {
        // Only args.value is sent, as "type"; args.key is not used here.
        HttpRequest<PrepayInfo> request = new HttpRequest<>("buyVipFromWechat", buildParams(
                "type", args.value
        ));
        request.send(PrepayInfo.class, callback);
        return request;
    }
}
