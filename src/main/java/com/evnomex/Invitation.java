/*
 * Sends the typed invite code with this user's uid to the server through userInviteApi; what the
 * user sees next comes from that request's handling.
 */
package com.evnomex;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.evnomex.common.Utilities;

import java.util.HashMap;

public class Invitation extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invitation);
	}

	public void inviteCodeBtnClicked(View v){
		EditText editTextInviteCode = (EditText) findViewById(R.id.editTextInviteCode);
		SharedPreferences pref = getSharedPreferences("UserPref", MODE_MULTI_PROCESS);
		HashMap<String, String> dataMap = new HashMap<String, String>();
		// The uid falls back to "0" when none is stored, and that value is sent unchanged.
		dataMap.put("uid", pref.getString("uid", "0"));
		// The code is another user's promo code, the "hash" that CoinsActivity shows.
		dataMap.put("hash", editTextInviteCode.getText().toString());
		Utilities.userInviteApi(this, dataMap);
	}
}
