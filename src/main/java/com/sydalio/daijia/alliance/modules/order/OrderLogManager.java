/*
 * Keeps a persisted list of per-order logs under the "order_logs" key of the "order" ObjectCache,
 * holding lifecycle timestamps and coordinate counters. Each call looks up the entry whose orderId
 * matches the order's id, changes fields stamped with SystemClock.uptimeMillis, and writes the
 * list back to the cache. The lifecycle recorders create the entry if it is missing, stamp it,
 * then refresh its recordTime. recordCompletion attaches the entry to the order and removes it
 * from the list. The counter methods change only an existing entry, then refresh recordTime if it
 * is older than 20 seconds.
 */
package com.sydalio.daijia.alliance.modules.order;

import android.os.SystemClock;
import android.text.TextUtils;

import com.sydalio.daijia.alliance.modules.order.model.Order;
import com.sydalio.daijia.alliance.modules.order.model.OrderLog;
import com.sydalio.daijia.alliance.util.CommonUtil;
import com.sydalio.daijia.alliance.util.ObjectCache;

import java.util.LinkedList;
import java.util.List;

class OrderLogManager {

	/**
	 * Opened with the same "order" cache name that OrderManager uses, so "order_logs" sits beside
	 * that class's "current_order" and "completed_orders" keys.
	 */
	private ObjectCache store;
	private static OrderLogManager instance;

	private OrderLogManager() {
		store = ObjectCache.getInstance("order");
	}

	public synchronized static OrderLogManager getInstance() {
		if (instance == null)
			instance = new OrderLogManager();
		return instance;
	}

	/**
	 * 添加查看记录
	 */
	private void addLog(OrderLog log) {
		// Read-modify-write of the whole list; the null case covers a cache that has never held
		// "order_logs".
		List<OrderLog> logs = loadLogs();
		if (logs == null) {
			logs = new LinkedList<OrderLog>();
		}
		logs.add(log);
		store.put("order_logs", logs);
	}

	/**
	 * 读取所有查看记录
	 */
	private List<OrderLog> loadLogs() {
		return store.get("order_logs", CommonUtil.newParameterizedType(
				List.class, OrderLog.class));
	}

	private void refreshIfStale(Order order) {
		OrderLog log = getOrCreateLog(order);
		if (log != null) {
			// 超过20秒未刷新时刷新时间
			long callTime = SystemClock.uptimeMillis();
			// recordTime and callTime are both uptimeMillis values. With recordTime 100000 and a
			// call at 125000, the gap is 25000 > 20000, so the timestamp is refreshed; at 115000
			// it is left alone.
			if (callTime - log.recordTime 
					> 20000L) {
				refreshTimestamp(order);
			}
		} 
	}
	
	/**
	 * 刷新订单log有效时间
	 */
	private void refreshTimestamp(Order order) {
		OrderLog log = getOrCreateLog(order);
		if (log != null) {
			log.recordTime = SystemClock.uptimeMillis();
		}
		// Puts the list from a fresh loadLogs back under "order_logs".
		store.put("order_logs", loadLogs());
	}

	private OrderLog findLog(Order order) {
		// A null order or empty id matches nothing, so callers see the same result as for an
		// unknown order.
		if (order == null || TextUtils.isEmpty(order.id)) {
			return null;
		}

		List<OrderLog> logs = loadLogs();
		if (logs == null) {
			return null;
		}
		for (OrderLog log : logs) {
			// Linear scan; the first entry with an equal orderId wins, and entries with a null
			// orderId never match.
			if (log.orderId != null && log.orderId.equals(order.id)) {
				return log;
			}
		}
		return null;
	}

	private synchronized void removeLog(Order order) {
		OrderLog log = findLog(order);
		if (log != null) {
			// The list is loaded again here, and the entry found above is removed from it before
			// it is written back.
			List<OrderLog> logs = loadLogs();
			logs.remove(log);
			store.put("order_logs", logs);
		}
	}

	/**
	 * Returns the stored entry, or appends and persists a new one carrying only orderId. The order
	 * must be non-null, because order.id is read when no entry is found.
	 */
	public synchronized OrderLog getOrCreateLog(Order order) {
		OrderLog log = findLog(order);
		if (log == null) {
			log = new OrderLog();
			log.orderId = order.id;
			addLog(log);
		}
		return log;
	}

	/**
	 * (1) 接到订单时记录
	 */
	public synchronized void recordAccept(Order order) {
		OrderLog log = getOrCreateLog(order);
		if (log != null) {
			log.acceptTime = SystemClock.uptimeMillis();
		}
		//刷新时间
		refreshTimestamp(order);
	}

	/**
	 * (2) 记录到达时间
	 */
	public synchronized void recordArrival(Order order) {
		OrderLog log = getOrCreateLog(order);
		if (log != null) {
			log.arrivalTime = SystemClock.uptimeMillis();
		}
		//刷新时间
		refreshTimestamp(order);
	}

	/**
	 * (3) 记录开始行驶时间
	 */
	public synchronized void recordPickup(Order order) {
		OrderLog log = getOrCreateLog(order);
		if (log != null) {
			log.drivingTime = SystemClock.uptimeMillis();
		}
		//刷新时间
		refreshTimestamp(order);
	}

	/**
	 * (4) 记录待提交时间
	 */
	public synchronized void recordDropoff(Order order) {
		OrderLog log = getOrCreateLog(order);
		if (log != null) {
			log.toSubmitTime = SystemClock.uptimeMillis();
		}
		//刷新时间
		refreshTimestamp(order);
	}

	/**
	 * (5) 记录完成时间，把log交给订单并删除缓存
	 */
	public synchronized void recordCompletion(Order order) {
		OrderLog log = getOrCreateLog(order);
		if (log != null) {
			log.completeTime = SystemClock.uptimeMillis();
			// The log is attached to the order before removeLog, so its timings stay with the
			// order after the cached entry is gone.
			order.orderLog = log;
		}
		removeLog(order);
	}

	/**
	 * 丢弃该log
	 */
	public synchronized void dropLog(Order order) {
		removeLog(order);
	}

	/**
	 * 总坐标点计数+1
	 */
	public synchronized void incrementCoordCount(Order order) {
		// findLog never creates an entry, so the count is skipped when none exists. The
		// refreshIfStale call below goes through getOrCreateLog instead.
		OrderLog log = findLog(order);
		if (log != null) {
			log.coordCount++;
		}
		// check过期
		refreshIfStale(order);
	}

	/**
	 * 有效坐标点计数+1
	 */
	public synchronized void incrementValidCoordCount(Order order) {
		OrderLog log = findLog(order);
		if (log != null) {
			log.validCoordCount++;
		}
		// check过期
		refreshIfStale(order);
	}

	/**
	 * GPS有效坐标点计数+1
	 */
	public synchronized void incrementValidGpsCoordCount(Order order) {
		OrderLog log = findLog(order);
		if (log != null) {
			log.validGpsCoordCount++;
		}
		// check过期
		refreshIfStale(order);
	}

	/**
	 * 定位重启点计数+1
	 */
	public synchronized void incrementRestartLocCount(Order order) {
		OrderLog log = findLog(order);
		if (log != null) {
			log.restartLocCount++;
		}
		// check过期
		refreshIfStale(order);
	}

}
