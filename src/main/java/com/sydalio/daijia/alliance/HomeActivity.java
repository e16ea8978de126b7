/*
 * Home page: it shows an unread-message dot, sends its buttons to the message, more,
 * public-account and order pages, and checks for an upgrade after load. The dot is kept current in
 * two ways: a MessageManager listener registered in onCreate and removed in onDestroy, and a fresh
 * read on every resume. For a logged-in user, a running order from the order service client opens
 * that order's page. This happens both after load and after the start button has created an order.
 */
package com.sydalio.daijia.alliance;

import android.os.Bundle;
import android.view.View;

import com.sydalio.daijia.alliance.common.ActivityStack;
import com.sydalio.daijia.alliance.common.BaseActivity;
import com.sydalio.daijia.alliance.modules.location.LocationManager;
import com.sydalio.daijia.alliance.modules.message.MessageManager;
import com.sydalio.daijia.alliance.modules.message.activity.MessageActivity;
import com.sydalio.daijia.alliance.modules.more.activity.MoreActivity;
import com.sydalio.daijia.alliance.modules.more.activity.PublicAccountActivity;
import com.sydalio.daijia.alliance.modules.order.OrderServiceClient;
import com.sydalio.daijia.alliance.modules.order.model.Order;
import com.sydalio.daijia.alliance.modules.order_foreground.OrderUploader;
import com.sydalio.daijia.alliance.modules.upgrade.UpgradeManager;

/**
 * Launcher page: a logged-out start opens login; a running order reopens its page.
 */
public class HomeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Looked up in onCreate before the listener is registered; showUnread dereferences it, so it
     * must not run any earlier.
     */
    private View unreadPoint;

    /**
     * Held as a field so onDestroy can remove the very instance that was added; a new anonymous
     * object there would match nothing.
     */
    private MessageManager.MessageListener messageListener = new MessageManager.MessageListener() {
        @Override
        public void onChanged() {
            showUnread();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        setTitle(R.string.app_name);
        hideLeftIcon();
        unreadPoint = findViewById(R.id.view_point);
        findViewById(R.id.btn_start).setOnClickListener(this);
        findViewById(R.id.view_message).setOnClickListener(this);
        findViewById(R.id.tv_more).setOnClickListener(this);
        findViewById(R.id.tv_public_account).setOnClickListener(this);
        MessageManager.getInstance().add(messageListener);
        showUnread();
        // a single fix, kept as the last address, gives the next order its accept address
        LocationManager.getInstance().startLocating(0);
    }

    @Override
    protected void onAfterLoad() {
        UpgradeManager.getInstance().checkUpgrade();
        // The upgrade check above runs on every start; only a logged-in user gets the
        // running-order lookup.
        if (!checkLogin()) {
            return;
        }
        Order order = OrderServiceClient.getInstance().getCurrentOrder();
        if (order != null) {
            jumpByOrderState(order);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // a message read on the messages page changes no listener: look again on return
        showUnread();
        MessageManager.getInstance().refreshIfStale();
        // completed orders go up whenever home shows
        OrderServiceClient.getInstance().runWhenConnected(new Runnable() {
            @Override
            public void run() {
                OrderUploader.getInstance().refreshAll();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Removed before super.onDestroy, so the manager no longer calls showUnread on a destroyed
        // page.
        MessageManager.getInstance().remove(messageListener);
        super.onDestroy();
    }

    private void showUnread() {
        unreadPoint.setVisibility(MessageManager.getInstance().hasUnread() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_start:
                // createOrder is called only after checkLogin passes, and the order page opens
                // only when it reports true; the new order is then read back from the service, not
                // returned by createOrder.
                if (checkLogin() && OrderServiceClient.getInstance().createOrder()) {
                    jumpByOrderState(OrderServiceClient.getInstance().getCurrentOrder());
                }
                break;
            case R.id.view_message:
                // Messages and the public account open without a login check, unlike the more
                // page.
                ActivityStack.start(MessageActivity.class);
                break;
            case R.id.tv_more:
                if (checkLogin()) {
                    ActivityStack.start(MoreActivity.class);
                }
                break;
            case R.id.tv_public_account:
                ActivityStack.start(PublicAccountActivity.class);
                break;
        }
    }
}
