/*
 * Form for one custom activity: a type, a start time and a length in minutes. With id 0 the form
 * starts empty and a save inserts a row. Otherwise onCreate loads the stored row, fills the form
 * from its timestamps and keeps its calendar day, and a save updates that row. Save and delete
 * both call updateAvgActivity before closing the screen. A save also sends the span to Google Fit
 * when FitPref records that the permission was granted.
 */
package com.evnomex;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TimePicker;
import android.widget.Toast;

import com.evnomex.common.InsertAndVerifyActivityTask;
import com.evnomex.common.Utilities;
import com.evnomex.tracker.ActivityDatabaseHandler;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.fitness.Fitness;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * Adds a custom activity (extra "id" 0) or edits and deletes the one with that id.
 */
public class AddActivity extends Activity {
	/**
	 * TYPES and AVGS are parallel by spinner position, so the chosen index picks both the stored
	 * type name and the number passed to the calorie and step helpers.
	 */
	static final String[] TYPES = {"still", "walking", "running"};
	static final int[] AVGS = {500, 1500, 4500};

	/**
	 * 0 means a new activity; any other value is the row id read from the intent.
	 */
	int id;
	/**
	 * Local midnight of the day the activity belongs to; saveClicked adds the picked hour and
	 * minute to it.
	 */
	Date day;
	Spinner typeSpinner;
	TimePicker startPicker;
	EditText minutesText;
	GoogleApiClient mClient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add);

		typeSpinner = (Spinner) findViewById(R.id.spinnerActivityType);
		typeSpinner.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, TYPES));
		startPicker = (TimePicker) findViewById(R.id.timePickerStart);
		minutesText = (EditText) findViewById(R.id.editTextMinutes);

		id = getIntent().getIntExtra("id", 0);
		if (id == 0) {
			// A new activity is for today.
			try {
				day = new SimpleDateFormat("yyyy-MM-dd").parse(Utilities.getDateContext(1));
			} catch (ParseException e) {
				day = new Date();
			}
			findViewById(R.id.deleteActivityBtn).setVisibility(View.GONE);
		} else {
			ActivityDatabaseHandler activityDb = new ActivityDatabaseHandler(this);
			HashMap<String, String> map = activityDb.getIndCustomActivities(id);
			activityDb.close();

			long start = Long.parseLong(map.get("start_timestamp"));
			long end = Long.parseLong(map.get("end_timestamp"));
			typeSpinner.setSelection(Arrays.asList(TYPES).indexOf(map.get("activity_type")));
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(start);
			startPicker.setCurrentHour(c.get(Calendar.HOUR_OF_DAY));
			startPicker.setCurrentMinute(c.get(Calendar.MINUTE));
			// Whole minutes, truncated: a span of 5,430,000 ms shows as 90.
			minutesText.setText(String.valueOf((end - start) / 60000));
			// An edited activity stays on its own day.
			c.set(Calendar.HOUR_OF_DAY, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MILLISECOND, 0);
			day = c.getTime();
		}
	}

	public void saveClicked(View v) {
		// Text that does not parse leaves 0, so it is rejected below with the same prompt as an
		// empty or non-positive entry.
		int minutes = 0;
		try {
			minutes = Integer.parseInt(minutesText.getText().toString());
		} catch (NumberFormatException e) {
		}
		if (minutes <= 0) {
			Toast.makeText(this, "Enter the minutes", Toast.LENGTH_SHORT).show();
			return;
		}
		int pos = typeSpinner.getSelectedItemPosition();

		Calendar c = Calendar.getInstance();
		c.setTime(day);
		// Seconds and milliseconds stay zero from day, so the start falls on a whole minute.
		c.set(Calendar.HOUR_OF_DAY, startPicker.getCurrentHour());
		c.set(Calendar.MINUTE, startPicker.getCurrentMinute());
		long start = c.getTimeInMillis();
		// The long literal keeps the product in long arithmetic; 30 minutes gives end = start +
		// 1,800,000.
		long end = start + minutes * 60000L;

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("start_timestamp", Long.toString(start));
		map.put("end_timestamp", Long.toString(end));
		map.put("activityAvg", Integer.toString(AVGS[pos]));
		map.put("activity_type", TYPES[pos]);
		// Calories and steps per minute, times minutes.
		map.put("calories", Float.toString(Utilities.get_activity_calories(AVGS[pos], this) * minutes));
		map.put("steps", Integer.toString(Utilities.get_activity_steps(AVGS[pos], this, minutes)));

		ActivityDatabaseHandler activityDb = new ActivityDatabaseHandler(this);
		if (id == 0) {
			activityDb.addCustomActivity(map);
		} else {
			// The id in the map tells updateCustomActivity which row to overwrite.
			map.put("id", Integer.toString(id));
			activityDb.updateCustomActivity(map);
		}
		activityDb.updateAvgActivity();
		activityDb.close();

		// Google Fit receives the span only when GFitActivity has recorded a granted permission.
		if (getSharedPreferences("FitPref", Context.MODE_MULTI_PROCESS).getBoolean("fitNewPermGranted", false)) {
			insertIntoFit(start, end, TYPES[pos]);
		}
		finish();
	}

	public void deleteClicked(View v) {
		ActivityDatabaseHandler activityDb = new ActivityDatabaseHandler(this);
		activityDb.deleteCustomActivity(id);
		activityDb.updateAvgActivity();
		activityDb.close();
		finish();
	}

	/**
	 * finish() runs right after this call, so the connection and the task outlive the activity;
	 * they hold only the application context.
	 */
	private void insertIntoFit(final long start, final long end, final String type) {
		final Context appCtx = getApplicationContext();
		// The callback reads mClient, so the built client is stored in the field before connect()
		// can deliver onConnected.
		mClient = new GoogleApiClient.Builder(appCtx)
				.addApi(Fitness.API)
				.addScope(new Scope("https://www.googleapis.com/auth/fitness.activity.write"))
				.addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
					@Override
					public void onConnected(Bundle bundle) {
						new InsertAndVerifyActivityTask(appCtx, mClient, start, end, type).execute();
					}

					@Override
					public void onConnectionSuspended(int i) {
					}
				})
				.build();
		mClient.connect();
	}
}
