/*
 * Links a Facebook account to the signed-in user. Each lifecycle call is forwarded to
 * UiLifecycleHelper, which reports session changes to the status callback. Both that callback and
 * onResume call getUserInfo once the session is open. The /me reply is stored in UserPref as fbid,
 * name and picture URL, and the fbid is passed to updateFbId together with the stored uid.
 */
package com.evnomex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.evnomex.common.Utilities;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Connects Facebook for a user without an fbid. Once the session opens, /me gives the fbid, which
 * is saved in UserPref and sent to the server; the response handler opens Social and finishes this.
 */
public class SocialInitialActivity extends Activity {

	/**
	 * Kept because inside the request callback, this refers to the callback and not the activity.
	 */
	Context ctx;
	/**
	 * Set before the request goes out, so a second open-session signal (onResume and the status
	 * callback can both fire) sends nothing more; a reply without data is not retried in this
	 * instance.
	 */
	private boolean userInfoRequested = false;
	private UiLifecycleHelper uiHelper;
	/**
	 * Only opened states act; closing or failed states are ignored.
	 */
	private Session.StatusCallback callback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			if (state.isOpened()) {
				getUserInfo(session);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ctx = this;
		uiHelper = new UiLifecycleHelper(this, callback);
		uiHelper.onCreate(savedInstanceState);
		setContentView(R.layout.activity_social_initial);
	}

	@Override
	public void onResume() {
		super.onResume();
		uiHelper.onResume();
		Session session = Session.getActiveSession();
		// A session opened elsewhere (e.g. a Facebook login) needs no click.
		if (session != null && session.isOpened()) {
			getUserInfo(session);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		uiHelper.onPause();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		uiHelper.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		uiHelper.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		uiHelper.onSaveInstanceState(outState);
	}

	// Asks /me once for the fbid, name and picture
	private void getUserInfo(Session session) {
		if (userInfoRequested) {
			return;
		}
		userInfoRequested = true;
		Bundle params = new Bundle();
		// The field list asks for a 75 by 75 picture, which is read below from picture.data.url.
		params.putString("fields", "name,picture.width(75).height(75)");
		Request request = new Request(session, "/me", params, HttpMethod.GET, new Request.Callback() {
			@Override
			public void onCompleted(Response response) {
				// No graph object means no access; nothing is sent
				if (response.getGraphObject() == null) {
					return;
				}
				try {
					JSONObject jsonObject = response.getGraphObject().getInnerJSONObject();
					String fbid = jsonObject.getString("id");
					SharedPreferences pref = getSharedPreferences("UserPref", MODE_MULTI_PROCESS);
					SharedPreferences.Editor edit = pref.edit();
					edit.putString("fbid", fbid);
					edit.putString("full_name", jsonObject.getString("name"));
					edit.putString("picture", jsonObject.getJSONObject("picture").getJSONObject("data").getString("url"));
					// commit writes synchronously, so the fbid is stored before updateFbId runs.
					edit.commit();

					Map<String,String> dataMap = new HashMap<String,String>();
					// Falls back to "0" when no uid is stored.
					dataMap.put("uid", pref.getString("uid", "0"));
					dataMap.put("fbid", fbid);
					Utilities.updateFbId(ctx, dataMap);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		request.executeAsync();
	}
}
