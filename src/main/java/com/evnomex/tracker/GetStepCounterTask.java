/*
 * Runs two Google Fit history reads off the UI thread with a client that GFitStepCounter has
 * already connected. The first read covers step-count deltas for the day starting at startDate.
 * The second covers weight samples for the 30 days ending one day after startDate. Steps are
 * summed and the last weight value seen is kept. Then the client is disconnected, and
 * onPostExecute hands both values to the ICallback as strings on the UI thread.
 */
package com.evnomex.tracker;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.result.DataReadResult;
import com.evnomex.ICallback;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class GetStepCounterTask extends AsyncTask<String, String, String> {

	public static final String TAG = "Hearty365";
	/**
	 * Running total across every returned data point.
	 */
	int steps = 0;
	/**
	 * Overwritten by each weight point, so the last one returned is kept, in kilograms.
	 */
	float weight = 0;
	// A read that fails or times out is handed on as "" instead of a count.
	boolean stepsRead = false;
	boolean weightRead = false;
	Context ctx;
	ICallback ic;
	Date startDate;
	GoogleApiClient client;
	private static final String DATE_FORMAT = "yyyy.MM.dd HH:mm:ss";

	public GetStepCounterTask(ICallback ic,
			GoogleApiClient mClient,Date date) {
		super();
		this.ic = ic;
		this.client = mClient;
		this.startDate = date;
	}

	@Override
	protected String doInBackground(String... params) {
		DataReadRequest readRequestSteps = queryStepData();
		Log.i("BasicHistoryApi", "Cal Con response");
		DataReadResult dataReadResult = Fitness.HistoryApi
				.readData(client, readRequestSteps).await(1, TimeUnit.MINUTES);
		stepsRead = dataReadResult.getStatus().isSuccess();

		if (dataReadResult.getDataSets().size() > 0) {
			for (DataSet dataSet : dataReadResult.getDataSets()) {
				SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT);
				for (DataPoint dp : dataSet.getDataPoints()) {
					for (Field field : dp.getDataType().getFields()) {

						// Adds every field value of each point into one total.
						steps += dp.getValue(field).asInt();

					}
				}
			}
		}
		
		DataReadRequest readRequestWeight = queryWeightData();
		Log.i("BasicHistoryApi", "Weight response");
		DataReadResult weightReadResult = Fitness.HistoryApi
				.readData(client, readRequestWeight).await(1, TimeUnit.MINUTES);
		weightRead = weightReadResult.getStatus().isSuccess();

		if (weightReadResult.getDataSets().size() > 0) {
			for (DataSet dataSet : weightReadResult.getDataSets()) {
				SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT);
				for (DataPoint dp : dataSet.getDataPoints()) {
					for (Field field : dp.getDataType().getFields()) {
						weight = dp.getValue(field).asFloat();
					}
				}
			}
		}
		// Both reads are done at this point, so the client is released; it must be connected again
		// before another task can use it.
		client.disconnect();
		Log.i("BasicHistoryApi", "disconnected");
		// Results are passed on through fields read by onPostExecute, not through the return
		// value.
		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		
		// Google Fit weight is in kilograms and is sent as pounds, e.g. 70 kg gives 154. A missing
		// weight is sent as "0", a failed read as "".
		ic.callback(stepsRead ? Integer.toString(steps) : "", weightRead ? Integer.toString(Math.round(weight*(float) 2.20462)) : "");
	}

	private DataReadRequest queryStepData() {
		Calendar cal = Calendar.getInstance();
		cal.setTime(startDate);
		long startTime = cal.getTimeInMillis();
		// A one-day window starting at startDate's exact instant, e.g. midnight to the next
		// midnight when startDate is a midnight.
		cal.add(Calendar.DAY_OF_YEAR, 1);
		long endTime = cal.getTimeInMillis();

		SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT);

		DataReadRequest readRequest = new DataReadRequest.Builder()
				.read(DataType.TYPE_STEP_COUNT_DELTA)
				.setTimeRange(startTime, endTime, TimeUnit.MILLISECONDS)
				.build();

		return readRequest;
	}
	
	private DataReadRequest queryWeightData() {
		Calendar cal = Calendar.getInstance();
		cal.setTime(startDate);
		cal.add(Calendar.DAY_OF_YEAR, 1);
		long endTime = cal.getTimeInMillis();
		// Moving back 30 days from startDate + 1 day puts the start 29 days before startDate,
		// which gives a 30-day window.
		cal.add(Calendar.DAY_OF_YEAR, -30);
		long startTime = cal.getTimeInMillis();

		SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT);

		DataReadRequest readRequest = new DataReadRequest.Builder()
				.read(DataType.TYPE_WEIGHT)
				.setTimeRange(startTime, endTime, TimeUnit.MILLISECONDS)
				.build();

		return readRequest;
	}

}
