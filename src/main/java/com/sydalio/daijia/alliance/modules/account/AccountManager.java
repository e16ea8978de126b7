/*
 * Keeps the logged-in driver's session token and UserInfo in memory, backed by the "account"
 * ObjectCache. It broadcasts login, logout and user changes to the AccountListener items it
 * inherits. login and fetchSession wrap the AccountApi calls with an internal callback that stores
 * the result, and also pass the caller's callback through. The constructor registers a refresh
 * action under the "account_info" key, and a successful login calls markUpdated with that same
 * key. The getters read the cache lazily whenever the in-memory field is null or empty.
 */
package com.sydalio.daijia.alliance.modules.account;

import android.text.TextUtils;

import com.sydalio.daijia.alliance.net.ApiError;
import com.sydalio.daijia.alliance.net.Callback;
import com.sydalio.daijia.alliance.net.HttpRequest;
import com.sydalio.daijia.alliance.common.ListenerRegistry;
import com.sydalio.daijia.alliance.modules.account.model.UserInfo;
import com.sydalio.daijia.alliance.util.ObjectCache;

/**
 * 账户管理器
 *
 */

public class AccountManager extends ListenerRegistry<AccountManager.AccountListener> {

    /**
     * Created lazily by the synchronized getInstance, so only one manager registers the
     * account_info refresh.
     */
    private static AccountManager instance;
    /**
     * Both the session, under "session", and the user, under "account", are kept in this one
     * cache.
     */
    private ObjectCache storage = ObjectCache.getInstance("account");
    private String sessionToken;
    private UserInfo user;

    private AccountManager() {
        //注册用户信息刷新回调函数
        registerCallback("account_info", new com.sydalio.daijia.alliance.util.callback.Callback<com.sydalio.daijia.alliance.util.callback.Callback<Boolean>>() {
            @Override
            public void onResult(com.sydalio.daijia.alliance.util.callback.Callback<Boolean> callback) {
                refreshUser(null, callback);
            }
        });
    }

    /**
     * 刷新用户信息
     * @param userCallback 用户信息回调
     * @param callback 刷新结果回调
     */
    private synchronized void refreshUser(Callback<UserInfo> userCallback, final com.sydalio.daijia.alliance.util.callback.Callback<Boolean> callback) {
        // isLoggedIn may load the user from storage first; callback must be non-null because both
        // branches call it.
        if (!isLoggedIn()) {
            // 未登录时直接返回失败
            callback.onResult(false);
        } else {
            AccountApi.getDriverInfo(new Callback<UserInfo>() {
                @Override
                public void onError(HttpRequest request, ApiError err) {
                    callback.onResult(false);
                }

                @Override
                public void onSuccess(HttpRequest request, UserInfo userInfo) {
                    // The user is stored before listeners are told, so a listener that calls
                    // getUser already sees the new value.
                    saveUser(userInfo);
                    notifyUserChanged(userInfo);
                    callback.onResult(true);
                }
            }, userCallback);
        }
    }

    /**
     * 用户信息更改时通知监听者
     * @param userInfo 用户信息
     */
    private synchronized void notifyUserChanged(UserInfo userInfo) {
        // Listeners come from the inherited items collection, and null entries are skipped; the
        // same pattern is used for login and logout.
        for (AccountListener listener : items) {
            if (listener != null) {
                listener.onUserChanged(userInfo);
            }
        }
    }

    /**
     * 保存用户数据
     * @param userInfo 用户信息
     */
    private void saveUser(UserInfo userInfo) {
        user = userInfo;
        //存储到本地
        storage.put("account", user);
    }

    public interface AccountListener {

        /**
         * 用户信息更新时
         * @param user 用户信息
         */
        void onUserChanged(UserInfo user);

        /**
         * 用户登录成功时
         */
        void onLogin();

        /**
         * 用户登出时
         */
        void onLogout();
    }

    public static synchronized AccountManager getInstance() {
        if (instance == null) {
            instance = new AccountManager();
        }
        return instance;
    }

    /**
     * 通知用户登录结果，列表
     */
    private synchronized void notifyLogin() {
        for (AccountListener listener : items) {
            if (listener != null) {
                listener.onLogin();
            }
        }
    }

    /**
     * 通知用户登出结果，列表
     */
    private synchronized void notifyLogout() {
        for (AccountListener listener : items) {
            if (listener != null) {
                listener.onLogout();
            }
        }
    }

    /**
     * 从服务器获取Session 值
     * @param callback 回调函数
     */
    public void fetchSession(final Callback<String> callback) {
        // The internal handler ignores errors and stores the session on success; the caller's
        // callback is passed as an additional handler.
        AccountApi.getSession(new Callback<String>() {
            @Override
            public void onError(HttpRequest request, ApiError err) {
            }

            @Override
            public void onSuccess(HttpRequest request, String session) {
                saveSession(session);
            }
        },
                callback);
    }

    /**
     * 登陆
     * @param phone 手机号
     * @param verifyCode 验证码
     * @param callback 回调函数
     */
    public void login(String phone, String verifyCode, final Callback<UserInfo> callback) {
        // On success the user is saved before listeners get onLogin, and then the account_info key
        // is marked updated; the internal handler does nothing on error.
        AccountApi.login(phone, verifyCode, new Callback<UserInfo>() {
            @Override
            public void onError(HttpRequest request, ApiError err) {
            }

            /**
             * 用户登录成功的回调函数
             * @param request HTTP请求
             * @param userInfo 用户信息
             */
            @Override
            public void onSuccess(HttpRequest request, UserInfo userInfo) {
                saveUser(userInfo);
                notifyLogin();
                markUpdated("account_info");
            }
        }, callback);
    }

    /**
     * 保存登陆Token
     * @param session Token
     */
    public void saveSession(String session) {
        sessionToken = session;
        storage.put("session", sessionToken);
    }

    /**
     * 获取登陆Token
     * @return 登陆Token
     */
    public String getSession() {
        // TextUtils.isEmpty treats both null and "" as missing, so an empty token also causes a
        // cache read.
        if (TextUtils.isEmpty(sessionToken)) {
            sessionToken = storage.get("session", String.class);
        }
        return sessionToken;
    }

    /**
     * 获取用户个人信息
     * @return 用户对象
     */
    public UserInfo getUser() {
        if (user == null) {
            user = storage.get("account", UserInfo.class);
        }
        return user;
    }

    /**
     * 判断是否完成登陆
     * @return 是否登陆
     */
    public boolean isLoggedIn() {
        // Login state depends only on a user being present, in memory or in the cache, not on the
        // session token.
        return getUser() != null;
    }

    /**
     * 退出登陆
     */
    public void logout() {
        // Both values are cleared through the setters, so the cache is also given null before
        // listeners hear onLogout.
        saveSession(null);
        saveUser(null);
        notifyLogout();
    }
}
