/*
 * Drives the order lifecycle inside the order process, holding the current order and the
 * completed-order list, which are persisted under "current_order" and "completed_orders" in the
 * "order" ObjectCache. Each lifecycle call hands the state change to an OrderTracker, notifies
 * remote OrderManagerListener callbacks through a RemoteCallbackList, and re-sets the location
 * refresh rate. A location listener passes each fix to the tracker and rearms a watchdog on a
 * Handler. If no fix arrives in time, the watchdog counts a location restart in OrderLogManager
 * and restarts locating. The tracker exists only while an order is active, so lifecycle calls
 * other than createOrder need one to have been created first.
 */
package com.sydalio.daijia.alliance.modules.order;

import android.os.Handler;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.sydalio.daijia.alliance.modules.location.LocationCallback;
import com.sydalio.daijia.alliance.modules.location.LocationManager;
import com.sydalio.daijia.alliance.modules.location.address.Address;
import com.sydalio.daijia.alliance.modules.order.model.Order;
import com.sydalio.daijia.alliance.util.CommonUtil;
import com.sydalio.daijia.alliance.util.Logger;
import com.sydalio.daijia.alliance.util.ObjectCache;
import com.sydalio.daijia.alliance.util.ProcessUtils;

import java.util.ArrayList;
import java.util.List;

public class OrderManager {

	private static OrderManager instance;

	private RemoteCallbackList<OrderManagerListener> callbacks;

	/**
	 * Cache of the stored current order, filled lazily by getCurrentOrder; null means none has
	 * been loaded or the order was just submitted or cancelled.
	 */
	private Order currentOrder;
	private List<Order> completedOrders;

	private LocationManager locationManager;

	/**
	 * Non-null only between createOrder (or startup with a stored order) and
	 * submitOrder/cancelOrder; markArrived, startDriving, the waiting calls, endDriving,
	 * submitOrder and cancelOrder all dereference it.
	 */
	private OrderTracker stateHandler;

	private ObjectCache store;

	/**
	 * The no-argument Handler binds to the looper of the thread that builds the singleton; it
	 * carries only the location watchdog.
	 */
	private Handler handler;

	private OrderManager() {
		this.handler = new Handler();
		this.locationManager = LocationManager.getInstance();
		this.store = ObjectCache.getInstance("order");
		this.callbacks = new RemoteCallbackList<OrderManagerListener>();
		// 如果有订单，就初始化它所对应的order state
		Order order = this.getCurrentOrder();
		if (order != null) {
			this.stateHandler = new OrderTracker(order, store);
		}
		// 添加定位监听和定时器
		LocationManager.getInstance().addListener(new LocationCallback() {

			@Override
			public void onLocation(Address address) {
				if (stateHandler != null) {
					boolean updated = stateHandler.recordLocation(address);
					if (updated)
						broadcastDistanceChanged();
				}
				// Each fix rearms the watchdog with the location manager's current scan span, so
				// the watchdog fires only after a gap longer than span + 8000 ms.
				int scanSpan = locationManager.getScanSpan();
				postRefresh(scanSpan);
			}
		});
		rescheduleRefresh();
	}

	public static synchronized OrderManager getInstance() {
		// Guards against creating a second copy in another process, which would share the same
		// cache keys.
		if (!ProcessUtils.isOrderProcess()) {
			throw new RuntimeException("OrderManager 只能在order进程运行");
		}
		if (instance == null) {
			instance = new OrderManager();
		}
		return instance;
	}

	private void postRefresh(int interval) {
		// Clearing every pending message first keeps at most one watchdog queued; an interval of 0
		// just cancels it.
		this.handler.removeCallbacksAndMessages(null);
		if (interval == 0)
			return;
		// 在间隔基础上再延迟8秒执行
		this.handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// 记录定位重启点计数
				OrderLogManager.getInstance().incrementRestartLocCount(currentOrder);
				// This runs only when no fix arrives within interval + 8000 ms, e.g. 13000 ms for
				// a driving order. It counts as a location restart, and rescheduleRefresh
				// restarts locating.
				rescheduleRefresh();
			}
		}, interval + 8000);
	}

	public void adjustDistance(double delta) {
		Order order = getCurrentOrder();
		if (order == null) {
			return;
		}
		if (order.isDriving()) {
			// Only driving orders take adjustments, and the adjusted distance may not drop below
			// zero. With distance 3.0, adjust 0 and delta -5.0, the change is dropped with no
			// broadcast.
			if ((order.distance + order.adjustDistance) + delta >= 0.0) {
				order.adjustDistance += delta;
				saveCurrentOrder();
				broadcastDistanceChanged();
			}
		}
	}

	public void adjustWaitingTime(long delta) {
		Order order = getCurrentOrder();
		if (order == null) {
			return;
		}
		// Same zero floor for waiting time, but without the driving check.
		if (order.getWaitingTime()
				+ delta >= 0L) {
			order.adjustWaitingTime += delta;
			saveCurrentOrder();
			broadcastWaitingTimeChanged();
		}
	}

	void registerCallback(OrderManagerListener listener) {
		this.callbacks.register(listener);
	}

	/**
	 * Matching relies on Order.equals through removeAll; the trimmed list is persisted
	 * immediately.
	 */
	public synchronized void removeCompletedOrders(List<Order> orders) {
		this.getCompletedOrders().removeAll(orders);
		this.saveCompletedOrders();
	}

	public Order getCurrentOrder() {
		if (this.currentOrder == null) {
			// Read from the cache only while the field is null; later calls return the same object
			// without rereading.
			this.currentOrder = store.get("current_order", Order.class);
		}
		return this.currentOrder;
	}

	void unregisterCallback(OrderManagerListener listener) {
		this.callbacks.unregister(listener);
	}

	public boolean createOrder() {
		// Only one active order is allowed; returns false while one is stored or cached.
		if (this.getCurrentOrder() != null) {
			return false;
		}
		try {
			// The accept time is logged before the tracker exists, and the tracker must be created
			// before markArrived, which calls it. Any exception in these steps is printed and
			// reported as false.
			this.currentOrder = new Order(OrderConfigManager.getInstance()
					.isUseDidiView());
			// (1) 接到订单时记录
			OrderLogManager.getInstance().recordAccept(currentOrder);
			this.stateHandler = new OrderTracker(this.currentOrder, this.store);
			this.markArrived();
			// Saved only after markArrived, so the stored copy includes whatever markArrived
			// changed.
			store.put("current_order", this.currentOrder);
			this.broadcastOrderCreated();
			this.rescheduleRefresh();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public void markArrived() {
		// Unlike createOrder, this does not persist or broadcast itself.
		stateHandler.markArrived();
		this.rescheduleRefresh();
	}

	public void startDriving() {
		stateHandler.startDriving();
		broadcastOrderUpdated();
		rescheduleRefresh();
	}

	public void startWaiting() {
		// Only the waiting timer changes here; the location refresh rate is left as it is.
		this.stateHandler.resumeTimer();
		this.broadcastWaitingChanged();
	}

	public void stopWaiting() { // 暂停等待计时
		this.stateHandler.pauseTimer();
		this.broadcastWaitingChanged();
	}

	public void endDriving() {
		this.stateHandler.endDriving();
		this.broadcastOrderUpdated();
		this.rescheduleRefresh();
	}

	public void submitOrder() {
		// Steps run in this order because addCompletedOrders and the broadcast both read the
		// current order. Both fields are cleared only afterwards, and rescheduleRefresh then sets
		// the rate for the state left over.
		this.stateHandler.completeOrder();
		this.addCompletedOrders(this.getCurrentOrder());
		this.broadcastOrderUpdated();
		this.currentOrder = null;
		this.stateHandler = null;
		this.rescheduleRefresh();
	}

	public void cancelOrder() {
		this.stateHandler.cancelOrder();
		this.broadcastOrderUpdated();
		this.currentOrder = null;
		this.stateHandler = null;
		this.rescheduleRefresh();
	}

	public void killCallbacks() {
		// A killed RemoteCallbackList cannot take new registrations, so a fresh one replaces it.
		this.callbacks.kill();
		this.callbacks = new RemoteCallbackList<OrderManagerListener>();
	}

	private synchronized void addCompletedOrders(Order... orders) {
		Logger.log("ORDER", "addCompletedOrder size:" + orders.length);
		if (orders != null) {
			List<Order> oldOrders = getCompletedOrders();
			// Orders already in the list, by Order.equals, are skipped, so the same order is never
			// stored twice.
			for (Order newOrder : orders) {
				if (!oldOrders.contains(newOrder))
					getCompletedOrders().add(newOrder);
			}
			saveCompletedOrders();
		}
	}

	private void broadcastOrderCreated() {
		try {
			// beginBroadcast and finishBroadcast must pair. A RemoteException from one listener is
			// printed and the loop moves on to the rest. The outer catch keeps any other failure,
			// such as a broadcast already in progress, from reaching the caller. The four
			// broadcast methods below follow the same pattern.
			int numOfListeners = this.callbacks.beginBroadcast();
			for (int i = 0; i < numOfListeners; i++) {
				try {
					callbacks.getBroadcastItem(i).onOrderCreated(currentOrder);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			callbacks.finishBroadcast();
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
	}

	private void broadcastOrderUpdated() {
		try {
			int numOfListeners = this.callbacks.beginBroadcast();
			for (int i = 0; i < numOfListeners; i++) {
				try {
					callbacks.getBroadcastItem(i).onOrderUpdated(currentOrder);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			callbacks.finishBroadcast();
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
	}

	private void broadcastWaitingChanged() {
		try {
			int numOfListeners = this.callbacks.beginBroadcast();
			for (int i = 0; i < numOfListeners; i++) {
				try {
					callbacks.getBroadcastItem(i).onWaitingChanged(currentOrder);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			callbacks.finishBroadcast();
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
	}

	private void broadcastDistanceChanged() {
		try {
			int numOfListeners = this.callbacks.beginBroadcast();
			for (int i = 0; i < numOfListeners; i++) {
				try {
					callbacks.getBroadcastItem(i).onDistanceChanged(currentOrder);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			callbacks.finishBroadcast();
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
	}

	private void broadcastWaitingTimeChanged() {
		try {
			int numOfListeners = this.callbacks.beginBroadcast();
			for (int i = 0; i < numOfListeners; i++) {
				try {
					callbacks.getBroadcastItem(i).onWaitingTimeChanged(currentOrder);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			callbacks.finishBroadcast();
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
	}

	private void rescheduleRefresh() {
		// New orders are refreshed every 20000 ms and driving ones every 5000 ms. Any other state
		// gets 0, which cancels the watchdog and is passed on to restartLocating.
		int timeout = 0;
		Order order = this.getCurrentOrder();
		if (order != null && order.isNew())
			timeout = 20000;
		else if (order != null && order.isDriving())
			timeout = 5000;
		postRefresh(timeout); // 独立设置刷新频率
		this.locationManager.restartLocating(timeout, true);
	}

	private void saveCompletedOrders() {
		try {
			// Persistence failures are printed and swallowed, so the in-memory list can differ
			// from the stored one.
			this.store.put("completed_orders", this.getCompletedOrders());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void saveCurrentOrder() {
		Order order = getCurrentOrder();
		if (order != null) {
			store.put("current_order", order);
		}
	}

	/**
	 * Never returns null: the stored list is loaded once, and an empty ArrayList stands in when
	 * nothing is stored.
	 */
	public List<Order> getCompletedOrders() {
		if (this.completedOrders == null) {
			this.completedOrders = this.store
					.get("completed_orders", CommonUtil.newParameterizedType(
							List.class, Order.class));
		}
		if (this.completedOrders == null) {
			this.completedOrders = new ArrayList<Order>();
		}
		return this.completedOrders;
	}

}
