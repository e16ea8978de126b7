/*
 * Shows one edj-style driving order: distance, waiting time, cash and total fee, and the buttons
 * to start, cancel, wait or end. Order data and actions come from BaseOrderActivity, and this
 * screen only redraws. showDrivingInfo redraws everything after load and on resume. Each order
 * callback redraws only the views that depend on the changed data, and it always includes the fees
 * when distance or waiting time changes.
 */
package com.sydalio.daijia.alliance.modules.order_foreground.activity.edj;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydalio.daijia.alliance.R;
import com.sydalio.daijia.alliance.modules.order_foreground.activity.BaseOrderActivity;
import com.sydalio.daijia.alliance.modules.order.OrderPricing;
import com.sydalio.daijia.alliance.modules.order.model.Order;
import com.sydalio.daijia.alliance.ui.inject.InjectView;
import com.sydalio.daijia.alliance.ui.inject.OnClick;
import com.sydalio.daijia.alliance.ui.inject.ViewInjector;
import com.sydalio.daijia.alliance.util.StyledText;

import java.math.RoundingMode;
import java.text.DecimalFormat;

@InjectView(R.layout.activity_edj_driving)
public class EdjDrivingActivity extends BaseOrderActivity {

	/**
	 * 行驶里程
	 */
	@InjectView(R.id.tv_distance)
	TextView distanceText;

	/**
	 * 应收现金
	 */
	@InjectView(R.id.tv_cash)
	TextView cashText;

	/**
	 * 等待时长
	 */
	@InjectView(R.id.tv_waiting_time)
	TextView waitingTimeText;

	/**
	 * 总费用
	 */
	@InjectView(R.id.tv_total_fee)
	TextView totalFeeText;

	/**
	 * 开始代驾按钮
	 */
	@InjectView(R.id.btn_driving)
	Button drivingButton;

	/**
	 * 取消订单按钮
	 */
	@InjectView(R.id.btn_cancel)
	Button cancelButton;

	/**
	 * 等待按钮
	 */
	@InjectView(R.id.btn_waiting)
	Button waitingButton;

	/**
	 * 结束订单按钮
	 */
	@InjectView(R.id.btn_end)
	Button endButton;

	private boolean dataLocked = false;

	@Override
	protected boolean isDidiStyle() {
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Inflates the layout named by the class annotation and binds the annotated fields, which
		// stay null until this runs.
		setContentView(ViewInjector.inflate(this));
		setPageBackground(R.drawable.edj_bg);
		setContentBackground(R.color.transparent);
		hideTitleBar();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// started comes from the base class; the first full redraw is done by onAfterLoad.
		if (started) {
			showDrivingInfo();
		}
	}



	@Override
	protected void onPause() {
		super.onPause();
	}

	// 等待时长与行驶里程保持同样的高度
	private void matchWaitingTimeHeight() {
		// The cast needs the parent to be a LinearLayout, and distanceText only has a height after
		// layout, which is why the caller posts this call.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) waitingTimeText.getLayoutParams();
		params.height = distanceText.getHeight();
		waitingTimeText.setLayoutParams(params);
	}

	private void updateButtons() {

		// Visibility changes only when finishIfDone() returns false; an order that is neither
		// driving nor new leaves the buttons as they are.
		if (!finishIfDone()) {
			if (order.isDriving()) {
				cancelButton.setVisibility(View.GONE);
				drivingButton.setVisibility(View.GONE);
				endButton.setVisibility(View.VISIBLE);
				waitingButton.setVisibility(View.VISIBLE);
			} else if (order.isNew()) {
				cancelButton.setVisibility(View.VISIBLE);
				drivingButton.setVisibility(View.VISIBLE);
				endButton.setVisibility(View.GONE);
				waitingButton.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void refreshInfo() {
		updateWaitingTime();
		updateCashAndTotalFee();
	}

	private void updateCashAndTotalFee() {
		// The cast drops any fraction, so a fee of 35.8 is shown as 35, and both texts show the
		// same figure.
		int fee = (int) OrderPricing.calculateFee(order);

		String cashContent = String.format("应收现金: %d元", fee);
		// Enlarges the span from index 6, right after the 6-character prefix, up to the trailing
		// unit: for a fee of 35 the text is 9 characters long and the span 6..8 covers "35".
		cashText.setText(new StyledText(cashContent).setAbsoluteSize(48, 6, cashContent.length() - 1).
				getSpannable());

		String feeContent = String.format("总费用: %d元", fee);
		totalFeeText.setText(new StyledText(feeContent).setAbsoluteSize(48, 4, feeContent.length() - 1).
				getSpannable());
	}

	private void updateDistance() {
		// FLOOR with the pattern #.## cuts to at most two decimals and drops trailing zeros: 3.456
		// km shows as 3.45, and 3.0 shows as 3.
		DecimalFormat df = new DecimalFormat("#.##");
		df.setRoundingMode(RoundingMode.FLOOR);

		String distanceContent = String.format("行驶里程 %s 公里", df.format(order.getDistance()));
		distanceText.setText(new StyledText(distanceContent).setAbsoluteSize(48, 4,
				distanceContent.length() - 2).getSpannable());
	}

	private void updateWaitingButton() {

		// Only a driving order shows the waiting button; while a wait is running it turns red and
		// offers to end the wait.
		if (order.isDriving()) {
			if (order.hasStartedWaiting()) {
				waitingButton.setText("结束等候");
				waitingButton.setBackgroundResource(R.drawable.btn_red_bg);
			} else {
				waitingButton.setText("等候");
				waitingButton.setBackgroundResource(R.drawable.btn_bg);
			}
		}
	}

	private void updateWaitingTime() {

		waitingTimeText.setText(String.format("等待时长: %s", formatDuration(order.getWaitingTime())));
	}

	private void showDrivingInfo() {

		updateButtons();
		updateWaitingButton();
		updateWaitingTime();
		updateDistance();
		updateCashAndTotalFee();


		// Posted to run after the new texts are laid out, since before the first layout
		// distanceText reports a height of 0.
		waitingTimeText.post(new Runnable() {
			@Override
			public void run() {
				matchWaitingTimeHeight();
			}
		});
	}

	@Override
	public void onOrderUpdated(Order order) {
		super.onOrderUpdated(order);
		updateButtons();
	}

	@Override
	public void onWaitingChanged(Order order) {
		super.onWaitingChanged(order);
		updateWaitingButton();
	}

	@Override
	public void onWaitingTimeChanged(Order order) {
		super.onWaitingTimeChanged(order);
		updateWaitingTime();
		updateCashAndTotalFee();
	}

	@Override
	protected void onAfterLoad() {
		super.onAfterLoad();
		showDrivingInfo();
	}

	@OnClick({R.id.btn_end, R.id.btn_cancel, R.id.btn_driving, R.id.btn_waiting})
	public void onViewClicked(View view) {
		switch (view.getId()) {

			case R.id.btn_waiting:
				toggleWaiting();
				break;

			case R.id.btn_end:
				confirmEnd();
				break;

			case R.id.btn_cancel:
				confirmCancel();
				break;

			case R.id.btn_driving:
				confirmStart();
				break;
		}
	}

	@Override
	public void onDistanceChanged(Order order) {
		super.onDistanceChanged(order);
		updateDistance();
		updateCashAndTotalFee();
	}


}
