/*
 * Exercises the points history, points exchange and VIP purchase against the test server's data,
 * plus the WeChat pay callback and the VIP rights cache. Tests reach the more page through
 * morePage, which logs in, opens home and waits for the order service. It returns the more page
 * only after the account score and the stored VIP rights have arrived, so later pages render with
 * complete data. Page hops go through AppHost.openNext, asynchronous answers are awaited with
 * AppHost.waitFor, and AppHost.reset clears each test's changes.
 */
package com.sydalio.daijia.alliance;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sydalio.daijia.alliance.common.WebViewActivity;
import com.sydalio.daijia.alliance.modules.account.AccountManager;
import com.sydalio.daijia.alliance.modules.account.activity.VipBuyingActivity;
import com.sydalio.daijia.alliance.modules.config.VipRightCache;
import com.sydalio.daijia.alliance.modules.config.model.VipRight;
import com.sydalio.daijia.alliance.modules.order.OrderServiceClient;
import com.sydalio.daijia.alliance.modules.pay.PayListener;
import com.sydalio.daijia.alliance.modules.pay.WeChatPay;
import com.sydalio.daijia.alliance.modules.pay.model.BuyVipArgs;
import com.sydalio.daijia.alliance.net.HttpRequest;
import com.sydalio.daijia.alliance.ui.control.GpListView;
import com.sydalio.daijia.alliance.util.DateUtil;
import com.sydalio.daijia.alliance.util.ObjectCache;
import com.sydalio.daijia.alliance.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Points and VIP, with drivers 13700000003 (22 records) and 13700000004 of the server's data. */
@RunWith(RobolectricTestRunner.class)
public class VipAndPointsTest {

    @Before
    public void setUp() {
        // Each test binds the order service afresh, since home waits for its client to connect.
        AppHost.bindOrderService(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        AppHost.reset();
    }

    /** Home, then the more page once the account and the VIP rights have answered. */
    private static Activity morePage(String phone, String session) throws Exception {
        AppHost.logIn(phone, session);
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        AppHost.waitFor(() -> OrderServiceClient.getInstance().isConnected());
        home.findViewById(R.id.tv_more).performClick();
        Activity more = AppHost.openNext();
        // A score above zero shows the account has been fetched; the preferences key shows the VIP
        // rights have been written under vip_privilege, the key the rights cache stores them
        // under.
        AppHost.waitFor(() -> AccountManager.getInstance().getUser().score > 0 && RuntimeEnvironment.getApplication()
                .getSharedPreferences("obj_cache_app_config", Context.MODE_PRIVATE).contains("vip_privilege"));
        return more;
    }

    private static String text(Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private static String cell(ListAdapter adapter, int position, int id) {
        // Builds a fresh row with no convertView or parent, so each call inflates and binds that
        // position anew.
        return ((TextView) adapter.getView(position, null, null).findViewById(id)).getText().toString();
    }

    @Test
    public void pointsPageFromMore() throws Exception {
        Activity more = morePage("13700000003", "driver3-session");
        more.findViewById(R.id.tv_score).performClick();
        Activity page = AppHost.openNext();
        GpListView list = page.findViewById(R.id.list_view);
        // The first page of records holds 20 rows, and the month score arrives in a separate
        // answer, so the test waits for both.
        AppHost.waitFor(() -> list.getAdapter().getCount() >= 20 && text(page, R.id.tv_month_score).length() > 0);
        assertEquals("当前积分: 2500", text(page, R.id.tv_score));
        assertEquals("本月积分: 0", text(page, R.id.tv_month_score));
        View first = list.getAdapter().getView(0, null, list.getListView());
        TextView amount = first.findViewById(R.id.tv_score);
        assertEquals("-1000", amount.getText().toString());
        // Spent points show with a minus sign in moneyColor, earned points with a plus sign in
        // colorPrimary.
        assertEquals(page.getColor(R.color.moneyColor), amount.getCurrentTextColor());
        assertEquals(DateUtil.formatDate(1737504000000L, "yyyy年MM月dd日 HH:mm:ss"),
                ((TextView) first.findViewById(R.id.tv_time)).getText().toString());
        amount = list.getAdapter().getView(1, null, list.getListView()).findViewById(R.id.tv_score);
        assertEquals("+100", amount.getText().toString());
        assertEquals(page.getColor(R.color.colorPrimary), amount.getCurrentTextColor());
        // the list asks for the next page as its last rows are shown
        list.getAdapter().getView(19, null, list.getListView());
        AppHost.waitFor(() -> list.getAdapter().getCount() == 22);

        page.findViewById(R.id.view_score_total).performClick();
        Activity help = AppHost.openNext();
        assertTrue(help instanceof WebViewActivity);
        assertEquals(HttpRequest.BASE_URL + "/h5/integral.html", help.getIntent().getStringExtra("url"));

        // From the points page, the right button opens the VIP page already in points mode:
        // purchase is hidden and the title button offers no switch back.
        assertEquals("使用积分", text(page, R.id.tv_page_right_btn));
        page.findViewById(R.id.tv_page_right_btn).performClick();
        Activity vip = AppHost.openNext();
        assertEquals("当前积分: 2500积分\n您还不是VIP，立即加入享受特权吧！", text(vip, R.id.tv_vip));
        assertEquals(View.VISIBLE, vip.findViewById(R.id.btn_score).getVisibility());
        assertEquals(View.GONE, vip.findViewById(R.id.btn_pay).getVisibility());
        assertEquals(View.GONE, vip.findViewById(R.id.tv_page_right_btn).getVisibility());
    }

    @Test
    public void exchangeWeekCardForPoints() throws Exception {
        Activity more = morePage("13700000004", "driver4-session");
        more.findViewById(R.id.tv_vip).performClick();
        Activity vip = AppHost.openNext();
        assertEquals("您还不是VIP，立即加入享受特权吧！", text(vip, R.id.tv_vip));
        ListAdapter grid = ((android.widget.GridView) vip.findViewById(R.id.gv_privilege)).getAdapter();
        // Five privilege cells, the last being the placeholder text.
        assertEquals(5, grid.getCount());
        assertEquals("优先派单", cell(grid, 0, R.id.tv_privilege));
        assertEquals("更多特权敬请期待...", cell(grid, 4, R.id.tv_privilege));

        ListView cards = vip.findViewById(R.id.lv_product);
        assertEquals("￥30", cell(cards.getAdapter(), 0, R.id.tv_price));
        // Picking the second card, the week card, sets the total to its money price of 10.
        cards.performItemClick(null, 1, 1);
        assertEquals("总价 ￥10", text(vip, R.id.tv_money));
        TextView toPoints = vip.findViewById(R.id.tv_page_right_btn);
        assertEquals("积分兑换", toPoints.getText().toString());
        toPoints.performClick();
        // Switching to points mode hides the switch button and prices each card in points.
        assertEquals(View.GONE, toPoints.getVisibility());
        assertEquals("3000积分", cell(cards.getAdapter(), 0, R.id.tv_price));
        // the week card stays chosen across the switch: 1000 of 2500 points
        assertTrue(vip.findViewById(R.id.btn_score).isEnabled());
        cards.performItemClick(null, 0, 0);
        // The first card costs 3000 points against the 2500 held, so exchange is disabled and
        // relabeled.
        assertFalse(vip.findViewById(R.id.btn_score).isEnabled());
        assertEquals("积分不足", text(vip, R.id.btn_score));
        cards.performItemClick(null, 1, 1);

        // Exchanging the week card leaves 2500 - 1000 = 1500 points and grants 7 days of VIP; the
        // more page, still open underneath, updates too.
        vip.findViewById(R.id.btn_score).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        AppHost.waitFor(() -> text(vip, R.id.tv_vip).startsWith("当前积分: 1500"));
        assertEquals("兑换成功", ShadowToast.getTextOfLatestToast());
        assertEquals("当前积分: 1500积分\n您的VIP还有7天到期", text(vip, R.id.tv_vip));
        assertEquals("积分\n1500", text(more, R.id.tv_score));
        assertEquals("VIP\n您的VIP还有7天到期", text(more, R.id.tv_vip));
        // back leaves points mode first
        vip.onBackPressed();
        // onBackPressed restores money mode and keeps the page open instead of finishing.
        assertFalse(vip.isFinishing());
        assertEquals(View.VISIBLE, vip.findViewById(R.id.btn_pay).getVisibility());
        assertEquals(View.VISIBLE, toPoints.getVisibility());
    }

    @Test
    public void purchaseGoesToWeChatWhichIsMissing() throws Exception {
        Activity more = morePage("13700000003", "driver3-session");
        more.findViewById(R.id.tv_vip).performClick();
        Activity vip = AppHost.openNext();
        // The pay entry activity is created first so the test can hand it responses directly.
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        assertEquals("总价 ￥30", text(vip, R.id.tv_money));
        vip.findViewById(R.id.btn_pay).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        // The waiting overlay covers the page while the purchase is open.
        assertEquals(View.VISIBLE, vip.findViewById(R.id.view_page_waiting).getVisibility());

        // the test's own pay result, handed in while the purchase is open; only a pay response counts
        entry.onResp(new SendAuth.Resp());
        // A response that is not a payment is ignored, so the entry stays open.
        assertFalse(entry.isFinishing());
        PayResp paid = new PayResp();
        paid.errCode = 0;
        entry.onResp(paid);
        assertTrue(entry.isFinishing());
        // errCode 0 means success; the dialog text, compared over its first 25 characters, carries
        // an expiry 30 days of 86400000 ms each from now, for the month card.
        assertEquals("月卡购买成功, VIP有效期至" + DateUtil.formatDate(System.currentTimeMillis() + 30 * 86400000L, "yyyy-MM-dd"),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_content)).getText().toString().substring(0, 25));

        // Launching WeChat fails under the test and a toast reports it; the server log still shows
        // a month purchase requested for this session, and the overlay is hidden again.
        AppHost.waitFor(() -> "启动微信失败，检查是否安装微信。".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("month", AppHost.fromServerLog("/buyVipFromWechat \\{[^}]*session=driver3-session[^}]* type=(\\w+)"));
        assertEquals(View.GONE, vip.findViewById(R.id.view_page_waiting).getVisibility());
    }

    @Test
    public void weChatPayResponseCodes() {
        AppHost.logIn("13700000003", "driver3-session");
        final List<String> heard = new ArrayList<>();
        // start calls onStart at once; no prepay is heard before the test feeds in responses.
        WeChatPay.start(new BuyVipArgs("vip", "week"), new PayListener() {
            public void onStart() { heard.add("start"); }
            public void onError(Object error) { heard.add(String.valueOf(error)); }
            public void onPrepayReceived() { heard.add("prepay"); }
            public void onSuccess() { heard.add("success"); }
            public void onFailure() { heard.add("failure"); }
        });
        WeChatPay pay = WeChatPay.getInstance();
        // Codes map as follows: 0 to success, -1 to an error carrying the failure message, and -2
        // and -3 to failure.
        for (int code : new int[]{0, -1, -2, -3}) {
            PayResp resp = new PayResp();
            resp.errCode = code;
            pay.onPayResponse(resp);
        }
        assertEquals(Arrays.asList("start", "success", "支付失败", "failure", "failure"), heard);
        // After the responses are handled, the pay singleton is cleared.
        assertNull(WeChatPay.getInstance());
    }

    @Test
    public void vipRightsAreStoredAndNoticed() throws Exception {
        // none ever fetched: an empty list
        ObjectCache.getInstance("app_config").put("vip_privilege", null);
        ReflectionHelpers.setStaticField(VipRightCache.class, "instance", null);
        assertTrue(VipRightCache.getInstance().getRights().isEmpty());
        final List<String> notices = new ArrayList<>();
        // Listeners hear the key of each refreshed entry.
        VipRightCache.getInstance().add(notices::add);
        VipRightCache.getInstance().refreshAll();
        AppHost.waitFor(() -> !notices.isEmpty());
        assertEquals("vip_privilege", notices.get(0));
        VipRightCache.getInstance().getRights().add(new VipRight());
        // Adding to the list getRights returned leaves the next call's result at the four fetched
        // rights.
        assertEquals(4, VipRightCache.getInstance().getRights().size());
        // a new process reads them from storage
        ReflectionHelpers.setStaticField(VipRightCache.class, "instance", null);
        // Clearing both singletons forces a reload from storage, and the fourth right keeps its
        // name.
        ReflectionHelpers.setStaticField(ObjectCache.class, "instances", null);
        assertEquals("积分加倍", VipRightCache.getInstance().getRights().get(3).name);
    }
}
