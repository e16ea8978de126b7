/*
 * Carries the outcome of a failed request: status says which kind of failure it was, code holds an
 * HTTP or business code, and toString picks the text to show.
 */
package com.sydalio.daijia.alliance.net;

public class ApiError {
    public static final int ERROR_CODE_HTTP = 1;
    public static final int ERROR_CODE_PARSE = 2;
    public static final int ERROR_CODE_CANCEL = 4;
    public static final int ERROR_CODE_BUSINESS = 5;

    public int status;// 0 network error, 1 http error, 2 parse error, 4 cancel, 5 biz error
    public String message;
    public int code; // http码 or 业务码

    public boolean isBusinessError() {
        return status == ERROR_CODE_BUSINESS;
    }

    @Override
    public String toString() {
        // Only a business error exposes the server's own message; a cancel gives an empty string,
        // and every other status gives the same generic retry text.
        if (isBusinessError()) {
            return message;
        } else if (status == ERROR_CODE_CANCEL) {
            return "";
        } else {
            return "网络请求失败, 请稍候重试!";
        }
    }
}
