/*
 * Robolectric tests that drive the account flows through real activities. Each test binds the
 * order service, starts HomeActivity and waits for the client to connect. It then clicks views and
 * checks texts, toasts, dialogs, the stored session and the next page opened. Codes a user would
 * read from a screen or a message are pulled from the server's log by regular expression. AppHost
 * is reset after every test, so login state and pages do not carry into the next.
 */
package com.sydalio.daijia.alliance;

import android.app.Activity;
import android.content.Context;
import android.app.Dialog;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sydalio.daijia.alliance.modules.account.AccountManager;
import com.sydalio.daijia.alliance.modules.account.activity.LoginActivity;
import com.sydalio.daijia.alliance.modules.order.OrderServiceClient;
import com.sydalio.daijia.alliance.util.ObjectCache;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowDialog.getLatestDialog;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

/** Start, SMS login, the agreement, the more page and session expiry, from the app's start against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    @Before
    public void setUp() {
        AppHost.bindOrderService(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        AppHost.reset();
    }

    /**
     * setup drives the activity through create, start and resume; the wait keeps later steps from
     * racing the binding to the order service.
     */
    private static HomeActivity start() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        AppHost.waitFor(() -> OrderServiceClient.getInstance().isConnected());
        return home;
    }

    private static TextView view(Activity page, int id) {
        return (TextView) page.findViewById(id);
    }

    private static String text(Activity page, int id) {
        return view(page, id).getText().toString();
    }

    @Test
    public void storedUserStartsOnHomeAndRefreshesAccount() throws Exception {
        // Stored before the process restart below, as a returning user would be.
        AppHost.logIn("13800000001", "driver1-session");
        RuntimeEnvironment.getApplication().onCreate(); // the process starts with the user stored
        start();
        // All three values come from network replies, so the test waits until the score reads 3500
        // and both caches hold lists.
        AppHost.waitFor(() -> AccountManager.getInstance().getUser().score == 3500
                && ObjectCache.getInstance("app_config").get("vip_privilege", List.class) != null
                && ObjectCache.getInstance("message_manager").get("first_page", List.class) != null);
        // Nothing follows home: a logged-in start opens neither a login page nor an order page.
        assertNull(AppHost.openNext());
    }

    @Test
    public void smsLoginFromStart() throws Exception {
        start();
        // A logged-out start opens login straight after home.
        LoginActivity login = (LoginActivity) AppHost.openNext();
        // Saved first to show that requesting a code replaces the session, which is checked once
        // the dialog appears.
        AccountManager.getInstance().saveSession("stale");
        view(login, R.id.edt_phone).setText("13755550001");
        TextView getCode = view(login, R.id.btn_get_verify_code);
        getCode.performClick();
        AppHost.waitFor(() -> getLatestDialog() != null);
        assertNotEquals("stale", AccountManager.getInstance().getSession());
        Dialog dialog = getLatestDialog();
        ImageView image = dialog.findViewById(R.id.img_code);
        AppHost.waitFor(() -> {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100)); // Picasso delivers in batches
            return image.getDrawable() != null;
        });
        dialog.findViewById(R.id.btn_right).performClick();
        assertEquals("请输入图片验证码", getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        ((TextView) dialog.findViewById(R.id.edt_code)).setText(
                AppHost.fromServerLog("phone=13755550001[^\n]* image code (\\d+)"));
        dialog.findViewById(R.id.btn_right).performClick();
        // A successful send disables the button while the countdown runs.
        AppHost.waitFor(() -> !getCode.isEnabled());
        // 60s or 59s, depending on whether a one-second tick passed before this check.
        assertTrue(getCode.getText().toString().matches("(60|59)s"));
        // sent a minute ago: the next tick ends the countdown
        ReflectionHelpers.setField(login, "lastSendTime", System.currentTimeMillis() - 60000);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(getCode.isEnabled());
        assertEquals("获取验证码", getCode.getText().toString());

        // The SMS code also comes from the server log.
        view(login, R.id.edt_verify_code).setText(AppHost.fromServerLog("SMS to 13755550001: (\\d+)"));
        ((CheckBox) view(login, R.id.cb_agree)).setChecked(true);
        login.findViewById(R.id.btn_login).performClick();
        // Login is done when its page finishes; the account is then stored under the key account
        // in the obj_cache_account preferences, and home opens next.
        AppHost.waitFor(login::isFinishing);
        assertEquals("13755550001", AccountManager.getInstance().getUser().phone);
        assertTrue(login.getSharedPreferences("obj_cache_account", Context.MODE_PRIVATE).getString("account", "").contains("13755550001"));
        assertTrue(AppHost.openNext() instanceof HomeActivity);
    }

    @Test
    public void loginChecksStopWithTheirToasts() throws Exception {
        start();
        Activity login = AppHost.openNext();
        // Each row is phone, code and expected toast. The rows are ordered so every earlier check
        // passes and only the named one fails; 1375555000 has ten digits.
        String[][] cases = {{"", "", "请输入手机号"}, {"1375555000", "", "请输入正确的手机号"},
                {"13755550001", "", "请输入验证码"}, {"13755550001", "123456", "未同意服务条款!"}};
        for (String[] c : cases) {
            view(login, R.id.edt_phone).setText(c[0]);
            view(login, R.id.edt_verify_code).setText(c[1]);
            login.findViewById(R.id.btn_login).performClick();
            assertEquals(c[2], getTextOfLatestToast());
        }
        // A ten-digit phone must also stop a code request before the image-code dialog is built.
        view(login, R.id.edt_phone).setText("1375555000");
        login.findViewById(R.id.btn_get_verify_code).performClick();
        AppHost.waitFor(() -> true);
        assertNull(getLatestDialog());
    }

    @Test
    public void loggedOutMoreOpensLogin() throws Exception {
        // Logged out, home opens login on start and again when more is tapped.
        HomeActivity home = start();
        assertTrue(AppHost.openNext() instanceof LoginActivity);
        home.findViewById(R.id.tv_more).performClick();
        assertTrue(AppHost.openNext() instanceof LoginActivity);
    }

    @Test
    public void agreementOpensTheAsset() throws Exception {
        start();
        // The agreement link on the login page opens a web page showing the bundled asset.
        AppHost.openNext().findViewById(R.id.tv_agreement).performClick();
        Activity web = AppHost.openNext();
        assertEquals("服务条款", text(web, R.id.tv_page_title));
        assertEquals("file:///android_asset/agreement.html",
                shadowOf((android.webkit.WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
        // Opening the asset throws if agreement.html is missing from the assets, so the loaded url
        // points at a real file.
        web.getAssets().open("agreement.html").close();
    }

    @Test
    public void morePageShowsAccountSkinLinksAndLogout() throws Exception {
        AppHost.logIn("13900000002", "driver2-session");
        start().findViewById(R.id.tv_more).performClick();
        Activity more = AppHost.openNext();
        AppHost.waitFor(() -> text(more, R.id.tv_score).equals("积分\n800"));
        assertEquals("13900000002", text(more, R.id.tv_account));
        long deadline = AccountManager.getInstance().getUser().vipDeadline;
        // deadline is in seconds; times 1000 gives ms, and ceil rounds part days up, so 1.2 days
        // left reads 2.
        long days = (long) Math.ceil((deadline * 1000.0 - System.currentTimeMillis()) / 86400000.0);
        assertEquals("VIP\n您的VIP还有" + days + "天到期", text(more, R.id.tv_vip));
        assertEquals("当前版本 1.1.0", text(more, R.id.tv_version));

        // The first style is the default; item 1 in the dialog list picks the second, which also
        // turns the order service's view flag off.
        assertEquals("样式A", text(more, R.id.tv_view_mode));
        more.findViewById(R.id.view_mode_setting).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300)); // the list slides in
        shadowOf((ListView) getLatestDialog().findViewById(R.id.lv_numbers)).performItemClick(1);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("样式B", text(more, R.id.tv_view_mode));
        assertFalse(OrderServiceClient.getInstance().isUseDidiView());

        // Parallel arrays: links[i] must open the page named pages[i]. getNextStartedActivity
        // consumes each intent, so every step sees only its own.
        int[] links = {R.id.tv_score, R.id.tv_vip, R.id.tv_orders, R.id.tv_price_config, R.id.tv_share,
                R.id.tv_drivers_brochure};
        String[] pages = {"HistoryScoreRecordActivity", "VipBuyingActivity", "HistoryOrdersActivity",
                "PriceConfigActivity", "ShareActivity", "WebViewActivity"};
        for (int i = 0; i < links.length; i++) {
            more.findViewById(links[i]).performClick();
            assertTrue(shadowOf(more).getNextStartedActivity().getComponent().getClassName().endsWith("." + pages[i]));
        }

        // The left button dismisses without logging out; the right one clears user and session,
        // closes more and opens login.
        more.findViewById(R.id.tv_logout).performClick();
        getLatestDialog().findViewById(R.id.btn_left).performClick();
        assertTrue(AccountManager.getInstance().isLoggedIn());
        more.findViewById(R.id.tv_logout).performClick();
        getLatestDialog().findViewById(R.id.btn_right).performClick();
        assertFalse(AccountManager.getInstance().isLoggedIn());
        assertNull(AccountManager.getInstance().getSession());
        assertTrue(more.isFinishing());
        assertTrue(AppHost.openNext() instanceof LoginActivity);
    }

    @Test
    public void expiredSessionLogsOutAndOpensLogin() throws Exception {
        // The server rejects this session, so fetching account details on the more page logs the
        // user out.
        AppHost.logIn("13800000001", "expired-session");
        HomeActivity home = start();
        home.findViewById(R.id.tv_more).performClick();
        Activity more = AppHost.openNext();
        AppHost.waitFor(more::isFinishing); // driverInfo answers code 2
        assertFalse(AccountManager.getInstance().isLoggedIn());
        assertNull(AccountManager.getInstance().getSession());
        // Only the more page closes; home stays under the new login page.
        assertFalse(home.isFinishing());
        assertTrue(AppHost.openNext() instanceof LoginActivity);
    }
}
