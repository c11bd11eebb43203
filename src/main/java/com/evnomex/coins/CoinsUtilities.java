/*
 * Asks the server to update the user's coins, at most once per 24 hours unless the caller forces
 * it with updateNow.
 */
package com.evnomex.coins;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.evnomex.common.Utilities;

import java.util.HashMap;
import java.util.Map;

public class CoinsUtilities {
	public static void updateCoinsToserver (Context ctx, boolean updateNow) {
		
		SharedPreferences serverSyncPref = ctx.getSharedPreferences("ServerSyncPref", Context.MODE_MULTI_PROCESS);
		// The timestamp is stored as a string in milliseconds. The default "0" makes the first
		// call always sync, and a non-numeric value throws NumberFormatException.
		long lastCoinUpdateTimestamp = Long.parseLong (serverSyncPref.getString("lastCoinUpdateTimestamp", "0"));
		Log.d("CoinUpdateToserver", "Update to server in progress.");		
		// sync at most once a day unless forced
		if (lastCoinUpdateTimestamp < (System.currentTimeMillis() - 86400000L) || updateNow == true){
			Log.d("CoinUpdateToserver", "Last server update was more than 24 hrs ago.");
			SharedPreferences userPreferences = ctx.getSharedPreferences("UserPref", Context.MODE_MULTI_PROCESS);
			// Only the user id is sent; it defaults to "0" when absent.
			String uid = userPreferences.getString("uid", "0");
			Map<String,String> dataMap = new HashMap<String, String>();
			dataMap.put("uid", uid);
			Utilities.updateCoinsApi(ctx, dataMap);
			
		}	
		
	}
}
