/*
 * Drives the app end to end under Robolectric. Each test opens the home page, lets the bound order
 * service connect and pushes a fixed price config through OrderServiceClient. It then takes an
 * order and walks its pages by clicking buttons, confirming dialogs, feeding simulated GPS fixes
 * and dispatching swipes. After each UI step the test calls AppHost.waitFor, so the order
 * process's answers land before the next assertion. Expected fares are worked from the config set
 * in home, and AppHost.reset runs after every test.
 */
package com.sydalio.daijia.alliance;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import com.google.gson.Gson;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.sydalio.daijia.alliance.modules.account.model.UserInfo;
import com.sydalio.daijia.alliance.modules.message.MessageManager;
import com.sydalio.daijia.alliance.modules.message.activity.MessageActivity;
import com.sydalio.daijia.alliance.modules.more.activity.MoreActivity;
import com.sydalio.daijia.alliance.modules.more.activity.PublicAccountActivity;
import com.sydalio.daijia.alliance.modules.order.OrderManager;
import com.sydalio.daijia.alliance.modules.order.OrderServiceClient;
import com.sydalio.daijia.alliance.modules.order.model.Order;
import com.sydalio.daijia.alliance.modules.order.model.PriceConfig;
import com.sydalio.daijia.alliance.modules.order.model.PriceSegment;
import com.sydalio.daijia.alliance.modules.order_foreground.activity.OrderSubmittingActivity;
import com.sydalio.daijia.alliance.modules.order_foreground.activity.didi.DidiArrivedActivity;
import com.sydalio.daijia.alliance.modules.order_foreground.activity.didi.DidiDrivingActivity;
import com.sydalio.daijia.alliance.modules.order_foreground.activity.edj.EdjDrivingActivity;
import com.sydalio.daijia.alliance.util.ObjectCache;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OrderMeterTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    /**
     * Timestamp of the last simulated fix; fix advances it by 10 s per call, so fixes keep rising
     * in time through a test and each leg's speed is its distance over 10 s.
     */
    private long fixTime = System.currentTimeMillis();

    @Before
    public void setUp() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Seeds the cached account as a VIP with a session before the order service is bound, so
        // every test starts logged in as a VIP.
        UserInfo vip = new Gson().fromJson("{phone:'13900000002',is_vip:1,vip_deadline:1900000000}", UserInfo.class);
        ObjectCache.getInstance("account").put("account", vip);
        ObjectCache.getInstance("account").put("session", "driver2-session");
        AppHost.bindOrderService(app);
    }

    @After
    public void tearDown() {
        AppHost.reset();
    }

    /** Home in the given skin, priced all day at 50 for 3 km, 10 a km, waiting 10 a quarter hour. */
    private HomeActivity home(boolean didi) throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The config and view mode are sent through the client, so the wait for a live connection
        // must come first.
        AppHost.waitFor(() -> client().isConnected());
        PriceConfig config = new PriceConfig();
        // Start and end hour 0 cover the whole day; the 50 includes the first 3 km, and each km
        // begun beyond that adds stepPrice 10.
        config.startingConfigs.add(new PriceSegment(0, 0, 50, 3));
        config.stepDistance = 1;
        config.stepPrice = 10;
        // False selects quarter-hour waiting charges: the first 15 minutes are free, then 10 per
        // quarter begun, so 20 minutes costs 10.
        config.waitingFeeDidiMode = false;
        client().setConfig(config);
        client().setUseDidiView(didi);
        return home;
    }

    private static OrderServiceClient client() {
        return OrderServiceClient.getInstance();
    }

    private static void clickAndConfirm(Activity page, int button) throws Exception {
        page.findViewById(button).performClick();
        // Every guarded action opens a confirm dialog and btn_right accepts it; if no dialog
        // appeared, the lookup on a null dialog fails the test.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        // Waiting on a condition that is already true only lets pending work settle before the
        // caller asserts.
        AppHost.waitFor(() -> true);
    }

    private static Activity next() throws Exception {
        Activity page = AppHost.openNext();
        AppHost.waitFor(() -> true);
        return page;
    }

    private static Activity takeOrder(Activity home) throws Exception {
        home.findViewById(R.id.btn_start).performClick();
        return next();
    }

    private static Activity launch(Class<? extends Activity> page) throws Exception {
        Robolectric.buildActivity(page).setup();
        AppHost.waitFor(() -> true);
        return next();
    }

    private static String text(Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** A GPS fix 10 s after the last one. */
    private void fix(double latitude) throws Exception {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(116.4);
        location.setAccuracy(10);
        // Pre-increment keeps each fix 10 s after the previous one, and elapsed realtime gets the
        // same instant converted from ms to ns.
        location.setTime(fixTime += 10000);
        location.setElapsedRealtimeNanos(fixTime * 1000000L);
        shadowOf(locations).simulateLocation(location);
        AppHost.waitFor(() -> true);
    }

    /** 11 legs of 333.6 m at 120 km/h: 3.66 km. */
    private void drive() throws Exception {
        for (int i = 0; i < 12; i++) {
            // The first fix only sets the start point; each of the other eleven adds one leg.
            fix(39.9 + i * 0.003);
        }
    }

    /** A VIP's 4 swipes up: 20 minutes of waiting. */
    private static void swipeUp4(Activity page) throws Exception {
        for (int i = 0; i < 4; i++) {
            // Upward swipes of 150 px; each adds 5 minutes of waiting for this VIP account.
            swipe(page, 0, -150);
        }
    }

    private static void swipe(Activity page, float dx, float dy) throws Exception {
        View root = page.getWindow().getDecorView();
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 3; i++) {
            // Sends DOWN at the start point, MOVE halfway and UP at the full offset, 1 ms apart,
            // to the decor view so the page's gesture handling sees them; for example, dx 130
            // gives x = 160, 225, 290.
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + i, actions[i], 160 + dx * i / 2, 250 + dy * i / 2, 0));
        }
        AppHost.waitFor(() -> true);
    }

    @Test
    public void homeShowsUnreadOpensPagesAndTakesAnOrder() throws Exception {
        // started with no message read yet
        ObjectCache.getInstance("message_manager").put("read_time", 0L);
        // Clearing the singleton makes the message manager reload with read_time 0, so every
        // message counts as unread and the unread dot on home appears.
        ReflectionHelpers.setStaticField(MessageManager.class, "instance", null);
        HomeActivity home = home(true);
        AppHost.waitFor(() -> home.findViewById(R.id.view_point).getVisibility() == View.VISIBLE);
        int[] links = {R.id.view_message, R.id.tv_more, R.id.tv_public_account};
        Class<?>[] pages = {MessageActivity.class, MoreActivity.class, PublicAccountActivity.class};
        for (int i = 0; i < links.length; i++) {
            home.findViewById(links[i]).performClick();
            // Each click only records a start request; the next started intent must name the
            // matching page class.
            assertEquals(pages[i].getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }
        // A fix just before the order is taken becomes the order's accept address, which the
        // arrived page shows to three decimals.
        fix(39.9001);
        Activity page = takeOrder(home);
        assertTrue(page instanceof DidiArrivedActivity);
        assertEquals(39.9001, client().getCurrentOrder().acceptAddress.latitude, 1e-9);
        assertEquals("北纬39.900东经116.400路", text(page, R.id.tv_address));
    }

    @Test
    public void edjOrderIsDrivenAndSubmitted() throws Exception {
        Activity page = takeOrder(home(false));
        assertTrue(page instanceof EdjDrivingActivity);
        swipeUp4(page);
        // startsWith leaves the seconds digit free, since real time passes between swipes; 20
        // minutes of waiting adds 10 to the starting 50.
        assertTrue(text(page, R.id.tv_waiting_time).startsWith("等待时长: 20:0"));
        assertEquals("总费用: 60元", text(page, R.id.tv_total_fee));
        clickAndConfirm(page, R.id.btn_driving);
        assertEquals(View.VISIBLE, page.findViewById(R.id.btn_end).getVisibility());
        drive();
        assertEquals("行驶里程 3.66 公里", text(page, R.id.tv_distance));
        // Two right swipes and one left swipe net a +1 km distance adjustment, turning 3.66 into
        // 4.66.
        swipe(page, 130, 0);
        swipe(page, 130, 0);
        swipe(page, -130, 0);
        assertEquals("行驶里程 4.66 公里", text(page, R.id.tv_distance));
        page.findViewById(R.id.btn_waiting).performClick();
        AppHost.waitFor(() -> true); // the order process answers through the main looper
        assertEquals("结束等候", text(page, R.id.btn_waiting));
        page.findViewById(R.id.btn_waiting).performClick();
        AppHost.waitFor(() -> true);
        assertEquals("等候", text(page, R.id.btn_waiting));
        // Fees: 4.66 km is 1.66 km past the 3 km included, two km begun at 10 each make 20,
        // waiting adds 10, so 50 + 20 + 10 = 80.
        clickAndConfirm(page, R.id.btn_end);
        Activity fees = next();
        assertEquals("总费用/元\n80", text(fees, R.id.tv_total_fee));
        assertEquals("50元", text(fees, R.id.tv_starting_price));
        assertEquals("20元", text(fees, R.id.tv_distance_fee));
        assertEquals("10元", text(fees, R.id.tv_waiting_fee));
        clickAndConfirm(fees, R.id.btn_submit);
        // A submitted order leaves the current slot and waits in the completed list until it is
        // uploaded.
        assertNull(client().getCurrentOrder());
        assertEquals(1, client().getCompletedOrders().size());
        assertTrue(next() instanceof HomeActivity);
    }

    @Test
    public void didiOrderIsDrivenAndSubmittedThenOneCanceled() throws Exception {
        Activity page = takeOrder(home(true));
        assertEquals("当前起步价: 50", text(page, R.id.tv_starting_price));
        // The didi view shows fees with one decimal; the 20 swiped minutes cost 10 under
        // quarter-hour charging.
        assertEquals("等待费用\n0.0\n元", text(page, R.id.tv_waiting_fee));
        swipeUp4(page);
        assertEquals("等待费用\n10.0\n元", text(page, R.id.tv_waiting_fee));
        clickAndConfirm(page, R.id.btn_start);
        page = next();
        assertTrue(page instanceof DidiDrivingActivity);
        drive();
        assertEquals("行驶距离\n3.6\n公里", text(page, R.id.tv_distance));
        // The same 3.66 km shows as 3.6 here; the fare is 50, plus 10 for the one km begun past 3,
        // plus 10 waiting, giving 70.
        assertEquals("实时车费\n70.0\n元", text(page, R.id.tv_order_fee));
        clickAndConfirm(page, R.id.btn_end);
        Activity fees = next();
        assertEquals("总费用/元\n70", text(fees, R.id.tv_total_fee));
        clickAndConfirm(fees, R.id.btn_submit);
        Activity home = next();
        // Completed orders are cleared only after home uploads them, so the test waits for the
        // list to empty before taking the next order.
        AppHost.waitFor(() -> client().getCompletedOrders().isEmpty()); // home uploaded it
        page = takeOrder(home);
        // The right title button cancels; a canceled order is neither kept as current nor queued
        // for upload.
        clickAndConfirm(page, R.id.tv_page_right_btn);
        assertNull(client().getCurrentOrder());
        assertTrue(client().getCompletedOrders().isEmpty());
        assertTrue(next() instanceof HomeActivity);
    }

    @Test
    public void notificationTapReturnsToTheRunningOrder() throws Exception {
        takeOrder(home(false));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Taking the order posts a foreground-service notification; its content intent is replayed
        // through NotificationLaunchActivity.
        Notification running = shadowOf(manager).getAllNotifications().get(0);
        assertTrue((running.flags & Notification.FLAG_FOREGROUND_SERVICE) != 0);
        Robolectric.buildActivity(NotificationLaunchActivity.class,
                shadowOf(running.contentIntent).getSavedIntent()).setup();
        // The tap opens home first, and home then reopens the page for the running order's state.
        assertTrue(next() instanceof HomeActivity);
        assertTrue(next() instanceof EdjDrivingActivity);
    }

    @Test
    public void eachStateOpensItsPage() throws Exception {
        home(false);
        // States 1 and 2 open the edj page unless didiMode is set, which splits them into the
        // arrived and driving pages; state 5 opens the submitting page.
        String[] orders = {"{state:1}", "{state:2}", "{state:1,didiMode:true}", "{state:2,didiMode:true}", "{state:5}"};
        Class<?>[] pages = {EdjDrivingActivity.class, EdjDrivingActivity.class, DidiArrivedActivity.class,
                DidiDrivingActivity.class, OrderSubmittingActivity.class};
        for (int i = 0; i < orders.length; i++) {
            // the order process starts again with this order stored
            ObjectCache.getInstance("order").put("current_order", new Gson().fromJson(orders[i], Order.class));
            // Dropping the singleton and binding again makes the order manager read current_order
            // back from the cache, as a restarted process would.
            ReflectionHelpers.setStaticField(OrderManager.class, "instance", null);
            AppHost.bindOrderService(app);
            assertEquals(pages[i], launch(HomeActivity.class).getClass());
        }
        // once the order is canceled, the fees page goes home
        client().cancelOrder();
        // With no current order left, the submitting page sends the user home instead of showing
        // fees.
        assertTrue(launch(OrderSubmittingActivity.class) instanceof HomeActivity);
    }
}
