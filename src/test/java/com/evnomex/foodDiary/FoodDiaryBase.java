package com.evnomex.foodDiary;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evnomex.AppTestBase;
import com.evnomex.R;
import com.evnomex.common.Utilities;

import java.util.List;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** Opens FoodDiary (today) for each test; adds foods through its field and button. */
abstract class FoodDiaryBase extends AppTestBase {
	FoodDiary diary;

	@Before
	public void openDiary() {
		diary = Robolectric.buildActivity(FoodDiary.class).setup().get();
	}

	/** Types text, presses add and waits until the shown day lists rowsShown rows and the button is back. */
	void add(String text, int rowsShown) {
		((EditText) diary.findViewById(R.id.editTextFood)).setText(text);
		diary.findViewById(R.id.foodAddBtn).performClick();
		until(() -> list().getAdapter().getCount() == rowsShown && diary.findViewById(R.id.foodAddBtn).isEnabled());
	}

	/** Taps the first diary row showing text and returns the dialog it opens. */
	AlertDialog tapRow(String text) {
		shadowOf(list()).clickFirstItemContainingText(text);
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	ListView list() {
		return (ListView) diary.findViewById(R.id.FoodlistView);
	}

	String text(int id) {
		return ((TextView) diary.findViewById(id)).getText().toString();
	}

	List<FoodNutrients> rows(String date) {
		FoodDiaryDatabaseHandler db = new FoodDiaryDatabaseHandler(ctx);
		List<FoodNutrients> rows = db.getFoodList(date, false);
		db.close();
		return rows;
	}

	static String today() {
		return Utilities.getDateContext(1);
	}
}
