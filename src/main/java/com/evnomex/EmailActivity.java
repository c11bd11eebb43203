/*
 * Collects an email address and, if it is non-empty and contains "@", stores it and starts a login
 * with the saved profile fields; otherwise it shows an alert. The Submit button handler and the
 * keyboard's Enter or Done action both lead to the same submitEmail path.
 */
package com.evnomex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.evnomex.common.Utilities;

import java.util.HashMap;

public class EmailActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_email);
		// Touching the root layout hides the soft keyboard.
		Utilities.setupTouch2CloseKeyboard(findViewById(R.id.relativeLayoutEmailId), this);

		EditText editTextfield = (EditText) findViewById(R.id.editTextEmail);
		editTextfield.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				Log.d("keyevent", "event occured");
				// A non-null event means a hardware Enter key, taken at key down only; IME_ACTION_DONE
				// comes from the soft keyboard's Done action. Returning false lets the default editor
				// handling run as well.
				if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) && event.getAction() == KeyEvent.ACTION_DOWN) || (actionId == EditorInfo.IME_ACTION_DONE)) {
					submitEmail();
					Log.d("keyevent", "in loop");					
				}
				return false;
			}
		});
	}
	
	/**
	 * Takes a View so it can serve as a click handler; it runs the same path as the keyboard
	 * action.
	 */
	public void submitEmailClicked(View v){
		submitEmail();
	}
	
	private void submitEmail(){
		EditText editTextEmail = (EditText)findViewById(R.id.editTextEmail);		
		String email = editTextEmail.getText().toString();
		// The check is only non-empty plus "@", so "a@" passes and "user.example.com" fails.
		if (email.length() > 0 && email.contains("@")) {
			// The same address goes into both UserPref and EmailPref, each committed
			// synchronously, so it is saved before loginApi runs.
			SharedPreferences pref = EmailActivity.this.getSharedPreferences(
					"UserPref", MODE_MULTI_PROCESS);
			SharedPreferences.Editor edit = pref.edit();
			edit.putString("email_id", email);
			edit.commit();
			SharedPreferences emailPref = EmailActivity.this.getSharedPreferences(
					"EmailPref", MODE_MULTI_PROCESS);
			SharedPreferences.Editor editEmail = emailPref.edit();
			editEmail.putString("email_id", email);
			editEmail.commit();
			
			HashMap<String, String> userMap = new HashMap<String, String>();
			// Profile fields come from UserPref; a missing fbid becomes "0" and other missing
			// fields become empty strings.
			userMap.put("fbid", pref.getString("fbid", "0"));
			userMap.put("full_name", pref.getString("full_name", ""));
			userMap.put("email_id", email);
			userMap.put("gender", pref.getString("gender", ""));
			userMap.put("picture", pref.getString("picture", ""));
			
			Utilities.loginApi(this, userMap);
						
		} else {
			new AlertDialog.Builder(
					EmailActivity.this)
					.setTitle("Entry error")
					.setMessage("Please provide valid email address.")
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
								// The OK listener does nothing, so the button only closes the
								// dialog and the user stays on this screen to edit the address.
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).show();
		}
		
	}
}
