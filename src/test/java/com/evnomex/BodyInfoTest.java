/*
 * Checks the body-details form: switching between feet and pounds and metric units, saving to
 * UserPref, the server round trip on login, and rejecting an empty weight. fill writes the four
 * fields; button12 switches the form to metric and button11 switches it back.
 */
package com.evnomex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.evnomex.tracker.BodyInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

public class BodyInfoTest extends AppTestBase {

	private SharedPreferences pref() {
		return ctx.getSharedPreferences("UserPref", Context.MODE_MULTI_PROCESS);
	}

	private static void fill(Activity a, String h1, String h2, String weight, String year) {
		((EditText) a.findViewById(R.id.height_pt1)).setText(h1);
		((EditText) a.findViewById(R.id.height_pt2)).setText(h2);
		((EditText) a.findViewById(R.id.weight)).setText(weight);
		((EditText) a.findViewById(R.id.birthDate)).setText(year);
	}

	private static String text(Activity a, int id) {
		return ((EditText) a.findViewById(id)).getText().toString();
	}

	@Test
	public void metricEntrySavesFeetAndPoundsSendsThemAndOpensHome() {
		DashboardData.login();
		BodyInfo a = Robolectric.buildActivity(BodyInfo.class).setup().get();
		a.findViewById(R.id.button12).performClick();
		fill(a, "1", "75", "70", "1990");
		a.findViewById(R.id.body_info_save_button).performClick();

		// 1 m 75 cm is 175 / 30.48 ≈ 5.74 ft, and 70 kg is about 154.3 lb, stored as "154".
		assertEquals(5.74f, Float.parseFloat(pref().getString("height", "")), 0.005f);
		assertEquals("154", pref().getString("weight", ""));
		assertEquals(HomeActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		String height = pref().getString("height", "");
		pref().edit().clear().commit();
		// With UserPref cleared, height and weight can only come back from what the server stored
		// at the first login.
		DashboardData.login(); // the next login returns what the server stored
		assertEquals(height, pref().getString("height", ""));
		assertEquals("154", pref().getString("weight", ""));
	}

	@Test
	public void emptyWeightIsRejected() {
		BodyInfo a = Robolectric.buildActivity(BodyInfo.class).setup().get();
		fill(a, "5", "9", "", "1990");
		a.findViewById(R.id.body_info_save_button).performClick();
		assertEquals("Please enter weight correctly.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// A rejected save leaves prefSaved unset.
		assertFalse(pref().getBoolean("prefSaved", false));
	}

	@Test
	@Config(qualifiers = "de-rDE") // a locale writing numbers with a decimal comma
	public void segmentConvertsFieldsBothWays() {
		BodyInfo a = Robolectric.buildActivity(BodyInfo.class).setup().get();
		fill(a, "5", "9", "154", "1990");
		a.findViewById(R.id.button12).performClick();
		// 5 ft 9 in is 175.26 cm, shown as 1 and 75, and 154 lb is about 69.9 kg, shown as 70;
		// under the German locale these whole numbers must appear without a decimal comma.
		assertEquals("1 75 70", text(a, R.id.height_pt1) + " " + text(a, R.id.height_pt2) + " " + text(a, R.id.weight));
		a.findViewById(R.id.button11).performClick();
		// Back again: 175 cm is about 5.74 ft, 0.74 × 12 ≈ 8.9, rounded to 9 in; 70 kg gives 154.
		assertEquals("5 9 154", text(a, R.id.height_pt1) + " " + text(a, R.id.height_pt2) + " " + text(a, R.id.weight));
	}
}
