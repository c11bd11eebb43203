/*
 * Drives the tracker screen under Robolectric against a seeded day: before each test, body details
 * go into UserPref and one tracked half-hour row worth 123.4 calories and 2100 steps goes into the
 * activities database. Each test then builds ActivityGraph through setup and reads its views or
 * the intents it started. The shadow's getNextStartedActivity removes one intent per call, so the
 * order of those calls decides which intent each one sees.
 */
package com.evnomex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evnomex.common.Utilities;
import com.evnomex.tracker.ActivityGraph;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.request.DataDeleteRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The activity tracker screen. */
public class ActivityGraphTest extends AppTestBase {
	/**
	 * Local midnight of today in milliseconds, reset before every test; all seeded timestamps are
	 * offsets from it.
	 */
	long today;

	@Before
	public void seedToday() throws Exception {
		today = DashboardData.midnight(1);
		// commit writes synchronously, so the activity built in the test already sees these body
		// details.
		ctx.getSharedPreferences("UserPref", Context.MODE_MULTI_PROCESS).edit().putString("gender", "male")
				.putString("height", "6").putString("weight", "200").putString("birthYear", "1980").commit();
		// 36000000 ms is 10 h and 37800000 ms is 10.5 h, so the row covers 10:00 to 10:30 today.
		DashboardData.activityRow(ctx, today + 36000000L, today + 37800000L, 123.4, 2100);
	}

	@Test
	public void showsTotalsBodyFatAndOpensSummaryOfDailyCalories() {
		ActivityGraph a = Robolectric.buildActivity(ActivityGraph.class).setup().get();
		// The stored 123.4 calories are expected without decimals, as "123".
		assertEquals("123", ((TextView) a.findViewById(R.id.textViewTotalCalories)).getText().toString());
		assertEquals("2100", ((TextView) a.findViewById(R.id.textViewTotalSteps)).getText().toString());
		float fat = Utilities.getBodyFat(ctx);
		TextView fatView = (TextView) a.findViewById(R.id.textViewBodyFatVal);
		// The expected text comes from the same Utilities.getBodyFat call, so this checks
		// formatting and colour rather than the fat value: two decimals and a percent sign, e.g.
		// 21.5 becomes "21.50%".
		assertEquals(String.format("%.2f%%", fat), fatView.getText().toString());
		assertEquals(Color.parseColor(Utilities.getFatColor(ctx, fat)), fatView.getCurrentTextColor());

		// The first intent the screen starts is the first-visit PopUp tip; it must be taken off
		// the queue before the summary intent can be read.
		assertEquals(PopUp.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		a.findViewById(R.id.button13).performClick();
		Intent summary = shadowOf(a).getNextStartedActivity();
		assertEquals(SummaryGraph.class.getName(), summary.getComponent().getClassName());
		@SuppressWarnings("unchecked")
		ArrayList<HashMap<String, String>> days = (ArrayList<HashMap<String, String>>) summary.getSerializableExtra("graphDetails");
		assertEquals(Utilities.getDateContext(1), days.get(days.size() - 1).get("date"));
		assertEquals(123.4, Double.parseDouble(days.get(days.size() - 1).get("val")), 0.01);
	}

	/**
	 * Builds the three tables as a version 5 database keeps them, with no steps columns, and
	 * expects the handler to add steps when it opens the file.
	 */
	@Test
	public void anInstalledVersion5DatabaseGetsStepsOnUpgrade() throws Exception {
		// the tables as an install of version 5 keeps them: version 7's without the steps columns
		ctx.deleteDatabase("activityManager");
		// The file name matches the one ActivityDatabaseHandler uses, so its helper opens this
		// database instead of creating a new one.
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(ctx.getDatabasePath("activityManager"), null);
		old.execSQL("CREATE TABLE activities (start_timestamp INTEGER, end_timestamp INTEGER, activityAvg INTEGER, calories REAL DEFAULT 0.0, latitude REAL, longitude REAL)");
		old.execSQL("CREATE TABLE custom_activities (id INTEGER primary key autoincrement, start_timestamp INTEGER, end_timestamp INTEGER, "
				+ "activityAvg INTEGER, calories REAL DEFAULT 0.0, latitude REAL, longitude REAL, activity_type TEXT, dirty INTEGER)");
		old.execSQL("CREATE TABLE activities_avg (id INTEGER primary key autoincrement, start_timestamp INTEGER, end_timestamp INTEGER, "
				+ "activityAvg INTEGER, calories REAL DEFAULT 0.0, latitude REAL, longitude REAL, dirty INTEGER)");
		// Marking the file as version 5 makes the helper run its upgrade path on the next open.
		old.setVersion(5);
		old.close();

		// activityRow opens the handler, which upgrades first; only then can the row's 2100 steps
		// be stored.
		DashboardData.activityRow(ctx, today + 36000000L, today + 37800000L, 123.4, 2100);
		ActivityGraph a = Robolectric.buildActivity(ActivityGraph.class).setup().get();
		assertEquals("2100", ((TextView) a.findViewById(R.id.textViewTotalSteps)).getText().toString());
	}

	@Test
	public void withFitStepsFromFitReachTheStepsTotal() {
		// Clears any step and weight points left in Fit history so only the point inserted below
		// counts.
		Fitness.HistoryApi.deleteData(null, new DataDeleteRequest.Builder().addDataType(DataType.TYPE_STEP_COUNT_DELTA)
				.addDataType(DataType.TYPE_WEIGHT).setTimeInterval(0, Long.MAX_VALUE, TimeUnit.MILLISECONDS).build());
		DataSet steps = DataSet.create(new DataSource.Builder().setDataType(DataType.TYPE_STEP_COUNT_DELTA).build());
		// One step point from 01:00 to 02:00 today carrying 4321 steps.
		DataPoint p = steps.createDataPoint().setTimeInterval(today + 3600000L, today + 7200000L, TimeUnit.MILLISECONDS);
		p.getValue(Field.FIELD_STEPS).setInt(4321);
		steps.add(p);
		Fitness.HistoryApi.insertData(null, steps);
		// With this flag set, the expected total is the Fit count alone, 4321, not 2100 + 4321
		// from the local row.
		ctx.getSharedPreferences("FitPref", Context.MODE_MULTI_PROCESS).edit().putBoolean("fitNewPermGranted", true).commit();

		final ActivityGraph a = Robolectric.buildActivity(ActivityGraph.class).setup().get();
		// The Fit read completes asynchronously, so the looper is run until the text matches.
		until(() -> "4321".equals(((TextView) a.findViewById(R.id.textViewTotalSteps)).getText().toString()));
	}

	@Test
	public void firstVisitTipClosesWhenItsOkIsLiftedAndStaysClosed() {
		ActivityGraph a = Robolectric.buildActivity(ActivityGraph.class).setup().get();
		// The tip is built from the intent the graph started, so it gets the same extras.
		PopUp tip = Robolectric.buildActivity(PopUp.class, shadowOf(a).getNextStartedActivity()).setup().get();
		View ok = ((ViewGroup) tip.findViewById(R.id.relativeLayoutokBtn)).getChildAt(0);
		int[] at = new int[2];
		ok.getLocationInWindow(at);
		// Down and then up, one pixel inside the OK button's top-left corner in window
		// coordinates; the tip must close only on the up event.
		tip.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0] + 1, at[1] + 1, 0));
		assertFalse(tip.isFinishing()); // pressed, not yet lifted
		tip.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, at[0] + 1, at[1] + 1, 0));
		// Idling the main looper lets any work the touch posted run before finishing is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(tip.isFinishing());
		// A second launch starts no tip, so the first visit is remembered across activity
		// instances.
		ActivityGraph again = Robolectric.buildActivity(ActivityGraph.class).setup().get();
		assertNull(shadowOf(again).getNextStartedActivity());
	}
}
