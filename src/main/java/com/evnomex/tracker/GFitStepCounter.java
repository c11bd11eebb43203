package com.evnomex.tracker;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.fitness.Fitness;
import com.evnomex.ICallback;

import java.util.Date;

/**
 * Connects to Google Fit and, once connected, runs GetStepCounterTask for startDate. The results
 * reach ic.
 */
public class GFitStepCounter {

	public static final String TAG = "Hearty365";
	private GoogleApiClient mClient = null;
	ICallback ic;
	Date startDate;
	
	public GFitStepCounter(ICallback ic,Date date) {
		this.ic = ic;
		this.startDate = date;
	}
	
	/**
	 * The client is always built, but it connects only when the "FitPref" flag "fitNewPermGranted"
	 * is true. Without that flag no read runs and ic is never called back.
	 */
	public void googleFitStepCounterInit(Context context){
		buildFitnessClient(context);
		
		SharedPreferences pref = context.getSharedPreferences("FitPref", Context.MODE_MULTI_PROCESS);
		boolean fitPermGranted = pref.getBoolean("fitNewPermGranted", false);
		if(fitPermGranted){
			mClient.connect();
			Log.i("BasicHistoryApi", "connecting..");
		}
		
	}
	/**
	 * Build a {@link GoogleApiClient} for the Fitness API with the activity
	 * and body write scopes. Once connected, the step and weight data are read
	 * in a {@link GetStepCounterTask}.
	 */
	private void buildFitnessClient(Context context) {
		// Create the Google API Client
		mClient = new GoogleApiClient.Builder(context)
				.addApi(Fitness.API)
				.addScope(
						new Scope(
								"https://www.googleapis.com/auth/fitness.activity.write"))
				.addScope(
						new Scope(
								"https://www.googleapis.com/auth/fitness.body.write"))
				.addConnectionCallbacks(
						new GoogleApiClient.ConnectionCallbacks() {

							@Override
							public void onConnected(Bundle bundle) {
								Log.i("BasicHistoryApi", "Connected!!!");
								// Both reads run off the main thread, and the task disconnects
								// mClient when it finishes.
								new GetStepCounterTask(ic, mClient,startDate).execute();
							}

							@Override
							public void onConnectionSuspended(int i) {
								// If your connection to the sensor gets lost at
								// some point,
								// you'll be able to determine the reason here.
								if (i == GoogleApiClient.ConnectionCallbacks.CAUSE_NETWORK_LOST) {
									Log.i("BasicHistoryApi",
											"Connection lost.  Cause: Network Lost.");
								} else if (i == GoogleApiClient.ConnectionCallbacks.CAUSE_SERVICE_DISCONNECTED) {
									Log.i("BasicHistoryApi",
											"Connection lost.  Reason: Service Disconnected");
								}
							}
						})
				.addOnConnectionFailedListener(
						new GoogleApiClient.OnConnectionFailedListener() {
							// Called whenever the API client fails to connect.
							@Override
							public void onConnectionFailed(ConnectionResult result) {
								Log.i("BasicHistoryApi", "Connection failed. Cause: "
										+ result.toString());
								// Failures are only logged and no resolution is started, so ic
								// gets no callback.
								if (!result.hasResolution()) {
									return;
								}
							}

						}).build();

	}
}
