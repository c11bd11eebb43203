/*
 * Fills a home-screen widget with today's steps, calories burned, and calories left or over the
 * intake target, and makes every view open HomeActivity. onUpdate stores the context, manager, ids
 * and the last RemoteViews it builds in fields. callback reuses those fields when GFitStepCounter
 * delivers steps later, so it depends on onUpdate having run first.
 */
package com.evnomex;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.RemoteViews;

import com.evnomex.common.Utilities;
import com.evnomex.foodDiary.FoodDiaryDatabaseHandler;
import com.evnomex.foodDiary.FoodDiaryUtilities;
import com.evnomex.foodDiary.FoodNutrients;
import com.evnomex.tracker.ActivityDatabaseHandler;
import com.evnomex.tracker.GFitStepCounter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implementation of App Widget functionality.
 */

public class Hearty365AppWidgetProvider extends AppWidgetProvider implements
		ICallback {
	/**
	 * These fields are set on each onUpdate; views keeps the RemoteViews built for the last widget
	 * id in the loop.
	 */
	Context ctx;
	AppWidgetManager appWidgetManager;
	int[] appWidgetIds;
	RemoteViews views;

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {

		final int N = appWidgetIds.length;
		ctx = context;
		this.appWidgetManager = appWidgetManager;
		this.appWidgetIds = appWidgetIds;
		// Perform this loop procedure for each App Widget that belongs to this
		// provider
		for (int i = 0; i < N; i++) {
			int appWidgetId = appWidgetIds[i];

			// Create an Intent to launch HomeActivity
			Intent intent = new Intent(context, HomeActivity.class);
			// Request code 0 and flags 0 give every widget an equivalent PendingIntent that opens
			// HomeActivity.
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
					intent, 0);

			// Get the layout for the App Widget and attach an on-click listener
			// to its views
			views = new RemoteViews(context.getPackageName(),
					R.layout.hearty365_appwidget);
			views.setOnClickPendingIntent(R.id.widgetLayout, pendingIntent);
			views.setOnClickPendingIntent(R.id.textViewTotalWidgetSteps,
					pendingIntent);
			views.setOnClickPendingIntent(R.id.textViewTotalWidgetCalories,
					pendingIntent);
			views.setOnClickPendingIntent(R.id.textViewWidgetCaloriesText,
					pendingIntent);
			views.setOnClickPendingIntent(
					R.id.textViewTotalWidgetCaloriesIntake, pendingIntent);
			views.setOnClickPendingIntent(
					R.id.textViewWidgetCaloriesIntakeText, pendingIntent);
			// populate the data for today
			Date date = null;
			// The date string is parsed as yyyy-MM-dd; if it doesn't parse, the current time is
			// used instead, so the lookups below get a different millisecond key.
			String requiredDate = Utilities.getDateContext(1);
			try {
				date = new SimpleDateFormat("yyyy-MM-dd").parse(requiredDate);
			} catch (ParseException e) {
				e.printStackTrace();
				date = new Date();
			}
			ActivityDatabaseHandler db = new ActivityDatabaseHandler(context);
			// Both activity lookups are keyed by the same epoch-millisecond value as the parsed
			// date.
			float calories = db.getCalories(date.getTime());
			int steps = db.getSteps(date.getTime());
			db.close();
			// get today calories consumed
			FoodDiaryDatabaseHandler foodDiaryDb = new FoodDiaryDatabaseHandler(
					context);
			List<FoodNutrients> foodNutrients = foodDiaryDb.getFoodList(
					requiredDate, false);
			foodDiaryDb.close();
			// Sums the day's food entries; the "totalCalories" entry is read as a string and
			// parsed below.
			Map<String, String> totalRow = FoodDiaryUtilities
					.calculateTotal(foodNutrients);
			String calConsumed = totalRow.get("totalCalories");

			// get target cals
			HashMap<String, String> calTargets = Utilities
					.getCalTargets(context);
			String s = calTargets.get("cal_consume");
			String cal_postfix;
			Integer cal_consume_target_int, calConsumed_int;
			int remaining_cal;
			// With target 1800, consuming 2100 gives 300 and lbl_over, while 1500 gives 300 and
			// lbl_left; an exact match shows 0 left.
			try {
				cal_consume_target_int = Integer.parseInt(s);
				calConsumed_int = Integer.parseInt(calConsumed);
				if (calConsumed_int > cal_consume_target_int) {
					cal_postfix = context.getResources().getString(
							R.string.lbl_over);
				} else {
					cal_postfix = context.getResources().getString(
							R.string.lbl_left);
				}
				remaining_cal = Math.abs(cal_consume_target_int
						- calConsumed_int);
			} catch (NumberFormatException ex) {
				// If either value is not an integer string, or is null, the widget shows 2000 with
				// lbl_left.
				remaining_cal = 2000;
				cal_postfix = context.getResources()
						.getString(R.string.lbl_left);
			}

			String burned = context.getResources().getString(
					R.string.lbl_burned);
			String cals_lbl = context.getResources()
					.getString(R.string.lbl_cals);

			SharedPreferences pref = context.getSharedPreferences("FitPref", Context.MODE_MULTI_PROCESS);
			boolean newPermGranted = pref.getBoolean("fitNewPermGranted", false);
			// Without the Fit permission flag the stored step count is shown; with it, the step
			// text is left unset here and written later by callback.
			if (!newPermGranted) {
				views.setTextViewText(R.id.textViewTotalWidgetSteps,
						String.valueOf(steps));
			} else {
				// steps arrive later through callback()
				GFitStepCounter fsc = new GFitStepCounter(
						Hearty365AppWidgetProvider.this, date);
				fsc.googleFitStepCounterInit(context);
			}
			views.setTextViewText(R.id.textViewTotalWidgetCalories,
					String.valueOf(Math.round(calories)));

			views.setTextViewText(R.id.textViewTotalWidgetCaloriesIntake,
					String.valueOf(remaining_cal));
			views.setTextViewText(R.id.textViewWidgetCaloriesIntakeText,
					cals_lbl + " " + cal_postfix);
			views.setTextViewText(R.id.textViewWidgetCaloriesText, cals_lbl
					+ " " + burned);
			// Tell the AppWidgetManager to perform an update on the current
			// app widget
			appWidgetManager.updateAppWidget(appWidgetId, views);
		}
	}

	@Override
	public void callback(String lastSyncSteps, String lastSyncCals) {
		// A GFitStepCounter is started for each widget, so each callback writes the steps to every
		// widget id, into the views that onUpdate filled, so their texts and clicks stay.
		final int N = appWidgetIds.length;
		for (int i = 0; i < N; i++) {
			int appWidgetId = appWidgetIds[i];
			views.setTextViewText(R.id.textViewTotalWidgetSteps,
					String.valueOf(lastSyncSteps));
			appWidgetManager.updateAppWidget(appWidgetId, views);
		}
	}
}
