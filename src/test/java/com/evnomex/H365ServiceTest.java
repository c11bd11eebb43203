/*
 * Drives the background tracker H365Service with fake accelerometer events, then reads back the
 * activities table and the daily calorie total. runTwoMinutes registers a sensor, starts the
 * service and advances the instrumented clock by one second per event. query and todayTotal each
 * open and close their own ActivityDatabaseHandler, so every read sees what the service has
 * committed. The second test turns the foreground flag off and expects rows only after the service
 * is destroyed.
 */
package com.evnomex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;

import com.evnomex.common.H365Service;
import com.evnomex.tracker.ActivityDatabaseHandler;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowSystemClock;

/** Background tracking. The service's package is instrumented so its clock is Robolectric's. */
@Config(instrumentedPackages = "com.evnomex.common")
public class H365ServiceTest extends AppTestBase {

	/** Starts the service and feeds it 121 samples a second apart (two minutes), each axis swinging by 1.5. */
	private ServiceController<H365Service> runTwoMinutes() {
		// Starting the Robolectric clock at the real wall time keeps the service's timestamps in
		// the current day, which todayTotal's midnight bound is taken from.
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		ShadowSensorManager sensors = shadowOf((SensorManager) ctx.getSystemService(Context.SENSOR_SERVICE));
		Sensor accel = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		sensors.addSensor(accel);
		ServiceController<H365Service> service = Robolectric.buildService(H365Service.class).create().startCommand(0, 1);
		for (int i = 0; i <= 120; i++) {
			ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
			// Alternating 1.5 and 0 on every axis gives each sample a swing of 1.5, which the
			// queries expect to be stored as activityAvg 1500.
			float v = i % 2 == 0 ? 1.5f : 0f;
			sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accel).setValues(new float[] {v, v, v}).setTimestamp(i).build());
		}
		return service;
	}

	private float query(String sql) {
		ActivityDatabaseHandler db = new ActivityDatabaseHandler(ctx);
		Cursor c = db.getReadableDatabase().rawQuery(sql, null);
		// An empty result reads as 0, so a count or sum with no rows gives zero instead of
		// throwing.
		float v = c.moveToFirst() ? c.getFloat(0) : 0;
		c.close();
		db.close();
		return v;
	}

	private float todayTotal() throws Exception {
		ActivityDatabaseHandler db = new ActivityDatabaseHandler(ctx);
		float cal = db.getCalories(DashboardData.midnight(1));
		db.close();
		return cal;
	}

	@Test
	public void twoMinutesOfWalkingWriteAnActivityAndTheDailyTotal() throws Exception {
		runTwoMinutes();
		// The 119000 ms floor requires a stored window spanning nearly all 120 one-second gaps,
		// not a short fragment.
		assertTrue(query("SELECT count(*) FROM activities WHERE activityAvg = 1500 AND end_timestamp - start_timestamp >= 119000") >= 1);
		// a window of 1.8 minutes or more keeps its band: 1500 walks round(20/3 + 2*1500/75) = 47 steps a minute
		assertEquals(47, query("SELECT steps * 60000.0 / (end_timestamp - start_timestamp) FROM activities WHERE activityAvg = 1500 AND end_timestamp - start_timestamp >= 119000"), 0.5);
		float sum = query("SELECT sum(calories) FROM activities");
		assertTrue(sum > 0);
		assertEquals(sum, todayTotal(), 0.01);
	}

	@Test
	public void inTheBackgroundSamplesWaitUntilOnDestroyFlushesThem() throws Exception {
		ctx.getSharedPreferences("AppPref", Context.MODE_MULTI_PROCESS).edit().putBoolean("foreground", false).commit();
		ServiceController<H365Service> service = runTwoMinutes();
		// No rows after two full minutes shows that, with foreground set to false, nothing is
		// written while samples arrive.
		assertEquals(0, query("SELECT count(*) FROM activities"), 0);
		service.destroy();
		assertTrue(query("SELECT count(*) FROM activities WHERE activityAvg = 1500") >= 1);
		assertTrue(todayTotal() > 0);
	}
}
