/*
 * Callback variant that receives three results of independent types together.
 */
package com.sydalio.daijia.alliance.util.callback;

public interface Callback3<T, T1, T2> {
    public void onResult(T result, T1 result1, T2 result2);
}
