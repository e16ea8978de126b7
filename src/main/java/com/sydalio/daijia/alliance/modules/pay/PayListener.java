/*
 * Callbacks for each payment stage; errors arrive as ApiError or text.
 */
package com.sydalio.daijia.alliance.modules.pay;

public interface PayListener {
    void onStart();

    void onError(Object error);

    void onPrepayReceived();

    void onSuccess();

    void onFailure();
}
