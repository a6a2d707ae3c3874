/*
 * Turns a broadcast that carries a splash id into a system notification that opens SplashActivity
 * when tapped. The id, game key and game secret are forwarded to the activity as extras, and a
 * broadcast without splash_id is only logged.
 */
package com.garbevan.api.manager;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garbevan.SplashActivity;
import com.garbevan.devel.LogFilter;
import com.garbevan.devel.PNLog;

public class SplashBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		PNLog.d(LogFilter.SPLASH, "Start");
		Intent activity = new Intent(context, SplashActivity.class);

		// extract values from intent extras
		int splashId = intent.getIntExtra("splash_id", -1);
		String message = intent.getStringExtra("text");

		// -1 is the default used when the extra is absent.
		if (-1 != splashId) {

			// The pending intent below uses splashId as its request code with FLAG_UPDATE_CURRENT,
			// so a repeated id reuses it with the newest extras.
			activity.putExtra("splash_id", splashId);
			activity.putExtra(
				"game_key", 
				intent.getStringExtra("game_key")
			);
			activity.putExtra(
				"game_secret", 
				intent.getStringExtra("game_secret")
			);

			// create a PendingIntent to be run when notification taped
			PendingIntent pendingIntent = PendingIntent.getActivity(
				context, 
				splashId, 
				activity, 
				PendingIntent.FLAG_UPDATE_CURRENT
			);

			// create a notification object
			Notification notification = new Notification.Builder(context, "splash")
					.setAutoCancel(true)
					.setSmallIcon(com.garbevan.R.drawable.pn_notification_garbevan_icon)
					.setTicker(message)
					.setContentTitle(message)
					.setContentText("")
					.setContentIntent(pendingIntent)
					.build();

			// show the notification
			android.app.NotificationManager manager = (android.app.NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			// Android 8 and later show a notification only on a channel.
			manager.createNotificationChannel(new NotificationChannel("splash",
					context.getApplicationInfo().loadLabel(context.getPackageManager()),
					android.app.NotificationManager.IMPORTANCE_DEFAULT));
			// The splash id is also the notification id, so a second broadcast with the same id
			// replaces the notification already shown. Creating an existing channel again does not
			// fail.
			manager.notify(splashId, notification);

		} else {
			PNLog.w(LogFilter.SPLASH, "Splash id doesn't specify.");
		}

		PNLog.d(LogFilter.SPLASH, "End");
	}

}
