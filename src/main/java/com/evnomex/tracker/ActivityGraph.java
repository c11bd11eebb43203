/*
 * Shows one day of tracked movement as a horizontal timeline, with totals for calories, steps and
 * body fat. A segmented control picks the day through Utilities.getDateContext, and its third
 * button opens a separate calories chart instead. activityGraphView loads the day's automatic and
 * custom entries into the list and listCustom fields. getActivityList then turns them into merged
 * walking, running and custom segments for GraphViewHorizontal, and the view scrolls toward the
 * last entry. getHrActivities groups the same list field by clock hour, so it reflects whichever
 * day was loaded last.
 */
package com.evnomex.tracker;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.evnomex.AddActivity;
import com.evnomex.ICallback;
import com.evnomex.PopUp;
import com.evnomex.R;
import com.evnomex.SummaryGraph;
import com.evnomex.common.Utilities;
import com.evnomex.summaryChart;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

@SuppressLint("SimpleDateFormat")
public class ActivityGraph extends Activity implements AdapterView.OnItemSelectedListener, ICallback {
	SegmentedGroup segmentedActivity;
	GraphViewHorizontal graphView;
	/**
	 * Raw automatic entries and user-entered custom entries for the day last loaded by
	 * activityGraphView, each map holding epoch-millisecond timestamps stored as strings.
	 * getActivityList and getHrActivities both read these fields rather than querying again.
	 */
	ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
	ArrayList<HashMap<String, String>> listCustom = new ArrayList<HashMap<String, String>>();

	int avg_activity = 500;
	boolean Beepeffect;

	Context ctx;
	/**
	 * Day totals from the database; steps is also the value callback shows when the reported step
	 * string is empty or "0".
	 */
	float calories;
	int steps;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_graph);

		ctx = this;

		segmentedActivity = (SegmentedGroup) findViewById(R.id.segmentedActivity);
		segmentedActivity.setTintColor(Color.argb(255, 68, 68, 68));
		RadioButton rb = (RadioButton) findViewById(R.id.button12);
		// Checked before the listener is attached, so this default selection does not itself
		// trigger a redraw or a launch; onResume draws the first graph.
		rb.setChecked(true);

		segmentedActivity
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						View radioButton = segmentedActivity
								.findViewById(checkedId);
						int idx = segmentedActivity.indexOfChild(radioButton);

						// The third segment is not a day but the calories chart: per-day calories
						// are loaded and handed to SummaryGraph instead of redrawing the timeline.
						if (idx == 2) {
							ActivityDatabaseHandler activityDb = new ActivityDatabaseHandler(
									ctx);
							ArrayList<HashMap<String, String>> chartList = activityDb
									.getdailyCalories();
							activityDb.close();

							Intent intent = new Intent(ctx, SummaryGraph.class);
							intent.putExtra("yLabel", "Calories");
							intent.putExtra("graphTitle", "CALORIES BURNDOWN");
							intent.putExtra("graphDetails", chartList);
							intent.putExtra("yMax", 1000);
							intent.putExtra("yMin", 10);
							startActivity(intent);
						} else {
							activityGraphView(idx);
						}
					}
				});

		SharedPreferences app_pref = getSharedPreferences("ServerSyncPref",
				Context.MODE_MULTI_PROCESS);
		boolean popUpStatus = app_pref.getBoolean("trackerPopUp", true);

		// The intro pop-up appears whenever the flag is true or has never been stored, since the
		// default read here is true.
		if (popUpStatus == true) {
			Intent intent = new Intent(this, PopUp.class);
			intent.putExtra("pointerLocation", "trackerPopUp");
			startActivity(intent);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		TextView textView = (TextView) findViewById(R.id.textViewTips);
		textView.setBackgroundResource(R.drawable.ios_grey_button);

		Utilities.setbg(this, "relativeLayoutTrackerActivity", "relative");

		int radioButtonID = segmentedActivity.getCheckedRadioButtonId();
		View radioButton = segmentedActivity.findViewById(radioButtonID);
		int idx = segmentedActivity.indexOfChild(radioButton);

		// Reloads from the database on every resume, so the graph reflects data written while
		// another screen was in front.
		activityGraphView(idx);

		// If the calories segment was left selected, the default button is checked again; that
		// fires the listener, which redraws for that button's index.
		if (idx == 2) {
			RadioButton rb = (RadioButton) findViewById(R.id.button12);
			rb.setChecked(true);
		}

		// Paired with onPause, which passes false, so the flag is true only between resume and
		// pause of this screen.
		Utilities.setAppState(ctx, true);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Utilities.setAppState(ctx, false);
	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu items for use in the action bar
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.add_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	public boolean onOptionsItemSelected(final MenuItem item) {

		// Add menu option opens the add activity screen
		if (item.getItemId() == R.id.addBtn) {
			Intent intent = new Intent(ctx, AddActivity.class);
			intent.putExtra("id", 0);
			ctx.startActivity(intent);

			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}

	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {

		String requiredDate = Utilities.getDateContext(position);

		try {
			// The parsed date is not used; parsing only acts as a check, so an unparseable date
			// string prints a stack trace and nothing is opened or redrawn.
			Date date = new SimpleDateFormat("yyyy-MM-dd").parse(requiredDate);

			if (position == 2) {
				Intent intent = new Intent(this, summaryChart.class);
				startActivity(intent);
			} else {
				activityGraphView(position);
			}

		} catch (ParseException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Rebuilds the screen for the day at the given segment index; a ParseException skips all of it
	 * and leaves the previous content. list and listCustom must be reloaded before
	 * getActivityList, which reads those fields. A new graph view is created on each call and
	 * replaces whatever the frame held.
	 */
	public void activityGraphView(int position) {
		String requiredDate = Utilities.getDateContext(position);

		try {
			Date date = new SimpleDateFormat("yyyy-MM-dd").parse(requiredDate);

			ActivityDatabaseHandler activityDb = new ActivityDatabaseHandler(
					this);

			list = activityDb.getActivities(date.getTime(), false);
			listCustom = activityDb.getCustomActivities(date.getTime(), false);
			calories = activityDb.getCalories(date.getTime());
			steps = activityDb.getSteps(date.getTime());
			activityDb.close();

			ArrayList<HashMap<String, String>> activityTypeList = getActivityList();

			float fatPercent = Utilities.getBodyFat(this);

			TextView textViewBodyFatVal = (TextView) findViewById(R.id.textViewBodyFatVal);
			// Two decimals and a percent sign, e.g. 23.456 becomes "23.46%" in a locale that uses
			// a dot as its decimal separator.
			textViewBodyFatVal.setText(String.format("%.2f%%", fatPercent));

			String textColor = Utilities.getFatColor(this, fatPercent);
			textViewBodyFatVal.setTextColor(Color.parseColor(textColor));

			TextView textViewBodyFat = (TextView) findViewById(R.id.textViewBodyFat);
			textViewBodyFat.setTextColor(Color.parseColor(textColor));

			TextView caloriesInfoTextView = (TextView) findViewById(R.id.textViewTotalCalories);
			caloriesInfoTextView.setText(String.valueOf(Math.round(this.calories)));

			SharedPreferences pref = getSharedPreferences("FitPref", Context.MODE_MULTI_PROCESS);
			boolean fitPermGranted = pref.getBoolean("fitNewPermGranted", false);

			TextView textViewTotalSteps = (TextView) findViewById(R.id.textViewTotalSteps);

			// With the Fit permission flag set, the step text is not filled here; this activity is
			// passed to googleFitStepCounterInit, and callback writes the text. Without the flag,
			// the database count is shown at once.
			if (fitPermGranted) {
				GFitStepCounter stepCounter = new GFitStepCounter(this, date);
				stepCounter.googleFitStepCounterInit(this);
			} else {
				textViewTotalSteps.setText(String.valueOf(this.steps));
			}

			graphView = new GraphViewHorizontal(this);
			graphView.setBackgroundColor(Color.LTGRAY);
			// An alpha of 100 out of 255 leaves the light grey background about 39% opaque.
			graphView.getBackground().setAlpha(100);
			graphView.setActivityList(list, listCustom, activityTypeList, date);

			FrameLayout graphLinearLayout = (FrameLayout) findViewById(R.id.graphFrameLayout);
			graphLinearLayout.removeAllViews();
			graphLinearLayout.addView(graphView);

			HashMap<String, String> tmpMap = new HashMap<String, String>();

			if (list.size() > 0) {

				DisplayMetrics metrics = ctx.getApplicationContext().getResources().getDisplayMetrics();

				float density = metrics.density;
				// A density under 0.5 is replaced by 1 before it scales the scroll offset.
				if (density < 0.5f) {
					density = 1f;
				}

				// Only the last entry of the list sets the scroll target, using its end time.
				tmpMap = list.get(list.size() - 1);

				Date d1 = new Date(Long.parseLong(tmpMap.get("end_timestamp")));
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(d1);

				int hr = calendar.get(Calendar.HOUR_OF_DAY);
				int min = calendar.get(Calendar.MINUTE);

				// The offset is hour/24 of 1440 units, i.e. 60 units per whole hour, times
				// density. For a last end of 14:30 at density 2, hr becomes 12 and 12/24*1440*2 =
				// 1440 pixels; hours 0 and 1 are not reduced.
				if (hr >= 2) {
					hr = hr - 2;
				}

				// Scroll so that the last activity is in view, two hours back
				final int scrollposition = Math.round(hr / 24f * 1440f * density);

				final HorizontalScrollView sv = (HorizontalScrollView) findViewById(R.id.graphScrollView);
				// Posted to the scroll view so the scroll runs after the current UI work, once the
				// newly added graph is in the hierarchy, rather than immediately.
				sv.post(new Runnable() {
					@Override
					public void run() {
						sv.smoothScrollTo(scrollposition, 0);
					}
				});
			}

		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the segment list handed to the graph. Automatic entries are classified by activityAvg
	 * and consecutive same-type entries are merged. Segments overlapping a custom entry, and short
	 * walks, get a "remove" key. The survivors join the custom entries and are sorted by start
	 * time. Automatic segments are new maps, so list is not modified; custom maps are the same
	 * objects as in listCustom.
	 */
	private ArrayList<HashMap<String, String>> getActivityList() {

		HashMap<String, String> tmpMap = new HashMap<String, String>();
		ArrayList<HashMap<String, String>> activityList = new ArrayList<HashMap<String, String>>();

		for (int i = 0; i < list.size(); i++) {

			tmpMap = new HashMap<String, String>();
			tmpMap = list.get(i);

			long start_timestamp = Long.parseLong(tmpMap.get("start_timestamp"));
			long end_timestamp = Long.parseLong(tmpMap.get("end_timestamp"));
			int activityAvg = Integer.parseInt(tmpMap.get("activityAvg"));

			String type = "";

			// Thresholds on activityAvg: 1275 up to 3894 is walking, 3895 and above is running,
			// and anything below 1275 gets no type and is dropped. For example, 2000 gives
			// walking, 4000 running and 1000 nothing.
			if (activityAvg < 3895 && activityAvg >= 1275) {
				type = "walking";
			} else if (activityAvg >= 3895) {
				type = "running";
			}

			if (type.length() > 0) {
				HashMap<String, String> aMap = new HashMap<String, String>();

				aMap.put("start_timestamp", Long.toString(start_timestamp));
				aMap.put("end_timestamp", Long.toString(end_timestamp));
				aMap.put("activity_type", type);

				final int listSize = activityList.size();

				if (listSize > 0) {
					HashMap<String, String> prevMap = new HashMap<String, String>();
					prevMap = activityList.get(listSize - 1);
					// Merges into the previous segment when it has the same type and this entry
					// starts less than 5 minutes (300000 ms) after the previous end, extending
					// that end. Walking 10:00–10:04 followed by walking from 10:07 gives one walk
					// from 10:00 to the second's end; a 5-minute gap or a type change starts a new
					// segment.
					if (prevMap.get("activity_type").equals(type)
							&& (start_timestamp - Long.parseLong(prevMap
									.get("end_timestamp"))) < (1000 * 60 * 5)) {
						prevMap.put("end_timestamp",
								Long.toString(end_timestamp));
						activityList.set(listSize - 1, prevMap);
					} else {
						activityList.add(aMap);
					}
				} else {
					activityList.add(aMap);
				}
			}
		}

		HashMap<String, String> tmpAutoMap = new HashMap<String, String>();
		HashMap<String, String> tmpCustomMap = new HashMap<String, String>();

		for (int i = 0; i < listCustom.size(); i++) {
			tmpCustomMap = new HashMap<String, String>();

			tmpCustomMap = listCustom.get(i);

			long custom_start_timestamp = Long.parseLong(tmpCustomMap
					.get("start_timestamp"));
			long custom_end_timestamp = Long.parseLong(tmpCustomMap
					.get("end_timestamp"));

			for (int j = 0; j < activityList.size(); j++) {
				tmpAutoMap = new HashMap<String, String>();

				tmpAutoMap = activityList.get(j);

				long auto_start_timestamp = Long.parseLong(tmpAutoMap
						.get("start_timestamp"));
				long auto_end_timestamp = Long.parseLong(tmpAutoMap
						.get("end_timestamp"));

				// A segment is marked if it lies strictly inside the custom entry, straddles its
				// start or straddles its end. The comparisons are strict, so a segment that only
				// touches a custom entry at an endpoint is kept.
				if ((auto_start_timestamp > custom_start_timestamp && auto_end_timestamp < custom_end_timestamp)
						|| (auto_start_timestamp < custom_start_timestamp && auto_end_timestamp > custom_start_timestamp)
						|| (auto_start_timestamp < custom_end_timestamp && auto_end_timestamp > custom_end_timestamp)) {
					tmpAutoMap.put("remove", "1");

					activityList.set(j, tmpAutoMap);
				}
			}
		}

		for (int j = 0; j < activityList.size(); j++) {
			tmpAutoMap = new HashMap<String, String>();

			tmpAutoMap = activityList.get(j);

			long auto_start_timestamp = Long.parseLong(tmpAutoMap
					.get("start_timestamp"));
			long auto_end_timestamp = Long.parseLong(tmpAutoMap
					.get("end_timestamp"));

			// Walking segments under 3 minutes (180000 ms), measured after merging, are dropped;
			// running segments of any length stay.
			if ((auto_end_timestamp - auto_start_timestamp) < (1000 * 60 * 3)
					&& tmpAutoMap.get("activity_type").equals("walking")) {
				tmpAutoMap.put("remove", "1");

				activityList.set(j, tmpAutoMap);
			}

		}

		// Custom entries go in first and are always kept; only unmarked automatic segments are
		// appended.
		ArrayList<HashMap<String, String>> activityListFinal = new ArrayList<HashMap<String, String>>(
				listCustom);

		for (int i = 0; i < activityList.size(); i++) {
			tmpAutoMap = new HashMap<String, String>();

			tmpAutoMap = activityList.get(i);

			if (tmpAutoMap.get("remove") == null) {
				activityListFinal.add(tmpAutoMap);
			}
		}

		// Compares the timestamp strings as text, which matches numeric order only while all
		// timestamps have the same number of digits.
		Collections.sort(activityListFinal,
				new Comparator<HashMap<String, String>>() {
					@Override
					public int compare(HashMap<String, String> tmpMap1,
							HashMap<String, String> tmpMap2) {

						String str1 = tmpMap1.get("start_timestamp");
						String str2 = tmpMap2.get("start_timestamp");

						return str1.compareToIgnoreCase(str2);
					}
				});

		return activityListFinal;
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	/**
	 * Groups the raw entries in list into HrActivity objects, one per run of consecutive entries
	 * within the same clock hour, splitting an entry that crosses an hour boundary. An empty list
	 * gives an empty result, and every emitted group holds at least one entry.
	 */
	public List<HrActivity> getHrActivities() {

		List<HrActivity> activityList = new ArrayList<HrActivity>();
		HashMap<String, String> tmpMap = new HashMap<String, String>();
		ArrayList<HashMap<String, String>> tmpList = new ArrayList<HashMap<String, String>>();

		for (int i = 0; i < list.size(); i++) {

			tmpMap = new HashMap<String, String>();
			tmpMap = list.get(i);

			long startTimestamp = Long.parseLong(tmpMap.get("start_timestamp"));
			long endTimestamp = Long.parseLong(tmpMap.get("end_timestamp"));

			Date d1 = new Date(startTimestamp);
			Date d2 = new Date(endTimestamp);

			Calendar calendar = Calendar.getInstance();
			calendar.setTime(d1);
			int start_hr = calendar.get(Calendar.HOUR_OF_DAY);
			// An entry starting in another hour than the pending group's emits that group first.
			if (tmpList.size() > 0) {
				calendar.setTime(new Date(Long.parseLong(tmpList.get(0).get("start_timestamp"))));
				if (calendar.get(Calendar.HOUR_OF_DAY) != start_hr) {
					activityList.add(new HrActivity(tmpList));
					tmpList = new ArrayList<HashMap<String, String>>();
				}
			}
			calendar.setTime(d2);
			int end_hr = calendar.get(Calendar.HOUR_OF_DAY);

			// Same-hour entries accumulate in tmpList; a group is emitted at a new hour, at a split
			// or at the last entry.
			if (start_hr == end_hr) {
				tmpList.add(tmpMap);

				if (i == list.size() - 1) {
					activityList.add(new HrActivity(tmpList));
				}
			} else {
				// Split an activity that crosses an hour boundary
				int end_min = calendar.get(Calendar.MINUTE);
				int end_sec = calendar.get(Calendar.SECOND);

				// The first piece ends one second before the end hour begins: an end of 10:25:30
				// becomes 09:59:59, keeping the end's milliseconds.
				long newEndTimestamp = endTimestamp - (end_min * 60 * 1000)
						- (end_sec * 1000) - 1000 ;

				// The first piece is a copy, so the entry held in list keeps its end; the copy below
				// keeps the second piece separate.
				tmpMap = new HashMap<String, String>(tmpMap);
				tmpMap.put("end_timestamp", Long.toString(newEndTimestamp));
				tmpList.add(tmpMap);
				
				activityList.add(new HrActivity(tmpList));
				tmpList = new ArrayList<HashMap<String, String>>();
				tmpMap = new HashMap<String, String>(tmpMap);

				// The second piece starts at the boundary itself, 10:00:00 in that example, and
				// runs to the original end; it opens the new pending group so later entries in
				// that hour join it.
				newEndTimestamp = (newEndTimestamp + 1000);

				tmpMap.put("start_timestamp", Long.toString(newEndTimestamp));
				tmpMap.put("end_timestamp", Long.toString(endTimestamp));
				
				tmpList.add(tmpMap);

				if (i == list.size() - 1) {
					activityList.add(new HrActivity(tmpList));
				}
			}
		}

		return activityList;
	}

	private void startCursorThread() {
		new Thread(new Runnable() {
			public void run() {

				while (!Thread.interrupted())
					try {
						Thread.sleep(1000);
						runOnUiThread(new Runnable() // start actions in UI
														// thread
						{
							public void run() {
								Spinner s = (Spinner) findViewById(R.id.segmentedActivity);
								if (s.getSelectedItemPosition() == 0) {
									Date d = new Date();
									Calendar calendar = Calendar.getInstance();
									calendar.setTime(d);
									int currentSec = calendar
											.get(Calendar.SECOND);

									if (currentSec == 1) {

										Calendar c = Calendar.getInstance();
										SimpleDateFormat df = new SimpleDateFormat(
												"dd-MM-yyyy");
										String formattedDate = df.format(c
												.getTime());

										try {
											Date date = df.parse(formattedDate);

											ActivityDatabaseHandler activityDb = new ActivityDatabaseHandler(
													ctx);

											list = activityDb.getActivities(
													date.getTime(), false);

											activityDb.close();

											graphView.initialDrawingIsPerformed = false;
											graphView.invalidate();
										} catch (ParseException e) {
											e.printStackTrace();
										}

									}

									if (currentSec % 2 == 0) {
										graphView.updateState(
												calendar.getTimeInMillis(),
												avg_activity, Beepeffect);
										graphView.invalidate();
										Beepeffect = true;
									} else {
										if (Beepeffect) {
											graphView
													.updateState(
															calendar.getTimeInMillis(),
															avg_activity,
															Beepeffect);
											graphView.invalidate();
											Beepeffect = false;
										}
									}
								}
							}
						});
					} catch (InterruptedException e) {
					}
			}
		}).start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
	}

	/**
	 * ICallback entry point; activityGraphView hands this activity to GFitStepCounter.
	 */
	public void callback(String steps, String weight) {
		TextView textViewTotalSteps = (TextView) findViewById(R.id.textViewTotalSteps);

		// An empty or "0" step string falls back to the database count held in the steps field.
		if (steps.equals("") || steps.equals("0")) {
			textViewTotalSteps.setText(String.valueOf(this.steps));
		} else {
			textViewTotalSteps.setText(String.valueOf(steps));
		}

		Log.d("weight", weight);

		// A weight other than "0" or empty is committed synchronously to UserPref, then the body
		// fat text and colour are refreshed as in activityGraphView.
		if (!weight.equals("0") && !weight.isEmpty()) {
			SharedPreferences pref = getSharedPreferences("UserPref",
					Context.MODE_MULTI_PROCESS);
			SharedPreferences.Editor edit = pref.edit();
			edit.putString("weight", weight);
			edit.commit();

			float fatPercent = Utilities.getBodyFat(this);

			TextView textViewBodyFatVal = (TextView) findViewById(R.id.textViewBodyFatVal);
			textViewBodyFatVal.setText(String.format("%.2f%%", fatPercent));

			String textColor = Utilities.getFatColor(this, fatPercent);
			textViewBodyFatVal.setTextColor(Color.parseColor(textColor));

			TextView textViewBodyFat = (TextView) findViewById(R.id.textViewBodyFat);
			textViewBodyFat.setTextColor(Color.parseColor(textColor));
		}
	}

	/**
	 * The pressed background set here is reset in onResume when this screen returns from the
	 * pop-up.
	 */
	public void tipsClicked(View v) {

		v.setBackgroundResource(R.drawable.ios_grey_button_select);

		Intent intent = new Intent(this, PopUp.class);
		intent.putExtra("pointerLocation", "tipsPopUp");

		startActivity(intent);
	}
}
