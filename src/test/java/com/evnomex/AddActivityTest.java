/*
 * Drives AddActivity the way the tracker opens it, then checks custom_activities rows and the
 * day's totals through ActivityDatabaseHandler. open builds ActivityGraph and either clicks the
 * add menu item or taps the timeline block of a stored activity. It asserts that the started
 * intent carries that id, then builds AddActivity from the intent. fill picks the type, sets the
 * start to 01:00, enters minutes and saves. The read-back helpers open a fresh handler for each
 * call and close it afterwards.
 */
package com.evnomex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TimePicker;

import com.evnomex.common.Utilities;
import com.evnomex.tracker.ActivityDatabaseHandler;
import com.evnomex.tracker.ActivityGraph;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.request.DataDeleteRequest;
import com.google.android.gms.fitness.request.DataReadRequest;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Adding, editing and deleting a custom activity. */
public class AddActivityTest extends AppTestBase {
	long today;

	@Before
	public void setUpDay() throws Exception {
		today = DashboardData.midnight(1);
		// Turning the tracker tip off makes AddActivity, not the tip, the graph's next started
		// intent, which open asserts.
		ctx.getSharedPreferences("ServerSyncPref", Context.MODE_MULTI_PROCESS).edit().putBoolean("trackerPopUp", false).commit();
	}

	/** AddActivity as the tracker opens it: its add menu item (id 0), or a touch on the block of activity id. */
	private AddActivity open(int id) {
		ActivityGraph graph = Robolectric.buildActivity(ActivityGraph.class).setup().get();
		// Advancing the clock by a second lets work the graph posted with a delay run before it is
		// touched.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		if (id == 0) {
			shadowOf(graph).clickMenuItem(R.id.addBtn);
		} else {
			// Robolectric lays the window out but does not draw it: draw it as the screen does
			View window = graph.getWindow().getDecorView();
			// Drawing into a bitmap the size of the decor view gives the timeline its drawn state,
			// so touches can find the blocks.
			window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
			View timeline = ((ViewGroup) graph.findViewById(R.id.graphFrameLayout)).getChildAt(0);
			// The timeline is 1440 dp wide, 60 dp an hour, compared in pixels with one pixel of
			// tolerance.
			assertEquals(1440 * ctx.getResources().getDisplayMetrics().density, timeline.getWidth(), 1);
			ActivityDatabaseHandler db = new ActivityDatabaseHandler(ctx);
			HashMap<String, String> row = db.getIndCustomActivities(id);
			db.close();
			// the block's middle, at 1440 / 24 px an hour of the timeline, where the window shows it
			float hours = (Long.parseLong(row.get("start_timestamp")) + Long.parseLong(row.get("end_timestamp")) - 2 * today) / 2 / 3600000f;
			int[] at = new int[2];
			timeline.getLocationInWindow(at);
			// Down and up at the block's middle: x is the timeline's left edge plus hours × width
			// / 24, y is its vertical centre.
			for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
				graph.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + hours * timeline.getWidth() / 24, at[1] + timeline.getHeight() / 2, 0));
		}
		Intent started = shadowOf(graph).getNextStartedActivity();
		assertEquals(AddActivity.class.getName(), started.getComponent().getClassName());
		// The default of -1 makes a missing id extra fail against both 0 and a real row id.
		assertEquals(id, started.getIntExtra("id", -1));
		return Robolectric.buildActivity(AddActivity.class, started).setup().get();
	}

	private void fill(AddActivity a, int type, String minutes) {
		((Spinner) a.findViewById(R.id.spinnerActivityType)).setSelection(type);
		TimePicker start = (TimePicker) a.findViewById(R.id.timePickerStart);
		// A start of 01:00 becomes today + 3600000 ms in the stored row.
		start.setCurrentHour(1);
		start.setCurrentMinute(0);
		((EditText) a.findViewById(R.id.editTextMinutes)).setText(minutes);
		a.findViewById(R.id.saveActivityBtn).performClick();
	}

	/**
	 * Sums the calories ActivityDatabaseHandler reports for today.
	 */
	private float dayTotal() {
		ActivityDatabaseHandler db = new ActivityDatabaseHandler(ctx);
		float cal = db.getCalories(today);
		db.close();
		return cal;
	}

	private int[] ids() {
		ActivityDatabaseHandler db = new ActivityDatabaseHandler(ctx);
		Cursor c = db.getReadableDatabase().rawQuery("SELECT id FROM custom_activities", null);
		int[] ids = new int[c.getCount()];
		// moveToNext returns false after the last row, which ends the loop with the array filled
		// in query order.
		for (int i = 0; c.moveToNext(); i++) ids[i] = c.getInt(0);
		c.close();
		db.close();
		return ids;
	}

	private int onlyId() {
		int[] ids = ids();
		// Fails unless exactly one custom activity exists.
		assertEquals(1, ids.length);
		return ids[0];
	}

	@Test
	public void newWalkingIsStoredAndEditAndDeleteChangeTheDayTotal() {
		// Expected calories are the per-minute figure at activity level 1500 times 30 minutes.
		float walk = Utilities.get_activity_calories(1500, ctx) * 30;
		AddActivity a = open(0);
		fill(a, 1, "30");
		assertTrue(a.isFinishing());
		int id = onlyId();
		ActivityDatabaseHandler db = new ActivityDatabaseHandler(ctx);
		HashMap<String, String> row = db.getIndCustomActivities(id);
		db.close();
		assertEquals("walking", row.get("activity_type"));
		assertEquals(today + 3600000L, Long.parseLong(row.get("start_timestamp")));
		// The end is the start plus 30 × 60000 ms, i.e. today + 5400000.
		assertEquals(today + 3600000L + 30 * 60000L, Long.parseLong(row.get("end_timestamp")));
		assertEquals(walk, Float.parseFloat(row.get("calories")), 0.01);
		assertEquals(walk, dayTotal(), 0.01);
		db = new ActivityDatabaseHandler(ctx);
		assertEquals(Utilities.get_activity_steps(1500, ctx, 30), db.getSteps(today));
		// 47 × 30 = 1410 steps for the half hour.
		assertEquals(47 * 30, db.getSteps(today)); // walking's band, 47 steps a minute, for all 30 minutes
		db.close();

		// Opening by a tap shows the stored minutes and type, proving the editor loads the row.
		AddActivity edit = open(id);
		assertEquals("30", ((EditText) edit.findViewById(R.id.editTextMinutes)).getText().toString());
		assertEquals(1, ((Spinner) edit.findViewById(R.id.spinnerActivityType)).getSelectedItemPosition());
		fill(edit, 2, "60");
		assertEquals(Utilities.get_activity_calories(4500, ctx) * 60, dayTotal(), 0.01);
		// Still a single row with the same id, so saving an edit updates the row rather than
		// adding one.
		assertEquals(id, onlyId());

		open(id).findViewById(R.id.deleteActivityBtn).performClick();
		// After the delete the day's calories fall back to zero.
		assertEquals(0f, dayTotal(), 0.001);
	}

	@Test
	public void withFitTheSegmentIsInsertedIntoFit() {
		// Clears activity segments from Fit history so only the one saved here can be read back.
		Fitness.HistoryApi.deleteData(null, new DataDeleteRequest.Builder().addDataType(DataType.TYPE_ACTIVITY_SEGMENT)
				.setTimeInterval(0, Long.MAX_VALUE, TimeUnit.MILLISECONDS).build());
		ctx.getSharedPreferences("FitPref", Context.MODE_MULTI_PROCESS).edit().putBoolean("fitNewPermGranted", true).commit();
		fill(open(0), 1, "30");
		final DataReadRequest read = new DataReadRequest.Builder().read(DataType.TYPE_ACTIVITY_SEGMENT)
				.setTimeRange(today, today + 86400000L, TimeUnit.MILLISECONDS).build();
		// The insert into Fit is asynchronous, so the test waits until the day's first dataset
		// holds a point.
		until(() -> !Fitness.HistoryApi.readData(null, read).await(1, TimeUnit.SECONDS).getDataSets().get(0).getDataPoints().isEmpty());
		List<DataPoint> points = Fitness.HistoryApi.readData(null, read).await(1, TimeUnit.SECONDS).getDataSets().get(0).getDataPoints();
		assertEquals(1, points.size());
		assertEquals("walking", points.get(0).getValue(Field.FIELD_ACTIVITY).asActivity());
		assertEquals(today + 3600000L, points.get(0).getStartTime(TimeUnit.MILLISECONDS));
		assertEquals(today + 3600000L + 30 * 60000L, points.get(0).getEndTime(TimeUnit.MILLISECONDS));
	}

	@Test
	public void noMinutesStoresNothing() {
		AddActivity a = open(0);
		fill(a, 1, "");
		// Empty minutes show a toast, keep the editor open and write no row.
		assertEquals("Enter the minutes", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		assertEquals(0, ids().length);
	}
}
