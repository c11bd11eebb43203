/*
 * Checks HomeActivity's dashboard. With body info, one food entry and one activity stored, it
 * shows burned and eaten calories against the targets from Utilities.getCalTargets. Without body
 * info, it sends the user to BodyInfo and finishes. shown reads the text a TextSwitcher is
 * currently displaying.
 */
package com.evnomex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.evnomex.common.Utilities;
import com.evnomex.tracker.BodyInfo;

import java.util.HashMap;

import org.junit.Test;
import org.robolectric.Robolectric;

public class HomeActivityTest extends AppTestBase {

	private static String shown(HomeActivity a, int id) {
		return ((TextView) ((TextSwitcher) a.findViewById(id)).getCurrentView()).getText().toString();
	}

	@Test
	public void showsBurnedAndEatenAgainstTargets() throws Exception {
		DashboardData.bodyInfo(ctx);
		DashboardData.food(ctx, "1", "Apple", Utilities.getDateContext(1), 500);
		DashboardData.activity(ctx, 300, 100);
		HashMap<String, String> t = Utilities.getCalTargets(ctx);
		// Targets come from the same helper the activity uses, so the expected "left" values
		// follow them rather than fixed numbers. For example, a burn target of 2000 expects "1700
		// Cals left".
		int burn = Integer.parseInt(t.get("cal_burn")), consume = Integer.parseInt(t.get("cal_consume"));

		HomeActivity a = Robolectric.buildActivity(HomeActivity.class).setup().pause().resume().get(); // left and back
		// One child in each progress container shows that the pause and resume round trip did not
		// add a second progress view.
		assertEquals(1, ((ViewGroup) a.findViewById(R.id.viewActivityProgress)).getChildCount());
		assertEquals(1, ((ViewGroup) a.findViewById(R.id.viewNDProgress)).getChildCount());
		assertEquals("300 Cals burned", shown(a, R.id.textSwitcherCaloriesOut));
		assertEquals("500 Cals in", shown(a, R.id.textSwitcherCaloriesIn));
		assertEquals(burn + " Cals target", a.calBurntSlider[1]);
		assertEquals((burn - 300) + " Cals left", a.calBurntSlider[2]);
		assertEquals(consume + " Cals target", a.calIntakeSlider[1]);
		assertEquals((consume - 500) + " Cals left", a.calIntakeSlider[2]);
		assertEquals("Ann", ((TextView) a.findViewById(R.id.textViewFriend)).getText().toString());
	}

	@Test
	public void withoutBodyInfoOpensBodyInfoAndFinishes() {
		// Android runs no onStart/onResume after finish() in onCreate; Robolectric's setup() would.
		HomeActivity a = Robolectric.buildActivity(HomeActivity.class).create().get();
		assertEquals(BodyInfo.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
	}
}
