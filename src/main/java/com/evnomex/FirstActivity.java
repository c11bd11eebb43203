/*
 * Acts as the entry screen. If UserPref holds a uid other than "0" or empty, it forwards to
 * HomeActivity with the active Facebook session and finishes. Otherwise its two buttons open
 * MainActivity in login or sign-up mode. On its first run it also stores the install time in
 * ServerSyncPref.
 */
package com.evnomex;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.facebook.Session;
import com.evnomex.common.Utilities;

public class FirstActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_first);
		SharedPreferences pref = this.getSharedPreferences("UserPref",MODE_MULTI_PROCESS);
		String uid = pref.getString("uid", "0");
		// A missing uid defaults to "0", so only a stored non-empty, non-"0" id counts as logged
		// in.
		if(!uid.equals("0") && !uid.equals("")){
			Intent intent = new Intent(FirstActivity.this, HomeActivity.class);
			Session session = Session.getActiveSession();
			intent.putExtra("fb_session", session);
			startActivity(intent);
			// finish() does not end onCreate, so the install-timestamp block below still runs on
			// the forwarding path.
			this.finish();
		}
		//initialize server sync
		{
			SharedPreferences serverSyncPref = this.getSharedPreferences("ServerSyncPref",	MODE_MULTI_PROCESS);
			// The timestamp is stored as a string of milliseconds; the "0" default marks it as
			// unset, so it is written once and later launches keep the first value.
			long installTimestamp = Long.parseLong(serverSyncPref.getString("installTimestamp", "0"));
			if(installTimestamp == 0){
				String currentTimeStamp = Long.toString(System.currentTimeMillis());
				SharedPreferences.Editor editPref = serverSyncPref.edit();
				editPref.putString("installTimestamp", currentTimeStamp); 
				editPref.commit();	
			}
		}
		
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// The click handlers switch the buttons to their selected drawables before leaving, so
		// returning here restores the normal look.
		Button signUpBtn = (Button) findViewById(R.id.signUpBtn);
		signUpBtn.setBackgroundResource(R.drawable.fb_button);
		Button loginBtn = (Button) findViewById(R.id.loginBtn);
		loginBtn.setBackgroundResource(R.drawable.body_info_button);
		Utilities.setbg(FirstActivity.this, "relativeLayoutFirstActivity", "relative");
	}
	
	public void loginBtn_clicked(View v){
		v.setBackgroundResource(R.drawable.body_info_button_select);
		Intent intent = new Intent(FirstActivity.this, MainActivity.class);
		// The "type" extra tells MainActivity the mode: 1 for login here, 0 for sign-up below.
		intent.putExtra("type", 1);
		startActivity(intent);		
	}
	
	public void signUpBtn_clicked(View v){
		v.setBackgroundResource(R.drawable.fb_button_select);
		Intent intent = new Intent(FirstActivity.this, MainActivity.class);
		intent.putExtra("type", 0);
		startActivity(intent);		
	}
	
	@Override
	public void onBackPressed(){	
	    // Back sends the user to the device home screen instead of finishing, so this activity
	    // stays in its task.
	    Intent startMain = new Intent(Intent.ACTION_MAIN);
	    startMain.addCategory(Intent.CATEGORY_HOME);
	    startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    FirstActivity.this.startActivity(startMain);
	}
	
}
