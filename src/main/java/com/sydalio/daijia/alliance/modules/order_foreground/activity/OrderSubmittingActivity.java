/*
 * Shows the fee breakdown of the current trip once driving has ended and lets the driver submit
 * it. onAfterLoad first checks OrderServiceClient's current order and sends the user home if there
 * is none or it has not ended; only then does it fill the fees. Submitting asks for confirmation
 * and, on success, returns home and closes. Back presses are ignored here.
 */
package com.sydalio.daijia.alliance.modules.order_foreground.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sydalio.daijia.alliance.R;
import com.sydalio.daijia.alliance.common.ActivityStack;
import com.sydalio.daijia.alliance.common.BaseActivity;
import com.sydalio.daijia.alliance.modules.order.OrderPricing;
import com.sydalio.daijia.alliance.modules.order.OrderServiceClient;
import com.sydalio.daijia.alliance.modules.order.model.Order;
import com.sydalio.daijia.alliance.modules.order.model.PriceSegment;
import com.sydalio.daijia.alliance.ui.dialog.ConfirmDialog;
import com.sydalio.daijia.alliance.ui.inject.InjectView;
import com.sydalio.daijia.alliance.ui.inject.ViewInjector;
import com.sydalio.daijia.alliance.util.DialogUtils;
import com.sydalio.daijia.alliance.util.StyledText;
import com.sydalio.daijia.alliance.util.ToastUtil;

/**
 * 提交订单前显示费用明细的窗口
 */
@InjectView(R.layout.activity_order_submitting)
public class OrderSubmittingActivity extends BaseActivity {

    @InjectView(R.id.tv_total_fee)
    private TextView totalFeeView;

    @InjectView(R.id.tv_starting_price)
    private TextView startingPriceView;

    @InjectView(R.id.tv_waiting_fee)
    private TextView waitingFeeView;

    @InjectView(R.id.tv_distance_fee)
    private TextView distanceFeeView;

    @InjectView(R.id.btn_submit)
    private Button submitButton;

    /**
     * Set by checkOrder. showFees reads it, so it must run after a passing check.
     */
    private Order order;

    private boolean checkOrder() {
        order = OrderServiceClient.getInstance().getCurrentOrder();

        if (order == null || !order.isDrivingEnded()) {
            ActivityStack.toHome(); // 返回首页
            finish();
            return false;
        }

        return true;
    }

    private void showFees() {
        // The total is truncated to a whole number, so 57.8 shows as 57. The size-60 span starts
        // at index 6, just past the five characters 总费用/元 and the newline, so only the number is
        // enlarged.
        String message = String.format("总费用/元\n%d", (int) OrderPricing.calculateFee(order));
        totalFeeView.setText(new StyledText(message)
                .setAbsoluteSize(60, 6, message.length())
                .getSpannable());

        // The starting price of the matching segment is shown on its own and taken out of the
        // distance fee. For example, a distance fee of 45 with a segment price of 30 shows 30元 and
        // 15元.
        PriceSegment segment = OrderServiceClient.getInstance().getConfig().findSegment(order);
        startingPriceView.setText(String.format("%d元", (int) segment.price));
        distanceFeeView.setText(String.format("%d元", (int) (OrderPricing.calculateDistanceFee(order) - segment.price)));
        waitingFeeView.setText(String.format("%d元", (int) OrderPricing.calculateTimeFee(order)));
    }

    @Override
    protected void onAfterLoad() {
        super.onAfterLoad();
        // Fees are filled here rather than in onCreate, and only after checkOrder confirms a
        // finished trip.
        if (!checkOrder()) return;

        showFees();
    }

    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle("确认费用");
        hideLeftIcon();
        setContentView(ViewInjector.inflate(this));
        // Page and button colors depend on whether the didi view is chosen.
        if (OrderServiceClient.getInstance().isUseDidiView()) {
            setPageBackground(R.color.didi);
            submitButton.setBackgroundResource(R.drawable.btn_didi_bg);
        } else {
            setPageBackground(R.color.edj);
        }

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogUtils.showDialog(OrderServiceClient.getInstance().isUseDidiView(), "是否提交订单？", false, new ConfirmDialog.ButtonCallback() {
                    @Override
                    public boolean onButtonClick(int whichButton) {
                        // Only button 1 submits. If submitOrder fails, the screen stays open
                        // with a toast so the driver can submit again.
                        if (whichButton == 1) {
                            if (OrderServiceClient.getInstance().submitOrder()) {
                                ActivityStack.toHome();
                                finish();
                            } else {
                                ToastUtil.showShortToast("提交失败，请稍后重试");
                            }
                        }
                        return true;
                    }
                });
            }
        });
    }
}
