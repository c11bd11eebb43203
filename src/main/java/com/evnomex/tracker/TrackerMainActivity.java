/*
 * Hosts the activity grid under a spinner that offers today, yesterday or the admin screen, and
 * keeps today's grid live. A background thread wakes every second and posts work to the UI thread.
 * While the first spinner entry is selected, that work reloads today's activities and calories
 * whenever the minute changes, then toggles the current-minute cell between two intensities each
 * second. Spinner selections either load the chosen day into the grid or start AdminPanelCalories,
 * and onDestroy interrupts the thread to end the loop.
 */
package com.evnomex.tracker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ParseException;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.Spinner;

import com.facebook.Session;
import com.evnomex.R;
import com.evnomex.common.Utilities;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class TrackerMainActivity extends Activity implements AdapterView.OnItemSelectedListener {

	GridView gridView;
	Context ctx;
	ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
	String[] array_spinner;
	float calories;
	boolean Beepeffect;
	private FrameLayout container;
	Thread th;
	/**
	 * Starts at -1, which no minute matches, so the first tick with Today selected loads data.
	 */
	int loadedMinute = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tracker_activity_main);
		
		ctx = this;
		
		gridView = new GridView(this);
		gridView.setBackgroundColor(Color.WHITE);
		
		array_spinner=new String[3];
	    array_spinner[0]="Today";
	    array_spinner[1]="Yesterday";
	    array_spinner[2]="Admin";
	    Spinner s = (Spinner) findViewById(R.id.gridSpinner);
	    ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, array_spinner);
	    s.setAdapter(adapter);
	    s.setOnItemSelectedListener(this);
	    
	    container = (FrameLayout) findViewById(R.id.frameLayoutGrid);
	    container.addView(gridView);
		
		
		// Database reads and view updates run inside runOnUiThread, so this thread only paces the
		// ticks. An interrupt during sleep ends it.
		th = new Thread(new Runnable() {
			@Override
			public void run() {
				while (!Thread.interrupted()) {
					try {
						Thread.sleep(1000);
						runOnUiThread(new Runnable() // start actions in UI
														// thread
								{
									@Override
									public void run() {
										Spinner s = (Spinner) findViewById(R.id.gridSpinner);
										if(s.getSelectedItemPosition()==0) {
											
											Date d = new Date();
									    	Calendar calendar = Calendar.getInstance();
											calendar.setTime(d); 
											
											int currentSec = calendar.get(Calendar.SECOND);
											if(calendar.get(Calendar.MINUTE) != loadedMinute) {
												loadedMinute = calendar.get(Calendar.MINUTE);
												Calendar c = Calendar.getInstance();
												// Formatting to day-month-year and parsing back
												// drops the time of day and gives local midnight.
												// For example, 14:37:22 becomes 00:00:00 of the same
												// day, which is the key passed to getActivities and
												// getCalories.
												SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
												String formattedDate = df.format(c.getTime());
												Date date;
												try {
													date = df.parse(formattedDate);
													ActivityDatabaseHandler activityDb = new ActivityDatabaseHandler(ctx);
													list = activityDb.getActivities(date.getTime(), false);
													calories = activityDb.getCalories(date.getTime());
													activityDb.close();
													
													// The adapter is rebuilt so the first entry shows
													// today's calories rounded to a whole number, e.g.
													// 152.6 becomes 153.
													array_spinner=new String[3];
													array_spinner[0]="Today - "+Math.round(calories)+" calories";
													array_spinner[1]="Yesterday";
													array_spinner[2]="Admin";
													s = (Spinner) findViewById(R.id.gridSpinner);
													ArrayAdapter<String> adapter;
													adapter = new ArrayAdapter<String>(ctx, android.R.layout.simple_spinner_item, array_spinner);
													s.setAdapter(adapter);
													// Clearing the flag before invalidate makes the grid
													// rebuild its cached bitmap from the new list.
													gridView.initialDrawingIsPerformed = false;
													gridView.setActivityList(list);
													gridView.invalidate();
												} 
												catch (ParseException e) {
													e.printStackTrace();
												} catch (java.text.ParseException e) {
													e.printStackTrace();
												}
											}
										
											// Even seconds draw the current minute at 1000 (alpha
											// 80) and set Beepeffect. The next odd second draws it
											// at 5000 (alpha 255) and clears the flag, so seconds
											// 10, 11 and 12 give 1000, 5000 and 1000. If two odd
											// seconds arrive in a row, the second does nothing
											// because Beepeffect is already false.
											if(currentSec % 2 == 0) {
												gridView.updateState(calendar.getTimeInMillis(), 1000);
												gridView.invalidate();
												Beepeffect = true;
											}
											else if(Beepeffect) {
												gridView.updateState(calendar.getTimeInMillis(), 5000);
												gridView.invalidate();
												Beepeffect = false;
											}
										}	
									}
								});
					} catch (InterruptedException ie) {
						return;
					}
				}
			}
		});

		th.start();
		
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		th.interrupt();
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		
		super.onSaveInstanceState(outState);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Menu handling goes to Utilities.getMenuOptions with the item id and the active Session.
		int id = item.getItemId();
		Session session = Session.getActiveSession();
		
		/*
		 * Process menu options
		 */
		Utilities.getMenuOptions(this, id, session);

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos,
			long id) {
		
		// Uses the same midnight step as the timer: today's date is formatted and parsed back, so
		// currentTimestamp starts at local midnight today.
		Calendar c = Calendar.getInstance();
		SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
		String formattedDate = df.format(c.getTime());
		Date date;
		try {
			date = df.parse(formattedDate);
			ActivityDatabaseHandler activityDb = new ActivityDatabaseHandler(ctx);
			
			long currentTimestamp = date.getTime();
			if(pos==1) {
				// One calendar day back, so position 1 loads yesterday's midnight even across a
				// daylight saving change.
				c.setTime(date);
				c.add(Calendar.DAY_OF_YEAR, -1);
				currentTimestamp = c.getTimeInMillis();
			}
			
			list = activityDb.getActivities(currentTimestamp, false);	
			activityDb.close();
			
			// Position 2 opens the admin screen and passes the chosen midnight as a decimal string
			// extra named timestamp. In that case the list loaded above is not given to the grid.
			if(pos==2) {
				Intent intent = new Intent(TrackerMainActivity.this, AdminPanelCalories.class);
				
				intent.putExtra("timestamp", Long.toString(currentTimestamp));
				
				startActivity(intent);
			} else {
				gridView.initialDrawingIsPerformed = false;
				gridView.setActivityList(list);
				gridView.invalidate();
			}
			
			
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (java.text.ParseException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}
	
    
}
