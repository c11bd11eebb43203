/*
 * Helpers for the diary screen and its server sync: summing a list's calories, fiber, protein and
 * sodium, writing those totals into an activity's views, sending not-yet-uploaded diary rows as
 * JSON, and picking a rating image name from a calorie count. updateTotal takes its numbers from
 * calculateTotal. diaryUpdateToserver reads rows through FoodDiaryDatabaseHandler and hands the
 * payload to Utilities.userUpdateDiaryApi.
 */
package com.evnomex.foodDiary;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.ListView;
import android.widget.TextView;

import com.evnomex.R;
import com.evnomex.common.Utilities;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FoodDiaryUtilities {
	
	//update total calories fiber protein sodium
	public static void updateTotal(Context ctx, List<FoodNutrients> foodList){
		// ctx must be an Activity whose layout holds the four total views and FoodlistView, with
		// an adapter already set; otherwise the cast or a view lookup fails.
		Activity activity = (Activity) ctx;
	    Map<String, String> dataMap = calculateTotal(foodList);
	    TextView foodCaloriesText = (TextView) activity.findViewById(R.id.totalCalories);
		foodCaloriesText.setText(dataMap.get("totalCalories")+" cal"); 
		
		TextView foodFiberText = (TextView) activity.findViewById(R.id.totalFiber);
		foodFiberText.setText(dataMap.get("totalFiber")+" g");
		
		TextView foodProteinText = (TextView) activity.findViewById(R.id.totalProtein);
		foodProteinText.setText(dataMap.get("totalProtein")+" g");
		
		TextView foodSodiumText = (TextView) activity.findViewById(R.id.totalSodium);
		foodSodiumText.setText(dataMap.get("totalSodium")+" mg");
		
		
		//scroll list to end
		ListView foodlistView = (ListView) activity.findViewById(R.id.FoodlistView);
		// Selecting the last position scrolls the list so the newest entry is visible.
		foodlistView.setSelection(foodlistView.getAdapter().getCount() - 1);
	}
	
	/**
	 * Totals are plain int sums returned as decimal strings; an empty list yields "0" for each
	 * key.
	 */
	public static Map<String, String> calculateTotal(List<FoodNutrients> foodList){
		Map<String, String> dataMap = new HashMap<String, String>();
		int totalCalories = 0,totalFiber = 0, totalProtein = 0, totalSodium = 0;
		for (int j=0; j<foodList.size(); j++){
			FoodNutrients foodnutrient = foodList.get(j);
			totalCalories += foodnutrient.getCalories();
			totalFiber += foodnutrient.getFiber();
			totalProtein += foodnutrient.getProtein();
			totalSodium += foodnutrient.getSodium();
		}
		dataMap.put("totalCalories",Integer.toString(totalCalories));
		dataMap.put("totalFiber",Integer.toString(totalFiber));
		dataMap.put("totalProtein",Integer.toString(totalProtein));
		dataMap.put("totalSodium",Integer.toString(totalSodium));
		return dataMap;
	}
	
	public static void diaryUpdateToserver(Context ctx,boolean exception){

		//fetch user id
		SharedPreferences pref = ctx.getSharedPreferences("UserPref", ctx.MODE_MULTI_PROCESS);
	    // Without a stored uid the payload carries "0".
	    String uid = pref.getString("uid", "0");
	    
	    SharedPreferences serverSyncPref = ctx.getSharedPreferences("ServerSyncPref", ctx.MODE_MULTI_PROCESS);
	    // The last update time is stored as a string of epoch milliseconds, defaulting to "0", so
	    // a device with no stored time always qualifies for an upload.
	    long lastDiaryUpdateTimestamp = Long.parseLong(serverSyncPref.getString("lastDiaryUpdateTimestamp", "0"));
	    // For example, a last update 13 hours ago passes the check, while one 2 hours ago does not
	    // unless exception forces the upload.
	    if(lastDiaryUpdateTimestamp < (System.currentTimeMillis() - 43200000) || exception){//12hours
		    //fetch diary data from local db
		    FoodDiaryDatabaseHandler foodDb = new FoodDiaryDatabaseHandler(ctx);
		    // Only rows with dirty 0 are sent; this method changes neither their flag nor the
		    // stored timestamp.
		    List<FoodNutrients> foodList = foodDb.getDirtyFoodList();
		    foodDb.close();
		    
		    if(!foodList.isEmpty()){
				JSONArray jsonArray = new JSONArray();
				for (int j=0; j<foodList.size(); j++){
					FoodNutrients foodnutrient = foodList.get(j);
					JSONObject foodEntry = new JSONObject();
					try {
						foodEntry.put("fid", foodnutrient.getFoodId());
						foodEntry.put("na", foodnutrient.getFoodName());
						foodEntry.put("dte", foodnutrient.getDate());
						foodEntry.put("cid", foodnutrient.getcourseId());
						foodEntry.put("cal", foodnutrient.getCalories());
						foodEntry.put("fib", foodnutrient.getFiber());
						foodEntry.put("prt", foodnutrient.getProtein());
						foodEntry.put("sod", foodnutrient.getSodium());
						foodEntry.put("cpy", foodnutrient.getCompanyName());
						foodEntry.put("unt", foodnutrient.getUnit());
						foodEntry.put("qty", foodnutrient.getQty());
					} catch (JSONException e) {
						// The error is only printed; the partly filled object is still added to
						// the array.
						e.printStackTrace();
					}
					jsonArray.put(foodEntry);
				}
				
				String jsonDiaryData = jsonArray.toString();
				
				Map<String, String> dataMap = new HashMap<String, String>();
	
				dataMap.put("uid", uid);
				dataMap.put("diary_data", jsonDiaryData);
				Utilities.userUpdateDiaryApi(ctx,dataMap);
		    }
	    }
	}
	
	public static String getDrawableImageCalExp(float cal){
		
		// cal is taken as a share of 2500 and rounded: 600 gives 24 and the level-1 name, 10 gives
		// 0.4, rounded to 0, so the level-0 name, and 2000 gives 80, the top name. Negative values
		// fall into the <= 25 branch.
		int percentage = Math.round((cal/2500)*100);
		
		String str;
		if(percentage == 0){
			str = "rating_fire_0_30x";
		}else if(percentage <= 25){
			str = "rating_fire_1_30x";
		}else if(percentage <= 50){
			str = "rating_fire_2_30x";
		}else if(percentage <= 75){
			str = "rating_fire_3_30x";
		}else{
			str = "rating_fire_4_30x";
		}
		return str;
	}
}
