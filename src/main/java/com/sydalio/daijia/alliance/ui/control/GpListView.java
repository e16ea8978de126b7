/*
 * Pull-to-refresh paged list: a SwipeRefreshLayout around a ScrollListenerListView, a footer row
 * for the loading, error and end states, and a panel for the empty and error messages. A
 * PagedListAdapter attached through setAdapter drives it. As pages load or fail, the adapter calls
 * the package-level show and hide methods, while swipes and footer retries call back into the
 * adapter. Until an adapter is set, a refresh only stops the spinner.
 */
package com.sydalio.daijia.alliance.ui.control;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sydalio.daijia.alliance.R;

public class GpListView extends FrameLayout implements GpListFooterView.RetryListener {

    private SwipeRefreshLayout refreshLayout;
    private ScrollListenerListView listView;
    private TextView errorText;
    private View emptyView;
    protected GpListFooterView footerView;
    protected PagedListAdapter adapter;
    private View headerView;

    /**
     * Builds the whole view tree at construction, so the getters work right away.
     */
    public GpListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    @Override
    public void onRetry() {
        // Puts the footer back to loading first, then asks the adapter to request the page that
        // failed again.
        footerView.showLoading();
        adapter.retry();
    }

    protected void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_gp_list, this, true);
        listView = findViewById(R.id.scroll_listener_list_view);
        refreshLayout = findViewById(R.id.swipe_refresh_layout);
        errorText = findViewById(R.id.tv_error);
        emptyView = findViewById(R.id.empty_view);

        // Built in code with no attributes and added as a ListView footer, so it sits below all
        // items.
        footerView = new GpListFooterView(getContext(), null);
        footerView.setRetryListener(this);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });

        // Added before any adapter can be set, because older Android ListViews reject footers
        // added after setAdapter. It stays hidden until a page loads.
        listView.addFooterView(footerView);
        hideFooter();
        listView.setDividerHeight(0);
    }

    public void refresh() {
        if (adapter == null) {
            refreshLayout.setRefreshing(false);
        } else {
            // Shows the spinner even when the refresh comes from code rather than a swipe.
            refreshLayout.setRefreshing(true);
            adapter.refresh();
        }
    }

    void showFooterLoading() {
        footerView.setVisibility(VISIBLE);
        footerView.showLoading();
    }

    void showFooterError() {
        footerView.setVisibility(VISIBLE);
        footerView.showError();
    }

    void showFooterNoMore() {
        footerView.setVisibility(VISIBLE);
        footerView.showNoMore(null);
    }

    void hideFooter() {
        footerView.setVisibility(GONE);
        footerView.invalidate();
    }

    public PagedListAdapter getAdapter() {
        return adapter;
    }

    public ScrollListenerListView getListView() {
        return listView;
    }

    void hideRefresh() {
        refreshLayout.setRefreshing(false);
    }

    /**
     * Shares errorText and emptyView with showEmpty; only the message differs.
     */
    void showLoadError() {
        errorText.setText("加载数据失败");
        emptyView.setVisibility(View.VISIBLE);
    }

    void showEmpty() {
        errorText.setText("暂无数据");
        emptyView.setVisibility(View.VISIBLE);
    }

    void hideEmpty() {
        emptyView.setVisibility(View.GONE);
    }

    /**
     * attachListView runs before the list sees the adapter, so the adapter's callbacks can reach
     * this view once getView starts. A null adapter throws here.
     */
    public <T> void setAdapter(PagedListAdapter<T> adapter) {
        this.adapter = adapter;
        this.adapter.attachListView(this);
        listView.setAdapter(adapter);
    }

    /**
     * A null color removes dividers by setting their height to zero. Otherwise the divider takes
     * that color and the line_width dimension, cut to whole pixels.
     */
    public void setDivider(Integer color) {
        if (color == null) {
            listView.setDividerHeight(0);
        } else {
            listView.setDivider(new ColorDrawable(color));
            listView.setDividerHeight((int) getResources().getDimension(R.dimen.line_width));
        }
    }

    public void setHeaderView(View v) {
        this.headerView = v;
        listView.addHeaderView(v);
    }
}
