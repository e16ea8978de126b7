package com.sydalio.daijia.alliance.util;

import android.app.Activity;
import android.app.Dialog;

import com.sydalio.daijia.alliance.common.ActivityStack;
import com.sydalio.daijia.alliance.ui.dialog.ConfirmDialog;
import com.sydalio.daijia.alliance.ui.dialog.DidiDialog;

public final class DialogUtils {

    public static Dialog showDialog(String message, boolean cancelable) {
        return showDialog(message, cancelable, null);
    }

    public static Dialog showDialog(String message, boolean cancelable, ConfirmDialog.ButtonCallback callback) {
        Activity activity = ActivityStack.getTopActivity();
        if (activity == null) {
            return null;
        }
        ConfirmDialog dialog = new ConfirmDialog(activity, cancelable);
        dialog.setCallback(callback);
        dialog.setMessage(message);
        dialog.show();
        return dialog;
    }

    public static Dialog showDialog(boolean useDidiStyle, String message, boolean cancelable, ConfirmDialog.ButtonCallback callback) {
        if (useDidiStyle) {
            return showCustomDialog(message, cancelable, callback);
        } else {
            return showDialog(message, cancelable, callback);
        }
    }

    public static Dialog showCustomDialog(String message, boolean cancelable, ConfirmDialog.ButtonCallback callback) {
        Activity activity = ActivityStack.getTopActivity();
        if (activity == null) {
            return null;
        }
        DidiDialog dialog = new DidiDialog(activity, cancelable);
        dialog.setCallback(callback);
        dialog.setMessage(message);
        dialog.show();
        return dialog;
    }

}
