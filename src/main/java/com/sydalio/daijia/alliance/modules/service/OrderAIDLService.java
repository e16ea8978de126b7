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

		startService(new Intent(this, OrderService.class));
	}

	@Override
	public void onDestroy() {

		OrderManager.getInstance().killCallbacks();
		super.onDestroy();
	}

}
