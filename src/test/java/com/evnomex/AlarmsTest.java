/*
 * Sends broadcasts straight to the Alarm, NotificationAlarm and GoogleFitAlarm receivers and
 * checks their effects: diary upload to the API server, notification posting, and calorie points
 * in Fit. The once-a-day behaviour is driven through ServerSyncPref timestamps, which the tests
 * set 86400000 ms into the past to simulate a day passing.
 */
package com.evnomex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.evnomex.common.Alarm;
import com.evnomex.common.GoogleFitAlarm;
import com.evnomex.common.NotificationAlarm;
import com.evnomex.common.Utilities;
import com.evnomex.foodDiary.FoodDiaryDatabaseHandler;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.request.DataDeleteRequest;
import com.google.android.gms.fitness.request.DataReadRequest;

import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The three alarms H365Service sets. */
public class AlarmsTest extends AppTestBase {

	/**
	 * Parses the body of a GET to the API server as a JSON object.
	 */
	private JSONObject api(String call) throws Exception {
		return new JSONObject(DashboardData.get(call));
	}

	@Test
	public void alarmUploadsDirtyDiaryRows() throws Exception {
		// Registers a user through the query string; URLEncoder turns the space in the name into
		// "+", and the returned uid is kept.
		String uid = api("user.php?email_id=a%40b.com&pwd=password1&full_name=" + URLEncoder.encode("Ann Lee", "UTF-8")).getString("uid");
		// The uid in UserPref is what the upload is sent under, so the server read below uses it
		// too.
		ctx.getSharedPreferences("UserPref", Context.MODE_MULTI_PROCESS).edit().putString("uid", uid).commit();
		final String today = Utilities.getDateContext(1);
		DashboardData.food(ctx, "11", "egg", today, 78);

		ctx.sendBroadcast(new Intent(ctx, Alarm.class));
		// Upload is done once the diary has no dirty rows left.
		until(() -> {
			FoodDiaryDatabaseHandler db = new FoodDiaryDatabaseHandler(ctx);
			boolean clean = db.getDirtyFoodList().isEmpty();
			db.close();
			return clean;
		});
		// The server returns the day's rows under "data", with the name in "na" and calories in
		// "cal".
		JSONArray data = api("get_diary.php?uid=" + uid + "&start=" + today + "&end=" + today).getJSONArray("data");
		assertEquals(1, data.length());
		assertEquals("egg", data.getJSONObject(0).getString("na"));
		assertEquals(78, data.getJSONObject(0).getInt("cal"));
	}

	@Test
	public void notificationAlarmPostsYesterdayReportOnceADay() {
		NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		ctx.sendBroadcast(new Intent(ctx, NotificationAlarm.class));
		// Idling runs the work the receiver posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
		List<Notification> posted = shadowOf(nm).getAllNotifications();
		assertEquals(1, posted.size());
		assertEquals("Yesterday report", posted.get(0).extras.getString(Notification.EXTRA_TITLE));

		nm.cancelAll();
		// A second broadcast on the same day posts nothing after the earlier one was cancelled.
		ctx.sendBroadcast(new Intent(ctx, NotificationAlarm.class));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, shadowOf(nm).getAllNotifications().size());

		// Moving the last notification time a day back makes the next broadcast post the report
		// again.
		ctx.getSharedPreferences("ServerSyncPref", Context.MODE_MULTI_PROCESS).edit()
				.putString("lastNotificationTimestamp", Long.toString(System.currentTimeMillis() - 86400000L)).commit();
		ctx.sendBroadcast(new Intent(ctx, NotificationAlarm.class));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
	}

	/**
	 * Reads all points of the given type in the 24 hours from start, from the first dataset of the
	 * result.
	 */
	private List<DataPoint> fitCalories(DataType type, long start) {
		DataReadRequest read = new DataReadRequest.Builder().read(type).setTimeRange(start, start + 86400000L, TimeUnit.MILLISECONDS).build();
		return Fitness.HistoryApi.readData(null, read).await(1, TimeUnit.SECONDS).getDataSets().get(0).getDataPoints();
	}

	private void fitAlarmADayLater() {
		ctx.getSharedPreferences("ServerSyncPref", Context.MODE_MULTI_PROCESS).edit()
				.putString("lastGoogleFitTimestamp", Long.toString(System.currentTimeMillis() - 86400000L)).commit();
		ctx.sendBroadcast(new Intent(ctx, GoogleFitAlarm.class));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void googleFitAlarmLeavesOneConsumedAndOneExpendedPointForYesterday() throws Exception {
		// AsyncTasks run inline on the calling thread, so idling the looper finishes the alarm's
		// work.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Fitness.HistoryApi.deleteData(null, new DataDeleteRequest.Builder().addDataType(DataType.TYPE_CALORIES_CONSUMED)
				.addDataType(DataType.TYPE_CALORIES_EXPENDED).setTimeInterval(0, Long.MAX_VALUE, TimeUnit.MILLISECONDS).build());
		ctx.getSharedPreferences("FitPref", Context.MODE_MULTI_PROCESS).edit().putBoolean("fitNewPermGranted", true).commit();
		String yesterday = Utilities.getDateContext(0);
		long start = DashboardData.midnight(0);
		DashboardData.food(ctx, "11", "egg", yesterday, 450);
		// A 10:00 to 10:30 row yesterday with 210.5 calories and no steps.
		DashboardData.activityRow(ctx, start + 36000000L, start + 37800000L, 210.5, 0);

		// The first broadcast only records the time.
		ctx.sendBroadcast(new Intent(ctx, GoogleFitAlarm.class));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(fitCalories(DataType.TYPE_CALORIES_CONSUMED, start).isEmpty());

		fitAlarmADayLater();
		// Two later runs must still leave one point of each type, so a repeated run does not add
		// duplicates for the same day.
		fitAlarmADayLater();
		List<DataPoint> consumed = fitCalories(DataType.TYPE_CALORIES_CONSUMED, start);
		List<DataPoint> expended = fitCalories(DataType.TYPE_CALORIES_EXPENDED, start);
		assertEquals(1, consumed.size());
		assertEquals(1, expended.size());
		assertEquals(450f, consumed.get(0).getValue(Field.FIELD_CALORIES).asFloat(), 0.01);
		assertEquals(210.5f, expended.get(0).getValue(Field.FIELD_CALORIES).asFloat(), 0.01);
	}
}
