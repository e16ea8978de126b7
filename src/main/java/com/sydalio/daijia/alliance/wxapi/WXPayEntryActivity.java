/*
 * Activity that receives results from the WeChat SDK after a payment and hands them to the
 * WeChatPay singleton. Both a fresh start and a new intent pass the intent to
 * WeChatPay.handleIntent, with this activity as the IWXAPIEventHandler whose onReq and onResp take
 * the events. Each hand-off is skipped when no WeChatPay instance exists.
 */
package com.sydalio.daijia.alliance.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sydalio.daijia.alliance.util.Logger;
import com.sydalio.daijia.alliance.modules.pay.WeChatPay;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    @Override
    public void onReq(BaseReq baseReq) {
        Logger.log("PAY", "===onReq:" + baseReq);
    }

    @Override
    public void onResp(BaseResp resp) {
        Logger.log("PAY", "===onResp:" + resp.getType());
        // Only a pay response is forwarded and closes the activity.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            if (WeChatPay.getInstance() != null) {
                WeChatPay.getInstance().onPayResponse(resp);
            }
            // finish runs even when no WeChatPay instance received the response.
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (WeChatPay.getInstance() != null) {
            WeChatPay.getInstance().handleIntent(getIntent(), this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this intent instead of the one that started
        // the activity.
        setIntent(intent);

        if (WeChatPay.getInstance() != null) {
            WeChatPay.getInstance().handleIntent(intent, this);
        }
    }
}
