/*
 * Writes one day's calorie totals into Google Fit from a background thread. doInBackground works
 * out the day's start and end, then reads calories consumed from the food diary and calories
 * expended from the activity store. It calls insertCalories for each total over the same span. The
 * caller passes a connected client, and this task disconnects it after the inserts.
 */
package com.evnomex.common;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.evnomex.foodDiary.FoodDiaryDatabaseHandler;
import com.evnomex.foodDiary.FoodDiaryUtilities;
import com.evnomex.tracker.ActivityDatabaseHandler;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * An async task that inserts yesterday's calories consumed (food diary total) and expended
 * (activity total) into the History API, then disconnects the client.
 */
public class InsertAndVerifyCaloriesTask extends AsyncTask<Void, Void, Void> {

	public static final String TAG = "Hearty365";
	Context ctx;
	GoogleApiClient client;

	public InsertAndVerifyCaloriesTask(Context context, GoogleApiClient mClient) {
		ctx = context;
		client = mClient;
	}

	@Override
	protected Void doInBackground(Void... params) {
		// The date string is parsed in local time, so startTime is that day's local midnight.
		String requiredDate = Utilities.getDateContext(0);
		Date date;
		try {
			date = new SimpleDateFormat("yyyy-MM-dd").parse(requiredDate);
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		}
		// Yesterday from its local midnight to the next one, the range GoogleFitAlarm.deleteData
		// clears.
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		long startTime = cal.getTimeInMillis();
		// Adding a calendar day, not a fixed 86,400,000 ms, keeps the end on the next midnight
		// across a daylight-saving change.
		cal.add(Calendar.DAY_OF_YEAR, 1);
		long endTime = cal.getTimeInMillis();

		FoodDiaryDatabaseHandler foodDb = new FoodDiaryDatabaseHandler(ctx);
		// calculateTotal gives the total as a string, which is parsed to a float at the insert.
		String consumed = FoodDiaryUtilities.calculateTotal(foodDb.getFoodList(requiredDate, false)).get("totalCalories");
		foodDb.close();

		ActivityDatabaseHandler activityDb = new ActivityDatabaseHandler(ctx);
		float expended = activityDb.getCalories(startTime);
		activityDb.close();

		// Because of &&, the expended total is not sent when the consumed insert fails.
		if (insertCalories(DataType.TYPE_CALORIES_CONSUMED, Float.parseFloat(consumed), startTime, endTime)
				&& insertCalories(DataType.TYPE_CALORIES_EXPENDED, expended, startTime, endTime)) {
			Log.i(TAG, "Calories insert was successful!");
		}
		client.disconnect();
		return null;
	}

	/**
	 * Builds a raw data source for this package and the given type, adds one point from startTime
	 * to endTime with its calories field set, and inserts it. Returns whether the History API
	 * reported success.
	 */
	private boolean insertCalories(DataType dataType, float calories, long startTime, long endTime) {
		DataSource dataSource = new DataSource.Builder()
				.setAppPackageName(ctx)
				.setDataType(dataType)
				.setName(TAG + " - calories")
				.setType(DataSource.TYPE_RAW)
				.build();
		DataSet dataSet = DataSet.create(dataSource);
		DataPoint dataPoint = dataSet.createDataPoint()
				.setTimeInterval(startTime, endTime, TimeUnit.MILLISECONDS);
		dataPoint.getValue(Field.FIELD_CALORIES).setFloat(calories);
		dataSet.add(dataPoint);

		// await blocks this background thread for up to a minute; a timeout gives an unsuccessful
		// status, so the method returns false.
		com.google.android.gms.common.api.Status insertStatus = Fitness.HistoryApi.insertData(client, dataSet).await(1, TimeUnit.MINUTES);
		if (!insertStatus.isSuccess()) {
			Log.i(TAG, "There was a problem inserting the calories dataset.");
		}
		return insertStatus.isSuccess();
	}
}
