/*
 * Base for full-screen dialogs. The constructor asks the subclass for its content view and
 * installs it edge to edge. It also registers the dialog as its own cancel and dismiss listener,
 * so those events fan out to every non-null entry of the two listener lists. Subclasses supply
 * only createContentView.
 */
package com.sydalio.daijia.alliance.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.sydalio.daijia.alliance.R;

import java.util.LinkedList;
import java.util.List;

public abstract class BaseDialog extends Dialog implements DialogInterface.OnCancelListener, DialogInterface.OnDismissListener {

    private List<DialogInterface.OnCancelListener> cancelListeners = new LinkedList<>();

    private List<DialogInterface.OnDismissListener> dismissListeners = new LinkedList<>();

    public BaseDialog(Context context) {
        super(context, R.style.EmptyDialog);
        // createContentView runs inside this constructor, before any subclass field initializers
        // have run, so it must not depend on subclass fields that are set in their declarations.
        View v = createContentView();
        v.setFitsSystemWindows(true);
        setContentView(v);
        getWindow().setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // Dialog keeps a single dismiss listener and a single cancel listener, so a later
        // setOnDismissListener or setOnCancelListener call would bypass the fan-out loops below.
        setOnDismissListener(this);
        setOnCancelListener(this);
    }

    protected abstract View createContentView();


    public void onCancel(DialogInterface dialogInterface) {
        for (OnCancelListener listener : cancelListeners){
            if (listener != null){
                listener.onCancel(dialogInterface);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void onDismiss(DialogInterface dialogInterface) {
        for (OnDismissListener listener : dismissListeners){
            if (listener != null){
                listener.onDismiss(dialogInterface);
            }
        }
    }

}
