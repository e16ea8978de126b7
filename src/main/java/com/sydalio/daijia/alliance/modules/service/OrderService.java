/*
 * Started service whose only job is to hold a foreground notification. The notification is titled
 * with the app name and opens NotificationLaunchActivity when tapped. Binding is not supported,
 * since onBind returns null.
 */
package com.sydalio.daijia.alliance.modules.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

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
		// Request code 0 and no flags, so repeated calls get back one matching PendingIntent
		// rather than creating distinct ones.
		PendingIntent pi = PendingIntent.getActivity(getApplicationContext(), 0,
				intent, 0);

		// Build the notification
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
		builder.setSmallIcon(R.mipmap.icon);
		builder.setTicker(getString(R.string.app_name));
		builder.setWhen(System.currentTimeMillis());
		builder.setContentTitle(getString(R.string.app_name));
		builder.setContentText(contentText);
		builder.setContentIntent(pi);
		// The built notification is passed to startForeground with id 1, which keeps it shown
		// while the service runs; a later call with the same id replaces it.
		Notification notification = builder.build();

		// Move service to the foreground (increase priority)
		startForeground(1, notification);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
