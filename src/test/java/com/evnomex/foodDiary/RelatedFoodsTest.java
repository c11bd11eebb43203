/*
 * Tests a diary row's dialog. For a food with related foods, the dialog lists them as "name -
 * calories cal" with the stored one checked, and choosing another replaces the row and the totals.
 * For a food without facts, typed values are saved to the row and to its related rows.
 */
package com.evnomex.foodDiary;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.evnomex.R;

import org.junit.Test;

/** Related foods: a row's related foods, and typed facts for an entry without them. */
public class RelatedFoodsTest extends FoodDiaryBase {

	@Test
	public void tappingRowListsRelatedFoodsAndPickingOneReplacesIt() {
		add("2 eggs, 1 cup milk", 2);
		AlertDialog dialog = tapRow("Milk");
		ListView choices = dialog.getListView();
		// Milk offers three choices, with the stored whole milk first and checked.
		assertEquals(3, choices.getCount());
		assertEquals("Milk, whole - 149 cal", choices.getItemAtPosition(0));
		assertEquals(0, choices.getCheckedItemPosition());

		// Choosing skim milk at 83 cal replaces whole milk: 156 + 83 = 239 cal in total.
		shadowOf(dialog).clickOnItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		FoodNutrients milk = rows(today()).get(1);
		assertEquals("Milk, skim", milk.getFoodName());
		assertEquals(83, milk.getCalories());
		assertEquals("239 cal", text(R.id.totalCalories));
		// Reopening the dialog now checks position 1, the chosen skim milk.
		assertEquals(1, tapRow("skim").getListView().getCheckedItemPosition());
	}

	@Test
	public void typedFactsAreSavedToRowAndItsRelatedRows() {
		add("1 cup unobtainium", 1);
		AlertDialog dialog = tapRow("unobtainium");
		((EditText) dialog.findViewById(R.id.editTextCalories)).setText("120");
		((EditText) dialog.findViewById(R.id.editTextFiber)).setText("2");
		((EditText) dialog.findViewById(R.id.editTextProtein)).setText("3");
		((EditText) dialog.findViewById(R.id.editTextSodium)).setText("40");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		FoodNutrients row = rows(today()).get(0);
		assertEquals(120, row.getCalories());
		assertEquals(40, row.getSodium());
		FoodDiaryDatabaseHandler db = new FoodDiaryDatabaseHandler(ctx);
		// The typed facts are also written to the related rows looked up by this row's id and food
		// id.
		SimilarFoodNutrients related = db.getRelatedFoodList(row.getId(), row.getFoodId()).get(0);
		db.close();
		assertEquals(120, related.getCalories());
		assertEquals(3, related.getProtein());
		assertEquals("120 cal", text(R.id.totalCalories));
	}
}
