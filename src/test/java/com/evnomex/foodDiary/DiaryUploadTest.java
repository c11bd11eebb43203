/*
 * Signs up a user directly against user.php on the server named by the api.domain property and
 * stores the returned uid. It then adds two foods through the diary and waits for
 * diaryUpdateToserver to empty the dirty list. Finally it clears the local tables and restores
 * through getDiaryApi for the range from getDateContext(0) to today, expecting both rows back with
 * the server's facts.
 */
package com.evnomex.foodDiary;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.evnomex.common.Utilities;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;

/** Diary upload: dirty diary rows reach diary_update.php, become clean, and get_diary.php returns them. */
public class DiaryUploadTest extends FoodDiaryBase {

	@Test
	public void dirtyRowsAreUploadedKeptByServerAndMarkedClean() throws Exception {
		String uid = signUp();
		ctx.getSharedPreferences("UserPref", Context.MODE_MULTI_PROCESS).edit().putString("uid", uid).commit();
		add("2 eggs, 1 cup milk", 2);
		FoodDiaryDatabaseHandler db = new FoodDiaryDatabaseHandler(ctx);
		// Both newly added rows start dirty, meaning they are not yet uploaded.
		assertEquals(2, db.getDirtyFoodList().size());

		FoodDiaryUtilities.diaryUpdateToserver(ctx, false);
		until(() -> db.getDirtyFoodList().isEmpty());

		// The server's copy, through the app's restore call: the local diary is emptied first.
		db.cleantables();
		Map<String, String> dataMap = new HashMap<String, String>();
		dataMap.put("uid", uid);
		dataMap.put("start", Utilities.getDateContext(0));
		dataMap.put("end", today());
		Utilities.getDiaryApi(ctx, dataMap);
		until(() -> rows(today()).size() == 2);
		List<FoodNutrients> rows = rows(today());
		assertEquals("Egg, whole, boiled", rows.get(0).getFoodName());
		assertEquals(156, rows.get(0).getCalories());
		assertEquals("Milk, whole", rows.get(1).getFoodName());
		// Rows written back by the restore carry dirty = 1.
		assertEquals(1, rows.get(1).getDirty());
		db.close();
	}

	private static String signUp() throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("api.domain") + "/user.php").openConnection();
		c.setDoOutput(true);
		// Form-encoded body; setDoOutput makes HttpURLConnection send the request as a POST.
		c.getOutputStream().write("email_id=ann@example.com&pwd=password1&full_name=Ann".getBytes(StandardCharsets.UTF_8));
		return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getString("uid");
	}
}
