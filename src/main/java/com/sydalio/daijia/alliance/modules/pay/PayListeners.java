/*
 * Registry of PayListener instances with one dispatch method per callback; each method walks the
 * inherited items list and skips null entries. The methods are protected, so events are raised by
 * subclasses such as WeChatPay and not by outside callers.
 */
package com.sydalio.daijia.alliance.modules.pay;

import com.sydalio.daijia.alliance.common.ListenerRegistry;

public class PayListeners extends ListenerRegistry<PayListener> {
    protected void dispatchStart() {
        for (PayListener listener : items) {
            if (listener != null)
                listener.onStart();
        }
    }

    /**
     * The error object is passed through untouched, whatever its type.
     */
    protected void dispatchError(Object error) {
        for (PayListener listener : items) {
            if (listener != null)
                listener.onError(error);
        }
    }

    protected void dispatchPrepayReceived() {
        for (PayListener listener : items) {
            if (listener != null)
                listener.onPrepayReceived();
        }
    }

    protected void dispatchSuccess() {
        for (PayListener listener : items) {
            if (listener != null)
                listener.onSuccess();
        }
    }

    protected void dispatchFailure() {
        for (PayListener listener : items) {
            if (listener != null)
                listener.onFailure();
        }
    }
}
