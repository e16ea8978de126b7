/*
 * Gson model of the prepay reply, which toPayReq turns into the request the WeChat SDK uses to
 * open payment.
 */
package com.sydalio.daijia.alliance.modules.pay.model;

import com.google.gson.annotations.SerializedName;
import com.tencent.mm.opensdk.modelpay.PayReq;

public class PrepayInfo {
    /**
     * appId and packageValue keep their initial values when the reply omits those keys, because
     * Gson leaves field defaults for absent keys.
     */
    @SerializedName("appid")
    public String appId = "YOUR_WECHAT_APP_ID";
    @SerializedName("partnerid")
    public String partnerId;
    @SerializedName("prepayid")
    public String prepayId;
    @SerializedName("package")
    public String packageValue = "Sign=WXPay";
    @SerializedName("noncestr")
    public String nonceStr;
    /**
     * The timestamp is kept as a string and copied as-is.
     */
    @SerializedName("timestamp")
    public String timeStamp;
    @SerializedName("sign")
    public String sign;

    /**
     * Copies each field unchanged onto a new PayReq; nothing here checks for null values.
     */
    public PayReq toPayReq() {
        PayReq payRequest = new PayReq();
        payRequest.appId = appId;
        payRequest.partnerId = partnerId;
        payRequest.prepayId = prepayId;
        payRequest.packageValue = packageValue;
        payRequest.nonceStr = nonceStr;
        payRequest.timeStamp = timeStamp;
        payRequest.sign = sign;
        return payRequest;
    }
}
