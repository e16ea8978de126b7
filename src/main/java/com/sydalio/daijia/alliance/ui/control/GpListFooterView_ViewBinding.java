/*
 * Links GpListFooterView's fields to the views inside its inflated layout, and can undo that link.
 * The constructor looks up each view by id under source and casts it to the field's type, throwing
 * if a view is missing or has another type. unbind then nulls the fields and detaches the retry
 * click handler.
 */
package com.sydalio.daijia.alliance.ui.control;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sydalio.daijia.alliance.R;

public class GpListFooterView_ViewBinding implements Unbinder {
    private GpListFooterView target;

    private View retryView;

    public GpListFooterView_ViewBinding(final GpListFooterView target, View source) {
        this.target = target;

        target.viewLoading = Utils.findRequiredViewAsType(source, R.id.view_loading, "field 'viewLoading'", ProgressBar.class);
        View retry = Utils.findRequiredView(source, R.id.btn_retry, "field 'btnRetry' and method 'onViewClicked'");
        target.btnRetry = Utils.castView(retry, R.id.btn_retry, "field 'btnRetry'", Button.class);
        retryView = retry;
        // A debounced handler that routes taps to onViewClicked. Any listener the footer sets
        // later on the same button replaces it.
        retry.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked();
            }
        });
        target.viewError = Utils.findRequiredViewAsType(source, R.id.view_error, "field 'viewError'", LinearLayout.class);
        target.tvNoMore = Utils.findRequiredViewAsType(source, R.id.tv_no_more, "field 'tvNoMore'", TextView.class);
        target.viewNoMore = Utils.findRequiredViewAsType(source, R.id.view_no_more, "field 'viewNoMore'", LinearLayout.class);
        target.viewMoreContainer = Utils.findRequiredViewAsType(source, R.id.view_more_container, "field 'viewMoreContainer'", FrameLayout.class);
    }

    @Override
    public void unbind() {
        GpListFooterView target = this.target;
        // A second unbind throws, because the first one already cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.viewLoading = null;
        target.btnRetry = null;
        target.viewError = null;
        target.tvNoMore = null;
        target.viewNoMore = null;
        target.viewMoreContainer = null;

        // Removing the listener means the button no longer holds the footer through this binding's
        // handler.
        retryView.setOnClickListener(null);
        retryView = null;
    }
}
