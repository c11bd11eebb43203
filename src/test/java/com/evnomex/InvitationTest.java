/*
 * Walks the invitation-code screen end to end through LoginBase. One user signs up to obtain a
 * promo code. A second user signs up and, after invite_code_screen is set to "0", the Facebook
 * login button opens Invitation. A wrong code shows a toast and empties the field. The first
 * user's code credits 50 coins and leads through InvitationAcceptance to HomeActivity.
 */
package com.evnomex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Invitation code. */
public class InvitationTest extends LoginBase {

	@Test
	public void wrongCodeClearsFieldOtherUsersCodeCreditsCoins() throws Exception {
		String code = signUp("Al Ray", "al@example.com", "password1");
		submit(0, "Bea Cole", "bea@example.com", "password2", true);
		pref("UserPref").edit().putString("invite_code_screen", "0").commit();
		facebookProfile("{}");
		MainActivity m = mainScreen(1);
		while (shadowOf(m).getNextStartedActivity() != null);
		m.findViewById(R.id.login_button).performClick();
		final Intent invitation = shadowOf(m).getNextStartedActivity();
		assertEquals(Invitation.class.getName(), invitation.getComponent().getClassName());
		final Invitation inv = start(Invitation.class, invitation);

		type(inv, R.id.editTextInviteCode, "NOCODE");
		inv.findViewById(R.id.inviteCodeBtn).performClick();
		// The code check answers asynchronously, so the test polls until a toast exists before
		// reading it.
		until(() -> ShadowToast.getLatestToast() != null);
		assertEquals("Invalid invitation code.", ShadowToast.getTextOfLatestToast());
		assertEquals("", ((EditText) inv.findViewById(R.id.editTextInviteCode)).getText().toString());

		type(inv, R.id.editTextInviteCode, code);
		inv.findViewById(R.id.inviteCodeBtn).performClick();
		until(() -> shadowOf(inv).peekNextStartedActivity() != null);
		assertEquals("50", pref("UserPref").getString("remaining_coins", ""));
		assertTrue(inv.isFinishing());
		InvitationAcceptance acc = start(InvitationAcceptance.class, shadowOf(inv).getNextStartedActivity());
		assertEquals("You now have 50 coins.", ((TextView) acc.findViewById(R.id.textViewRemainingCoins)).getText().toString());
		acc.findViewById(R.id.continueBtn).performClick();
		assertEquals(HomeActivity.class.getName(), next(acc));
	}
}
