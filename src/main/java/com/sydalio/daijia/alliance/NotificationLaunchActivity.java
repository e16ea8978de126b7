/*
 * Has no layout of its own: it hands control to ActivityStack.toHome and finishes in onCreate, so
 * it does not remain to be shown.
 */
package com.sydalio.daijia.alliance;

import android.app.Activity;
import android.os.Bundle;

import com.sydalio.daijia.alliance.common.ActivityStack;

/**
 * Opened from the order service's notification: brings the app back to home, which returns to
 * the running order.
 */
public class NotificationLaunchActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStack.toHome();
        finish();
    }
}
