/*
 * Lists past orders page by page and opens the detail screen for a tapped row. OrderAdapter asks
 * OrderApi for 20 orders per page and keeps the pending request so a reset can cancel it. It hands
 * results or errors to the PagedListAdapter base through onDataLoaded and onLoadError. Each row
 * view carries its OrderItemHolder as a tag, created once in createView and reused in bindView.
 */
package com.sydalio.daijia.alliance.modules.order_foreground.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.sydalio.daijia.alliance.App;
import com.sydalio.daijia.alliance.R;
import com.sydalio.daijia.alliance.net.ApiError;
import com.sydalio.daijia.alliance.net.Callback;
import com.sydalio.daijia.alliance.net.HttpRequest;
import com.sydalio.daijia.alliance.common.ActivityStack;
import com.sydalio.daijia.alliance.common.BaseActivity;
import com.sydalio.daijia.alliance.modules.order_foreground.OrderApi;
import com.sydalio.daijia.alliance.modules.order_foreground.model.Order;
import com.sydalio.daijia.alliance.ui.control.GpListView;
import com.sydalio.daijia.alliance.ui.control.PagedListAdapter;
import com.sydalio.daijia.alliance.ui.inject.InjectView;
import com.sydalio.daijia.alliance.ui.inject.ViewInjector;
import com.sydalio.daijia.alliance.util.CommonUtil;

import java.util.List;

@InjectView(R.layout.activity_history_orders)
public class HistoryOrdersActivity extends BaseActivity {
    @InjectView(R.id.list_view)
    GpListView listView;

    private OrderAdapter adapter = new OrderAdapter();

    /**
     * The Order goes as a Serializable under the "order" key that HistoryOrderDetailActivity
     * reads.
     */
    private void openOrderDetail(Order order) {
        ActivityStack.start(HistoryOrderDetailActivity.class, "order", order);
    }

    private void setupList() {
        listView.setAdapter(adapter);
        listView.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions past the loaded items are ignored, so a tap on any extra row does not
                // index out of range.
                if (position < adapter.getItems().size()) {
                    openOrderDetail(adapter.getItems().get(position));
                }
            }
        });
        // Started only after the adapter and the click listener are in place.
        listView.refresh();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(ViewInjector.inflate(this));
        setTitle("历史订单");

        setupList();
    }

    @InjectView(R.layout.item_history_order)
    private static class OrderItemHolder {
        private View itemView;

        @InjectView(R.id.tv_order_time)
        TextView orderTimeView;

        @InjectView(R.id.tv_order_id)
        TextView orderIdView;

        @InjectView(R.id.tv_order_start_addr)
        TextView startAddressView;

        @InjectView(R.id.tv_order_end_addr)
        TextView destAddressView;

        @InjectView(R.id.tv_order_distance)
        TextView distanceView;

        OrderItemHolder(Context context) {
            itemView = ViewInjector.inflate(this, context);
        }
    }

    private static class OrderAdapter extends PagedListAdapter<Order> {
        /**
         * Holds the latest page request. Each fetchPage overwrites it, so onReset can cancel only
         * the most recent one.
         */
        private HttpRequest<List<Order>> request;

        @Override
        protected View createView(Order item) {
            // The holder is built with the App context and stored as the view's tag, where
            // bindView finds it.
            OrderItemHolder holder = new OrderItemHolder(App.getInstance());
            holder.itemView.setTag(holder);
            return holder.itemView;
        }

        @Override
        protected void onReset() {
            if (request != null) {
                request.cancel();
            }
        }

        @Override
        protected void fetchPage(final int page) {
            // page is captured, so the result is filed under the page that was asked for even if
            // later pages were requested meanwhile.
            request = OrderApi.getOrderList(page, 20, new Callback<List<Order>>() {
                @Override
                public void onError(HttpRequest request, ApiError error) {
                    onLoadError(error);
                }

                @Override
                public void onSuccess(HttpRequest request, List<Order> data) {
                    onDataLoaded(page, data);
                }
            });
        }

        @Override
        protected void bindView(Order order, View view) {
            OrderItemHolder holder = (OrderItemHolder) view.getTag();
            holder.orderIdView.setText(order.orderId);
            holder.orderTimeView.setText(CommonUtil.formatDateTime(order.orderTime));
            holder.startAddressView.setText(order.startAddress);
            holder.destAddressView.setText(order.destAddress);
            // Shows raw plus adjusted distance to one decimal; for example, 12.3 + 0.5 gives
            // "12.8公里".
            holder.distanceView.setText(String.format("%.1f公里", order.distance + order.adjustDistance));
        }
    }
}
