/*
 * Shows a confirm dialog over the activity on top of ActivityStack, in either the ConfirmDialog or
 * the DidiDialog style, and returns the shown dialog. Every variant returns null and shows nothing
 * when no activity is on top, and then the callback is never called.
 */
package com.sydalio.daijia.alliance.util;

import android.app.Activity;
import android.app.Dialog;

import com.sydalio.daijia.alliance.common.ActivityStack;
import com.sydalio.daijia.alliance.ui.dialog.ConfirmDialog;
import com.sydalio.daijia.alliance.ui.dialog.DidiDialog;

public final class DialogUtils {

    /**
     * Same as the three-argument form with no button callback.
     */
    public static Dialog showDialog(String message, boolean singleButton) {
        return showDialog(message, singleButton, null);
    }

    public static Dialog showDialog(String message, boolean singleButton, ConfirmDialog.ButtonCallback callback) {
        Activity activity = ActivityStack.getTopActivity();
        if (activity == null) {
            return null;
        }
        ConfirmDialog dialog = new ConfirmDialog(activity, singleButton);
        dialog.setCallback(callback);
        dialog.setMessage(message);
        dialog.show();
        return dialog;
    }

    /**
     * useDidiStyle selects DidiDialog; otherwise a ConfirmDialog is shown, and the message, button
     * count and callback pass through unchanged.
     */
    public static Dialog showDialog(boolean useDidiStyle, String message, boolean singleButton, ConfirmDialog.ButtonCallback callback) {
        if (useDidiStyle) {
            return showDidiDialog(message, singleButton, callback);
        } else {
            return showDialog(message, singleButton, callback);
        }
    }

    public static Dialog showDidiDialog(String message, boolean singleButton, ConfirmDialog.ButtonCallback callback) {
        Activity activity = ActivityStack.getTopActivity();
        if (activity == null) {
            return null;
        }
        DidiDialog dialog = new DidiDialog(activity, singleButton);
        dialog.setCallback(callback);
        dialog.setMessage(message);
        dialog.show();
        return dialog;
    }

}
