/*
 * HttpRequest posts both of these calls to the main thread.
 */
package com.sydalio.daijia.alliance.net;

public interface Callback<T> {

    void onSuccess(HttpRequest request, T result);

    void onError(HttpRequest request, ApiError error);

}
