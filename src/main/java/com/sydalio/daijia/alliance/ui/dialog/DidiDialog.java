/*
 * ConfirmDialog with the same button and callback behaviour, inflated from another layout that
 * must hold the same view ids.
 */
package com.sydalio.daijia.alliance.ui.dialog;

import android.content.Context;

import com.sydalio.daijia.alliance.R;

public class DidiDialog extends ConfirmDialog {
    public DidiDialog(Context context, boolean singleButton) {
        super(context, singleButton);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_didi;
    }
}
