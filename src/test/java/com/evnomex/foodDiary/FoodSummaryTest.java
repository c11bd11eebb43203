/*
 * Logs milk on the day selected by button11 and eggs plus milk on today, selected by button12. It
 * then checks that button13 sends SummaryGraph a "graphDetails" list holding one date/val map per
 * day with entries: 149 and 305 calories.
 */
package com.evnomex.foodDiary;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.evnomex.R;
import com.evnomex.SummaryGraph;
import com.evnomex.common.Utilities;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/** Food summary: the third segment opens SummaryGraph with the calories of each day that has entries. */
public class FoodSummaryTest extends FoodDiaryBase {

	@Test
	@SuppressWarnings("unchecked")
	public void summarySegmentStartsSummaryGraphWithOneValPerDay() {
		diary.findViewById(R.id.button11).performClick();
		add("1 cup milk", 1);
		diary.findViewById(R.id.button12).performClick();
		add("2 eggs, 1 cup milk", 2);

		diary.findViewById(R.id.button13).performClick();
		Intent graph = shadowOf(diary).getNextStartedActivity();
		assertEquals(SummaryGraph.class.getName(), graph.getComponent().getClassName());
		List<HashMap<String, String>> details = (List<HashMap<String, String>>) graph.getSerializableExtra("graphDetails");
		Map<String, String> valByDate = new HashMap<String, String>();
		for (HashMap<String, String> day : details)
			valByDate.put(day.get("date"), day.get("val"));
		// Exactly two dates, so days without entries are not sent.
		assertEquals(2, valByDate.size());
		assertEquals("149", valByDate.get(Utilities.getDateContext(0)));
		assertEquals("305", valByDate.get(today()));
	}
}
