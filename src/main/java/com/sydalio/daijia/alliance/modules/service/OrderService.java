package com.sydalio.daijia.alliance.modules.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.a.af;

import com.sydalio.daijia.alliance.NotificationLaunchActivity;
import com.sydalio.daijia.alliance.R;

public class OrderService extends Service {

	@Override
	public void onCreate() {
		super.onCreate();

		showForegroundNotification("运行中");
	}

	@Override
	public void onDestroy() {

		super.onDestroy();
	}

	private void showForegroundNotification(String contentText) {
		// Intent that opens the app when the notification is clicked
		Intent intent = new Intent(getApplicationContext(), NotificationLaunchActivity.class);
		PendingIntent pi = PendingIntent.getActivity(getApplicationContext(), 0,
				intent, 0);

		// Build the notification
		af.d builder = new af.d(this);
		builder.a(R.mipmap.icon);
		builder.c(getString(R.string.app_name));
		builder.a(System.currentTimeMillis());
		builder.a(getString(R.string.app_name));
		builder.b(contentText);
		builder.a(pi);
		Notification notification = builder.a();

		// Move service to the foreground (increase priority)
		startForeground(1, notification);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
