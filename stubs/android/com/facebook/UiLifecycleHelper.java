/* Stand-in for the Facebook Android SDK 3 class UiLifecycleHelper: gives an activity an active session and, while it is resumed, the session's state changes. */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class UiLifecycleHelper {
	static final List<UiLifecycleHelper> resumed = new ArrayList<UiLifecycleHelper>();
	private final Activity activity;
	final Session.StatusCallback callback;

	public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
		this.activity = activity;
		this.callback = callback;
	}

	public void onCreate(Bundle savedInstanceState) {
		if (Session.getActiveSession() == null) {
			Session.setActiveSession(new Session(activity));
		}
	}

	public void onResume() {
		if (callback != null && !resumed.contains(this)) {
			resumed.add(this);
		}
	}

	public void onPause() {
		resumed.remove(this);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void onDestroy() {
		resumed.remove(this);
	}
}
