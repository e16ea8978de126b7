/*
 * Drives the shared behaviour of the full-screen order pages: the current order is read from
 * OrderServiceClient after loading, kept up to date through the OrderCallback events, and
 * repainted by the subclass's refreshInfo. A once-a-second Handler loop repaints while the page is
 * visible, and the OrderCallback events and onResume restart it. Confirmation dialogs and swipe
 * gestures turn user actions into OrderServiceClient calls, and the results come back as
 * callbacks. finishIfDone leaves the page once the order reaches a final or post-driving state.
 * Subclasses supply the style flag and the repaint step.
 */
package com.sydalio.daijia.alliance.modules.order_foreground.activity;

import android.os.Bundle;
import android.os.Handler;

import com.sydalio.daijia.alliance.R;
import com.sydalio.daijia.alliance.common.ActivityStack;
import com.sydalio.daijia.alliance.common.BaseActivity;
import com.sydalio.daijia.alliance.modules.account.AccountManager;
import com.sydalio.daijia.alliance.modules.order.OrderCallback;
import com.sydalio.daijia.alliance.modules.order.OrderServiceClient;
import com.sydalio.daijia.alliance.modules.order.model.Order;
import com.sydalio.daijia.alliance.ui.dialog.ConfirmDialog;
import com.sydalio.daijia.alliance.util.DialogUtils;

public abstract class BaseOrderActivity extends BaseActivity implements OrderCallback, SwipeTouchListener.OnSwipeListener {
    /**
     * Starts true and is cleared only in onResume, so no tick repaints before the page is visible,
     * and a pending tick stops the loop after onPause.
     */
    private boolean paused = true;
    private Handler handler = new Handler();
    /**
     * Each tick goes back through refreshTimer, so the loop ends on the first tick whose
     * conditions no longer hold.
     */
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            refreshTimer();
        }
    };

    protected Order order;
    /**
     * Set only once onAfterLoad has found an order, so onResume does not start the timer against a
     * null order.
     */
    protected boolean started = false;

    private SwipeTouchListener swipeListener;

    // 检查定时更新
    private void refreshTimer() {
        if (!paused) {
            // Repaints every second unless the order is driving and waiting has not started; in
            // that case the loop ends and subclasses depend on the distance and waiting callbacks.
            if (!order.isDriving() || order.hasStartedWaiting()) {
                refreshInfo();
                // Clearing every pending message before posting keeps a single chain of ticks, so
                // calls from onResume, onWaitingChanged and the tick itself never stack into
                // several loops.
                handler.removeCallbacksAndMessages(null);
                handler.postDelayed(refreshTask, 1000);
            }
        }
    }

    private void setupSwipeListener() {
        // Only VIP users get the swipe adjustments; for everyone else no touch listener is
        // attached to pageRoot.
        if (AccountManager.getInstance().getUser().isVip()) {
            swipeListener = new SwipeTouchListener(pageRoot);
            swipeListener.setListener(this);
        }
    }

    protected String formatDuration(long duration) {
        // Worked example: 3725000 ms gives 3725 s, then 62 min 5 s, then 1 h 2 min, so the result
        // is "01:02:05"; 125000 ms has no hours and gives "02:05".
        int seconds = (int) (duration / 1000);
        int minutes = seconds / 60;
        seconds = seconds % 60;
        int hours = minutes / 60;
        minutes = minutes % 60;

        if (hours == 0) {
            return String.format("%02d:%02d", minutes, seconds);
        } else {
            return String.format("%02d:%02d:%02d", hours, minutes, seconds);
        }
    }

    @Override
    public void onOrderAccepted(Order order) {
    }

    @Override
    public void onOrderUpdated(Order order) {
        this.order = order;
    }

    @Override
    public void onWaitingChanged(Order order) {
        this.order = order;
        // A change in the waiting state can make the timer loop eligible again, so it is
        // re-checked here.
        refreshTimer();
    }

    @Override
    public void onDistanceChanged(Order order) {
        this.order = order;
    }

    @Override
    public void onWaitingTimeChanged(Order order) {
        this.order = order;
    }

    @Override
    public void onSwipe(int direction) {
        // Left and right change the distance by -1 and +1, and up and down change the waiting time
        // by plus or minus 300000 ms (five minutes); the updated order comes back through the
        // callbacks.
        switch (direction) {
            case SwipeTouchListener.SWIPE_LEFT:
                OrderServiceClient.getInstance().adjustDistance(-1);
                break;
            case SwipeTouchListener.SWIPE_UP:
                OrderServiceClient.getInstance().adjustWaitingTime(5 * 60 * 1000);
                break;
            case SwipeTouchListener.SWIPE_RIGHT:
                OrderServiceClient.getInstance().adjustDistance(1);
                break;
            case SwipeTouchListener.SWIPE_DOWN:
                OrderServiceClient.getInstance().adjustWaitingTime(-5 * 60 * 1000);
                break;
        }
    }

    @Override
    protected void onAfterLoad() {
        order = OrderServiceClient.getInstance().getCurrentOrder();
        // With no current order there is nothing to show, so the page closes instead of
        // repainting.
        if (order == null) {
            finish();
        } else {
            refreshTimer();
            started = true;
        }
    }

    @Override
    public void onBackPressed() {
        // 禁用返回键
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the whole life of the activity and removed in onDestroy, so callbacks
        // also arrive while the page is paused.
        OrderServiceClient.getInstance().addListener(this);

        hideLeftIcon();
        if (isDidiStyle()) {
            setPageBackground(R.color.didi);
        }
        setupSwipeListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        OrderServiceClient.getInstance().removeListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        if (started) {
            refreshTimer();
        }
    }

    protected void confirmStart() {
        DialogUtils.showDialog(isDidiStyle(), "是否开始服务？", false,
                new ConfirmDialog.ButtonCallback() {
                    @Override
                    public boolean onButtonClick(int button) {
                        // Only button 1 triggers the action; returning true for every button lets
                        // the dialog close whatever is pressed.
                        if (button == 1) {
                            OrderServiceClient.getInstance().startDriving();
                        }
                        return true;
                    }
                });
    }

    protected void confirmCancel() {
        DialogUtils.showDialog(isDidiStyle(), "是否取消订单？", false,
                new ConfirmDialog.ButtonCallback() {
                    @Override
                    public boolean onButtonClick(int button) {
                        if (button == 1) {
                            OrderServiceClient.getInstance().cancelOrder();
                        }
                        return true;
                    }
                });
    }

    protected void confirmEnd() {
        DialogUtils.showDialog(isDidiStyle(), "是否结束代驾？", false,
                new ConfirmDialog.ButtonCallback() {
                    @Override
                    public boolean onButtonClick(int button) {
                        if (button == 1) {
                            OrderServiceClient.getInstance().endDriving();
                        }
                        return true;
                    }
                });
    }

    protected void toggleWaiting() {
        // A non-zero startWaitingTime is taken to mean waiting is running, so the call toggles
        // between stop and start.
        if (order.startWaitingTime != 0) {
            OrderServiceClient.getInstance().stopWaiting();
        } else {
            OrderServiceClient.getInstance().startWaiting();
        }
    }

    protected abstract boolean isDidiStyle();

    protected abstract void refreshInfo();

    /**
     * Returns true when the page has been closed. A cancelled or completed order goes back to the
     * home screen, and an order whose driving has ended goes to OrderSubmittingActivity.
     */
    protected boolean finishIfDone() {
        if (order.isCanceled() || order.isCompleted()) {
            // Repeated order callbacks can call this many times, and the flag makes sure only one
            // navigation is started, while finish() still runs on every call.
            if (!finishing) {
                finishing = true;
                ActivityStack.toHome();
            }
            finish();
            return true;
        } else if (order.isDrivingEnded()) {
            if (!finishing) {
                finishing = true;
                ActivityStack.start(OrderSubmittingActivity.class);
            }
            finish();
            return true;
        } else {
            return false;
        }
    }

    private boolean finishing = false;
}
