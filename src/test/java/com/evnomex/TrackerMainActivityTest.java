/*
 * Robolectric tests for the activity grid. launch() resolves the app's launcher entries through
 * the package manager, checks that FirstActivity and TrackerMainActivity ("Activity grid") are
 * both listed, and builds the grid from that resolved intent. One test follows the grid's third
 * spinner choice to AdminPanelCalories; the other waits for the grid's inner-class threads to end
 * after the activity is destroyed.
 */
package com.evnomex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;

import com.evnomex.tracker.AdminPanelCalories;
import com.evnomex.tracker.TrackerMainActivity;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The activity grid, a launcher entry of its own, and its admin panel. */
public class TrackerMainActivityTest extends AppTestBase {

	@Test
	public void adminListsTheDaysRowsAsHourMinuteAndCalories() throws Exception {
		long today = DashboardData.midnight(1);
		// The two rows start at 9:05 and 14:30 today, given as minute offsets times 60000 ms; for
		// example (9*60+5)*60000 = 32,700,000 ms after midnight.
		DashboardData.activityRow(ctx, today + (9 * 60 + 5) * 60000L, today + (9 * 60 + 6) * 60000L, 4.5, 0);
		DashboardData.activityRow(ctx, today + (14 * 60 + 30) * 60000L, today + (14 * 60 + 31) * 60000L, 7.25, 0);

		TrackerMainActivity a = launch().get();
		((Spinner) a.findViewById(R.id.gridSpinner)).setSelection(2);
		// Runs queued main-thread work, so the spinner's selection handler can start the admin
		// panel before the next started activity is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent admin = shadowOf(a).getNextStartedActivity();
		assertEquals(AdminPanelCalories.class.getName(), admin.getComponent().getClassName());

		AdminPanelCalories panel = Robolectric.buildActivity(AdminPanelCalories.class, admin).setup().get();
		// Each row appears as hour:minute without zero padding, then two spaces and the calories,
		// one line per row. For example, 9:05 becomes "9:5".
		assertEquals("9:5  4.5\n14:30  7.25\n", ((TextView) panel.findViewById(R.id.textViewCalories)).getText().toString());
	}

	@Test
	public void leavingTheGridStopsItsTicker() {
		Set<Thread> before = tickers();
		ActivityController<TrackerMainActivity> grid = launch();
		final Set<Thread> started = new HashSet<Thread>();
		// Threads that existed before the launch are removed, so the wait only covers tickers
		// started by this grid.
		until(() -> { started.addAll(tickers()); started.removeAll(before); return !started.isEmpty(); });
		grid.pause().stop().destroy();
		// Passes only once every thread the grid started has ended after pause, stop and destroy.
		until(() -> { for (Thread t : started) if (t.isAlive()) return false; return true; });
	}

	/** The grid as a launcher finds and starts its entries. */
	private ActivityController<TrackerMainActivity> launch() {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(ctx.getPackageName());
		Map<String, ResolveInfo> entries = new HashMap<String, ResolveInfo>();
		for (ResolveInfo r : ctx.getPackageManager().queryIntentActivities(main, 0))
			entries.put(r.activityInfo.name, r);
		assertTrue(entries.containsKey(FirstActivity.class.getName()));
		ResolveInfo entry = entries.get(TrackerMainActivity.class.getName());
		assertEquals("Activity grid", entry.loadLabel(ctx.getPackageManager()).toString());
		Intent grid = main.setComponent(new ComponentName(entry.activityInfo.packageName, entry.activityInfo.name));
		return Robolectric.buildActivity(TrackerMainActivity.class, grid).setup();
	}

	/** Threads running the grid's once-a-second ticker. */
	private static Set<Thread> tickers() {
		Set<Thread> found = new HashSet<Thread>();
		for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet())
			for (StackTraceElement f : t.getValue())
				if (f.getClassName().startsWith(TrackerMainActivity.class.getName() + "$")) found.add(t.getKey());
		return found;
	}
}
