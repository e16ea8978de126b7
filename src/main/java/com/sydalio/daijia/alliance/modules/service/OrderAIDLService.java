/*
 * Bound entry point to the order process. Each bind gets a fresh OrderServiceBridge, and creating
 * this service also starts OrderService. Destroying it clears the OrderManager callbacks before
 * the service goes away.
 */
package com.sydalio.daijia.alliance.modules.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.sydalio.daijia.alliance.modules.order.OrderManager;
import com.sydalio.daijia.alliance.modules.order.OrderServiceBridge;

public class OrderAIDLService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return new OrderServiceBridge();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// the order process's main thread makes the manager: binder threads have no Looper
		OrderManager.getInstance();

		startService(new Intent(this, OrderService.class));
	}

	@Override
	public void onDestroy() {

		OrderManager.getInstance().killCallbacks();
		super.onDestroy();
	}

}
