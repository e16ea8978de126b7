/*
 * Filters incoming location fixes for one order and adds the straight-line distance between each
 * accepted fix and the previous accepted one to order.distance. track is the entry point: it
 * counts the fix, runs isValidPoint against the recently accepted points, and only then updates
 * the distance and the window of at most three recent points. Counts of all fixes, valid fixes and
 * valid GPS fixes are kept through OrderLogManager.
 */
package com.sydalio.daijia.alliance.modules.order;

import android.location.Location;
import android.location.LocationManager;

import com.sydalio.daijia.alliance.modules.location.address.Address;
import com.sydalio.daijia.alliance.modules.order.model.Order;

import java.util.LinkedList;

/*
 * 根据地址轨迹过滤无效的点，并累计订单的行驶距离
 * 只保留最近3个有效点用于判断
 */
public class LocationTracker {
    private LinkedList<Address> recentPoints = new LinkedList<>();
    private Order order;
    /**
     * Two reusable Location objects for distanceKm, which is why that method is synchronized.
     */
    private Location lastLocation = new Location(LocationManager.GPS_PROVIDER),
        currentLocation = new Location(LocationManager.GPS_PROVIDER);

    public LocationTracker(Order order) {
        this.order = order;
    }

    private synchronized double distanceKm(Address p1, Address p2) {
        lastLocation.setLatitude(p1.latitude);
        lastLocation.setLongitude(p1.longitude);
        currentLocation.setLatitude(p2.latitude);
        currentLocation.setLongitude(p2.longitude);

        // distanceTo gives metres, so 500 m becomes 0.5 km.
        return lastLocation.distanceTo(currentLocation) / 1000;
    }

    private Address lastPoint() {
        return recentPoints.isEmpty() ? null : recentPoints.getLast();
    }

    private void addPoint(Address point) {
        // Drops the oldest points so that at most three remain after the add.
        while (recentPoints.size() >= 3) {
            recentPoints.removeFirst();
        }
        recentPoints.add(point);
    }

    /**
     * 判断一个点是否是有效点，满足这些条件的点应该被抛弃:
     * 无效的坐标比如(0,0)
     * 精度半径过大，GPS点不小于100米，其他点不小于200米
     * 和最后一个点时间相同，或者时间更早
     * 非GPS点跟在GPS点之后不到20秒
     * 距离最后一个点的平均速度超过130km/h
     * 和最近记录的已有点距离很近，小于5米
     */
    private boolean isValidPoint(Address p) {
        boolean validPoint = p != null && p.latitude != 0 && p.longitude != 0;
        if (validPoint) {
            if (p.isGps()) {
                validPoint = p.radius < 100;
            } else {
                validPoint = p.radius < 200;
            }
        }
        if (validPoint) {
            Address lastPoint = lastPoint();
            if (lastPoint != null) {
                // This check also keeps the time difference positive before it is used as a
                // divisor below.
                if (lastPoint.time >= p.time || (!p.isGps() && lastPoint.isGps() && p.time - lastPoint.time < 20000)) {
                    validPoint = false;
                } else {
                    // Example: 1 km covered in 20000 ms gives 1 / (20000 / 3600000) = 180 km/h,
                    // which is rejected.
                    double kmPerHour = distanceKm(lastPoint, p) / ((p.time - lastPoint.time) / 3600000.0);
                    if (kmPerHour > 130) {   // 检查在据最后一个点距离的速度，超过130km/h速度的点抛弃
                        validPoint = false;
                    }
                }
            }
        }

        if (validPoint) {
            for (Address lp : recentPoints) {
                // The new fix is compared with every kept point, up to three, not only the last
                // one. 0.005 km is 5 m.
                if (distanceKm(p, lp) < 0.005) {    // 距离其他的任何位置都很近，认为静止，不计入距离
                    validPoint = false;
                    break;
                }
            }
        }

        if (validPoint) {
            OrderLogManager.getInstance().incrementValidCoordCount(order);

            if (p.isGps()) {
                OrderLogManager.getInstance().incrementValidGpsCoordCount(order);
            }
        }
        return validPoint;
    }

    public synchronized boolean track(Address point) {
        OrderLogManager.getInstance().incrementCoordCount(order);

        Address lastPoint;

        boolean valid = false;
        if (isValidPoint(point)) {
            // Read before addPoint so the distance runs from the previous accepted point. The
            // first accepted point adds nothing.
            lastPoint = lastPoint();
            if (lastPoint != null) {
                order.distance += distanceKm(lastPoint, point);
            }

            addPoint(point);
            valid = true;
        }

        return valid;
    }
}
