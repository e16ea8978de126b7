/*
 * A lazily created singleton whose init subscribes to account events and then asks the account,
 * VIP-right and message registries to refresh. After init, each login event triggers another
 * refresh of the VIP-right cache, while logout and user changes do nothing.
 */
package com.sydalio.daijia.alliance.common;

import com.sydalio.daijia.alliance.modules.account.AccountManager;
import com.sydalio.daijia.alliance.modules.account.model.UserInfo;
import com.sydalio.daijia.alliance.modules.config.VipRightCache;
import com.sydalio.daijia.alliance.modules.message.MessageManager;

public class AppBootstrap {
    private static AppBootstrap instance;

    private AppBootstrap() {
    }

    public static AppBootstrap getInstance() {
        if (instance == null) {
            instance = new AppBootstrap();
        }
        return instance;
    }

    public void init() {
        AccountManager.getInstance().add(accountListener);
        AccountManager.getInstance().refreshAll();

        VipRightCache.getInstance().refreshAll();
        MessageManager.getInstance().refreshAll();
    }

    /**
     * The field initializer runs when the singleton is constructed, so the listener already exists
     * when init registers it.
     */
    private AccountManager.AccountListener accountListener = new AccountManager.AccountListener() {
        @Override
        public void onLogin() {
            VipRightCache.getInstance().refreshAll();
        }

        @Override
        public void onLogout() {

        }

        @Override
        public void onUserChanged(UserInfo user) {

        }
    };
}
