/*
 * Shows the fee breakdown and trip details of one past order passed in the "order" extra. onCreate
 * rebuilds a pricing-model Order from the history record, copying times, distances and the parsed
 * price config, so OrderPricing can recompute the fees shown. Ids, addresses and timestamps are
 * read straight from the history record. If the extra is missing the screen closes. Any exception
 * while building or showing is caught and ignored, leaving the remaining views unfilled.
 */
package com.sydalio.daijia.alliance.modules.order_foreground.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.sydalio.daijia.alliance.R;
import com.sydalio.daijia.alliance.common.BaseActivity;
import com.sydalio.daijia.alliance.modules.order.OrderPricing;
import com.sydalio.daijia.alliance.modules.order.model.Order;
import com.sydalio.daijia.alliance.modules.order.model.PriceSegment;
import com.sydalio.daijia.alliance.ui.inject.InjectView;
import com.sydalio.daijia.alliance.ui.inject.ViewInjector;
import com.sydalio.daijia.alliance.util.CommonUtil;
import com.sydalio.daijia.alliance.util.StyledText;

@InjectView(R.layout.activity_order_detail)
public class HistoryOrderDetailActivity extends BaseActivity {

    /**
     * Pricing-model copy built in onCreate; showOrderDetail needs it set first.
     */
    private Order trip;

    @InjectView(R.id.tv_price)
    TextView priceView;

    @InjectView(R.id.tv_starting_distance)
    TextView startingDistanceView;

    @InjectView(R.id.tv_excess_distance)
    TextView excessDistanceView;

    @InjectView(R.id.tv_waiting_time)
    TextView waitingTimeView;

    @InjectView(R.id.tv_distance)
    TextView distanceView;

    @InjectView(R.id.tv_order_id)
    TextView orderIdView;

    @InjectView(R.id.tv_start_address)
    TextView startAddressView;

    @InjectView(R.id.tv_dest_address)
    TextView destAddressView;

    @InjectView(R.id.tv_order_time)
    TextView orderTimeView;

    @InjectView(R.id.tv_driving_time)
    TextView drivingTimeView;

    @InjectView(R.id.tv_end_time)
    TextView endTimeView;

    /**
     * The record as received from the list screen; it supplies the text fields.
     */
    private com.sydalio.daijia.alliance.modules.order_foreground.model.Order historyOrder;

    /**
     * Uses the distance of the price segment that matches the order, and falls back to the
     * config's startingDistance when findSegment returns null.
     */
    private double getStartingDistance(Order order) {
        PriceSegment segment = order.priceConfig.findSegment(order);
        return segment == null ? order.priceConfig.startingDistance : segment.distance;
    }

    private void showOrderDetail() {
        // Only the last character, 元, gets the absolute size 14. For example, in "36.0元" the span
        // runs from index 4 to 5.
        String message = String.format("%.1f元", OrderPricing.calculateFee(trip));
        priceView.setText(new StyledText(message)
                .setAbsoluteSize(14, message.length() - 1, message.length())
                .getSpannable());

        double startingDistance = getStartingDistance(trip);
        startingDistanceView.setText(String.format("起步里程: %.1f公里", startingDistance));

        double distance = trip.getDistance();
        // Clamped at zero. With a starting distance of 5.0 km, a 3.2 km trip shows 0.0 and an 8.5
        // km trip shows 3.5.
        double excess = distance - startingDistance;
        if (excess < 0) {
            excess = 0;
        }
        excessDistanceView.setText(String.format("超出起步: %.1f公里", excess));

        waitingTimeView.setText(String.format("等待时间: %s分钟(合计%.1f元)",
                CommonUtil.millisToMinutes(trip.getWaitingTime()),
                OrderPricing.calculateTimeFee(trip)));

        distanceView.setText(String.format("行驶里程: %.1f公里(合计%.1f元)",
                trip.getDistance(), OrderPricing.calculateDistanceFee(trip)));

        orderIdView.setText(historyOrder.orderId);
        startAddressView.setText(historyOrder.startAddress);
        destAddressView.setText(historyOrder.destAddress);
        orderTimeView.setText(CommonUtil.formatDateTime(historyOrder.orderTime));
        drivingTimeView.setText(CommonUtil.formatDateTime(historyOrder.driveTime));
        endTimeView.setText(CommonUtil.formatDateTime(historyOrder.endTime));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(ViewInjector.inflate(this));
        setTitle("订单详情");

        try {
            historyOrder = (com.sydalio.daijia.alliance.modules.order_foreground.model.Order) getIntent().getSerializableExtra("order");
            if (historyOrder == null) {
                finish();
                return;
            }

            // The fields copied here are the inputs for the fee calls in showOrderDetail; state is
            // fixed at 3 on this copy.
            trip = new Order();
            trip.state = 3;
            trip.acceptTime = historyOrder.orderTime;
            trip.drivingTime = historyOrder.driveTime;
            trip.waitingTime = historyOrder.waitingTime;
            trip.adjustWaitingTime = historyOrder.adjustWaitingTime;
            trip.distance = historyOrder.distance;
            trip.adjustDistance = historyOrder.adjustDistance;
            trip.priceConfig = historyOrder.getPriceConfig();

            showOrderDetail();
        } catch (Exception e) {
            // Ignore
        }
    }
}
