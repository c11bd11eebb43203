package com.evnomex;

import android.app.Activity;
import android.content.Context;

import com.evnomex.common.Utilities;
import com.evnomex.foodDiary.FoodDiaryDatabaseHandler;
import com.evnomex.tracker.ActivityDatabaseHandler;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.robolectric.Robolectric;

/** Seeds the app's data for the tests (body info, diary rows, activities) and reads the API stand-in. */
class DashboardData {

	static void bodyInfo(Context ctx) {
		ctx.getSharedPreferences("UserPref", Context.MODE_MULTI_PROCESS).edit().putBoolean("prefSaved", true).putString("full_name", "Ann")
				.putString("gender", "female").putString("height", "5.5").putString("weight", "140").putString("birthYear", "1990").commit();
		ctx.getSharedPreferences("FitPref", Context.MODE_MULTI_PROCESS).edit().putBoolean("fitNewScreenDisplayed", true).commit();
	}

	/** Signs Ann up, or in once she is known, through Utilities.loginApi and waits until it is done. */
	static void login() {
		HashMap<String, String> m = new HashMap<String, String>();
		m.put("email_id", "ann@example.org");
		m.put("pwd", "secret123");
		m.put("full_name", "Ann");
		m.put("gender", "female");
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		Utilities.loginApi(host, m);
		AppTestBase.until(host::isFinishing);
	}

	/** The body of a GET to the API stand-in. */
	static String get(String call) throws Exception {
		try (InputStream in = new URL(System.getProperty("api.domain") + "/" + call).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** Local midnight of Utilities.getDateContext(day): 0 yesterday, 1 today. */
	static long midnight(int day) throws Exception {
		return new SimpleDateFormat("yyyy-MM-dd").parse(Utilities.getDateContext(day)).getTime();
	}

	static void food(Context ctx, String foodId, String title, String date, int calories) {
		HashMap<String, String> m = new HashMap<String, String>();
		String[][] kv = {{"food_id", foodId}, {"title", title}, {"date", date}, {"course_id", "1"}, {"calories", "" + calories},
				{"fiber", "1"}, {"protein", "6"}, {"sodium", "70"}, {"dirty", "0"}, {"company_name", ""}, {"qty", "2"}, {"unit", "piece"}};
		for (String[] e : kv)
			m.put(e[0], e[1]);
		FoodDiaryDatabaseHandler db = new FoodDiaryDatabaseHandler(ctx);
		db.addFood(m);
		db.close();
	}

	/** A tracked (dirty) activities row, then the day totals, as H365Service writes them. */
	static void activityRow(Context ctx, long start, long end, double calories, int steps) {
		HashMap<String, String> m = new HashMap<String, String>();
		String[][] kv = {{"status", "dirty"}, {"start_timestamp", "" + start}, {"end_timestamp", "" + end}, {"activityAvg", "1500"},
				{"calories", "" + calories}, {"steps", "" + steps}};
		for (String[] e : kv)
			m.put(e[0], e[1]);
		ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
		rows.add(m);
		ActivityDatabaseHandler db = new ActivityDatabaseHandler(ctx);
		db.updateActivities(rows);
		db.updateAvgActivity();
		db.close();
	}

	/** A custom activity an hour after midnight today, then the day totals as the app computes them. */
	static void activity(Context ctx, int calories, int steps) throws Exception {
		long midnight = midnight(1);
		HashMap<String, String> m = new HashMap<String, String>();
		m.put("start_timestamp", "" + (midnight + 3600000L));
		m.put("end_timestamp", "" + (midnight + 7200000L));
		m.put("activityAvg", "1500");
		m.put("calories", "" + calories);
		m.put("activity_type", "walking");
		m.put("steps", "" + steps);
		ActivityDatabaseHandler db = new ActivityDatabaseHandler(ctx);
		db.addCustomActivity(m);
		db.updateAvgActivity();
		db.close();
	}
}
