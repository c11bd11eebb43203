/*
 * Checks ResetPasswordActivity, reached from MainActivity's forgot-password link. An unknown email
 * gets a refusal and the screen stays open; a registered email gets instructions and the screen
 * finishes. reply types an email and submits it, waits for a dialog other than the previous one,
 * then confirms it and idles the main looper.
 */
package com.evnomex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Reset password. */
public class ResetPasswordTest extends LoginBase {

	private AlertDialog reply(ResetPasswordActivity r, String email) {
		// Remembering the earlier dialog lets the wait tell a new reply apart from one shown by a
		// previous call.
		final AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		type(r, R.id.editTextResetEmail, email);
		r.findViewById(R.id.resetPasswordBtn).performClick();
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return d;
	}

	@Test
	public void unknownEmailIsRefusedKnownOneGetsInstructions() {
		signUp("Di Moss", "di@example.com", "password1");
		MainActivity m = mainScreen(1);
		m.findViewById(R.id.forgotPasswordTxt).performClick();
		ResetPasswordActivity r = start(ResetPasswordActivity.class, shadowOf(m).getNextStartedActivity());

		assertEquals("Incorrect details provided.", shadowOf(reply(r, "nobody@example.com")).getMessage().toString());
		assertFalse(r.isFinishing());
		assertEquals("Password reset instructions are sent to your email address.", shadowOf(reply(r, "di@example.com")).getMessage().toString());
		assertTrue(r.isFinishing());
	}
}
