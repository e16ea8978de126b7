/*
 * Single-method callback that receives one result of type T.
 */
package com.sydalio.daijia.alliance.util.callback;

public interface Callback<T> {
    public void onResult(T result);
}
