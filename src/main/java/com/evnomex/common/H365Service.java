/*
 * Tracks movement from the accelerometer, taking about one sample per second and keeping a running
 * mean of the absolute change on each axis, scaled by 1000. When a minute starts, or after 120
 * samples, it turns the window into a record with start and end times, the average, calories and
 * steps, and appends it to the pending list. The list goes to ActivityDatabaseHandler in a fixed
 * order of calls. That happens when the app is in the foreground, after about 3590 samples in the
 * background, on critical memory trim, and on destroy. onCreate starts three alarms and onDestroy
 * cancels them.
 */
package com.evnomex.common;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Debug;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.evnomex.HomeActivity;
import com.evnomex.R;
import com.evnomex.tracker.ActivityDatabaseHandler;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * Service that tracks the user's activity from the accelerometer
 */
public class H365Service extends Service implements SensorEventListener{

	/**
	 * Binding is not supported; the service only runs as a started service.
	 */
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	
	private SensorManager sensorManager;
	/**
	 * Wall-clock time of the last sample that was processed, used to drop events that arrive
	 * within 990 ms of it.
	 */
	long sensorTimeStamp = 0;
	double ax, ay, az;   // these are the acceleration in x,y and z axis
	/**
	 * Scales differences in m/s² before rounding, so a change of 0.0123 becomes 12.
	 */
	int multiplier = 1000; //for converting to integer 
	/**
	 * Stops a second record in the same minute: it is cleared after a store and set again once the
	 * second passes 5.
	 */
	boolean canvasRevalidateFlag = true;
	
	// Activity tracking state
	double avg_diff_ax, avg_diff_ay, avg_diff_az;
	/**
	 * Samples in the current window; 0 means the next sample seeds a new window and its start
	 * time.
	 */
	int count=0,activityId;
	public int new_avg;
	long timestamp; 
	/**
	 * Pending records, each a map of string values, kept until they are flushed to the database.
	 */
	ArrayList<HashMap<String, String>> list =  new ArrayList<HashMap<String, String>>();
	String weight, weightType;
	/**
	 * Samples since the last flush; at about one per second, 3590 is roughly an hour.
	 */
	int bgCount = 0;
	boolean Beepeffect;
	Alarm alarm = new Alarm();
	NotificationAlarm nAlarm = new NotificationAlarm();
	GoogleFitAlarm fitAlarm = new GoogleFitAlarm();

	@Override
	public void onCreate() {

		// Each alarm is cancelled again in onDestroy with the same context.
		alarm.SetAlarm(this);
		nAlarm.SetAlarm(this);
		fitAlarm.SetAlarm(this);
		
		//Register the sensors
          sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
          // Requests a 500000 µs sampling period; onSensorChanged still throttles by wall-clock
          // time.
          sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), 500000);
	}

	@Override
	public void onDestroy() {

		super.onDestroy();
		
		//save the activities before exiting to DB
		if (list.size() > 0) {
			// Same flush order as every other flush site: insert the records, correct errors,
			// recompute the average, prune the table, then close.
			ActivityDatabaseHandler activityDb = new ActivityDatabaseHandler(this);
			activityDb.updateActivities(list);
			activityDb.fixActivityErrors();
			activityDb.updateAvgActivity();
			activityDb.cleanActivityTable();
			activityDb.close();
			list.clear();
			bgCount = 0;
		}
		alarm.CancelAlarm(this);
		nAlarm.CancelAlarm(this);
		fitAlarm.CancelAlarm(this);
		     		  		
		this.stopSelf();
		sensorManager.unregisterListener(this);
	}	
	
	@Override
	public void onTrimMemory(int level){

		//if memory warning save & clear activity list
		if(level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL || level == ComponentCallbacks2.TRIM_MEMORY_COMPLETE)
		{
            // Memory is released only at the two most severe trim levels, and only if records are
            // pending.
            if (list.size() > 0) {
    			ActivityDatabaseHandler activityDb = new ActivityDatabaseHandler(this);
    			activityDb.updateActivities(list);
    			activityDb.fixActivityErrors();
    			activityDb.updateAvgActivity();
    			activityDb.cleanActivityTable();
    			activityDb.close();
    			list.clear();
    			bgCount = 0;
    			
    			System.gc();
            }
		}
	
	}
	
	// handle start request
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to restart the service after it is killed, which runs
		// onCreate again to re-register the sensor and the alarms.
		return START_STICKY;
	}
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		// can be safely ignored
		
	}
	
	@Override
	public void onSensorChanged(SensorEvent event) {
		
	  //Grab the accelerometer event
      if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
    	  
    	  long newSensorTimeStamp = System.currentTimeMillis();
    	  
    	  //Try to reduce frequency to once per second
    	  if (newSensorTimeStamp > sensorTimeStamp + 990){
    		  
    		  //Refresh sensor timestamp
    		  sensorTimeStamp = newSensorTimeStamp;
    		  
    		//Update old values and store new values 
    		double old_ax = ax;
    		double old_ay = ay;
    		double old_az = az;
    		
    	  	ax = event.values[0];
    	  	ay = event.values[1];
    	  	az = event.values[2];
    	  	
			// The axes start at 0, so the first sample's difference is the full reading; gravity
			// alone, about 9.81, gives 9810.
			int diff_ax =  (int) Math.abs(Math.round( (ax-old_ax) * multiplier));
			int diff_ay =  (int) Math.abs(Math.round( (ay-old_ay) * multiplier));
			int diff_az =  (int) Math.abs(Math.round( (az-old_az) * multiplier));
			
			boolean isForeground = isForeground();
			
			bgCount++;
			
			// The first sample of a window seeds the averages and the start time but does not set
			// new_avg.
			if(count == 0){
			avg_diff_ax = diff_ax;
			avg_diff_ay = diff_ay;
			avg_diff_az = diff_az;
			timestamp = System.currentTimeMillis();
			count++;
			
			}else{
				// Incremental mean: an average of 100 over 3 samples plus a new 200 gives
				// (300+200)/4 = 125.
				avg_diff_ax = (avg_diff_ax*count + diff_ax)/(count+1);
				avg_diff_ay = (avg_diff_ay*count + diff_ay)/(count+1);
				avg_diff_az = (avg_diff_az*count + diff_az)/(count+1);
				count++;
				// Mean of the three axis averages, truncated to int; this drives calories and
				// steps.
				new_avg = (int) ((avg_diff_ax + avg_diff_ay + avg_diff_az)/3.0);	
				Date d = new Date();
    		     	Calendar calendar = Calendar.getInstance();
    		     	calendar.setTime(d);
    		     	int currentSec = calendar.get(Calendar.SECOND);
    		     	// Store an activity record at the start of each minute or after 120 samples
    		     	if((currentSec != 0 && count < 120) || !canvasRevalidateFlag){
    		     		// While a record is skipped, the flag is re-armed after second 5, so the
    		     		// next sample at second 0 can store.
    		     		if(currentSec > 5){
    		     			canvasRevalidateFlag = true;
    		     		}
    		     	}else{          	
    		    		// Resetting count makes the next sample start a fresh window with a new
    		    		// start timestamp.
    		    		count = 0;
    		    		long new_timestamp = System.currentTimeMillis();
    		    		// Window length in minutes; 60500 ms gives about 1.0083.
    		    		float minDiff = (new_timestamp - timestamp)/(1000*60f);
    		    		HashMap<String, String> newMap = new HashMap<String, String>();
    		    		newMap.put("start_timestamp",String.valueOf(timestamp));
    		    		newMap.put("end_timestamp", String.valueOf(new_timestamp));
    		    		newMap.put("activityAvg",String.valueOf(new_avg));
    		    		// Calories per minute times the window length in minutes.
    		    		newMap.put("calories",String.valueOf(get_activity_calories(new_avg)*minDiff));
    		    		newMap.put("status", "dirty");
    		    		newMap.put("steps", String.valueOf(get_activity_steps(new_avg, minDiff)));	
    		    		list.add(newMap);
    		    		
					// In the background, records collect until bgCount passes 3590.
					if(isForeground || bgCount > (3590)){
    		 	        	ActivityDatabaseHandler activityDb = new ActivityDatabaseHandler(this);
    		 	        	activityDb.updateActivities(list);
                			activityDb.fixActivityErrors();
    		 	        	activityDb.updateAvgActivity();
    		 	        	activityDb.cleanActivityTable();
    		 	        	activityDb.close();
    		 	        	list.clear();
    		 	        	bgCount = 0;
    		 	        	
    		 	        	System.gc();
    		 	   		}

            			// Blocks another store until the second exceeds 5.
            			canvasRevalidateFlag = false;
    		     	}       	
			}	
    			
	    			// Runs for every processed sample, so records saved up in the background are
	    			// flushed as soon as the foreground flag reads true.
	    			if(isForeground && list.size() > 0) {
	    				//Save data list to DB
	 	        	ActivityDatabaseHandler activityDb = new ActivityDatabaseHandler(this);
    			
		 	        	activityDb.updateActivities(list);
		 	        	activityDb.fixActivityErrors();
		 	        	activityDb.updateAvgActivity();
		 	        	activityDb.cleanActivityTable();
		 	        	activityDb.close();
		 	        	list.clear();
		 	        	bgCount = 0;
		 	        	
		 	        	System.gc();
    			}
    	  }
      }
	}
	
	//Handles periodic notifications
	private void notifyStats(Context ctx, String message) {

		int icon = R.drawable.ic_stat_notify;
		String title = "Statistics";
		String subject = "Stats";
		long when = System.currentTimeMillis();

		// Tapping opens HomeActivity; FLAG_UPDATE_CURRENT reuses the request-code-0 PendingIntent
		// and replaces its extras.
		Intent intent = new Intent(ctx, HomeActivity.class);
		PendingIntent pendingIntent = PendingIntent.getActivity(ctx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);		
		
		NotificationCompat.Builder b = new NotificationCompat.Builder(ctx);

		int numMessages = 0;
		b.setAutoCancel(true)
		.setDefaults(Notification.DEFAULT_ALL)
		.setWhen(when)
		.setSmallIcon(icon)
		.setTicker("Hearty365")
		.setContentTitle(title)
		.setContentText(subject)
		.setStyle(new NotificationCompat.BigTextStyle().bigText(message))
		.setDefaults(
		Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS)
		.setNumber(++numMessages).setContentIntent(pendingIntent);

		int notifyID = (int) System.currentTimeMillis() / 1000;

		NotificationManager notificationManager = (NotificationManager) ctx
		.getSystemService(Context.NOTIFICATION_SERVICE);

		notificationManager.notify(notifyID, b.build());
		} 
	
	private void memStats(String msg) {

		 // Logs Java heap figures and the native heap allocation, in bytes.
		 String heapSize = String.valueOf(Runtime.getRuntime().totalMemory());
		 String heapFreeSize = String.valueOf(Runtime.getRuntime().freeMemory());
		 String heapAllocatedSize = String.valueOf(Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory() );
		 String heapSizeLimit = String.valueOf(Runtime.getRuntime().maxMemory());
		 String nativeHeapAllocatedSize = String.valueOf(Debug.getNativeHeapAllocatedSize());
		 Log.d("Mem stats", msg + " : " + heapSize + " FreeMem:" + heapFreeSize + " AllocatedMem:" + heapAllocatedSize +  " HeapSizeLimit:" + heapSizeLimit + " HeapAllocatedSize:" + nativeHeapAllocatedSize);
	
	
	}
	
	private boolean isForeground(){		
		// Treated as foreground when the flag has never been written.
		return getSharedPreferences("AppPref", Context.MODE_MULTI_PROCESS).getBoolean("foreground", true);
	}
	
	private float get_activity_calories(int activityAvg){
		
        SharedPreferences sp = getSharedPreferences("UserPref",Context.MODE_MULTI_PROCESS);
        // The weight defaults to 145 pounds; an empty value or "null" becomes 0, which yields 0
        // calories.
        String weight = sp.getString("weight","145");
        
        if (weight.length() == 0 || weight.equalsIgnoreCase("null")) {
        	weight = "0";
		}
        
		// Converts pounds to kilograms.
		float kgWeight = Float.parseFloat(weight) * 0.453592f;
		
		float multiplier = getActivityMultiplier(activityAvg);
		
		// Per-minute value: 145 lb is 65.77 kg, and at an average of 2000 this gives 4.4117646 ×
		// 65.77 / 60 ≈ 4.84.
		return multiplier * kgWeight * (1f / 60f);
		
	}
	
	private float getActivityMultiplier(int avgActivity){
		float multiplier;
		// Five bands on the activity average; each upper bound is exclusive.
		if (avgActivity < 1150){
			multiplier = 1.058823f; 
		} else if (avgActivity < 2852){
			multiplier = 4.4117646f; 
		} else if (avgActivity < 3895){
			multiplier = 6.1764708f; 
		} else if (avgActivity < 7500){
			multiplier = 8.823529f; 
		} else {
			multiplier = 14.117647f; 
		}
		return multiplier;
	}
	
	private int get_activity_steps(int activityAvg, float minDiff){
		int steps;
		// These are steps per minute, scaled by minDiff at the end, so each band holds for a
		// window of any length.
		if (activityAvg < 1010){
			steps = 0; 
		} else if (activityAvg < 1250){
			// For 1100: 3.17 + 18.33 = 21.5, which rounds to 22.
			steps = Math.round((19/6f) + (1*(float)activityAvg/60f)); 
		} else if (activityAvg < 1550){
			// e.g. 1400 gives 37.33, and 6.67 + 37.33 rounds to 44.
			steps = Math.round((20/3f) + (2*(float)activityAvg/75f)); 
		} else if (activityAvg < 2000){
			steps = Math.round(56/3f + (2*(float)activityAvg/75f)); 
		} else if (activityAvg < 3600){
			// For 3000: 60 + 30 = 90 steps per minute.
			steps = Math.round(60f + (1*(float)activityAvg/100f)); 
		} else if (activityAvg < 4400){
			steps = Math.round((3*(float)activityAvg/100f) - 2f); 
		} else if (activityAvg < 7500){
			// For 5000: 110.90 + 58.06 ≈ 168.97, which rounds to 169.
			steps = Math.round(110.90323f + (9*(float)activityAvg/775f)); 
		} else {
			steps = Math.round(activityAvg/50f + 50f);
		}
		// The rate is rounded first, then scaled: 90 × 1.0083 = 90.75, which rounds to 91.
		return Math.round(steps*minDiff);
	}
	
}
