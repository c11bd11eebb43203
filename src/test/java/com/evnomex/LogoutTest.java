/*
 * Checks HomeActivity's logout menu item; logout clicks the item, confirms the alert and drains
 * the main looper. For an email user after a simulated restart, logout returns to the full
 * MainActivity form and stops H365Service. It also empties UserPref and the local food and
 * activity tables, while the food and activity data reach the server. For a Facebook user, the
 * open session ends up closed.
 */
package com.evnomex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.widget.RadioButton;

import com.evnomex.common.H365Service;
import com.evnomex.common.Utilities;
import com.evnomex.foodDiary.FoodDiaryDatabaseHandler;
import com.evnomex.tracker.ActivityDatabaseHandler;
import com.facebook.Session;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class LogoutTest extends AppTestBase {

	private static void logout(HomeActivity home) {
		shadowOf(home).clickMenuItem(R.id.fb_logout);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling runs the work the confirmation posts to the main looper, so the checks below see
		// its effects.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void emailUserAfterRestartLogsOutUploadsAndCleansUp() throws Exception {
		DashboardData.login();
		String uid = ctx.getSharedPreferences("UserPref", Context.MODE_MULTI_PROCESS).getString("uid", "");
		DashboardData.bodyInfo(ctx);
		DashboardData.food(ctx, "1", "Apple", Utilities.getDateContext(1), 95);
		DashboardData.activity(ctx, 300, 100);
		DashboardData.activityRow(ctx, 1000, 2000, 1.5, 3);

		// a restart: no Facebook session, FirstActivity hands HomeActivity a null one
		Session.setActiveSession(null);
		// FirstActivity with a stored uid starts HomeActivity, and that intent is reused so
		// HomeActivity gets exactly what FirstActivity hands it.
		FirstActivity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, shadowOf(first).getNextStartedActivity()).setup().get();
		logout(home);

		Intent login = shadowOf(home).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), login.getComponent().getClassName());
		MainActivity form = Robolectric.buildActivity(MainActivity.class, login).setup().get();
		assertTrue(((RadioButton) form.findViewById(R.id.button11)).isChecked()); // the full form, male preselected
		// The stopped-service record shows that logout asked for the tracking service to stop.
		assertEquals(H365Service.class.getName(), shadowOf(home).getNextStoppedService().getComponent().getClassName());
		assertTrue(ctx.getSharedPreferences("UserPref", Context.MODE_MULTI_PROCESS).getAll().isEmpty());
		assertTrue(new FoodDiaryDatabaseHandler(ctx).getFoodList(Utilities.getDateContext(1), false).isEmpty());
		assertEquals(0, DatabaseUtils.queryNumEntries(new ActivityDatabaseHandler(ctx).getReadableDatabase(), "activities"));
		String today = Utilities.getDateContext(1);
		// The upload runs in the background, so the server is polled until both the food name and
		// the 300-calorie activity appear. A failed request is rethrown unchecked because the
		// lambda cannot throw checked exceptions.
		until(() -> {
			try {
				return DashboardData.get("get_diary.php?uid=" + uid + "&start=" + today + "&end=" + today).contains("Apple")
						&& DashboardData.get("get_activity.php?uid=" + uid + "&start=0&end=" + System.currentTimeMillis() / 1000).contains("300");
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
	}

	@Test
	public void facebookSessionIsClosed() throws Exception {
		File graph = File.createTempFile("graph", ".json");
		Files.write(graph.toPath(), "{\"/me\": {}}".getBytes("UTF-8"));
		System.setProperty("facebook.graph", graph.getPath());
		Session session = new Session(ctx);
		Session.setActiveSession(session);
		session.open();
		// The property is cleared once the session is open, so the logout path runs without a
		// graph file.
		System.clearProperty("facebook.graph");
		DashboardData.bodyInfo(ctx);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		logout(home);
		assertTrue(session.isClosed());
		// The active session is static, so it is cleared to keep it out of later tests.
		Session.setActiveSession(null);
	}
}
