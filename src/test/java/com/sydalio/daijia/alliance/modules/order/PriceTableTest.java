/*
 * Robolectric tests of the driver's price table: they drive the price-configuration page through
 * its selectors and price dialog, read the config that the "config" ObjectCache holds under
 * "price_config", and check that a saved table prices the next order. The other tests cover
 * segment-chain validation, the starting-price dialog's steps, the default config and how segments
 * are filled, and looking up the segment for an order's hour. Each test sets up its own state
 * through AppHost and static singletons, and tearDown resets AppHost after every test. The page
 * test calls settle() after every tap so that work posted on the main looper runs before the next
 * assertion.
 */
package com.sydalio.daijia.alliance.modules.order;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.sydalio.daijia.alliance.AppHost;
import com.sydalio.daijia.alliance.HomeActivity;
import com.sydalio.daijia.alliance.R;
import com.sydalio.daijia.alliance.modules.config.activity.PriceConfigActivity;
import com.sydalio.daijia.alliance.modules.config.view.StartingConfigView;
import com.sydalio.daijia.alliance.modules.order.model.Order;
import com.sydalio.daijia.alliance.modules.order.model.PriceConfig;
import com.sydalio.daijia.alliance.modules.order.model.PriceSegment;
import com.sydalio.daijia.alliance.ui.dialog.StartingPriceDialog;
import com.sydalio.daijia.alliance.util.DateUtil;
import com.sydalio.daijia.alliance.util.ObjectCache;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PriceTableTest {

    @After
    public void tearDown() {
        AppHost.reset();
    }

    @Test
    public void priceTableFromMorePageIsSavedAndPricesNextOrder() throws Exception {
        // The order service is bound and logged in, and the test waits until the client reports a
        // connection, before the home screen's buttons are used.
        AppHost.bindOrderService(RuntimeEnvironment.getApplication());
        AppHost.logIn("13800000001", "driver1-session");
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        AppHost.waitFor(() -> OrderServiceClient.getInstance().isConnected());
        home.findViewById(R.id.tv_more).performClick();
        // Each click starts an activity that the next openNext call returns: first the more page,
        // then the price page.
        AppHost.openNext().findViewById(R.id.tv_price_config).performClick();
        Activity page = AppHost.openNext();
        settle();
        ViewGroup rows = page.findViewById(R.id.ll_container);
        // The page opens on four segment rows and a 20元 step price, the same defaults that
        // configDefaultsAndSegmentFilling checks.
        assertEquals(4, rows.getChildCount());
        assertEquals("20元", text(page, R.id.tv_price_step));

        tap(page, R.id.view_distance_step);
        // Backing out of the distance-step selector leaves the shown step at its 5公里 default.
        ShadowDialog.getLatestDialog().onBackPressed();
        settle();
        assertEquals("5公里", text(page, R.id.tv_distance_step));
        tap(page, R.id.view_distance_step);
        // Item 1 of the distance-step list is 10 km. stored() shows the pick is saved at once,
        // before the page's save button is pressed.
        pick(R.id.lv_numbers, 1);
        assertEquals("10公里", text(page, R.id.tv_distance_step));
        assertEquals(10.0, stored().stepDistance, 0);
        tap(page, R.id.view_price_step);
        // One +10 on a step price of 20 gives 30, and btn_right confirms it to both the page and
        // the stored config.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_add_10).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        assertEquals("30元", text(page, R.id.tv_price_step));
        assertEquals(30.0, stored().stepPrice, 0);
        tap(page, R.id.view_waiting_mode);
        // Item 1 of the waiting-mode list shows R.string.edj and stores waitingFeeDidiMode as
        // false.
        pick(R.id.lv_numbers, 1);
        assertEquals(page.getString(R.string.edj), text(page, R.id.tv_waiting_mode));
        assertFalse(stored().waitingFeeDidiMode);

        // two segments of my own: 06-18 at 50 and 18-06 at 80, both 8 km
        while (rows.getChildCount() > 0) {
            // Each delete removes the current first row, so the loop ends with the container
            // empty.
            rows.getChildAt(0).findViewById(R.id.view_del).performClick();
        }
        tap(page, R.id.view_add);
        tap(page, R.id.view_add);
        int[][] hours = {{6, 18}, {18, 6}};
        for (int i = 0; i < 2; i++) {
            View row = rows.getChildAt(i);
            tap(row, R.id.tv_begin_time);
            // The hour list is indexed by hour, so position h picks hour h.
            pick(R.id.lv_number, hours[i][0]);
            tap(row, R.id.tv_end_time);
            pick(R.id.lv_number, hours[i][1]);
            tap(row, R.id.tv_price);
            // Row i gets 5 + 3i taps of +10 from a new row's price of 0: 50 for row 0 and 80 for
            // row 1, which the saved price of 80 confirms.
            for (int k = 0; k < 5 + 3 * i; k++) {
                ShadowDialog.getLatestDialog().findViewById(R.id.btn_add_10).performClick();
            }
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
            tap(row, R.id.tv_distance);
            // In a row's distance list, item 1 is 8 km, unlike the 10 km that item 1 gives in the
            // step list.
            pick(R.id.lv_numbers, 1);
        }
        // the end asked for while the begin's selector still slides out: both taken
        View first = rows.getChildAt(0);
        tap(first, R.id.tv_begin_time);
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_number)).performItemClick(null, 6, 6);
        tap(first, R.id.tv_end_time);
        pick(R.id.lv_number, 18);
        // The row took both picks. An end hour of 18 is shown as 17:59, the last minute before
        // that hour.
        assertEquals("17:59", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_end_time)).getText().toString());
        tap(page, R.id.tv_page_right_btn);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        List<PriceSegment> saved = stored().startingConfigs;
        assertEquals(2, saved.size());
        // The second saved segment begins at 18, so rows keep their page order when saved.
        assertEquals(18, saved.get(1).beginTime);
        assertEquals(80.0, saved.get(1).price, 0);
        assertEquals(8.0, saved.get(1).distance, 0);

        tap(page, R.id.view_price_detail);
        Activity detail = AppHost.openNext();
        assertEquals(2, ((ListView) detail.findViewById(R.id.lv_starting_configs)).getAdapter().getCount());
        assertTrue(text(detail, R.id.tv_distance_fee_desc).contains("每超过10公里加收30元"));
        // The waiting-fee text matches the mode picked above.
        assertEquals("免费等候15分钟；超出后每15分钟收取10元", text(detail, R.id.tv_waiting_fee_desc));

        home.findViewById(R.id.btn_start).performClick();
        Order order = OrderServiceClient.getInstance().getCurrentOrder();
        order.distance = 20;
        // The expected starting price depends on the wall-clock hour at which the order was
        // accepted. The assertion therefore works out which segment applies instead of fixing one.
        int hour = DateUtil.getHourOfDay(order.acceptTime);
        // starting price of the hour's segment, then 12 km over 8 km are two 10 km steps of 30
        assertEquals((hour >= 6 && hour < 18 ? 50 : 80) + 60, OrderPricing.calculateFee(order), 0);
    }

    @Test
    public void validateWantsOneUnbroken24HourChain() {
        StartingConfigView view = new StartingConfigView(RuntimeEnvironment.getApplication());
        // With no segments at all, validation fails and the toast asks for a starting-price
        // config.
        assertFalse(validate(view));
        assertEquals("请添加起步价，起步里程配置", ShadowToast.getTextOfLatestToast());
        // A lone 7-7 segment covers the whole day and passes.
        assertTrue(validate(view, 7, 7));
        // Four segments chaining 7→22→23→0→7 close the day.
        assertTrue(validate(view, 7, 22, 22, 23, 23, 0, 0, 7));
        // A chain may begin after noon and wrap past midnight, as 22→6→22 does.
        assertTrue(validate(view, 22, 6, 6, 22));
        // The gap from 22 to 23 gives the toast about a broken chain.
        assertFalse(validate(view, 6, 22, 23, 6));
        assertEquals("时间段不连续", ShadowToast.getTextOfLatestToast());
        // The 22-7 segment overshoots the chain's start at 6 by an hour, which gives the toast
        // about a wrong configuration instead.
        assertFalse(validate(view, 6, 22, 22, 7));
        assertEquals("时间段配置不正确", ShadowToast.getTextOfLatestToast());
        // Ending at 5 leaves the chain an hour short of 6.
        assertFalse(validate(view, 6, 22, 22, 5));
        // A single 6-22 segment leaves 22 to 6 uncovered.
        assertFalse(validate(view, 6, 22));
        // 6-6 already covers the day, so the segments after it are too many.
        assertFalse(validate(view, 6, 6, 6, 22, 22, 6));
    }

    @Test
    public void priceStepsSnapToTensAndStopAtZero() {
        AppHost.bindOrderService(RuntimeEnvironment.getApplication());
        Robolectric.buildActivity(PriceConfigActivity.class).setup();
        final int[] confirmed = {-1};
        StartingPriceDialog dialog = StartingPriceDialog.showDialog("起步价", 37, price -> confirmed[0] = price);
        // From 37, +10 snaps up to the next ten (40, not 47) and -10 from 49 snaps down to 40,
        // while ±1 moves by one. btn_right then hands the integer 41 to the callback.
        int[] taps = {R.id.btn_add_10, R.id.btn_add_10, R.id.btn_sub_1, R.id.btn_sub_10, R.id.btn_add_1};
        String[] shown = {"40.0元", "50.0元", "49.0元", "40.0元", "41.0元"};
        for (int i = 0; i < taps.length; i++) {
            dialog.findViewById(taps[i]).performClick();
            assertEquals(shown[i], ((TextView) dialog.findViewById(R.id.tv_price)).getText().toString());
        }
        dialog.findViewById(R.id.btn_right).performClick();
        assertEquals(41, confirmed[0]);

        dialog = StartingPriceDialog.showDialog("起步价", 5, price -> confirmed[0] = price);
        // From 5, both -10 and -1 stop at 0.
        dialog.findViewById(R.id.btn_sub_10).performClick();
        dialog.findViewById(R.id.btn_sub_1).performClick();
        dialog.findViewById(R.id.btn_sub_10).performClick();
        assertEquals("0.0元", ((TextView) dialog.findViewById(R.id.tv_price)).getText().toString());
        // btn_left closes the dialog without calling back, so confirmed keeps the earlier 41.
        dialog.findViewById(R.id.btn_left).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(41, confirmed[0]);
    }

    @Test
    public void configDefaultsAndSegmentFilling() {
        OrderConfigManager manager = OrderConfigManager.getInstance();
        PriceConfig config = manager.getPriceConfig();
        // The defaults are a 10 km and 40元 start, steps of 5 km and 20元, and waitingFeeDidiMode
        // true.
        assertEquals("10.0 5.0 40.0 20.0 true", config.startingDistance + " " + config.stepDistance + " "
                + config.startingPrice + " " + config.stepPrice + " " + config.waitingFeeDidiMode);
        // The default table has four segments, each 20 above the one before, starting from the
        // starting price.
        assertEquals("7-22:40.0 22-23:60.0 23-0:80.0 0-7:100.0", segments(config));
        // getPriceConfig returns the very object held in the cache.
        assertSame(config, ObjectCache.getInstance("config").get("price_config", PriceConfig.class));

        config = new PriceConfig();
        config.startingPrice = 30;
        config.startingDistance = 8;
        // A new config with no segments gets the four default hour ranges, priced from its own
        // startingPrice (30, 50, 70, 90) with its startingDistance of 8.
        manager.setPriceConfig(config);
        assertEquals("7-22:30.0 22-23:50.0 23-0:70.0 0-7:90.0", segments(manager.getPriceConfig()));
        assertEquals(8.0, manager.getPriceConfig().startingConfigs.get(3).distance, 0);

        config.startingConfigs = new ArrayList<>();
        config.startingConfigs.add(new PriceSegment(5, 5, 66, 3));
        // A config that already has segments keeps them as given, even a single 5-5 segment.
        manager.setPriceConfig(config);
        assertEquals("5-5:66.0", segments(manager.getPriceConfig()));
    }

    @Test
    public void segmentOfAnHourAndEndTimeText() {
        PriceConfig config = new PriceConfig();
        config.startingConfigs.add(new PriceSegment(7, 22, 40, 10));
        // With only 7-22 present, hour 3 has no segment and findSegment gives null.
        assertNull(config.findSegment(orderAt(3, -1)));
        config.startingConfigs.add(new PriceSegment(22, 7, 60, 10));
        config.startingConfigs.add(new PriceSegment(0, 0, 99, 10));
        assertEquals(40.0, config.findSegment(orderAt(7, -1)).price, 0);
        assertEquals(40.0, config.findSegment(orderAt(21, -1)).price, 0);
        assertEquals(60.0, config.findSegment(orderAt(22, -1)).price, 0);
        // 22-7 wraps past midnight, so 6:30 falls inside it.
        assertEquals(60.0, config.findSegment(orderAt(6, -1)).price, 0);
        // the driving hour wins over the accept hour
        assertEquals(60.0, config.findSegment(orderAt(12, 23)).price, 0);

        // End text is the hour before the end, at :59, so an end of 0 wraps to 23:59.
        assertEquals("23:59", new PriceSegment(22, 0, 0, 0).getEndTimeText());
        assertEquals("05:59", new PriceSegment(22, 6, 0, 0).getEndTimeText());
        assertEquals("21:59", new PriceSegment(7, 22, 0, 0).getEndTimeText());
    }

    private static Order orderAt(int acceptHour, int drivingHour) {
        Order order = new Order();
        order.acceptTime = at(acceptHour);
        // A negative driving hour leaves drivingTime at 0.
        order.drivingTime = drivingHour < 0 ? 0 : at(drivingHour);
        return order;
    }

    /**
     * Times fall at half past the given hour on one fixed day in the default time zone, so
     * findSegment sees exactly that hour.
     */
    private static long at(int hour) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(2024, Calendar.MARCH, 5, hour, 30, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * Hours come in begin/end pairs, and each pair becomes a 40元, 10 km segment. An odd count
     * would index past the array and throw.
     */
    private static boolean validate(StartingConfigView view, int... hours) {
        PriceConfig config = new PriceConfig();
        for (int i = 0; i < hours.length; i += 2) {
            config.startingConfigs.add(new PriceSegment(hours[i], hours[i + 1], 40, 10));
        }
        view.setConfig(config);
        return view.validate();
    }

    private static String segments(PriceConfig config) {
        StringBuilder text = new StringBuilder();
        for (PriceSegment s : config.startingConfigs) {
            // Segments are rendered as begin-end:price, separated by spaces, in list order.
            text.append(text.length() == 0 ? "" : " ").append(s.beginTime).append('-').append(s.endTime)
                    .append(':').append(s.price);
        }
        return text.toString();
    }

    /** What the order service holds and stores. */
    private static PriceConfig stored() {
        return ObjectCache.getInstance("config").get("price_config", PriceConfig.class);
    }

    private static void settle() {
        // This runs main-looper tasks due within the next 400 ms of shadow time, so delayed work
        // from dialogs and pages is done before the next step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    private static void tap(Object parent, int id) {
        // The parent may be an Activity (page buttons) or a View (row fields).
        View view = parent instanceof Activity ? ((Activity) parent).findViewById(id) : ((View) parent).findViewById(id);
        view.performClick();
        settle();
    }

    private static void pick(int listId, int position) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((ListView) dialog.findViewById(listId)).performItemClick(null, position, position);
        settle();
        // Every pick is expected to close its selector.
        assertFalse(dialog.isShowing());
    }

    private static String text(Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }
}
