package com.evnomex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;

import com.evnomex.common.Utilities;
import com.evnomex.tracker.ActivityDatabaseHandler;
import com.evnomex.tracker.AdminPanelCalories;
import com.evnomex.tracker.TrackerMainActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;
import org.robolectric.Robolectric;

/** J23: the activity grid and its admin panel. */
public class TrackerMainActivityTest extends AppTestBase {

	private HashMap<String, String> row(long start, String calories) {
		HashMap<String, String> row = new HashMap<String, String>();
		row.put("start_timestamp", Long.toString(start));
		row.put("end_timestamp", Long.toString(start + 60000L));
		row.put("activityAvg", "1500");
		row.put("calories", calories);
		row.put("steps", "0");
		row.put("status", "dirty");
		return row;
	}

	@Test
	public void adminListsTheDaysRowsAsHourMinuteAndCalories() throws Exception {
		long today = new SimpleDateFormat("yyyy-MM-dd").parse(Utilities.getDateContext(1)).getTime();
		ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
		rows.add(row(today + (9 * 60 + 5) * 60000L, "4.5"));
		rows.add(row(today + (14 * 60 + 30) * 60000L, "7.25"));
		ActivityDatabaseHandler db = new ActivityDatabaseHandler(ctx);
		db.updateActivities(rows);
		db.close();

		TrackerMainActivity a = Robolectric.buildActivity(TrackerMainActivity.class).setup().get();
		((Spinner) a.findViewById(R.id.gridSpinner)).setSelection(2);
		shadowOf(Looper.getMainLooper()).idle();
		Intent admin = shadowOf(a).getNextStartedActivity();
		assertEquals(AdminPanelCalories.class.getName(), admin.getComponent().getClassName());

		AdminPanelCalories panel = Robolectric.buildActivity(AdminPanelCalories.class, admin).setup().get();
		assertEquals("9:5  4.5\n14:30  7.25\n", ((TextView) panel.findViewById(R.id.textViewCalories)).getText().toString());
	}
}
