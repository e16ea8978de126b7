/*
 * Footer row for a paged list that shows one of three states: a loading spinner, an error panel
 * with a retry button, or a no-more-items message. The owner switches states with showLoading,
 * showError and showNoMore, and it hears retry taps through the RetryListener it registers. A tap
 * on retry changes nothing here by itself; it only reaches the listener, which decides the next
 * state.
 */
package com.sydalio.daijia.alliance.ui.control;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.sydalio.daijia.alliance.R;

class GpListFooterView extends FrameLayout {

    @BindView(R.id.view_loading)
    ProgressBar viewLoading;
    @BindView(R.id.btn_retry)
    Button btnRetry;
    @BindView(R.id.view_error)
    LinearLayout viewError;
    @BindView(R.id.tv_no_more)
    TextView tvNoMore;
    @BindView(R.id.view_no_more)
    LinearLayout viewNoMore;
    @BindView(R.id.view_more_container)
    FrameLayout viewMoreContainer;

    private RetryListener retryListener;

    /**
     * Builds the view tree at construction, so the bound fields can be used as soon as the
     * constructor returns; callers may pass null attrs.
     */
    GpListFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(getContext()).inflate(R.layout.view_gp_list_footer, this, true);
        ButterKnife.bind(this);
        // Set after bind, so this listener replaces the one the binding put on the same button.
        // Taps go to retryListener and do nothing while none is set.
        btnRetry.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (retryListener != null) {
                    retryListener.onRetry();
                }
            }
        });
    }

    @OnClick(R.id.btn_retry)
    public void onViewClicked() {
    }

    void showLoading() {
        viewError.setVisibility(View.GONE);
        viewLoading.setVisibility(View.VISIBLE);
        viewNoMore.setVisibility(View.GONE);
    }

    void setRetryListener(RetryListener listener) {
        retryListener = listener;
    }


    /**
     * A null or empty msg keeps the text tvNoMore already shows, which at first is the text from
     * the layout.
     */
    void showNoMore(String msg) {
        viewError.setVisibility(View.GONE);
        viewLoading.setVisibility(View.GONE);
        viewNoMore.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(msg)) {
            tvNoMore.setText(msg);
        }
    }

    void showError() {
        viewError.setVisibility(View.VISIBLE);
        viewLoading.setVisibility(View.GONE);
        viewNoMore.setVisibility(View.GONE);
    }

    interface RetryListener {
        void onRetry();
    }
}
