package com.evnomex;

import android.content.Context;

import com.evnomex.common.Utilities;
import com.evnomex.foodDiary.FoodDiaryDatabaseHandler;
import com.evnomex.tracker.ActivityDatabaseHandler;

import java.text.SimpleDateFormat;
import java.util.HashMap;

/** Today's data for the dashboard, menu and widget tests: body info, a diary entry, a day total in activities_avg. */
class DashboardData {

	static void bodyInfo(Context ctx) {
		ctx.getSharedPreferences("UserPref", Context.MODE_MULTI_PROCESS).edit().putBoolean("prefSaved", true).putString("full_name", "Ann")
				.putString("gender", "female").putString("height", "5.5").putString("weight", "140").putString("birthYear", "1990").commit();
		ctx.getSharedPreferences("FitPref", Context.MODE_MULTI_PROCESS).edit().putBoolean("fitNewScreenDisplayed", true).commit();
	}

	static void food(Context ctx, String title, int calories) {
		HashMap<String, String> m = new HashMap<String, String>();
		String[][] kv = {{"food_id", "1"}, {"title", title}, {"date", Utilities.getDateContext(1)}, {"course_id", "1"}, {"calories", "" + calories},
				{"fiber", "1"}, {"protein", "2"}, {"sodium", "3"}, {"dirty", "0"}, {"company_name", ""}, {"qty", "1"}, {"unit", "piece"}};
		for (String[] e : kv)
			m.put(e[0], e[1]);
		FoodDiaryDatabaseHandler db = new FoodDiaryDatabaseHandler(ctx);
		db.addFood(m);
		db.close();
	}

	/** A custom activity an hour after midnight today, then the day totals as the app computes them. */
	static void activity(Context ctx, int calories, int steps) throws Exception {
		long midnight = new SimpleDateFormat("yyyy-MM-dd").parse(Utilities.getDateContext(1)).getTime();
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
