/*
 * Uploads averaged activity records to the server when the stored last sync time is over four
 * hours old, or when the exception flag forces it. It reads the user id and last sync time from
 * shared preferences and pulls records from the database. It then serializes them to a JSON array
 * and hands it, with the id, to Utilities.userActivityOptimizationApi.
 */
package com.evnomex.tracker;

import android.content.Context;
import android.content.SharedPreferences;

import com.evnomex.common.Utilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrackerUtilities {

	public static void activityUpdateToserver(Context ctx, boolean exception) {
		/*
		 *Get user details 
		 */
		SharedPreferences pref = ctx.getSharedPreferences("UserPref", Context.MODE_MULTI_PROCESS);
		String uid=pref.getString("uid", "0");

		/*
		 * activy details
		 */
		SharedPreferences serverSyncPref = ctx.getSharedPreferences("ServerSyncPref", Context.MODE_MULTI_PROCESS);
		long lastActivityUpdateTimestamp = Long.parseLong(serverSyncPref.getString("lastActivityUpdateTimestamp", "0"));

		// 14400000 ms is four hours. A missing lastActivityUpdateTimestamp defaults to 0, so a
		// first call passes this check.
		if(lastActivityUpdateTimestamp < System.currentTimeMillis()-(14400000) || exception) {
			/*
			 * Read all optimized activities
			 */
			ActivityDatabaseHandler activityDb = new ActivityDatabaseHandler(ctx);
			ArrayList<HashMap<String, String>>activityList = activityDb.getAvgActivities();
			// The dirty flag is updated right after the read and before the empty check, whether
			// or not anything is then sent.
			activityDb.updateDirtyActivitiesFlag();
			activityDb.close();

			if(activityList.isEmpty()) {
				return;
			}
			/*
			 * If there are any activity in database, sync them to server
			 */
			JSONArray jsonArray = new JSONArray();

			for(int j=0; j<activityList.size(); j++) {
				HashMap<String, String> activityHash = activityList.get(j);

				JSONObject activityEntry = new JSONObject(); 
				try {
					// Timestamps are sent in whole seconds, e.g. 90500 ms becomes 90. The avg and
					// cal values are sent as the stored strings.
					activityEntry.put("st", (Long.parseLong(activityHash.get("start_timestamp"))/1000));
					activityEntry.put("en", (Long.parseLong(activityHash.get("end_timestamp"))/1000));
					activityEntry.put("avg", activityHash.get("activityAvg"));
					activityEntry.put("cal", activityHash.get("calories"));

				} catch (JSONException e) {
					e.printStackTrace();
				}
				jsonArray.put(activityEntry);
			}
			String jsonActivityData = jsonArray.toString();


			Map<String, String> dataMap = new HashMap<String, String>();
			dataMap.put("uid",uid);
			dataMap.put("activity_data", jsonActivityData);

			Utilities.userActivityOptimizationApi(ctx, dataMap);
		}
	}
}
