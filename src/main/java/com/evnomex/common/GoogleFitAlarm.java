package com.evnomex.common;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.request.DataDeleteRequest;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Receiver for the daily repeating alarm. It runs the Fit update at most once in any window of
 * about a day, and it builds mClient again on every update.
 */
public class GoogleFitAlarm extends BroadcastReceiver {
	
	public static final String TAG = "Hearty365";
	private GoogleApiClient mClient = null;
	
	public GoogleFitAlarm() {	
	}

	@Override
	public void onReceive(Context context, Intent arg1) {		

		SharedPreferences serverSyncPref = context.getSharedPreferences("ServerSyncPref",Context.MODE_MULTI_PROCESS);
		// One timestamp is used both as the default when nothing is stored and as the value
		// written back. That lets the equality test below detect a missing key.
		String currentTimeStamp = Long.toString(System.currentTimeMillis());
		// The threshold of 86,390,000 ms is 10 s short of a full day, so an alarm that fires
		// slightly early still counts. With no stored value the default is now: the first
		// broadcast only records the time, and the update first runs a day later.
		long lastGoogleFitTimestamp = Long.parseLong(serverSyncPref.getString("lastGoogleFitTimestamp", currentTimeStamp));
		//Run only if it was not run today
		if (lastGoogleFitTimestamp < (System.currentTimeMillis() - 86390000)) {
			//Update the google fit aggregation calories and steps
			googleFitUpdate(context);
			//update the last timestamp
			SharedPreferences.Editor editPref = serverSyncPref.edit();
			// The time is stored as soon as the connection is started, not after the insert
			// finishes. A failed connect or insert still counts as today's run.
			editPref.putString("lastGoogleFitTimestamp", currentTimeStamp);
			// commit writes synchronously, so the timestamp is saved before onReceive returns.
			editPref.commit();
		} else if (Long.toString(lastGoogleFitTimestamp).equals(currentTimeStamp)) {
			//First time a notification is run - initialize it
			SharedPreferences.Editor editPref = serverSyncPref.edit();
			editPref.putString("lastGoogleFitTimestamp", currentTimeStamp);
			editPref.commit();
		}
		
	}
	
	/**
	 * Schedules a wake-up alarm that fires now and then every 24*60*60*1000 = 86,400,000 ms.
	 * Setting it again with the same PendingIntent replaces the earlier alarm instead of adding
	 * one.
	 */
	public void SetAlarm(Context context)
    {
		AlarmManager am=(AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(context, GoogleFitAlarm.class);
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, 0);
        am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), 24*60*60*1000, pi); // Repeat once a day
    }

    /**
     * The Intent, request code 0 and flags 0 must match SetAlarm's exactly, or the PendingIntent
     * will not match and the alarm stays set.
     */
    public void CancelAlarm(Context context)
    {
        Intent intent = new Intent(context, GoogleFitAlarm.class);
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(sender);
    }

	/**
     * Initiates a call to insert data into the History API. Nothing is done if
     * the fitness permission has not been granted.
     */
    private void googleFitUpdate(Context context) {
    	// The client is built on every call, even when the permission flag is off and no
    	// connection follows.
    	buildFitnessClient(context);
    	
    	SharedPreferences fitPref = context.getSharedPreferences("FitPref",Context.MODE_MULTI_PROCESS);
    	// Defaults to false, so with no stored flag no connection is attempted.
    	boolean fitPermGranted = fitPref.getBoolean("fitNewPermGranted", false);
    	
    	if(fitPermGranted){
	    	//Connect the client
	        mClient.connect();
	        Log.i("BasicHistoryApi", "connecting..");
    	}
    }
	
    /**
     *  Build a {@link GoogleApiClient} that connects to the Fitness APIs with the
     *  activity write scope. Once connected, the calories data is inserted and verified.
     */
    private void buildFitnessClient(final Context context) {
        // Create the Google API Client
        mClient = new GoogleApiClient.Builder(context)
                .addApi(Fitness.API)
                .addScope(new Scope("https://www.googleapis.com/auth/fitness.activity.write"))
                .addConnectionCallbacks(
                        new GoogleApiClient.ConnectionCallbacks() {

                            @Override
                            public void onConnected(Bundle bundle) {
                                // Runs on every connect: clears yesterday's calories, then starts
                                // a new calories task with this client.
                                Log.i("BasicHistoryApi", "Connected!!!");
                                deleteData();
                                // Insert and verify the calories data
                                new InsertAndVerifyCaloriesTask(context,mClient).execute();
                            }

                            @Override
                            public void onConnectionSuspended(int i) {
                                // If your connection to the sensor gets lost at some point,
                                // you'll be able to determine the reason and react to it here.
                                if (i == GoogleApiClient.ConnectionCallbacks.CAUSE_NETWORK_LOST) {
                                    Log.i("BasicHistoryApi", "Connection lost.  Cause: Network Lost.");
                                } else if (i == GoogleApiClient.ConnectionCallbacks
                                        .CAUSE_SERVICE_DISCONNECTED) {
                                    Log.i("BasicHistoryApi", "Connection lost.  Reason: Service Disconnected");
                                }
                            }
                        }
                )
                .addOnConnectionFailedListener(
                        new GoogleApiClient.OnConnectionFailedListener() {
                            // Called whenever the API client fails to connect.
                            @Override
                            public void onConnectionFailed(ConnectionResult result) {
                                Log.i("BasicHistoryApi", "Connection failed. Cause: " + result.toString());
                                // A failure is only logged and no resolution is started. The next
                                // attempt comes from a later alarm.
                                if (!result.hasResolution()) {
                                    return;
                                }
                            }
                        }
                )
                .build();
    }
    
    /**
     * Precondition: buildFitnessClient must already have set mClient. Deletes calories consumed
     * and expended for the day given by Utilities.getDateContext(0), parsed as yyyy-MM-dd.
     */
    private void deleteData() {
        Log.i(TAG, "Cleaning calories data");
        String requiredDate = Utilities.getDateContext(0);
        
        Date date = null;

        try {
            date = new SimpleDateFormat("yyyy-MM-dd").parse(requiredDate);
        } catch (ParseException e) {
           e.printStackTrace();
        }
        Log.i(TAG, "Creating a new calories Exp data insert request");
        Calendar cal = Calendar.getInstance();
        
        cal.setTime(date);
        long startTime = cal.getTimeInMillis();
        // Adding one day of year, rather than a fixed 86,400,000 ms, keeps the end at the next
        // local midnight. Across a clock change the span is 23 or 25 hours.
        cal.add(Calendar.DAY_OF_YEAR, 1);
        long endTime = cal.getTimeInMillis();
        
        DataDeleteRequest request =
        		new DataDeleteRequest.Builder()
                .setTimeInterval(startTime, endTime, TimeUnit.MILLISECONDS)
                .addDataType(DataType.TYPE_CALORIES_CONSUMED)
                .build();
        
        // Both deletes are issued without waiting. Their callbacks can arrive in either order and
        // only log.
        Fitness.HistoryApi.deleteData(mClient, request).setResultCallback(
                new ResultCallback<Status>() {
                    @Override
                    public void onResult(Status status) {
                        if (status.isSuccess()) {
                            Log.i(TAG, "Successfully cleaned calories CONSUMED data");
                        } else {
                            Log.i(TAG, "Failed to delete calories consumed");
                            // The deletion will fail if the requesting app tries to delete data
                            // that it did not insert.
                        }
                    }
                });
        
        
        DataDeleteRequest requestExp =
        		new DataDeleteRequest.Builder()
                .setTimeInterval(startTime, endTime, TimeUnit.MILLISECONDS)
                .addDataType(DataType.TYPE_CALORIES_EXPENDED)
                .build();
        
        Fitness.HistoryApi.deleteData(mClient, requestExp).setResultCallback(
                new ResultCallback<Status>() {
                    @Override
                    public void onResult(Status status) {
                        if (status.isSuccess()) {
                            Log.i(TAG, "Successfully cleaned calories EXPENDED data");
                        } else {
                            Log.i(TAG, "Failed to delete calories expended data");
                            // The deletion will fail if the requesting app tries to delete data
                            // that it did not insert.
                        }
                    }
                });
    }

}
