/*
 * Robolectric tests of FoodDiary against the test server. Typed text yields one stored row per
 * recognised food, with its facts, and updates the totals. An unknown food is stored with zero
 * facts and opens PopUp with "noNfPopUp". A stopped server leaves no rows, re-enables the add
 * button and opens "nfErrorPopUp". Blank text sends nothing, and a row dialog's neutral button
 * deletes the row.
 */
package com.evnomex.foodDiary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import com.evnomex.PopUp;
import com.evnomex.R;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Food diary: adding typed foods, the no-facts entry, the empty field, deleting. */
public class FoodDiaryTest extends FoodDiaryBase {

	@Test
	public void typedFoodsAreStoredWithServerFactsForTodayAndTotalsShown() {
		((Spinner) diary.findViewById(R.id.spinnerCourse)).setSelection(1);
		// The course picked at spinner index 1 is stored on each row as courseId 1.
		add("2 eggs, 1 cup milk", 2);
		List<FoodNutrients> rows = rows(today());
		assertEquals("Egg, whole, boiled", rows.get(0).getFoodName());
		assertEquals(156, rows.get(0).getCalories());
		assertEquals(13, rows.get(0).getProtein());
		assertEquals(2, rows.get(0).getQty());
		assertEquals(1, rows.get(0).getcourseId());
		assertEquals("Milk, whole", rows.get(1).getFoodName());
		assertEquals(149, rows.get(1).getCalories());
		// Totals are sums over the rows: 156 + 149 = 305 calories, and protein 13 + 8 = 21 g.
		assertEquals("305 cal", text(R.id.totalCalories));
		assertEquals("0 g", text(R.id.totalFiber));
		assertEquals("21 g", text(R.id.totalProtein));
		assertEquals("229 mg", text(R.id.totalSodium));
	}

	@Test
	public void unknownFoodAddsZeroRowAndNoFactsPopUp() {
		add("1 cup unobtainium", 1);
		FoodNutrients row = rows(today()).get(0);
		// The stored name is the typed text without its quantity and unit.
		assertEquals("unobtainium", row.getFoodName());
		assertEquals(0, row.getCalories());
		assertEquals("0 cal", text(R.id.totalCalories));
		Intent popUp = shadowOf(diary).getNextStartedActivity();
		assertEquals(PopUp.class.getName(), popUp.getComponent().getClassName());
		assertEquals("noNfPopUp", popUp.getStringExtra("pointerLocation"));
	}

	@Test
	public void serverDownClosesLoadingReenablesAddAndShowsErrorPopUp() {
		server.stop();
		((EditText) diary.findViewById(R.id.editTextFood)).setText("2 eggs");
		diary.findViewById(R.id.foodAddBtn).performClick();
		// The add button stays disabled while the request runs, so it coming back enabled shows
		// the failure was handled.
		until(() -> diary.findViewById(R.id.foodAddBtn).isEnabled());
		// The loading dialog opened for the request must be dismissed after the failure.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("nfErrorPopUp", shadowOf(diary).getNextStartedActivity().getStringExtra("pointerLocation"));
		assertEquals(0, rows(today()).size());
	}

	@Test
	public void emptyFieldSendsNothing() {
		((EditText) diary.findViewById(R.id.editTextFood)).setText("  ");
		diary.findViewById(R.id.foodAddBtn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(diary.findViewById(R.id.foodAddBtn).isEnabled());
		assertNull(ShadowDialog.getLatestDialog()); // a request would show its progress dialog
	}

	@Test
	public void deletingRowUpdatesTotals() {
		add("2 eggs, 1 cup milk", 2);
		AlertDialog dialog = tapRow("Milk");
		// The neutral button deletes the tapped row; removing milk leaves the egg's 156 calories
		// as the total.
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, rows(today()).size());
		assertEquals(1, list().getAdapter().getCount());
		assertEquals("156 cal", text(R.id.totalCalories));
	}
}
