/*
 * Exercises the Google Fit flags kept in the FitPref preferences. GFitActivity sets the grant and
 * screen-shown flags and then finishes. The Settings checkbox clears the grant on one click and,
 * on the next click, starts GFitActivity again to restore it. runGFit builds the activity, drains
 * the main looper so its posted work runs, and requires that the activity has finished.
 */
package com.evnomex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.CheckBox;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class GFitPermissionTest extends AppTestBase {

	private SharedPreferences fitPref() {
		return ctx.getSharedPreferences("FitPref", Context.MODE_MULTI_PROCESS);
	}

	private void runGFit(Intent intent) {
		GFitActivity g = Robolectric.buildActivity(GFitActivity.class, intent).setup().get();
		// Idling runs the work GFitActivity posted during setup, so its preference writes land
		// before the assertions read them.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(g.isFinishing());
	}

	@Test
	public void connectingGrantsAndMarksScreenShown() {
		runGFit(null);
		assertTrue(fitPref().getBoolean("fitNewPermGranted", false));
		assertTrue(fitPref().getBoolean("fitNewScreenDisplayed", false));
	}

	@Test
	public void settingsTurnsPermissionOffAndOn() {
		fitPref().edit().putBoolean("fitNewPermGranted", true).commit();
		ActivityController<Settings> c = Robolectric.buildActivity(Settings.class).setup();
		CheckBox fit = (CheckBox) c.get().findViewById(R.id.checkBoxGoogleFit);
		assertTrue(fit.isChecked());

		fit.performClick();
		// Reading with a default of true means the check fails unless false was really stored.
		assertFalse(fitPref().getBoolean("fitNewPermGranted", true));

		fit.performClick();
		Intent next = shadowOf(c.get()).getNextStartedActivity();
		assertEquals(GFitActivity.class.getName(), next.getComponent().getClassName());
		runGFit(next);
		assertTrue(fitPref().getBoolean("fitNewPermGranted", false));
		// The pause and resume round trip is what the test relies on to bring the checkbox back in
		// line with the restored grant.
		c.pause().resume();
		assertTrue(fit.isChecked());
	}
}
