/*
 * Acts app-wide on business errors after HttpRequest has notified its own callbacks; HTTP, parse,
 * network and cancel errors return at once untouched.
 */
package com.sydalio.daijia.alliance.net;

import com.sydalio.daijia.alliance.modules.account.AccountManager;
import com.sydalio.daijia.alliance.modules.account.activity.LoginActivity;
import com.sydalio.daijia.alliance.common.ActivityStack;
import com.sydalio.daijia.alliance.util.ToastUtil;

class ErrorHandler {
    /**
     * Time in milliseconds of the last toast actually shown; it moves only when a toast is shown.
     */
    private static long lastToastTime = 0;

    static void handle(ApiError error) {
        if (error == null || !error.isBusinessError()) {
            return;
        }
        if (error.code == 2) {// 用户token失效,踢回登录界面
            AccountManager.getInstance().logout();
            ActivityStack.start(LoginActivity.class);
            ActivityStack.finishAllExceptMain();
        } else if (error.code == 405) {// 5秒内不再弹出toast
            // Example: a toast shown at 0 ms suppresses another 405 at 3000 ms, while one at 5001
            // ms is shown and restarts the window.
            if (System.currentTimeMillis() - lastToastTime > 5000) {
                ToastUtil.showShortToast(error.toString());
                lastToastTime = System.currentTimeMillis();
            }
        }
    }
}
