/*
 * Tests for UpdateActivity. With the test server reporting version 2.0 as forced, HomeActivity
 * starts the prompt; the prompt hides Later, ignores Back, and turns Update into an ACTION_VIEW of
 * its "url" extra. An unforced prompt closes on Later.
 */
package com.evnomex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class UpdateActivityTest extends AppTestBase {

	@Test
	public void olderVersionGetsForcedPromptThatBackCannotClose() {
		server.setLatestVersion("2.0", true);
		// Preset profile and Fit-screen preferences; with these set, the first activity
		// HomeActivity starts is expected to be the update prompt.
		ctx.getSharedPreferences("UserPref", Context.MODE_MULTI_PROCESS).edit().putBoolean("prefSaved", true)
				.putString("birthYear", "1990").putString("height", "5.74").putString("weight", "154").commit();
		ctx.getSharedPreferences("FitPref", Context.MODE_MULTI_PROCESS).edit().putBoolean("fitNewScreenDisplayed", true).commit();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// The prompt is started asynchronously, so the test waits until some activity has been
		// started.
		until(() -> shadowOf(home).peekNextStartedActivity() != null);
		Intent prompt = shadowOf(home).getNextStartedActivity();
		assertEquals(UpdateActivity.class.getName(), prompt.getComponent().getClassName());

		UpdateActivity u = Robolectric.buildActivity(UpdateActivity.class, prompt).setup().get();
		assertEquals("Version 2.0 is available.", ((TextView) u.findViewById(R.id.textViewUpdateInfo)).getText().toString());
		assertEquals(View.GONE, u.findViewById(R.id.laterBtn).getVisibility());
		u.onBackPressed();
		// On a forced prompt, Back must not finish the activity.
		assertFalse(u.isFinishing());
		u.findViewById(R.id.updateBtn).performClick();
		Intent view = shadowOf(u).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(prompt.getStringExtra("url"), view.getDataString());
	}

	@Test
	public void laterClosesUnforcedPrompt() {
		// "force" is passed as the string "0", not a boolean, to make the prompt unforced.
		Intent i = new Intent(ctx, UpdateActivity.class).putExtra("url", "https://example.org/app").putExtra("info", "New").putExtra("force", "0");
		UpdateActivity u = Robolectric.buildActivity(UpdateActivity.class, i).setup().get();
		u.findViewById(R.id.laterBtn).performClick();
		assertTrue(u.isFinishing());
	}
}
