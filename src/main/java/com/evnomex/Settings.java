package com.evnomex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

/**
 * Shows and changes the Google Fit permission kept in FitPref "fitNewPermGranted". Turning it on
 * goes through GFitActivity, which saves the answer.
 */
public class Settings extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Read again on every resume, since GFitActivity may have changed it.
		SharedPreferences fitPref = getSharedPreferences("FitPref", Context.MODE_MULTI_PROCESS);
		CheckBox checkBoxGoogleFit = (CheckBox) findViewById(R.id.checkBoxGoogleFit);
		checkBoxGoogleFit.setChecked(fitPref.getBoolean("fitNewPermGranted", false));
	}

	public void googleFitClicked(View v) {
		if (((CheckBox) v).isChecked()) {
			startActivity(new Intent(this, GFitActivity.class));
		} else {
			SharedPreferences.Editor edit = getSharedPreferences("FitPref", Context.MODE_MULTI_PROCESS).edit();
			edit.putBoolean("fitNewPermGranted", false);
			edit.commit();
		}
	}
}
