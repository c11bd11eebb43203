/*
 * Shows the user's remaining coins and an invite message carrying their promo code, and lets them
 * copy that message to the clipboard. onCreate reads both values from the "UserPref" preferences
 * and fills the views. The options menu hands each selection to a shared utility together with the
 * active Facebook session. copyButtonClicked copies whatever the invite field holds at that
 * moment.
 */
package com.evnomex.coins;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Session;
import com.evnomex.R;
import com.evnomex.common.Utilities;

public class CoinsActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coins);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN );
		// MODE_MULTI_PROCESS reloads the file so values written by another process are seen;
		// missing keys fall back to the defaults given below.
		SharedPreferences pref = getSharedPreferences("UserPref", MODE_MULTI_PROCESS);
		String hash = pref.getString ("hash", "e8");
		String coins = pref.getString ("remaining_coins", "0");
		EditText inviteEditText = (EditText) findViewById(R.id.inviteEditText);
		// The stored hash is inserted as the promo code in the shareable text.
		inviteEditText.setText("Stay healthy 365 days.\nKnow more about health app here: www.healthapp.example\nUse promo code " + hash +" now to earn bonus.");
		TextView coinsTextView = (TextView) findViewById (R.id.coinsCount);
		coinsTextView.setText (coins + " coins");
		TextView titleTextView = (TextView) findViewById (R.id.titleTextView);
		titleTextView.setVisibility(View.GONE);
		TextView hintTextView = (TextView) findViewById (R.id.hintTextView);
		hintTextView.setVisibility(View.GONE);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.home, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();
		Session session = Session.getActiveSession();
		// Every item id goes to the shared handler, and the superclass result is still returned.
		Utilities.getMenuOptions(this, id, session);
		return super.onOptionsItemSelected(item);
	}



	@SuppressLint("NewApi")
	public void copyButtonClicked(View v) {
		EditText inviteEditText = (EditText) findViewById(R.id.inviteEditText);
		// Reads the field at click time, so any edits the user made are copied.
		final String copyText = inviteEditText.getText().toString();
		// Before Honeycomb only the older text clipboard exists; newer versions take a labelled
		// plain-text ClipData.
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
			 ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		    clipboard.setText(copyText);
		}
		else {
			//Clipboard
			android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		    android.content.ClipData clip = android.content.ClipData.newPlainText("HealthApp Invite", copyText);
		    clipboard.setPrimaryClip(clip);
		}
		Toast.makeText(getApplicationContext(), "Copied!", Toast.LENGTH_SHORT).show();
		Toast.makeText(getApplicationContext(), "Send it via your favorite messenger.", Toast.LENGTH_LONG).show();
	}
}
