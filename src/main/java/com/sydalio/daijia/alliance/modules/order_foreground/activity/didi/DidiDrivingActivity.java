/*
 * Shows the page used while driving in the didi style: address, distance, waiting time, the
 * waiting toggle and the live fee, with the screen kept on. Distance and waiting callbacks repaint
 * only the affected fields plus the fee, and the base timer loop runs only while waiting is
 * active. showDrivingInfo repaints everything after loading and on each resume, and order updates
 * close the page through finishIfDone.
 */
package com.sydalio.daijia.alliance.modules.order_foreground.activity.didi;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.sydalio.daijia.alliance.R;
import com.sydalio.daijia.alliance.modules.order.OrderPricing;
import com.sydalio.daijia.alliance.modules.order.model.Order;
import com.sydalio.daijia.alliance.modules.order_foreground.activity.BaseOrderActivity;
import com.sydalio.daijia.alliance.ui.inject.InjectView;
import com.sydalio.daijia.alliance.ui.inject.OnClick;
import com.sydalio.daijia.alliance.ui.inject.ViewInjector;
import com.sydalio.daijia.alliance.util.StyledText;

import java.math.RoundingMode;
import java.text.DecimalFormat;

@InjectView(R.layout.activity_didi_driving)
public class DidiDrivingActivity extends BaseOrderActivity {
    @InjectView(R.id.tv_order_fee)
    TextView tvOrderFee;
    @InjectView(R.id.tv_distance)
    TextView tvDistance;
    @InjectView(R.id.tv_waiting_time)
    TextView tvWaitingTime;
    @InjectView(R.id.tv_address)
    TextView tvAddress;
    @InjectView(R.id.btn_waiting)
    Button btnWaiting;

    @Override
    protected boolean isDidiStyle() {
        return true;
    }

    @Override
    protected void refreshInfo() {
        // Called by the base timer, which runs only while waiting is active, so the ticks advance
        // only the waiting time and the fee.
        updateWaitingTime();
        updateFee();
    }

    private void checkFinish() {
        finishIfDone();
    }

    @Override
    public void onOrderUpdated(Order order) {
        super.onOrderUpdated(order);
        checkFinish();
    }

    @Override
    public void onWaitingChanged(Order order) {
        // The base handler has already restarted the timer when waiting began; here only the
        // button look changes to match.
        super.onWaitingChanged(order);
        updateWaitingButton();
    }

    @Override
    public void onDistanceChanged(Order order) {
        super.onDistanceChanged(order);
        updateDistance();
        updateFee();
    }

    @Override
    public void onWaitingTimeChanged(Order order) {
        super.onWaitingTimeChanged(order);
        updateWaitingTime();
        updateFee();
    }

    private void showDrivingInfo() {
        if(order.acceptAddress!=null) {
            tvAddress.setText(order.acceptAddress.getDisplayText());
        }
        // Runs first so a finished order starts its navigation. The field updates after it still
        // run against the order as it stands.
        checkFinish();
        updateDistance();
        updateWaitingTime();
        updateWaitingButton();
        updateFee();
    }

    @Override
    protected void onAfterLoad() {
        super.onAfterLoad();
        showDrivingInfo();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display awake for the whole time this page is in the window.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(ViewInjector.inflate(this));
        setTitle("服务中");
    }

    private void updateWaitingButton() {
        if (order.hasStartedWaiting()) {
            btnWaiting.setText("结束等候");
            btnWaiting.setBackgroundResource(R.drawable.btn_red_bg);
            btnWaiting.setTextColor(ContextCompat.getColor(this, R.color.white));
        } else {
            btnWaiting.setText("等候");
            btnWaiting.setBackgroundResource(R.drawable.btn_white_bg);
            btnWaiting.setTextColor(ContextCompat.getColor(this, R.color.c3));
        }
    }

    private void updateWaitingTime() {
        tvWaitingTime.setText(String.format("等候时间: %s", formatDuration(order.getWaitingTime())));
    }

    private void updateDistance() {
        DecimalFormat format = new DecimalFormat("#.#");
        // FLOOR with at most one decimal digit, so 3.78 shows as "3.7" and 5.0 shows as "5".
        format.setRoundingMode(RoundingMode.FLOOR);
        String distance = String.format("行驶距离\n%s\n公里", format.format(order.getDistance()));
        tvDistance.setText(new StyledText(distance)
                .setAbsoluteSize(48, 4, distance.length() - 2).getSpannable());
    }

    private void updateFee() {
        String fee = String.format("实时车费\n%.1f\n元", OrderPricing.calculateFee(order));
        tvOrderFee.setText(new StyledText(fee)
                .setAbsoluteSize(48, 4, fee.length() - 1).getSpannable());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After a pause, every field is repainted from the current order, not only those the timer
        // touches.
        if (started) {
            showDrivingInfo();
        }
    }

    @OnClick({R.id.btn_waiting, R.id.btn_end})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_waiting:
                // Toggling sends start or stop to the service; the button changes only when
                // onWaitingChanged reports the new state.
                toggleWaiting();
                break;
            case R.id.btn_end:
                confirmEnd();
                break;
        }
    }
}
