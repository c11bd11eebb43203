/*
 * Shows the coin balance stored in UserPref and, on continue, opens the home screen with the
 * active Facebook session, then closes itself.
 */
package com.evnomex;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.facebook.Session;

public class InvitationAcceptance extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invitation_acceptance);
		SharedPreferences pref = getSharedPreferences("UserPref", MODE_MULTI_PROCESS);
		TextView coins = (TextView) findViewById(R.id.textViewRemainingCoins);
		// The balance is stored as a string; when none is stored it shows 0.
		coins.setText("You now have " + pref.getString("remaining_coins", "0") + " coins.");
	}

	public void continueClicked(View v){
		Intent intent = new Intent(this, HomeActivity.class);
		intent.putExtra("fb_session", Session.getActiveSession());
		startActivity(intent);
		// finish() after startActivity takes this screen off the back stack, so Back from home
		// does not return here.
		finish();
	}
}
