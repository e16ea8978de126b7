/*
 * Shows the page where the driver waits for the customer in the didi style: address, starting
 * price, fee so far, waiting fee and waiting time. The base timer repaints the fee and waiting
 * fields every second because the order is not driving yet. Each order update checks whether to
 * close or, once driving has started, to hand over to DidiDrivingActivity.
 */
package com.sydalio.daijia.alliance.modules.order_foreground.activity.didi;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sydalio.daijia.alliance.R;
import com.sydalio.daijia.alliance.common.ActivityStack;
import com.sydalio.daijia.alliance.modules.order.OrderPricing;
import com.sydalio.daijia.alliance.modules.order.OrderServiceClient;
import com.sydalio.daijia.alliance.modules.order.model.Order;
import com.sydalio.daijia.alliance.modules.order.model.PriceConfig;
import com.sydalio.daijia.alliance.modules.order.model.PriceSegment;
import com.sydalio.daijia.alliance.modules.order_foreground.activity.BaseOrderActivity;
import com.sydalio.daijia.alliance.ui.inject.InjectView;
import com.sydalio.daijia.alliance.ui.inject.OnClick;
import com.sydalio.daijia.alliance.ui.inject.ViewInjector;
import com.sydalio.daijia.alliance.util.StyledText;

@InjectView(R.layout.activity_didi_arrived)
public class DidiArrivedActivity extends BaseOrderActivity {
    private PriceConfig priceConfig;

    @InjectView(R.id.tv_starting_price)
    TextView tvStartingPrice;
    @InjectView(R.id.tv_price)
    TextView tvPrice;
    @InjectView(R.id.tv_waiting_fee)
    TextView tvWaitingFee;
    @InjectView(R.id.tv_waiting_time)
    TextView tvWaitingTime;
    @InjectView(R.id.tv_address)
    TextView tvAddress;

    @Override
    protected boolean isDidiStyle() {
        return true;
    }

    @Override
    protected void refreshInfo() {
        // The fee is cast to int, which cuts off the fraction, so 57.9 shows as 57.
        tvPrice.setText(String.format("当前应收费用: %d", (int) OrderPricing.calculateFee(order)));

        String fee = String.format("等待费用\n%.1f\n元", OrderPricing.calculateTimeFee(order));
        // The large size covers the text from index 4, right after the four-character label, up to
        // but not including the final unit character.
        tvWaitingFee.setText(new StyledText(fee).setAbsoluteSize(48, 4, fee.length() - 1).getSpannable());

        String duration = String.format("等候时间\n%s", formatDuration(order.getWaitingTime()));
        tvWaitingTime.setText(new StyledText(duration).setAbsoluteSize(48, 4, duration.length()).getSpannable());
    }

    @Override
    public void onOrderUpdated(Order order) {
        super.onOrderUpdated(order);
        // Order updates decide the next page: finishIfDone handles the final states, and otherwise
        // a driving order moves on to DidiDrivingActivity.
        checkOrderState();
    }

    @Override
    public void onWaitingTimeChanged(Order order) {
        super.onWaitingTimeChanged(order);
        refreshInfo();
    }

    private void checkOrderState() {
        if (!finishIfDone()) {
            if (order.isDriving()) {
                ActivityStack.start(DidiDrivingActivity.class);
                finish();
            }
        }
    }

    private void showArrivedInfo() {
        if (order.acceptAddress != null) {
            tvAddress.setText(order.acceptAddress.getDisplayText());
        }
        PriceSegment segment = priceConfig.findSegment(order);
        // With no matching price segment the price is startingPrice plus timeSlot × 20; for
        // example, 38 with timeSlot 2 gives 78.
        double startingPrice = segment != null ? segment.price : priceConfig.startingPrice + order.getTimeSlot() * 20;
        tvStartingPrice.setText(String.format("当前起步价: %d", (int) startingPrice));

        checkOrderState();
    }

    @Override
    protected void onRightClick() {
        confirmCancel();
    }

    @Override
    protected void onAfterLoad() {
        super.onAfterLoad();
        showArrivedInfo();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ViewInjector.inflate(this));
        setTitle("等待客人");
        setRightText("取消");

        // Read here because showArrivedInfo uses priceConfig once the order has loaded.
        priceConfig = OrderServiceClient.getInstance().getConfig();
    }

    @OnClick(R.id.btn_start)
    public void onViewClicked(View view) {
        confirmStart();
    }
}
