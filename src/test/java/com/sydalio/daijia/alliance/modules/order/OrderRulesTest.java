/*
 * Checks the order package's pricing and tracking rules directly, without pages. It covers
 * OrderPricing's distance and waiting fees, the order's live waiting time and WaitingTimer folding
 * it in, OrderManager's adjustment limits, and LocationTracker's point filter with its log counts.
 * The helper ended builds each order as a finished order at a chosen hour of today, so a fee
 * depends only on the config, hour, distance and waiting time passed in.
 */
package com.sydalio.daijia.alliance.modules.order;

import com.sydalio.daijia.alliance.AppHost;
import com.sydalio.daijia.alliance.modules.location.address.Address;
import com.sydalio.daijia.alliance.modules.order.model.Order;
import com.sydalio.daijia.alliance.modules.order.model.OrderLog;
import com.sydalio.daijia.alliance.modules.order.model.PriceConfig;
import com.sydalio.daijia.alliance.modules.order.model.PriceSegment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;

/** Fares, waiting time, adjustments and the location filter of the order process. */
@RunWith(RobolectricTestRunner.class)
public class OrderRulesTest {
    private static final long MIN = 60 * 1000;

    @After
    public void tearDown() {
        AppHost.reset();
    }

    private static Order ended(PriceConfig config, int hour, double km, long waited) {
        Calendar at = Calendar.getInstance();
        // Only the hour is set; the other fields keep the current time, which is enough to pick a
        // segment.
        at.set(Calendar.HOUR_OF_DAY, hour);
        Order order = new Order();
        order.id = "R" + hour;
        order.state = 5;
        order.drivingTime = at.getTimeInMillis();
        order.distance = km;
        order.waitingTime = waited;
        order.priceConfig = config;
        return order;
    }

    private static double fee(PriceConfig config, int hour, double km) {
        return OrderPricing.calculateDistanceFee(ended(config, hour, km, 0));
    }

    @Test
    public void distanceFeeBySegmentAcrossMidnightAndSteps() {
        // the stored default: 40 from 7 to 22, then 60, 80 from 23 to 0, 100 from 0 to 7
        PriceConfig config = OrderConfigManager.getInstance().getPriceConfig();
        int[] hours = {6, 7, 21, 22, 23, 0};
        // Segment starts are inclusive and ends exclusive: hour 7 already pays 40, and hour 22
        // already pays 60.
        double[] prices = {100, 40, 40, 60, 80, 100};
        for (int i = 0; i < hours.length; i++) {
            assertEquals(prices[i], fee(config, hours[i], 9.9), 0);
        }
        // one segment from 22 to 6 wraps midnight; outside it each time slot adds 20 to 40
        config.startingConfigs.clear();
        config.startingConfigs.add(new PriceSegment(22, 6, 70, 10));
        int[] wrapHours = {5, 23, 6, 12};
        double[] wrapPrices = {70, 70, 100, 40};
        for (int i = 0; i < wrapHours.length; i++) {
            // Hour 6 falls outside the 22-to-6 segment, so the end hour is excluded even when the
            // segment wraps.
            assertEquals(wrapPrices[i], fee(config, wrapHours[i], 0), 0);
        }
        // past 10 km, 20 for each 5 km begun, a rest of 0.1 km or more counting as one
        config.startingConfigs.set(0, new PriceSegment(0, 0, 40, 10));
        // For example, 17.2 km is 7.2 km past 10: one full 5 km plus 2.2 begun makes two steps, so
        // 40 + 40 = 80; 15.05 leaves 0.05, under 0.1, so it stays 60.
        double[] km = {10, 15, 15.05, 15.2, 17.2, 20.1};
        double[] stepped = {40, 60, 60, 80, 80, 100};
        for (int i = 0; i < km.length; i++) {
            assertEquals(stepped[i], fee(config, 12, km[i]), 0);
        }
        Order adjusted = ended(config, 12, 14, 0);
        adjusted.adjustDistance = 1.2;
        // The adjustment is added to the distance first: 14 + 1.2 = 15.2 km, priced 80.
        assertEquals(80, OrderPricing.calculateDistanceFee(adjusted), 0);
        // no config of its own and the order service not connected: the default prices
        assertEquals(80, OrderPricing.calculateFee(ended(null, 12, 17.2, 10 * MIN)), 0);
    }

    @Test
    public void waitingFeeByMinuteOrByQuarterHour() {
        PriceConfig config = new PriceConfig();
        long[] waited = {10 * MIN, 10 * MIN + 30500, 12 * MIN, 15 * MIN, 15 * MIN + 1000, 30 * MIN + 500, 31 * MIN};
        // By minute, the first 10 minutes are free, then 1 per minute begun; by quarter, the first
        // 15 are free, then 10 per quarter begun. So 31 minutes gives 21 or 20 (16 over, two
        // quarters), and 500 ms past 30 minutes starts no new unit.
        double[] byMinute = {0, 1, 2, 5, 6, 20, 21};
        double[] byQuarter = {0, 0, 0, 0, 10, 10, 20};
        for (int i = 0; i < waited.length; i++) {
            config.waitingFeeDidiMode = true;
            assertEquals(byMinute[i], OrderPricing.calculateTimeFee(ended(config, 12, 0, waited[i])), 0);
            config.waitingFeeDidiMode = false;
            assertEquals(byQuarter[i], OrderPricing.calculateTimeFee(ended(config, 12, 0, waited[i])), 0);
        }
    }

    @Test
    public void waitingRunsFromArrivalThenOnlyWhileWaiting() {
        long now = System.currentTimeMillis();
        Order order = new Order();
        order.state = 1;
        order.arrivalTime = now - 3 * MIN;
        // Before driving, waiting runs from arrival and is computed at call time, hence the 1 s
        // tolerance.
        assertEquals(3 * MIN, order.getWaitingTime(), 1000);
        order.adjustWaitingTime = -5 * MIN;
        // A negative adjustment larger than the time waited clamps the total to zero.
        assertEquals(0, order.getWaitingTime());
        order.adjustWaitingTime = 0;
        WaitingTimer timer = new WaitingTimer(order);
        order.state = 2;
        // In state 2, the timer folds the time since arrival into waitingTime.
        timer.accumulateWaitingTime();
        assertEquals(3 * MIN, order.waitingTime, 1000);
        // a stop of 2 minutes while driving counts live, then is folded in
        order.startWaitingTime = System.currentTimeMillis() - 2 * MIN;
        assertEquals(5 * MIN, order.getWaitingTime(), 1000);
        timer.accumulateWaitingTime();
        // Folding in the open stop clears startWaitingTime, so its two minutes are not counted
        // twice.
        assertEquals(0, order.startWaitingTime);
        assertEquals(5 * MIN, order.getWaitingTime(), 1000);
        order.state = 5;
        timer.accumulateWaitingTime();
        // An ended order's waiting time is left as it was.
        assertEquals(5 * MIN, order.waitingTime, 1000);
    }

    @Test
    public void adjustmentsNeverGoBelowZero() {
        // Runs the manager as the order process, named by the package plus :order.
        AppHost.setProcess(RuntimeEnvironment.getApplication().getPackageName() + ":order");
        OrderManager manager = OrderManager.getInstance();
        manager.createOrder();
        Order order = manager.getCurrentOrder();
        manager.adjustDistance(1);
        // A distance adjustment is ignored before driving starts.
        assertEquals(0, order.adjustDistance, 0);
        manager.startDriving();
        double[] km = {-1, 2, -1, -1, -1};
        // Each step adds to the running adjustment and clamps at zero: -1 from 0 stays 0, then 2,
        // 1, 0, 0.
        double[] adjusted = {0, 2, 1, 0, 0};
        for (int i = 0; i < km.length; i++) {
            manager.adjustDistance(km[i]);
            assertEquals(adjusted[i], order.adjustDistance, 0);
        }
        order.waitingTime = 12 * MIN;
        long[] adjustedWaiting = {-5 * MIN, -10 * MIN, -10 * MIN};
        // With 12 minutes waited, a third -5 would reach -15 and a negative total, so the
        // adjustment stays at -10 instead of being clamped.
        for (long expected : adjustedWaiting) {
            manager.adjustWaitingTime(-5 * MIN);
            assertEquals(expected, order.adjustWaitingTime);
        }
    }

    private static Address point(int type, double lat, float radius, long seconds) {
        Address a = new Address();
        a.type = type;
        a.latitude = lat;
        // Latitude 0 gives a point at 0,0, the no-position case.
        a.longitude = lat == 0 ? 0 : 116.4;
        a.radius = radius;
        a.time = seconds * 1000;
        return a;
    }

    @Test
    public void trackerKeepsOnlyPlausiblePointsAndCountsThem() {
        Order order = new Order();
        order.id = "T1";
        OrderLogManager logs = OrderLogManager.getInstance();
        logs.recordAccept(order);
        LocationTracker tracker = new LocationTracker(order);
        int gps = Address.TYPE_GPS;
        int net = Address.TYPE_NETWORK;
        // dropped: no position, GPS radius 100 m, same time, network 15 s after GPS, 2 m from a
        // kept point, 400 km/h, network radius 200 m, within 5 m of the oldest kept point
        Address[] points = {point(gps, 0, 10, 0), point(gps, 39.9, 100, 10), point(gps, 39.9, 10, 10),
                point(gps, 39.903, 10, 10), point(net, 39.903, 50, 25), point(gps, 39.90002, 10, 20),
                point(gps, 39.91, 10, 20), point(gps, 39.903, 10, 20), point(net, 39.906, 150, 40),
                point(net, 39.909, 200, 60), point(gps, 39.90001, 10, 80)};
        boolean[] kept = {false, false, true, false, false, false, false, true, true, false, false};
        for (int i = 0; i < points.length; i++) {
            assertEquals("point " + i, kept[i], tracker.track(points[i]));
        }
        // The kept points at 39.9, 39.903 and 39.906 make two legs of 0.003° latitude, about 333.6
        // m each, 0.667 km in all.
        assertEquals(0.667, order.distance, 0.001);
        logs.recordCompletion(order);
        OrderLog log = order.orderLog;
        // coordCount counts every point fed in, while the valid counts include only kept points,
        // two of them GPS.
        assertEquals(11, log.coordCount);
        assertEquals(3, log.validCoordCount);
        assertEquals(2, log.validGpsCoordCount);
        // recordCompletion moves the log onto the order, so asking again creates an empty log.
        assertEquals(0, logs.getOrCreateLog(order).coordCount);
    }
}
