package com.sydalio.daijia.alliance.modules.pay.model;

import com.a.a.a.b_2;
import com.tencent.b.a.e.a_2;

/**
 * appId and packageValue start with defaults that stay in place when the response omits those
 * keys.
 */
public class PrepayInfo {
    @b_2(a = "appid")
    public String appId = "YOUR_WECHAT_APP_ID";
    @b_2(a = "partnerid")
    public String partnerId;
    @b_2(a = "prepayid")
    public String prepayId;
    @b_2(a = "package")
    public String packageValue = "Sign=WXPay";
    @b_2(a = "noncestr")
    public String nonceStr;
    @b_2(a = "timestamp")
    public String timeStamp;
    @b_2(a = "sign")
    public String sign;

    /**
     * Copies each field unchanged onto a new a_2; nothing here checks for null values.
     */
    public a_2 toPayReq() {
        a_2 payRequest = new a_2();
        payRequest.c_3 = appId;
        payRequest.d = partnerId;
        payRequest.e = prepayId;
        payRequest.h = packageValue;
        payRequest.f = nonceStr;
        payRequest.g = timeStamp;
        payRequest.i = sign;
        return payRequest;
    }
}
