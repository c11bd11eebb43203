/*
 * Runs the Google Fit sign-in for this screen and records its outcome. A successful connection
 * saves a grant. A failure that has a resolution shows the consent screen, and an OK result from
 * it connects again. Every other path saves a refusal. saveAnswer is the one exit: it writes the
 * flags, disconnects and finishes.
 */
package com.evnomex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.Scopes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.fitness.Fitness;

/**
 * Asks for the Google Fit permission (activity and body scopes). A connection sets FitPref
 * "fitNewPermGranted"; either answer sets "fitNewScreenDisplayed", so HomeActivity opens this
 * screen only once.
 */
public class GFitActivity extends Activity {

	/**
	 * Lets onActivityResult tell the consent result apart from other results.
	 */
	private static final int REQUEST_OAUTH = 1;
	private GoogleApiClient mClient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gfit);

		mClient = new GoogleApiClient.Builder(this)
				.addApi(Fitness.API)
				.addScope(new Scope(Scopes.FITNESS_ACTIVITY_READ_WRITE))
				.addScope(new Scope(Scopes.FITNESS_BODY_READ_WRITE))
				.addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
					@Override
					public void onConnected(Bundle bundle) {
						saveAnswer(true);
					}

					@Override
					public void onConnectionSuspended(int i) {
					}
				})
				.addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
					@Override
					public void onConnectionFailed(ConnectionResult result) {
						// The user is asked through the resolution; its answer comes back in
						// onActivityResult.
						if (result.hasResolution()) {
							try {
								// The early return leaves the answer unsaved until
								// onActivityResult; a send failure falls through to a refusal.
								result.startResolutionForResult(GFitActivity.this, REQUEST_OAUTH);
								return;
							} catch (IntentSender.SendIntentException e) {
								e.printStackTrace();
							}
						}
						saveAnswer(false);
					}
				})
				.build();
		mClient.connect();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_OAUTH) {
			// OK retries the connection, whose outcome comes back through the same callbacks; any
			// other result, including a cancelled screen, counts as a refusal.
			if (resultCode == RESULT_OK)
				mClient.connect();
			else
				saveAnswer(false);
		}
	}

	private void saveAnswer(boolean granted) {
		SharedPreferences.Editor edit = getSharedPreferences("FitPref", Context.MODE_MULTI_PROCESS).edit();
		edit.putBoolean("fitNewPermGranted", granted);
		edit.putBoolean("fitNewScreenDisplayed", true);
		// commit writes synchronously, so both flags are stored before the screen finishes.
		edit.commit();
		mClient.disconnect();
		finish();
	}
}
