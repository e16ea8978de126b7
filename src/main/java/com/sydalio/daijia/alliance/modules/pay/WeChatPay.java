package com.sydalio.daijia.alliance.modules.pay;

import android.content.Intent;

import com.sydalio.daijia.alliance.App;
import com.sydalio.daijia.alliance.net.ApiError;
import com.sydalio.daijia.alliance.net.Callback;
import com.sydalio.daijia.alliance.net.HttpRequest;
import com.sydalio.daijia.alliance.modules.pay.model.BuyVipArgs;
import com.sydalio.daijia.alliance.modules.pay.model.PrepayInfo;
import com.sydalio.daijia.alliance.util.Logger;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Each purchase builds a fresh WeChatPay holding a single listener. The static instance is cleared
 * once the flow ends, on error or after a pay response.
 */
public class WeChatPay extends PayListeners {
    private final IWXAPI api;

    private WeChatPay() {
        api = WXAPIFactory.createWXAPI(App.getInstance(), null);
        api.registerApp("YOUR_WECHAT_APP_ID");
    }

    private void startPay(BuyVipArgs args) {
        // Listeners hear onStart before the prepay request is sent.
        dispatchStart();
        PayApi.buyVip(args, new Callback<PrepayInfo>() {
            @Override
            public void onError(HttpRequest request, ApiError err) {
                // A network or API failure reaches listeners as an ApiError through onError.
                dispatchError(err);
                instance = null;
            }

            @Override
            public void onSuccess(HttpRequest request, PrepayInfo response) {
                dispatchPrepayReceived();
                // A false return from api.sendReq sends a readable message string to onError and ends
                // the flow.
                if (!api.sendReq(response.toPayReq())) { // 启动微信失败了
                    Logger.log("BUY", "sendReq failed");
                    dispatchError("启动微信失败，检查是否安装微信。");
                    instance = null;
                }
            }
        });
    }

    private static WeChatPay instance;

    /**
     * A later start replaces instance, so only the newest purchase can receive handleIntent and
     * onPayResponse.
     */
    public static void start(BuyVipArgs args, PayListener listener) {
        WeChatPay pay = new WeChatPay();
        pay.add(listener);
        pay.startPay(args);
        instance = pay;
    }

    public static synchronized WeChatPay getInstance() {
        return instance;
    }

    public void handleIntent(Intent intent, IWXAPIEventHandler callback) {
        api.handleIntent(intent, callback);
    }

    /**
     * ERR_OK dispatches success. ERR_COMM logs and sends "支付失败" through onError, then falls
     * through to ERR_USER_CANCEL, so it also dispatches failure. Any other code dispatches nothing
     * but still clears instance.
     */
    public void onPayResponse(BaseResp resp) {
        Logger.log("PAY", "onPayEnd:" + resp.errCode);
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_COMM:
                Logger.log("BUY", "onPayEnd -1");
                dispatchError("支付失败");
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                dispatchFailure();
                break;
            case BaseResp.ErrCode.ERR_OK:
                dispatchSuccess();
                break;
        }
        instance = null;
    }
}
