/*
 * Checks FirstActivity's two launch paths. With no stored uid, the sign-up button leads to
 * MainActivity in sign-up mode and records an install time. With a stored uid, the user goes
 * straight to HomeActivity.
 */
package com.evnomex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

public class FirstActivityTest extends AppTestBase {

	@Test
	public void signUpOpensMainActivityWithType0AndStoresInstallTime() {
		FirstActivity a = Robolectric.buildActivity(FirstActivity.class).setup().get();
		a.findViewById(R.id.signUpBtn).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// The default of -1 makes a missing extra fail this check instead of passing as 0.
		assertEquals(0, next.getIntExtra("type", -1));
		// With "0" as the default, this passes only after some install timestamp has actually been
		// written.
		assertNotEquals("0", ctx.getSharedPreferences("ServerSyncPref", Context.MODE_MULTI_PROCESS).getString("installTimestamp", "0"));
	}

	@Test
	public void storedUidSkipsToHome() {
		ctx.getSharedPreferences("UserPref", Context.MODE_MULTI_PROCESS).edit().putString("uid", "7").commit();
		FirstActivity a = Robolectric.buildActivity(FirstActivity.class).setup().get();
		assertEquals(HomeActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}
}
