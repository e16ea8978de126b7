/*
 * Tests the upload of completed orders and the order history pages against the server, reading
 * back what was posted from the server's log. Orders are made through OrderServiceClient, with
 * locations handed to LocationManager so each order gets start and end points. The network is cut
 * by pointing the default ProxySelector at a port that nothing listens on; tearDown puts the saved
 * selector back and resets the app. The main looper's clock is advanced to reach the uploader's
 * minute-later retry.
 */
package com.sydalio.daijia.alliance;

import android.app.Activity;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sydalio.daijia.alliance.modules.location.address.Address;
import com.sydalio.daijia.alliance.modules.more.activity.MoreActivity;
import com.sydalio.daijia.alliance.modules.order.OrderPricing;
import com.sydalio.daijia.alliance.modules.order.OrderServiceClient;
import com.sydalio.daijia.alliance.modules.order.model.Order;
import com.sydalio.daijia.alliance.modules.order_foreground.OrderApi;
import com.sydalio.daijia.alliance.modules.order_foreground.OrderUploader;
import com.sydalio.daijia.alliance.modules.order_foreground.activity.HistoryOrdersActivity;
import com.sydalio.daijia.alliance.net.ApiError;
import com.sydalio.daijia.alliance.net.Callback;
import com.sydalio.daijia.alliance.net.HttpRequest;
import com.sydalio.daijia.alliance.net.JsonPathReader;
import com.sydalio.daijia.alliance.ui.control.GpListView;
import com.sydalio.daijia.alliance.ui.control.PagedListAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Upload of completed orders and order history; the stand-in server keeps what each test posts. */
@RunWith(RobolectricTestRunner.class)
public class CompletedOrdersTest {

    /**
     * Captured when the test instance is made, before any test swaps the default, so tests and
     * tearDown can restore the real network.
     */
    private final ProxySelector network = ProxySelector.getDefault();

    @Before
    public void setUp() {
        // Permission and an enabled GPS provider are in place before bindOrderService, so they
        // hold from the moment the services start.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        AppHost.bindOrderService(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // Restored even when a test fails with the network down, so the next test starts online.
        ProxySelector.setDefault(network);
        AppHost.reset();
    }

    /** A GPS fix, handed to the location listener the app has registered last. */
    static void fix(double lat, double lng) throws Exception {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setAccuracy(10);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // The listener's callbacks may post work to the main looper; the waitFor below runs it
        // before returning.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).simulateLocation(l);
        AppHost.waitFor(() -> true);
    }

    /** Takes, starts, ends and submits an order as the order pages call the order service. */
    static String completeOrder(double lat, double lng) throws Exception {
        OrderServiceClient client = OrderServiceClient.getInstance();
        // The client can only take orders once its binder has connected.
        AppHost.waitFor(client::isConnected);
        // The first location is given before createOrder and the second, 0.01 degrees further in
        // both axes, before endDriving. completeOrder(39.901, 116.301) thus runs from there to
        // 39.911, 116.311, the start and end addresses the first test checks.
        fix(lat, lng);
        assertTrue(client.createOrder());
        String id = client.getCurrentOrder().id;
        client.startDriving();
        fix(lat + 0.01, lng + 0.01);
        client.endDriving();
        client.submitOrder();
        // Runs the main-looper work the submit posted before the id is returned.
        AppHost.waitFor(() -> true);
        return id;
    }

    /**
     * Looks only at the orders the client still holds; an uploaded order is gone from this list.
     */
    static boolean holds(String id) {
        for (Order o : OrderServiceClient.getInstance().getCompletedOrders()) {
            if (o.id.equals(id)) return true;
        }
        return false;
    }

    static String posted(String id, String field) throws Exception {
        // Requiring a comma right after the id keeps order P1 from matching the line of P10; group
        // 1 is the whole matching line, and the last such line wins.
        String line = AppHost.fromServerLog("(POST /order/add .*order_id=" + id + ",.*)");
        // A field is matched after a space and ends at the next comma; with no line the matcher
        // runs on "" and null comes back, so posted(id, "order_id") is null exactly when the order
        // was never posted.
        Matcher m = Pattern.compile(" " + field + "=([^,]*)").matcher(line == null ? "" : line);
        return m.find() ? m.group(1) : null;
    }

    /** The uploader's retry is the only task the app queues a minute ahead. */
    static boolean retryQueued() {
        // The last scheduled task's uptime minus now; a task queued 60 s ahead passes the 50 s bar
        // while short posts do not.
        return shadowOf(Looper.getMainLooper()).getLastScheduledTaskTime().toMillis() - SystemClock.uptimeMillis() > 50000;
    }

    /** Network down: every connection goes through a proxy that is not there. */
    static void networkDown() throws IOException {
        // Port 0 takes a free port and closing the socket leaves nothing listening there, so every
        // connection made through the proxy is refused.
        try (ServerSocket s = new ServerSocket(0)) {
            ProxySelector.setDefault(ProxySelector.of(new InetSocketAddress("127.0.0.1", s.getLocalPort())));
        }
    }

    @Test
    public void homeUploadsCompletedOrdersWithTheirAddresses() throws Exception {
        AppHost.logIn("13800000001", "driver1-session");
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        String first = completeOrder(39.901, 116.301);
        String second = completeOrder(39.911, 116.311);
        assertTrue(holds(first) && holds(second));
        // The second order started where the first ended, because the last location given for the
        // first order was its end point; the resume is what sends both up.
        home.pause().resume();
        // Waits until no completed order is left, which means both went up.
        AppHost.waitFor(() -> OrderServiceClient.getInstance().getCompletedOrders().isEmpty());
        assertEquals("北纬39.901东经116.301路", posted(first, "start_address"));
        assertEquals("北纬39.911东经116.311路", posted(first, "dest_address"));
        assertEquals("北纬39.911东经116.311路", posted(second, "start_address"));
    }

    @Test
    public void uploaderKeepsWhatFailsAndAsksAgainAMinuteLater() throws Exception {
        // logged out: nothing goes up
        String order = completeOrder(39.931, 116.331);
        // Logged out, nothing is posted but the retry is still queued, which the wait below
        // confirms.
        OrderUploader.getInstance().refreshAll();
        AppHost.waitFor(CompletedOrdersTest::retryQueued);
        // the retry comes with the driver logged in but the network down: the post fails
        AppHost.logIn("13800000001", "driver1-session");
        networkDown();
        // Advancing the looper clock 61 s runs the retry queued 60 s ahead; with the proxy
        // refusing, it fails and queues another.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        AppHost.waitFor(CompletedOrdersTest::retryQueued);
        assertTrue(holds(order));
        assertNull(posted(order, "order_id"));
        // network back: the next retry posts it, drops it, and asks no more
        ProxySelector.setDefault(network);
        // Another 61 s runs that second retry, this time online.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        AppHost.waitFor(() -> !holds(order));
        assertEquals("北纬39.931东经116.331路", posted(order, "start_address"));
        // After everything has gone up, no task is queued a minute ahead.
        assertFalse(retryQueued());
        // no orders: nothing to ask again
        OrderUploader.getInstance().refreshAll();
        assertFalse(retryQueued());
        // an order started where the geocoder finds no address stays, unposted
        String atSea = completeOrder(0, 0);
        OrderUploader.getInstance().refreshAll();
        AppHost.waitFor(CompletedOrdersTest::retryQueued);
        assertTrue(holds(atSea));
        assertNull(posted(atSea, "order_id"));
    }

    static void post(Order... orders) throws Exception {
        // A one-element array so the anonymous callback can change the count.
        final int[] answered = {0};
        AppHost.waitFor(OrderServiceClient.getInstance()::isConnected);
        for (Order o : orders) {
            // Each order takes the connected service's price config before it is posted, which is
            // why post waits for the connection first.
            o.priceConfig = OrderServiceClient.getInstance().getConfig();
            OrderApi.addOrder(o, new Callback<Void>() {
                @Override
                public void onSuccess(HttpRequest request, Void result) {
                    answered[0]++;
                }

                @Override
                public void onError(HttpRequest request, ApiError error) {
                    throw new AssertionError(error.toString());
                }
            });
        }
        // One success per order ends the wait.
        AppHost.waitFor(() -> answered[0] == orders.length);
    }

    @Test
    public void historyFromMoreOpensDetailWithFeesAsCharged() throws Exception {
        AppHost.logIn("13800000001", "driver1-session");
        // taken at 21:50 and driven from 22:10, so the 22-23 starting price applies
        Calendar at = Calendar.getInstance();
        // Only hour and minute are set; the date and seconds stay those of now, so acceptTime is
        // today at 21:50 and drivingTime, 20 minutes later, is 22:10.
        at.set(Calendar.HOUR_OF_DAY, 21);
        at.set(Calendar.MINUTE, 50);
        Order order = new Order();
        order.id = "H" + System.nanoTime();
        order.state = 3;
        order.acceptTime = at.getTimeInMillis();
        order.drivingTime = order.acceptTime + 20 * 60000;
        order.distance = 17.2;
        // 16 minutes of waiting, 6 of them past the free 10, gives the 6 in the fee and in the
        // waiting-time text below.
        order.waitingTime = 16 * 60000;
        order.drivingAddress = new Address();
        order.drivingAddress.name = "人民路1号";
        post(order);

        Activity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
        more.findViewById(R.id.tv_orders).performClick();
        // The click only records the start; openNext creates the history page.
        Activity history = AppHost.openNext();
        final GpListView list = history.findViewById(R.id.list_view);
        // The history loads from the server in the background, so the adapter starts empty.
        AppHost.waitFor(() -> list.getAdapter().getCount() > 0);
        int position = 0;
        while (!order.id.equals(idAt(list, position))) position++;
        list.getListView().performItemClick(null, position, position);
        Activity detail = AppHost.openNext();
        // charged: 40 + 20 (22-23) + 2 steps of 20 + 6 minutes past the free 10
        assertEquals(106.0, OrderPricing.calculateFee(order), 0.001);
        assertEquals("106.0元", text(detail, R.id.tv_price));
        assertEquals("超出起步: 7.2公里", text(detail, R.id.tv_excess_distance));
        assertEquals("等待时间: 16分钟(合计6.0元)", text(detail, R.id.tv_waiting_time));
        assertEquals("人民路1号", text(detail, R.id.tv_start_address));
        assertEquals(order.id, text(detail, R.id.tv_order_id));
    }

    static String text(Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void historyStatesPagingAndRetry() throws Exception {
        AppHost.logIn("13900000002", "driver2-session");
        // 25 orders fill one page of 20 and part of a second, so paging reaches a second page and
        // later an empty one.
        Order[] orders = new Order[25];
        for (int i = 0; i < orders.length; i++) {
            orders[i] = new Order();
            orders[i].id = "P" + i; // the same ids each run: the server replaces them
            // Accept times one minute apart give the orders a distinct order.
            orders[i].acceptTime = 1600000000000L + i * 60000;
        }
        post(orders);
        // server unreachable: the error state, then a pull brings the first page
        networkDown();
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(true); // a finger, not a d-pad
        Activity page = Robolectric.buildActivity(HistoryOrdersActivity.class).setup().get();
        final GpListView list = page.findViewById(R.id.list_view);
        final PagedListAdapter adapter = list.getAdapter();
        // A first load that fails shows the empty view with the error text instead of rows.
        AppHost.waitFor(() -> page.findViewById(R.id.empty_view).isShown());
        assertEquals("加载数据失败", text(page, R.id.tv_error));
        ProxySelector.setDefault(network);
        // Online again, a refresh asks for the first page.
        list.refresh();
        AppHost.waitFor(() -> adapter.getCount() == 20);
        assertFalse(page.findViewById(R.id.empty_view).isShown());
        // a refresh while the next page is on its way: that page is dropped
        adapter.getView(19, null, list.getListView());
        list.refresh();
        // The refresh returns the first page only, so the count settles at 20 rather than 40.
        AppHost.waitFor(() -> adapter.getCount() == 20 && !refreshing(page));
        // a pull, then a scroll to the end before it answers: its first page, and no stale next one
        list.refresh();
        adapter.getView(19, null, list.getListView());
        AppHost.waitFor(() -> !refreshing(page));
        assertEquals(20, adapter.getCount());
        // a page that fails shows the retry footer; retry asks for that page again
        networkDown();
        // The next-page request now fails, which shows the retry footer and adds no rows.
        adapter.getView(19, null, list.getListView());
        AppHost.waitFor(() -> footer(list, R.id.view_error).getVisibility() == View.VISIBLE);
        assertEquals(20, adapter.getCount());
        ProxySelector.setDefault(network);
        footer(list, R.id.btn_retry).performClick();
        AppHost.waitFor(() -> adapter.getCount() > 20);
        // pages go on until one comes back empty: the end, said in the footer
        while (footer(list, R.id.view_no_more).getVisibility() != View.VISIBLE) {
            adapter.getView(adapter.getCount() - 1, null, list.getListView());
            AppHost.waitFor(() -> true);
        }
        Set<String> ids = new HashSet<>();
        for (int i = 0; i < adapter.getCount(); i++) ids.add(idAt(list, i));
        // A set as large as the row count means no order appears twice, even after the dropped,
        // refreshed and retried pages.
        assertEquals(adapter.getCount(), ids.size());
        assertTrue(ids.contains("P0"));
    }

    static String idAt(GpListView list, int position) {
        // History rows use the order_foreground model's Order, whose id is orderId, not the
        // service's Order.
        return ((com.sydalio.daijia.alliance.modules.order_foreground.model.Order) list.getAdapter().getItem(position)).orderId;
    }

    static boolean refreshing(Activity page) {
        return ((SwipeRefreshLayout) page.findViewById(R.id.swipe_refresh_layout)).isRefreshing();
    }

    /** The list's footer (it is laid out only when scrolled to), or one of its parts. */
    static View footer(GpListView list, int id) {
        // The ListView's own adapter counts the footer as its last position, so getView there
        // returns the footer.
        ListAdapter all = list.getListView().getAdapter();
        View footer = all.getView(all.getCount() - 1, null, list.getListView());
        // A hidden footer is returned itself, so a caller reading the visibility of a part sees
        // the footer's hidden state instead of a stale child.
        return footer.getVisibility() == View.VISIBLE ? footer.findViewById(id) : footer;
    }

    @Test
    public void jsonPathsReadNestedKeysIndexesAndTheWholeBody() {
        JsonPathReader reader = new JsonPathReader(
                "{\"code\":0,\"data\":{\"data\":[{\"order_id\":\"a\"},{\"order_id\":\"b\"}],\"grid\":[[1,2],[3,4]]}}");
        assertEquals(2, reader.<JsonArray>read("data.data", JsonArray.class).size());
        // An index is its own path segment in brackets, reading into arrays; a null path returns
        // the whole body.
        assertEquals("b", reader.read("data.data.[1].order_id", String.class));
        assertEquals(Integer.valueOf(3), reader.read("data.grid.[1].[0]", Integer.class));
        assertEquals(0, reader.<JsonObject>read(null, JsonObject.class).get("code").getAsInt());
    }
}
