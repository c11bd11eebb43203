package com.evnomex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Looper;

import com.evnomex.common.H365Service;
import com.evnomex.common.Utilities;
import com.evnomex.foodDiary.FoodDiaryDatabaseHandler;
import com.evnomex.tracker.ActivityDatabaseHandler;
import com.facebook.Session;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Scanner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class LogoutTest extends AppTestBase {

	private static String get(String api) throws Exception {
		try (Scanner s = new Scanner(new URL(System.getProperty("api.domain") + "/" + api).openStream(), "UTF-8")) {
			return s.useDelimiter("\\A").next();
		}
	}

	private static void logout(HomeActivity home) {
		shadowOf(home).clickMenuItem(R.id.fb_logout);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void emailUserAfterRestartLogsOutUploadsAndCleansUp() throws Exception {
		HashMap<String, String> m = new HashMap<String, String>();
		m.put("email_id", "ann@example.org");
		m.put("pwd", "secret123");
		m.put("full_name", "Ann");
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		Utilities.loginApi(host, m);
		until(host::isFinishing);
		String uid = ctx.getSharedPreferences("UserPref", Context.MODE_MULTI_PROCESS).getString("uid", "");
		DashboardData.bodyInfo(ctx);
		DashboardData.food(ctx, "Apple", 95);
		DashboardData.activity(ctx, 300, 100);
		HashMap<String, String> raw = new HashMap<String, String>();
		for (String[] e : new String[][] {{"status", "dirty"}, {"start_timestamp", "1000"}, {"end_timestamp", "2000"}, {"activityAvg", "1200"}, {"calories", "1.5"}, {"steps", "3"}})
			raw.put(e[0], e[1]);
		ActivityDatabaseHandler activityDb = new ActivityDatabaseHandler(ctx);
		activityDb.updateActivities(new ArrayList<HashMap<String, String>>(java.util.Collections.singletonList(raw)));

		// a restart: no Facebook session, FirstActivity hands HomeActivity a null one
		Session.setActiveSession(null);
		FirstActivity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, shadowOf(first).getNextStartedActivity()).setup().get();
		logout(home);

		assertEquals(MainActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		assertEquals(H365Service.class.getName(), shadowOf(home).getNextStoppedService().getComponent().getClassName());
		assertTrue(ctx.getSharedPreferences("UserPref", Context.MODE_MULTI_PROCESS).getAll().isEmpty());
		assertTrue(new FoodDiaryDatabaseHandler(ctx).getFoodList(Utilities.getDateContext(1), false).isEmpty());
		assertEquals(0, DatabaseUtils.queryNumEntries(activityDb.getReadableDatabase(), "activities"));
		String today = Utilities.getDateContext(1);
		until(() -> {
			try {
				return get("get_diary.php?uid=" + uid + "&start=" + today + "&end=" + today).contains("Apple")
						&& get("get_activity.php?uid=" + uid + "&start=0&end=" + System.currentTimeMillis() / 1000).contains("300");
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
		System.clearProperty("facebook.graph");
		DashboardData.bodyInfo(ctx);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		logout(home);
		assertTrue(session.isClosed());
		Session.setActiveSession(null);
	}
}
