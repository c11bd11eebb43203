/*
 * Daily broadcast receiver that posts the user notification through Utilities.notifyUser, gated by
 * a timestamp stored in ServerSyncPref. SetAlarm and CancelAlarm schedule and remove that
 * broadcast.
 */
package com.evnomex.common;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

/**
 * Receiver for the daily report alarm: posts yesterday's report at most once in about a day.
 */
public class NotificationAlarm extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		SharedPreferences serverSyncPref = context.getSharedPreferences("ServerSyncPref",Context.MODE_MULTI_PROCESS);
		// The timestamp is stored as a string; the "0" default when it is missing lets the first
		// broadcast post.
		long lastNotificationTimestamp = Long.parseLong(serverSyncPref.getString("lastNotificationTimestamp", "0"));
		// The gate is 86,390,000 ms, ten seconds under the 24-hour repeat, so after a post at time
		// T the next one passes once now exceeds T + 86,390,000.
		if (lastNotificationTimestamp < (System.currentTimeMillis() - 86390000)) {
			Utilities.notifyUser(context);
			SharedPreferences.Editor editPref = serverSyncPref.edit();
			editPref.putString("lastNotificationTimestamp", Long.toString(System.currentTimeMillis()));
			editPref.commit();
		}
	}

	public void SetAlarm(Context context)
	{
		AlarmManager am=(AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		Intent i = new Intent(context, NotificationAlarm.class);
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, 0);
		// 24*60*60*1000 is 86,400,000 ms; the first broadcast fires at once.
		am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), 24*60*60*1000, pi); // Repeat once a day
	}

	public void CancelAlarm(Context context)
	{
		Intent intent = new Intent(context, NotificationAlarm.class);
		PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(sender);
	}
}
