/*
 * Broadcast receiver that runs the food diary, activity and coins uploads in turn each time it
 * fires. SetAlarm and CancelAlarm schedule and remove that repeating broadcast.
 */
package com.evnomex.common;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evnomex.coins.CoinsUtilities;
import com.evnomex.foodDiary.FoodDiaryUtilities;
import com.evnomex.tracker.TrackerUtilities;

/**
 * Receiver for the periodic upload alarm. Each upload helper keeps its own time gate.
 */
public class Alarm extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		FoodDiaryUtilities.diaryUpdateToserver(context, false);
		TrackerUtilities.activityUpdateToserver(context, false);
		CoinsUtilities.updateCoinsToserver(context, false);
	}

	public void SetAlarm(Context context)
	{
		AlarmManager am=(AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		Intent i = new Intent(context, Alarm.class);
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, 0);
		// Fires at once and then about hourly; RTC_WAKEUP wakes the device for each firing.
		am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), AlarmManager.INTERVAL_HOUR, pi); // Repeat every hour
	}

	public void CancelAlarm(Context context)
	{
		Intent intent = new Intent(context, Alarm.class);
		// Uses the same target class and request code 0 as SetAlarm, so the PendingIntent matches
		// and cancel removes that schedule.
		PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(sender);
	}
}
