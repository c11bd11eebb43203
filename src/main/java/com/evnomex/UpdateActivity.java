/*
 * Shows an update notice taken from the intent extras. The update button opens the "url" extra
 * with ACTION_VIEW and leaves this screen open.
 */
package com.evnomex;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * Update prompt from update.php: shows "info" and opens "url". With "force" "1" there is no later
 * button and Back does nothing.
 */
public class UpdateActivity extends Activity {

	boolean force;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update);

		// Only the exact string "1" forces the update; a missing extra or any other value keeps
		// the prompt optional.
		force = "1".equals(getIntent().getStringExtra("force"));
		TextView textViewUpdateInfo = (TextView) findViewById(R.id.textViewUpdateInfo);
		textViewUpdateInfo.setText(getIntent().getStringExtra("info"));
		if (force)
			findViewById(R.id.laterBtn).setVisibility(View.GONE);
	}

	public void updateBtnClicked(View v) {
		switch (v.getId()) {
		case R.id.updateBtn:
			// This screen stays under the viewer, so coming back shows the prompt again.
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getIntent().getStringExtra("url"))));
			break;
		case R.id.laterBtn:
			finish();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		if (!force)
			super.onBackPressed();
	}
}
