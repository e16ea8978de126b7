/*
 * Base page for the app's activities: it wraps each subclass layout in a shared frame with a title
 * bar, left and right buttons, a content area and a waiting overlay. onCreate inflates that frame
 * and registers the page with ActivityStack, which onDestroy undoes. It also redirects
 * setContentView so that subclass layouts land in the content area. Subclasses customise behaviour
 * through hooks: onLeftClick and onBackPressed both go through finishPage, onRightClick is empty,
 * and onAfterLoad runs once the order service client reports a connection. Helpers also open the
 * login page or the order page that matches an order's state.
 */
package com.sydalio.daijia.alliance.common;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydalio.daijia.alliance.R;
import com.sydalio.daijia.alliance.util.CommonUtil;
import com.sydalio.daijia.alliance.modules.account.AccountManager;
import com.sydalio.daijia.alliance.modules.account.activity.LoginActivity;
import com.sydalio.daijia.alliance.modules.order.OrderServiceClient;
import com.sydalio.daijia.alliance.modules.order.model.Order;
import com.sydalio.daijia.alliance.modules.order_foreground.activity.OrderSubmittingActivity;
import com.sydalio.daijia.alliance.modules.order_foreground.activity.didi.DidiArrivedActivity;
import com.sydalio.daijia.alliance.modules.order_foreground.activity.didi.DidiDrivingActivity;
import com.sydalio.daijia.alliance.modules.order_foreground.activity.edj.EdjDrivingActivity;

@SuppressWarnings("unused")
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * These views are looked up in onCreate and stay null until super.onCreate has run, so
     * subclasses may call the title, icon and content helpers only after it.
     */
    private ImageView leftButton;
    private TextView rightButton;
    private TextView titleView;
    private FrameLayout contentContainer;
    private FrameLayout titleBar;
    private View waitingView;
    protected View pageRoot;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Calls the superclass version directly because this class overrides setContentView to
        // inflate into contentContainer, which does not exist yet.
        super.setContentView(R.layout.activity_base);
        // Registering here makes this page the top of ActivityStack, which later start calls
        // launch from.
        ActivityStack.register(this);
        pageRoot = findViewById(R.id.view_page_root);
        leftButton = findViewById(R.id.view_page_left_btn);
        rightButton = findViewById(R.id.tv_page_right_btn);
        titleView = findViewById(R.id.tv_page_title);
        titleBar = findViewById(R.id.page_title_bar);
        contentContainer = findViewById(R.id.fl_page_content);
        waitingView = findViewById(R.id.view_page_waiting);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLeftClick();
            }
        });
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRightClick();
            }
        });
        // onAfterLoad waits for the order service connection; the inner post defers it to a later
        // message on the looper of the thread running this callback, instead of calling it inline.
        OrderServiceClient.getInstance().runWhenConnected(new Runnable() {
            @Override
            public void run() {
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        onAfterLoad();
                    }
                });
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.unregister(this);
    }

    protected void hideTitleBar() {
        titleBar.setVisibility(View.GONE);
    }


    protected void hideLeftIcon() {
        leftButton.setVisibility(View.GONE);
    }

    protected void hideRightButton() {
        rightButton.setVisibility(View.GONE);
    }

    protected void setRightText(String text) {
        rightButton.setText(text);
        rightButton.setVisibility(View.VISIBLE);
    }

    protected void finishPage() {
        finish();
    }

    /**
     * fromLeft uses slide_in_left and slide_out_right. It only takes effect when called right after
     * startActivity or finish.
     */
    protected void overrideTransition(boolean fromLeft) {
        if (fromLeft) {
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        } else {
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }

    protected void setPageBackground(int resId) {
        pageRoot.setBackgroundResource(resId);
    }

    protected void setContentBackground(int resId) {
        contentContainer.setBackgroundResource(resId);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflates with attachToRoot true, so the subclass layout is appended inside
        // contentContainer rather than replacing the base frame; calling it twice stacks both
        // layouts.
        LayoutInflater.from(this).inflate(layoutResID, contentContainer, true);
    }

    @Override
    public void setContentView(View view) {
        // A view passed without params fills the content area.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        contentContainer.addView(view, params);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        contentContainer.addView(view, params);
    }

    @Override
    public void setTitle(int titleId) {
        titleView.setText(titleId);
    }

    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    protected void setLeftIcon(int resId) {
        // The back icon is drawn with no padding, while any other icon gets 10dp on each side, for
        // example 30px at density 3.
        if (resId == R.drawable.page_back) {
            leftButton.setPadding(0, 0, 0, 0);
        } else {
            int padding = CommonUtil.dpToPx(10);
            leftButton.setPadding(padding, 0, padding, 0);
        }
        leftButton.setImageResource(resId);
        leftButton.setVisibility(View.VISIBLE);
    }

    protected void setRightIcon(int resId) {
        Drawable drawable = ContextCompat.getDrawable(this, resId);
        // setCompoundDrawables draws nothing without bounds, so the drawable's minimum size is set
        // first; the icon shares the TextView with any text set by setRightText.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        rightButton.setCompoundDrawables(null, null, drawable, null);
        rightButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        // Back goes through finishPage, so a subclass overriding finishPage changes both the
        // system back key and the left button.
        finishPage();
    }

    protected void onLeftClick() {
        finishPage();
    }

    protected void onRightClick() {
    }

    protected void onAfterLoad() {
    }

    /**
     * An order whose driving ended opens the submitting page. Didi orders go to the arrived page
     * when new and the driving page when driving. Other orders that are new or driving open
     * EdjDrivingActivity. Any other state opens nothing, but the transition is still overridden.
     */
    protected void jumpByOrderState(Order order) {
        if (order.isDrivingEnded()) {
            ActivityStack.start(OrderSubmittingActivity.class);
        } else {
            if (order.didiMode) {
                if (order.isNew()) {
                    ActivityStack.start(DidiArrivedActivity.class);
                } else if (order.isDriving()) {
                    ActivityStack.start(DidiDrivingActivity.class);
                }
            } else {
                if (order.isNew() || order.isDriving()) {
                    ActivityStack.start(EdjDrivingActivity.class);
                }
            }
        }
        overrideTransition(false);
    }


    protected boolean checkLogin() {
        // On false the login page has already been started, so callers can simply return.
        if (!AccountManager.getInstance().isLoggedIn()) {
            ActivityStack.start(LoginActivity.class);
            return false;
        }
        return true;
    }

    protected void showWaiting() {
        // The waiting view sits in the base layout; WebViewActivity, for one, shows it while a
        // page loads and hides it in onPageFinished.
        waitingView.setVisibility(View.VISIBLE);
    }

    protected void hideWaiting() {
        waitingView.setVisibility(View.GONE);
    }


}
