/*
 * Uploads the completed trips held by OrderServiceClient, one request per trip, and reports once
 * whether every trip made it. For each trip, missing start or end place names are first filled by
 * reverse geocoding. Only then is the trip sent through OrderApi.addOrder, and a trip the server
 * accepts is removed from the client's completed list. Two atomic counters join the parallel
 * results into one Boolean. The single instance lives in the main process and exposes this work
 * through the "upload" callback it registers; after an incomplete run it schedules refreshAll() on
 * the main looper one minute later.
 */
package com.sydalio.daijia.alliance.modules.order_foreground;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.sydalio.daijia.alliance.net.ApiError;
import com.sydalio.daijia.alliance.net.HttpRequest;
import com.sydalio.daijia.alliance.common.ListenerRegistry;
import com.sydalio.daijia.alliance.modules.account.AccountManager;
import com.sydalio.daijia.alliance.modules.order.OrderServiceClient;
import com.sydalio.daijia.alliance.modules.order.model.Order;
import com.sydalio.daijia.alliance.util.GeoUtils;
import com.sydalio.daijia.alliance.util.Logger;
import com.sydalio.daijia.alliance.util.ProcessUtils;
import com.sydalio.daijia.alliance.util.callback.Callback;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class OrderUploader extends ListenerRegistry {
    private static OrderUploader instance;

    /**
     * Bound to the main looper. It only carries the delayed retry below, so clearing all its
     * messages clears only that retry.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private OrderUploader() {
        registerCallback("upload", new Callback<Callback<Boolean>>() {
            @Override
            public void onResult(final Callback<Boolean> callback) {
                uploadCompletedOrders(new Callback<Boolean>() {
                    @Override
                    public void onResult(Boolean result) {
                        // Dropping any pending retry first keeps at most one retry queued, however
                        // many upload runs finish.
                        handler.removeCallbacksAndMessages(null);
                        // 未全部上传成功时，60 秒后再次触发
                        if (!result) {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    refreshAll();
                                }
                            }, 1000 * 60);
                        }

                        callback.onResult(result);
                    }
                });
            }
        });
    }

    /**
     * Every exit reports exactly once to callback. It reports false when logged out or when the
     * completed list is null, and true when the list is empty. Otherwise it sends a single report
     * after the last trip finishes.
     */
    private synchronized void uploadCompletedOrders(final Callback<Boolean> callback) {
        Logger.log("ORDER", "uploadCompletedOrder");

        if (!AccountManager.getInstance().isLoggedIn()) {
            Logger.log("ORDER", "uploadCompletedOrder -1");
            callback.onResult(false);
            return;
        }

        if (OrderServiceClient.getInstance().getCompletedOrders() == null) {
            Logger.log("ORDER", "uploadCompletedOrder 0");
            callback.onResult(false);
            return;
        }

        // Copied so the count checked below stays fixed at the snapshot size while uploaded trips
        // are removed from the client's list.
        final List<Order> orders = new ArrayList<Order>(OrderServiceClient.getInstance().getCompletedOrders());

        if (orders.size() == 0) {
            Logger.log("ORDER", "uploadCompletedOrder 1");
            callback.onResult(true);
            return;
        }

        Logger.log("ORDER", "uploadCompletedOrder size:" + orders.size());

        // successCount counts accepted trips, and completedCount counts finished trips of either
        // outcome. With 3 trips where one fails, completedCount reaches 3 while successCount is 2,
        // so the run reports false.
        final AtomicInteger successCount = new AtomicInteger(0);
        final AtomicInteger completedCount = new AtomicInteger(0);

        final Callback<Boolean> completion = new Callback<Boolean>() {
            @Override
            public void onResult(Boolean result) {
                if (result) {
                    successCount.addAndGet(1);
                }

                // The last trip to finish, on whichever thread, sees the count reach orders.size()
                // and sends the report.
                if (completedCount.addAndGet(1) >= orders.size()) {
                    Logger.log("ORDER", "uploadCompletedOrder 2");
                    callback.onResult(completedCount.get() == successCount.get());
                }
            }
        };

        for (int i = 0; i < orders.size(); i++) {
            final Order order = orders.get(i);
            updateOrderAddress(order, new Callback<Boolean>() {
                @Override
                public void onResult(Boolean result) {
                    if (result) {
                        OrderApi.addOrder(order, new com.sydalio.daijia.alliance.net.Callback<Void>() {
                            @Override
                            public void onError(HttpRequest request, ApiError error) {
                                completion.onResult(false);
                            }

                            @Override
                            public void onSuccess(HttpRequest request, Void result) {
                                // Once the server accepts this order, it alone is passed to
                                // removeCompletedOrders. If removing throws, the order still counts
                                // once, as a failure, before the error is rethrown, and the
                                // success report below is skipped.
                                try {
                                    List<Order> uploaded = new ArrayList<Order>();
                                    uploaded.add(order);
                                    OrderServiceClient.getInstance().removeCompletedOrders(uploaded);
                                } catch (Throwable e) {
                                    completion.onResult(false);
                                    throw e;
                                }
                                completion.onResult(true);
                            }
                        });
                    } else {
                        completion.onResult(false);
                    }
                }
            });
        }
    }

    /**
     * addressCallback expects two results, one per endpoint. Each comes from reverseGeocode when
     * that location exists with an empty name, or is given directly as true otherwise. callback
     * runs when the second result arrives.
     */
    private void updateOrderAddress(final Order order, final Callback<Boolean> callback) {
        final AtomicInteger count = new AtomicInteger(0);
        Callback<Boolean> addressCallback = new Callback<Boolean>() {
            private boolean result = true;

            @Override
            public synchronized void onResult(Boolean success) {
                Logger.log("ORDER", "uploadCompletedOrder updateOrderAddress result:" + success);

                // result latches false: once any lookup fails it stays false. For example, true
                // then false gives false, and so does false then true.
                if (result) {
                    result = success;
                }

                if (count.addAndGet(1) >= 2) {
                    callback.onResult(result);
                }
            }
        };

        if (order.drivingAddress != null && TextUtils.isEmpty(order.drivingAddress.name)) {
            GeoUtils.reverseGeocode(order.drivingAddress, addressCallback);
        } else {
            Logger.log("ORDER", "uploadCompletedOrder updateOrderAddress 11");
            addressCallback.onResult(true);
        }
        if (order.completeAddress != null && TextUtils.isEmpty(order.completeAddress.name)) {
            GeoUtils.reverseGeocode(order.completeAddress, addressCallback);
        } else {
            Logger.log("ORDER", "uploadCompletedOrder updateOrderAddress 21");
            addressCallback.onResult(true);
        }
    }

    /**
     * Throws outside the main process. Inside it, lazily creates the one instance under the class
     * lock.
     */
    public synchronized static OrderUploader getInstance() {
        if (!ProcessUtils.isMainProcess()) {
            throw new RuntimeException("OrderUploader 只能在主进程调用");
        }

        if (instance == null) {
            instance = new OrderUploader();
        }

        return instance;
    }
}
