/*
 * Shows an invite message and lets the user copy it to the clipboard. copyClicked marks the copy
 * button as done, copies the message text, picks the clipboard API that fits the device's version,
 * and tells the user to paste the invite into a messenger.
 */
package com.evnomex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public class InviteActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating a menu, so no menu items are shown.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@SuppressLint("NewApi")
	public void copyClicked(View v) {
		
		//Change button text so usr knows the content has been copied
		TextView copyTextBtn = (TextView) findViewById(R.id.copyText); 		
		copyTextBtn.setTextColor(Color.parseColor("#FFFFFF")); 
		copyTextBtn.setBackgroundResource(R.drawable.ios_white_button); 
		// The button stays in this "Copied!" state for as long as the screen is open; nothing here
		// turns it back.
		copyTextBtn.setText("Copied!"); 
		
		// Get the text to be copied
		TextView inviteEditText = (TextView) findViewById(R.id.textViewMessage);
		String copyText = inviteEditText.getText().toString();
		
		// Honeycomb (API 11) added ClipData and the content clipboard; older devices use the
		// text-only clipboard.
		if( android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
			// copy text with the legacy clipboard API
			android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setText(copyText);
		} else {
			android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			// The label describes the clip; only copyText is pasted.
			ClipData clip = ClipData.newPlainText("Hearty365 Invite", copyText);
			clipboard.setPrimaryClip(clip);
		}
		
		//Tell the user to paste the invite into a messenger
		Toast.makeText(getApplicationContext(), "Send it via your favorite messenger.", Toast.LENGTH_LONG).show();
	}
}
