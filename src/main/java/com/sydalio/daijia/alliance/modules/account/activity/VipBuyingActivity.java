/*
 * Sells VIP time either by WeChat payment or by exchanging score, and shows the user's VIP status
 * and a grid of privileges. The page is in score mode when the use_score extra or the exchange
 * switch asks for it. refreshVipInfo then adds a score line and sets both the price list and the
 * pay view to type 1; otherwise both are set to 0. A product picked in the price list goes to the
 * pay view, and a purchase is routed by the product's type to exchangeScore or startPayment. Both
 * end by refreshing the account, and the account listener redraws the status. Back leaves exchange
 * mode before it closes the page.
 */
package com.sydalio.daijia.alliance.modules.account.activity;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.sydalio.daijia.alliance.App;
import com.sydalio.daijia.alliance.R;
import com.sydalio.daijia.alliance.net.ApiError;
import com.sydalio.daijia.alliance.net.Callback;
import com.sydalio.daijia.alliance.net.HttpRequest;
import com.sydalio.daijia.alliance.common.BaseActivity;
import com.sydalio.daijia.alliance.common.WebViewActivity;
import com.sydalio.daijia.alliance.modules.account.AccountApi;
import com.sydalio.daijia.alliance.modules.account.AccountManager;
import com.sydalio.daijia.alliance.modules.account.model.Product;
import com.sydalio.daijia.alliance.modules.account.model.UserInfo;
import com.sydalio.daijia.alliance.modules.account.view.PayView;
import com.sydalio.daijia.alliance.modules.account.view.PrivilegePriceListView;
import com.sydalio.daijia.alliance.modules.pay.PayListener;
import com.sydalio.daijia.alliance.modules.pay.WeChatPay;
import com.sydalio.daijia.alliance.modules.pay.model.BuyVipArgs;
import com.sydalio.daijia.alliance.modules.config.VipRightCache;
import com.sydalio.daijia.alliance.modules.config.model.VipRight;
import com.sydalio.daijia.alliance.ui.control.AutoSizeGridView;
import com.sydalio.daijia.alliance.ui.control.BaseListAdapter;
import com.sydalio.daijia.alliance.ui.inject.InjectView;
import com.sydalio.daijia.alliance.ui.inject.OnClick;
import com.sydalio.daijia.alliance.ui.inject.ViewInjector;
import com.sydalio.daijia.alliance.util.CommonUtil;
import com.sydalio.daijia.alliance.util.DateUtil;
import com.sydalio.daijia.alliance.util.DialogUtils;
import com.sydalio.daijia.alliance.util.StyledText;
import com.sydalio.daijia.alliance.util.ToastUtil;

import java.util.List;

/***
 买VIP界面/VIP特权界面
 */

@InjectView(R.layout.activity_vip_buying)
public class VipBuyingActivity extends BaseActivity {

    @InjectView(R.id.tv_vip)
    private TextView vipText;

    @InjectView(R.id.gv_privilege)
    private AutoSizeGridView privilegeGrid;

    @InjectView(R.id.price_list_view)
    private PrivilegePriceListView priceListView;

    @InjectView(R.id.pay_view)
    private PayView payView;

    /**
     * Read from the use_score extra in init; when true, the page stays in score mode and no
     * exchange button is set up.
     */
    private boolean useScore = false;

    /**
     * Set by the right button and cleared by finishPage, so back returns from exchange mode to
     * payment mode.
     */
    private boolean exchangeMode = false;

    private AccountManager.AccountListener accountListener = new AccountManager.AccountListener() {

        @Override
        public void onLogin() {

        }

        @Override
        public void onUserChanged(UserInfo user) {
            // Redraws the remaining days, the score and the mode from the new user data.
            refreshVipInfo();
        }

        @Override
        public void onLogout() {

        }
    };

    private VipRightCache.ChangeListener configListener = new VipRightCache.ChangeListener() {
        @Override
        public void onChanged(String key) {
            // Only the vip_privilege key rebuilds the grid; other keys are ignored.
            if ("vip_privilege".equals(key)) {
                loadPrivileges();
            }
        }
    };

    /**
     * 发起支付购买VIP
     */
    private void startPayment(Product product) {
        // A price of 10 is bought as "week"; any other price as "month".
        WeChatPay.start(new BuyVipArgs("vip",
                product.price == 10 ? "week"
                        : "month"), new PayListener() {
            @Override
            public void onStart() {
                // Shown here and hidden again by every other callback of this listener.
                showWaiting();
            }

            @Override
            public void onError(Object error) {
                // A null error counts as a failed payment and shows a dialog; any other error is
                // shown as a toast. Either way the payment is over.
                if (error == null) {
                    hideWaiting();
                    DialogUtils.showDialog("支付失败", true);
                } else {
                    hideWaiting();
                    ToastUtil.showShortToast(error.toString());
                }
            }

            @Override
            public void onPrepayReceived() {
                hideWaiting();
            }

            @Override
            public void onSuccess() {
                hideWaiting();
                // Same price rule as the payment arguments: 10 means a week card.
                boolean isWeek = product.price == 10;
                // getUser() must return a user here, since the message reads its VIP state and
                // deadline.
                UserInfo user = AccountManager.getInstance().getUser();

                // The new deadline is estimated locally: 7 or 30 days in milliseconds are added to
                // the current deadline while the user is still VIP, or else to now. A user with 3
                // days left who buys a week card is shown a date 10 days from now.
                String msg = String.format("%s购买成功, VIP有效期至%s",
                        isWeek ? "周卡" : "月卡",
                        DateUtil.formatDate((isWeek ? 7 : 30) * 24 * 60 * 60 * 1000L
                                + (user.isVip()
                                ? user.vipDeadline * 1000
                                : System.currentTimeMillis()), "yyyy-MM-dd HH:mm:ss"));
                DialogUtils.showDialog(msg, true);

                // 获取新的VIP截止时间
                AccountManager.getInstance().refreshAll();
            }

            @Override
            public void onFailure() {
                hideWaiting();
            }
        });
    }

    /**
     * 使用积分兑换VIP服务
     */
    private void exchangeScore(final Product product) {
        // Waiting is hidden on both outcomes of the exchange request.
        showWaiting();
        // The opposite test from startPayment: only 3000 means "month", any other price means
        // "week".
        AccountApi.buyVipFromScore(product.price == 3000 ?
                        "month" : "week",
                new Callback<Void>() {
                    @Override
                    public void onError(HttpRequest req, ApiError error) {
                        hideWaiting();
                        ToastUtil.showShortToast(error.toString());
                    }

                    @Override
                    public void onSuccess(HttpRequest req, Void rsp) {
                        hideWaiting();
                        ToastUtil.showShortToast("兑换成功");

                        // 获取新的VIP截止时间
                        AccountManager.getInstance().refreshAll();
                    }
                });
    }

    private void init() {

        // Defaults to false when the extra is absent.
        useScore = getIntent().getBooleanExtra("use_score", false);
        // Draws from the cached user and cached privileges first; the stale check below can bring
        // newer data.
        refreshVipInfo();
        loadPrivileges();

        VipRightCache.getInstance().add(configListener);
        AccountManager.getInstance().add(accountListener);
        // Listeners are registered before refreshIfStale so the loaded user triggers refreshVipInfo.
        AccountManager.getInstance().refreshIfStale();
        // The exchange button is offered only when the page did not open in score mode.
        if (!useScore) {
            setRightText("积分兑换");
        }
    }

    private void refreshVipInfo() {
        // Score mode applies when either the extra or the in-page switch asks for it.
        boolean scoreMode = exchangeMode || useScore;
        // A value of 0 means the user is not VIP or the VIP time has run out.
        double remainingDays = AccountManager.getInstance().getUser().getVipRemainingDays();
        String tipsText = scoreMode ? String.format("当前积分: %d积分\n",
                AccountManager.getInstance().getUser().score) : "";
        // Length of the score line, newline included, or 0 outside score mode; only these leading
        // characters are styled. With a score of 500 the line is 当前积分: 500积分 plus the newline,
        // which is 12 characters.
        int count = tipsText.length();

        // Days are rounded up: 1.2 remaining days shows 2, and any time left under a day shows 1.
        tipsText += remainingDays > 0 ? String.format("您的VIP还有%d天到期", (int) Math.ceil(remainingDays))
                : "您还不是VIP，立即加入享受特权吧！";

        // With a score line, only that line is colored c3 and bold and lines get 5 dp extra
        // spacing; without one, spacing is reset to 0, undoing what an earlier score-mode draw
        // set.
        if (count > 0) {
            int color = ContextCompat.getColor(this, R.color.c3);
            vipText.setText(new StyledText(tipsText).setColor(color, 0, count)
                    .setStyle(Typeface.BOLD, 0, count).getSpannable());
            vipText.setLineSpacing(CommonUtil.dpToPx(5f), 1f);
        } else {
            vipText.setText(tipsText);
            vipText.setLineSpacing(CommonUtil.dpToPx(0f), 1f);
        }

        // Both views get the same mode value, 1 in score mode and 0 otherwise.
        payView.setType(scoreMode ? 1 : 0);
        priceListView.setType(scoreMode ? 1 : 0);
    }

    private void loadPrivileges() {
        // A new adapter is built on each call, so the grid shows the cache's current rights.
        PrivilegeAdapter adapter = new PrivilegeAdapter();
        List<VipRight> rights = VipRightCache.getInstance().getRights();

        // 末尾追加一个空项，显示为“更多特权敬请期待”
        rights.add(new VipRight());

        adapter.setItems(rights);
        privilegeGrid.setAdapter(adapter);
    }

    @Override
    protected void onRightClick() {
        // One-way switch: the right button is hidden, so it cannot be pressed again on this page.
        if (!exchangeMode) {
            exchangeMode = true;

            // 切换模式，当前页面不允许再次切换
            hideRightButton();
            // Redraws with exchangeMode now set, which turns on score mode.
            refreshVipInfo();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ViewInjector.inflate(this));

        setTitle("VIP");

        priceListView.setListener(new PrivilegePriceListView.OnProductSelectedListener() {
            @Override
            public void onProductSelected(Product product) {
                payView.setProduct(product);
            }
        });

        payView.setListener(new PayView.PurchaseListener() {
            @Override
            public void onPurchase(Product product) {
                // Type 1 marks a score exchange; every other type goes to WeChat payment.
                if (product.type == 1) {
                    exchangeScore(product);
                } else {
                    startPayment(product);
                }
            }
        });

        // Runs after the views are injected and both listeners are set, since init draws into
        // those views.
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        VipRightCache.getInstance().remove(configListener);
        // Matches the two adds in init.
        AccountManager.getInstance().remove(accountListener);
    }

    @OnClick({R.id.tv_tips})
    public void onViewClicked(View view) {
        WebViewActivity.start("特权说明", HttpRequest.BASE_URL + "/h5/vip.html");
    }

    @Override
    protected void finishPage() {
        // Back in exchange mode returns to payment mode and restores the exchange button text
        // instead of closing the page.
        if (exchangeMode) {
            exchangeMode = false;

            setRightText("积分兑换");
            refreshVipInfo();
        } else {
            super.finishPage();
        }
    }

    @InjectView(R.layout.item_vip_privilege)
    private static class PrivilegeViewHolder {

        @InjectView(R.id.tv_privilege)
        TextView privilegeText;

        View itemView;

        /**
         * Inflates item_vip_privilege and stores itself as the tag for bindView to read back.
         */
        PrivilegeViewHolder(Context context) {
            itemView = ViewInjector.inflate(this, context);
            itemView.setTag(this);
        }
    }

    private class PrivilegeAdapter extends BaseListAdapter<VipRight> {

        @Override
        protected View createView(VipRight data) {
            return new PrivilegeViewHolder(App.getInstance()).itemView;
        }

        @Override
        protected void bindView(View view, VipRight data) {
            PrivilegeViewHolder holder = (PrivilegeViewHolder) view.getTag();

            // A null or empty name shows the coming-soon line; any other name is shown all in
            // bold.
            if (TextUtils.isEmpty(data.name)) {
                holder.privilegeText.setText("更多特权敬请期待...");
            } else {
                holder.privilegeText.setText(new StyledText(data.name)
                        .setStyle(Typeface.BOLD, 0, data.name.length()).getSpannable());
            }
        }
    }
}
