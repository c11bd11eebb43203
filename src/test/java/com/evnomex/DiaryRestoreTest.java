package com.evnomex;

import static org.junit.Assert.assertEquals;

import com.evnomex.common.Utilities;
import com.evnomex.foodDiary.FoodDiaryDatabaseHandler;
import com.evnomex.foodDiary.FoodDiaryUtilities;
import com.evnomex.foodDiary.FoodNutrients;

import java.util.List;

import org.junit.Test;

/** Diary restore at login: the diary uploaded for a user comes back into an empty diary when that user logs in. */
public class DiaryRestoreTest extends LoginBase {

	private List<FoodNutrients> diary(String date) {
		return new FoodDiaryDatabaseHandler(ctx).getFoodList(date, false);
	}

	@Test
	public void uploadedDiaryComesBackAfterLogin() {
		final String today = Utilities.getDateContext(1);
		submit(0, "Ed Nash", "ed@example.com", "password1", true);
		DashboardData.food(ctx, "12", "Egg", today, 156);
		// a food the server did not know gets the id "9999" + millis (RequestTask.processFoodNutrients)
		long unknownId = Long.parseLong("9999" + System.currentTimeMillis());
		DashboardData.food(ctx, Long.toString(unknownId), "Grandma's stew", today, 0);
		FoodDiaryUtilities.diaryUpdateToserver(ctx, true);
		until(() -> new FoodDiaryDatabaseHandler(ctx).getDirtyFoodList().isEmpty());
		new FoodDiaryDatabaseHandler(ctx).cleantables();
		pref("UserPref").edit().clear().commit();

		submit(1, null, "ed@example.com", "password1", true);
		until(() -> diary(today).size() == 2);
		List<FoodNutrients> rows = diary(today);
		assertEquals("Egg", rows.get(0).getFoodName());
		assertEquals(156, rows.get(0).getCalories());
		assertEquals(unknownId, rows.get(1).getFoodId());
		assertEquals(2, rows.get(1).getQty());
	}
}
