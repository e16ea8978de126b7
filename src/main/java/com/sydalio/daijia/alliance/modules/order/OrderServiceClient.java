/*
 * Gives the app process a single client for the OrderAIDLService binder, passing each call to
 * IOrderManager and returning false or null when the call throws, including when no service is
 * bound yet. Work that needs a live connection is queued through runWhenConnected and run in FIFO
 * order once onServiceConnected fires. Service events arrive through serviceCallback, are wrapped
 * per event in an OrderEventTask, and run on the main thread to fan out to the local OrderCallback
 * listeners. An unexpected disconnect triggers a rebind unless unbindOrderService was called, and
 * runWhenConnected clears that state again.
 */
package com.sydalio.daijia.alliance.modules.order;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.sydalio.daijia.alliance.App;
import com.sydalio.daijia.alliance.modules.order.model.Order;
import com.sydalio.daijia.alliance.modules.order.model.PriceConfig;
import com.sydalio.daijia.alliance.modules.service.OrderAIDLService;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * 这个的作用是方便Activity对OrderAIDLService的调用。可以保证在UI线程中回调。
 */
public class OrderServiceClient {

	private static OrderServiceClient instance;

	/**
	 * Set in onServiceConnected and cleared on disconnect or unbind; isConnected just tests it,
	 * and a null here makes every forwarding call fall into its catch.
	 */
	private IOrderManager service;
	
	/**
	 * While true, a disconnect does not start a new bind.
	 */
	private boolean unbinding = false;
	
	/**
	 * True from bindService until the connection outcome is known, so repeated bind requests do
	 * not issue duplicate bindService calls.
	 */
	private boolean connecting = false;

	/**
	 * Runnables waiting for a connection, run in insertion order by drainPending.
	 */
	private Queue<Runnable> pendingTasks = new LinkedList<Runnable>();

	private Handler mainHandler;
	
	/**
	 * Cached PriceConfig, filled by setConfig or the first successful getConfig.
	 */
	private PriceConfig config;

	List<OrderCallback> listeners = new LinkedList<OrderCallback>();

	private ServiceConnection serviceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder iBinder) {
			// The callback is registered before the queue is drained, so events caused by queued
			// tasks already reach the listeners.
			service = IOrderManager.Stub.asInterface(iBinder);
			try {
				service.registerCallback(serviceCallback);
			} catch (Exception e) {
				e.printStackTrace();
			}
			connecting = false;
			drainPending();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			service = null;
			connecting = false;
			//unbind服务时不重新绑定
			if (!unbinding) {
				bindOrderService();
			}
		}

	};

	private OrderServiceClient() {
		// Bound to the main looper, so posted tasks reach listeners on the UI thread.
		mainHandler = new Handler(Looper.getMainLooper());
		this.bindOrderService();
	}

	public synchronized static OrderServiceClient getInstance() {
		if (instance == null) {
			instance = new OrderServiceClient();
		}
		return instance;
	}

	private void runOnMain(Runnable runnable) {
		// Compares thread ids: already on the main thread, the task runs at once; otherwise it is
		// posted.
		if (Thread.currentThread().getId() == Looper.getMainLooper()
				.getThread().getId()) {
			runnable.run();
		} else {
			mainHandler.post(runnable);
		}
	}

	private void bindOrderService() {
		if (connecting)
			return;
		// Set before bindService so a second request made before the connection arrives returns
		// early.
		connecting = true;
		Intent intent = new Intent(App.getInstance(), OrderAIDLService.class);
		App.getInstance().getApplicationContext().bindService(intent, serviceConnection,
				Context.BIND_AUTO_CREATE);
	}

	private void drainPending() {
		Runnable runnable = null;
		// poll removes each task before running it, so a task queued during the drain runs in the
		// same loop.
		while ((runnable = pendingTasks.poll()) != null) {
			runnable.run();
		}
	}

	public void addListener(OrderCallback callback) {
		// The same callback added twice is kept once.
		if (!listeners.contains(callback)) {
			listeners.add(callback);
		}
	}

	/**
	 * Each event type has one task instance; with() gives each event a task of its own that holds
	 * its order, so an event still posted is not overwritten by a later one of the same type.
	 */
	abstract class OrderEventTask implements Runnable {
		/**
		 * Left null in the five template tasks; only copies made by with() carry an order.
		 */
		private Order order;

		abstract void dispatch(Order order);
		
		@Override
		public void run() {
			dispatch(order);
		}

		OrderEventTask with(Order order) {
			final OrderEventTask type = this;
			OrderEventTask task = new OrderEventTask() {
				@Override
				void dispatch(Order order) {
					// Forwards to the template's dispatch with the copy's own order.
					type.dispatch(order);
				}
			};
			task.order = order;
			return task;
		}
	}

	private OrderEventTask createdTask = new OrderEventTask() {
		@Override
		public void dispatch(Order order) {
			// Runs on the main thread via runOnMain, in the order the listeners were added.
			for (OrderCallback callback : listeners) {
				callback.onOrderAccepted(order);
			}
		}
	};

	private OrderEventTask updatedTask = new OrderEventTask() {
		@Override
		public void dispatch(Order order) {
			for (OrderCallback callback : listeners) {
				callback.onOrderUpdated(order);
			}
		}
	};

	private OrderEventTask waitingTask = new OrderEventTask() {
		@Override
		public void dispatch(Order order) {
			for (OrderCallback callback : listeners) {
				callback.onWaitingChanged(order);
			}
		}
	};

	private OrderEventTask distanceTask = new OrderEventTask() {
		@Override
		public void dispatch(Order order) {
			for (OrderCallback callback : listeners) {
				callback.onDistanceChanged(order);
			}
		}
	};

	private OrderEventTask waitingTimeTask = new OrderEventTask() {
		@Override
		public void dispatch(Order order) {
			for (OrderCallback callback : listeners) {
				callback.onWaitingTimeChanged(order);
			}
		}
	};

	/**
	 * Called by the service on binder threads; each method only copies the event into a task and
	 * hands it to runOnMain.
	 */
	private OrderManagerListener serviceCallback = new OrderManagerListener.Stub() {

		@Override
		public void onOrderCreated(Order order) {
			runOnMain(createdTask.with(order));
		}

		@Override
		public void onOrderUpdated(Order order) {
			runOnMain(updatedTask.with(order));
		}

		@Override
		public void onWaitingChanged(Order order) {
			runOnMain(waitingTask.with(order));
		}

		@Override
		public void onDistanceChanged(Order order) {
			runOnMain(distanceTask.with(order));
		}

		@Override
		public void onWaitingTimeChanged(Order order) {
			runOnMain(waitingTimeTask.with(order));
		}

	};

	public void runWhenConnected(Runnable runnable) {
		// Asking for work clears a previous unbind, so later disconnects rebind again.
		unbinding = false;
		pendingTasks.add(runnable);
		// When connected, the new task runs at once along with any older queued ones; otherwise
		// the bind that follows runs them on connect.
		if (isConnected()) {
			drainPending();
		} else {
			bindOrderService();
		}
	}

	/**
	 * true means the call reached the service without throwing, not that the change was applied:
	 * OrderManager silently drops a change that would take the total below zero.
	 */
	public boolean adjustDistance(double delta) {
		try {
			service.adjustDistance(delta);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public boolean adjustWaitingTime(long delta) {
		try {
			service.adjustWaitingTime(delta);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public boolean setConfig(PriceConfig config) {
		try {
			// Stored before the remote call, so the cached value is updated even when that call
			// throws.
			this.config = config;
			service.setPriceConfig(config);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public boolean removeCompletedOrders(List<Order> orders) {
		try {
			service.removeCompletedOrders(orders);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public boolean setUseDidiView(boolean useDidiView) {
		try {
			service.setUseDidiView(useDidiView);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public void unbindOrderService() {
		unbinding = true;
		// With no live service and no pending bind there is nothing to unbind. unbinding stays true
		// either way, so no automatic rebind follows. The callback registered on connect goes too.
		if (service != null || connecting)
		{
			try {
				if (service != null)
					service.unregisterCallback(serviceCallback);
			} catch (Exception e) {
				e.printStackTrace();
			}
			App.getInstance().unbindService(serviceConnection);
			service = null;			
			connecting = false;
		}
	}

	public void removeListener(OrderCallback callback) {
		listeners.remove(callback);
	}

	public boolean isConnected() {
		return service != null;
	}

	public boolean isUseDidiView() {
		try {
			return service.isUseDidiView();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public List<Order> getCompletedOrders() {
		try {
			return service.getCompletedOrders();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// null means the call failed, including when no service is bound.
		return null;
	}

	public boolean createOrder() {
		try {
			// Passes on the service's result, which is false when an order already exists.
			return service.createOrder();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	public Order getCurrentOrder() {
		try {
			return service.getCurrentOrder();
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
		return null;
	}
	
	
	public PriceConfig getConfig() {	
		try {
			// Fetched from the service only while nothing is cached; after that the cached copy is
			// returned.
			if (config == null ) {
				config = service.getPriceConfig();				
			}
			return config;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public boolean startDriving() {
		try {
			// As with the other forwarding calls, true means only that the remote call did not
			// throw.
			service.startDriving();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public boolean endDriving() {
		try {
			service.endDriving();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public boolean submitOrder() {
		try {
			service.submitOrder();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public boolean startWaiting() {
		try {
			service.startWaiting();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public boolean stopWaiting() {
		try {
			service.stopWaiting();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public boolean cancelOrder() {
		try {
			service.cancelOrder();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
}
