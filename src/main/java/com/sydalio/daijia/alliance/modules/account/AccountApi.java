/*
 * Static builders for account-related server calls. Each method creates an HttpRequest named after
 * a server action, with parameters from the inherited buildParams. It then starts the request with
 * send and returns it to the caller. Where a path string such as "data.user" or "data.total" is
 * given, the existing comment's convention applies: only that part of the response is parsed into
 * the target type. The login, session and driver-info methods accept several callbacks, so
 * AccountManager can pass its own handler alongside the caller's.
 */
package com.sydalio.daijia.alliance.modules.account;

import com.sydalio.daijia.alliance.net.Callback;
import com.sydalio.daijia.alliance.net.HttpRequest;
import com.sydalio.daijia.alliance.common.CommonParams;
import com.sydalio.daijia.alliance.modules.account.model.ScoreRecord;
import com.sydalio.daijia.alliance.modules.account.model.UserInfo;
import com.sydalio.daijia.alliance.util.CommonUtil;

import java.util.List;

/**
 * 账户相关数据接口子类
 *
 */

public class AccountApi extends CommonParams {


    public static HttpRequest<List<ScoreRecord>> getScoreLog(int page, int pageSize, Callback<List<ScoreRecord>> callback) {
        // buildParams takes alternating key and value arguments; here page and pageSize go out as
        // page and page_count.
        HttpRequest<List<ScoreRecord>> request = new HttpRequest<>("scoreLog", buildParams("page", page, "page_count", pageSize));
        //按List<ScoreRecord>解析data.data
        request.send("data.data", CommonUtil.newParameterizedType(List.class, ScoreRecord.class), callback);
        return request;
    }

    /**
     * 从服务器获取当月司机积分
     * @param callback 回调函数
     * @return  http请求预备
     */
    public static HttpRequest<Integer> getScoreThisMonth(Callback<Integer> callback) {
        // buildParams is called with no key/value pairs, and the month's total is read from
        // data.total as an Integer.
        HttpRequest<Integer> request = new HttpRequest<>("scoreThisMonth", buildParams());
        request.send("data.total", Integer.class, callback);
        return request;
    }

    public static HttpRequest<Void> buyVipFromScore(String type, Callback<Void> callback) {
        HttpRequest<Void> request = new HttpRequest<>("buyVipFromScore", buildParams("type", type));
        // Void.class with no path is used where only success or failure matters to the callback.
        request.send(Void.class, callback);
        return request;
    }

    public static HttpRequest<Void> verifyMsgCode(String phoneNumber, String imageCode, Callback<Void> callback) {
        HttpRequest<Void> request = new HttpRequest<>("verfyMsgCode", buildParams("phone", phoneNumber, "verfyImgCode", imageCode));
        request.send(Void.class, callback);
        return request;
    }



    /**
     * 向服务器发送登录请求
     * @param phoneNumber 手机号
     * @param verifyCode 验证码
     * @param callbacks 回调函数
     * @return http请求预备
     */
    public static HttpRequest<UserInfo> login(String phoneNumber, String verifyCode, Callback<UserInfo>... callbacks) {
        //构建http请求
        HttpRequest<UserInfo> request = new HttpRequest<>("login", buildParams("phone", phoneNumber, "phoneVerfyCode", verifyCode));
        //调用请求
        request.send(UserInfo.class, callbacks);
        return request;
    }

    /**
     * http请求Token
     * @param callbacks 回调函数
     * @return  httpRequest对象
     */
    public static HttpRequest<String> getSession(Callback<String>... callbacks) {
        //构建http请求
        HttpRequest<String> request = new HttpRequest<>("session", buildParams());
        //调用请求
        request.send("session", String.class, callbacks);
        return request;
    }

    /**
     * 从服务器获取司机信息
     * @param callbacks 回调函数
     * @return http请求预备
     */
    public static HttpRequest<UserInfo> getDriverInfo(Callback<UserInfo>... callbacks) {
        HttpRequest<UserInfo> request = new HttpRequest<>("driverInfo", buildParams());
        // Only data.user is mapped to UserInfo; AccountManager.refreshUser calls this to get the
        // driver record it stores.
        request.send("data.user", UserInfo.class, callbacks);
        return request;
    }
}
