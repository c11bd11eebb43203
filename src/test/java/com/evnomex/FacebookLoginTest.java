/*
 * Feeds a Facebook profile through LoginBase's facebookProfile, clicks login on MainActivity and
 * waits for the next started screen. A profile with an email reaches HomeActivity, filling
 * UserPref and getting a server uid; one without goes to EmailActivity with uid still "0".
 * EmailActivity rejects an address without "@" and logs in once a valid one is entered.
 */
package com.evnomex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Log in with Facebook, and EmailActivity. */
public class FacebookLoginTest extends LoginBase {

	private MainActivity facebookLogin(String me) throws Exception {
		facebookProfile(me);
		final MainActivity a = mainScreen(1);
		a.findViewById(R.id.login_button).performClick();
		// peekNextStartedActivity leaves the intent on the queue, so next can still read it
		// afterwards.
		until(() -> shadowOf(a).peekNextStartedActivity() != null);
		return a;
	}

	@Test
	public void facebookProfileLogsInAndFillsUserPref() throws Exception {
		MainActivity a = facebookLogin("{\"id\": \"4711\", \"name\": \"Bo Fisher\", \"gender\": \"male\", \"email\": \"bo@example.com\","
				+ " \"picture\": {\"data\": {\"url\": \"https://img.example/bo.png\"}}}");
		assertEquals(HomeActivity.class.getName(), next(a));
		assertEquals("4711", pref("UserPref").getString("fbid", ""));
		assertEquals("Bo Fisher", pref("UserPref").getString("full_name", ""));
		assertEquals("male", pref("UserPref").getString("gender", ""));
		assertEquals("https://img.example/bo.png", pref("UserPref").getString("picture", ""));
		assertEquals("bo@example.com", pref("UserPref").getString("email_id", ""));
		assertEquals("facebook", pref("UserPref").getString("loginType", ""));
		// A uid other than the default "0" shows the server login completed.
		assertNotEquals("0", pref("UserPref").getString("uid", "0"));
	}

	@Test
	public void profileWithoutEmailOpensEmailActivity() throws Exception {
		MainActivity a = facebookLogin("{\"id\": \"4712\", \"name\": \"Cy Dale\", \"gender\": \"female\","
				+ " \"picture\": {\"data\": {\"url\": \"https://img.example/cy.png\"}}}");
		assertEquals(EmailActivity.class.getName(), next(a));
		assertTrue(a.isFinishing());
		assertEquals("4712", pref("UserPref").getString("fbid", ""));
		// No uid yet, since login waits for the email.
		assertEquals("0", pref("UserPref").getString("uid", "0"));
	}

	@Test
	public void emailActivityRejectsAddressWithoutAtThenLogsIn() {
		// Seeds the details the Facebook step would have stored before EmailActivity opens.
		pref("UserPref").edit().putString("fbid", "4712").putString("full_name", "Cy Dale").putString("gender", "female").commit();
		final EmailActivity e = start(EmailActivity.class, new Intent(ctx, EmailActivity.class));
		EditText email = (EditText) e.findViewById(R.id.editTextEmail);
		email.setText("cy.example.com");
		// The keyboard's done action submits the address.
		email.onEditorAction(EditorInfo.IME_ACTION_DONE);
		ShadowAlertDialog d = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("Entry error", d.getTitle().toString());
		// A rejected address is not saved to EmailPref.
		assertNull(pref("EmailPref").getString("email_id", null));

		email.setText("cy@example.com");
		email.onEditorAction(EditorInfo.IME_ACTION_DONE);
		// Login runs in the background, so the test waits until the next screen is started.
		until(() -> shadowOf(e).peekNextStartedActivity() != null);
		assertEquals(HomeActivity.class.getName(), next(e));
		assertEquals("cy@example.com", pref("EmailPref").getString("email_id", ""));
		assertEquals("cy@example.com", pref("UserPref").getString("email_id", ""));
		assertNotEquals("0", pref("UserPref").getString("uid", "0"));
	}
}
