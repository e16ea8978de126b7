package com.sydalio.daijia.alliance.modules.pay;

import android.content.Intent;

import com.sydalio.daijia.alliance.App;
import com.sydalio.daijia.alliance.net.ApiError;
import com.sydalio.daijia.alliance.net.Callback;
import com.sydalio.daijia.alliance.net.HttpRequest;
import com.sydalio.daijia.alliance.modules.pay.model.BuyVipArgs;
import com.sydalio.daijia.alliance.modules.pay.model.PrepayInfo;
import com.sydalio.daijia.alliance.util.Logger;

/**
 * Each purchase builds a fresh WeChatPay holding a single listener. The static instance is cleared
 * once the flow ends, on error or after a pay response.
 */
public class WeChatPay extends PayListeners {
    private final com.tencent.mm.opensdk.openapi.IWXAPI api;

    private WeChatPay() {
        api = com.tencent.mm.opensdk.openapi.WXAPIFactory.createWXAPI(App.getInstance(), null);
        api.registerApp("YOUR_WECHAT_APP_ID");
    }

    private void startPay(BuyVipArgs args) {
        // Listeners hear onStart before the prepay request is sent.
        dispatchStart();
        PayApi.buyVip(args, new Callback<PrepayInfo>() {
            @Override
            public void onError(HttpRequest request, ApiError err) {
                // A network or API failure reaches listeners as an ApiError through onResult.
                dispatchResult(err);
                instance = null;
            }

            @Override
            public void onSuccess(HttpRequest request, PrepayInfo response) {
                dispatchCancel();
                // A false return from api.sendReq sends a readable message string to onResult and ends
                // the flow.
                if (!api.sendReq(response.toPayReq())) { // 启动微信失败了
                    Logger.log("BUY", "sendReq failed");
                    dispatchResult("启动微信失败，检查是否安装微信。");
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
        WeChatPay buy = new WeChatPay();
        buy.add(listener);
        buy.startPay(args);
        instance = buy;
    }

    public static synchronized WeChatPay getInstance() {
        return instance;
    }

    public void handleIntent(Intent intent, com.tencent.mm.opensdk.openapi.IWXAPIEventHandler callback) {
        api.handleIntent(intent, callback);
    }

    /**
     * Code 0 dispatches success. Code -1 logs and sends "支付失败" through onResult, then falls
     * through to -2, so it also dispatches failure. Any other code dispatches nothing but still
     * clears instance.
     */
    public void onPayResponse(com.tencent.mm.opensdk.modelbase.BaseResp resp) {
        Logger.log("PAY", "onPayEnd:" + resp.errCode);
        switch (resp.errCode) {
            case -1:
                Logger.log("BUY", "onPayEnd -1");
                dispatchResult("支付失败");
            case -2:
                dispatchFailure();
                break;
            case 0:
                dispatchSuccess();
                break;
        }
        instance = null;
    }
}
