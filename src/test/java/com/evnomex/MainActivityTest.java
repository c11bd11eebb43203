/*
 * Tests email sign-up and login through MainActivity using LoginBase's submit helper. It covers a
 * sign-up followed by a login with the same password, and a wrong password. It also covers a reset
 * request answered while a login is in flight, and a short password rejected before any request is
 * sent.
 */
package com.evnomex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Sign up and log in by email (the sign-up reaches the API stand-in over TLS). */
public class MainActivityTest extends LoginBase {

	@Test
	public void signUpOverTlsStoresUidThenLoginWithSamePasswordOpensHome() {
		MainActivity a = submit(0, "Ann Lee", "ann@example.com", "secret123", true);
		assertEquals(HomeActivity.class.getName(), next(a));
		String uid = pref("UserPref").getString("uid", "0");
		assertNotEquals("0", uid);
		// Sign-up marks the account as an internal login and keeps the email in a separate
		// EmailPref file.
		assertEquals("internal", pref("UserPref").getString("loginType", ""));
		assertEquals("ann@example.com", pref("EmailPref").getString("email_id", ""));
		// Clearing UserPref forgets the uid, so the login below must fetch it again; a matching
		// uid proves the server returned the same account.
		pref("UserPref").edit().clear().commit();

		MainActivity b = submit(1, null, "ann@example.com", "secret123", true);
		assertEquals(HomeActivity.class.getName(), next(b));
		assertEquals(uid, pref("UserPref").getString("uid", "0"));
		assertTrue(b.isFinishing());
	}

	@Test
	public void wrongPasswordShowsServersMessageAndRestoresLoginControls() {
		signUp("Ann Lee", "ann@example.com", "secret123");
		// waitForNext is false because a refused login starts no activity; the test waits for the
		// error dialog instead.
		MainActivity a = submit(1, null, "ann@example.com", "secret999", false);
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog d = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("Error", d.getTitle().toString());
		assertEquals("Incorrect password. Please try again.", d.getMessage().toString());
		// The loading label back at "- OR -" and the visible Facebook button show that the form
		// returned to its idle state.
		assertEquals("- OR -", ((TextView) a.findViewById(R.id.loadingTextView)).getText().toString());
		assertEquals(View.VISIBLE, a.findViewById(R.id.login_button).getVisibility());
		assertEquals("0", pref("UserPref").getString("uid", "0"));
	}

	@Test
	public void loginAnsweredAfterAResetRequestClosesTheLoginScreenNotTheResetOne() {
		signUp("Ann Lee", "ann@example.com", "secret123");
		final MainActivity a = mainScreen(1);
		a.findViewById(R.id.forgotPasswordTxt).performClick();
		final ResetPasswordActivity r = start(ResetPasswordActivity.class, shadowOf(a).getNextStartedActivity());
		type(a, R.id.editTextEmail, "ann@example.com");
		type(a, R.id.editTextPwd, "secret123");
		type(r, R.id.editTextResetEmail, "ann@example.com");
		a.findViewById(R.id.submit_user_info_btn).performClick();
		// Both requests are pending at once here, so each reply must close only its own screen.
		r.findViewById(R.id.resetPasswordBtn).performClick(); // before the login's answer is handled
		until(() -> (a.isFinishing() || r.isFinishing()) && ShadowAlertDialog.getLatestAlertDialog() != null);
		assertTrue("the login screen closes", a.isFinishing());
		assertFalse("the reset screen stays", r.isFinishing());
		assertEquals("Password reset instructions are sent to your email address.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void shortPasswordShowsEntryErrorWithoutRequest() {
		// Seven characters, one short of the minimum of eight.
		MainActivity a = submit(0, "Ann Lee", "ann@example.com", "secret1", false);
		ShadowAlertDialog d = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("Entry error", d.getTitle().toString());
		assertEquals("Please enter password with minimum 8 characters.", d.getMessage().toString());
		// loginApi's path hides the Facebook button and marks an internal login
		assertEquals(View.VISIBLE, a.findViewById(R.id.login_button).getVisibility());
		assertNull(pref("UserPref").getString("loginType", null));
	}
}
