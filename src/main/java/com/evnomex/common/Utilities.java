/*
 * Static helpers for an Android fitness app: they send requests to a remote API, manage the logout
 * flow, post a daily summary notification, and compute calorie, step and body-fat figures from
 * profile values in the "UserPref" preferences. Each API method first checks connectivity, then
 * builds a GET URL that carries the auth token and the device's ANDROID_ID, and hands it to a
 * RequestTask or RequestTaskSecure together with a numeric request code and a map of POST fields.
 * The health calculations read height in feet, weight in pounds and birth year from preferences,
 * and fall back to fixed defaults when those values do not parse. The remaining helpers cover UI
 * housekeeping (keyboard hiding, random backgrounds, releasing drawables) and Flurry analytics
 * sessions.
 */
package com.evnomex.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.ParseException;
import android.os.Build;
import android.os.StrictMode;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.text.format.DateFormat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.facebook.Session;
import com.flurry.android.FlurryAgent;
import com.evnomex.HomeActivity;
import com.evnomex.MainActivity;
import com.evnomex.R;
import com.evnomex.foodDiary.FoodDiaryDatabaseHandler;
import com.evnomex.foodDiary.FoodDiaryUtilities;
import com.evnomex.foodDiary.FoodNutrients;
import com.evnomex.tracker.ActivityDatabaseHandler;
import com.evnomex.tracker.BodyInfo;
import com.evnomex.tracker.TrackerUtilities;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class Utilities {
	
	/**
	 * Base URL for the plain API calls, taken from the "api.domain" system property with a
	 * built-in default.
	 */
	private static String apiDomain = System.getProperty("api.domain", "https://api.wellness-app.example");
	/**
	 * Base URL for the login, password-reset and Facebook-id calls. It reads the same "api.domain"
	 * property and default as apiDomain, so the two only differ if these fields are reassigned.
	 */
	private static String apiDomainSecure = System.getProperty("api.domain", "https://api.wellness-app.example");
	/**
	 * Appended as the auth-token query parameter to every request URL built below.
	 */
	private static String authToken = "YOUR_AUTH_TOKEN";
	
	/**
	 * Uses the secure task with request code 1 and posts the caller's map. Nothing is sent when
	 * isNetworkAvailable reports no connection, and in that case the user sees the network alert.
	 */
	public static void loginApi(Context ctx, Map<String, String> dataMap){
		if(isNetworkAvailable(ctx)){
			// Only the device id goes in the query string; the login fields travel in dataMap as
			// POST data.
			String requestUrl = apiDomainSecure +"/user.php" +"?auth-token="+ authToken +"&deviceId="+ getDeviceId(ctx);		
			// Only spaces are escaped here, so any other reserved characters in the appended
			// values reach the URL unchanged.
			requestUrl = requestUrl.replace(" ", "%20");	
			
			// device OS info
			String osInfo = getDeviceName() + " " + currentapiVersion();
			// This writes into the caller's own map, so after the call it also holds an "os" entry
			// such as "Abc 5 19", made of the device name and SDK level.
			dataMap.put("os", osInfo);
			
			RequestTaskSecure requestTask = new RequestTaskSecure(ctx, 1, dataMap);
			requestTask.execute(requestUrl);
		}
	}
    
	/**
	 * Password reset: the same pattern as loginApi, with request code 13 and the caller's map sent
	 * as POST data.
	 */
	public static void resetPasswordApi(Context ctx, Map<String, String> dataMap){
    	if(isNetworkAvailable(ctx)){
			String requestUrl = apiDomainSecure +"/fp.php" +"?auth-token="+ authToken +"&deviceId="+ getDeviceId(ctx);		
			requestUrl = requestUrl.replace(" ", "%20");	
			
			RequestTaskSecure requestTask = new RequestTaskSecure(ctx, 13, dataMap);
			requestTask.execute(requestUrl);
		}
    }
	
	/**
	 * Sends the caller's map through the secure task with request code 12.
	 */
	public static void updateFbId(Context ctx, Map<String, String> dataMap){
    	if(isNetworkAvailable(ctx)){
			String requestUrl = apiDomainSecure +"/user_fbid.php" +"?auth-token="+ authToken +"&deviceId="+ getDeviceId(ctx);		
			requestUrl = requestUrl.replace(" ", "%20");	
			
			RequestTaskSecure requestTask = new RequestTaskSecure(ctx, 12, dataMap);
			requestTask.execute(requestUrl);
		}
    }
	
	/**
	 * The uid and hash travel in the query string, and an empty map is passed as the POST body.
	 */
	public static void userInviteApi(Context ctx, Map<String, String> dataMap){
    	if(isNetworkAvailable(ctx)){
			String requestUrl = apiDomain +"/user_invite.php" +"?auth-token="+ authToken +"&deviceId="+ getDeviceId(ctx)+"&uid="+dataMap.get("uid")+"&hash="+dataMap.get("hash");		
			requestUrl = requestUrl.replace(" ", "%20");	
			
			Map<String, String> postDataMap = new HashMap<String, String>();
			RequestTask requestTask = new RequestTask(ctx, 2, postDataMap);
			requestTask.execute(requestUrl);
		}
    }
	
	/**
	 * The installed versionName is sent as "ver" along with type "a". If the package lookup fails,
	 * the stack trace is printed and no request is made.
	 */
	public static void checkForUpdatesApi(Context ctx){
    	if(isNetworkAvailable(ctx)){
    		PackageInfo pInfo;
			try {
				pInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
				String requestUrl = apiDomain +"/update.php" +"?auth-token="+ authToken +"&deviceId="+ getDeviceId(ctx)+"&type=a&ver="+pInfo.versionName;		
				requestUrl = requestUrl.replace(" ", "%20");	
				
				Map<String, String> postDataMap = new HashMap<String, String>();
				RequestTask requestTask = new RequestTask(ctx, 11, postDataMap);
				requestTask.execute(requestUrl);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
    }
    
    /**
     * All six profile values are placed in the query string as plain strings. A missing key
     * appears as the text "null", because string concatenation renders a null value that way.
     */
    public static void userBodyInfoUpdateApi(Context ctx, Map<String, String> dataMap){
    	if(isNetworkAvailable(ctx)){
			String requestUrl = apiDomain +"/user_body_info.php" +"?auth-token="+ authToken +"&deviceId="+ getDeviceId(ctx)+"&uid="+dataMap.get("uid")+"&height="+dataMap.get("height")+
								"&weight="+dataMap.get("weight")+"&birthYear="+dataMap.get("birthYear")+"&activityLevel="+dataMap.get("activityLevel")+"&goal="+dataMap.get("goal");		
			requestUrl = requestUrl.replace(" ", "%20");	
			
			Map<String, String> postDataMap = new HashMap<String, String>();
			RequestTask requestTask = new RequestTask(ctx, 3, postDataMap);
			requestTask.execute(requestUrl);
		}
    }
	
	/**
	 * Sends one request per food entry, each with request code 4. dataMap must contain "foodName",
	 * since the code calls contains() on that value.
	 */
	public static void getFoodApi(Context ctx, Map<String, String> dataMap){
    	if(isNetworkAvailable(ctx)){
    		String[] foodDetailsAry;
    		String foodDetails = dataMap.get("foodName");
    		// Newlines take priority over commas. "egg\ntoast, jam" gives two entries, "egg" and
    		// "toast, jam", while "egg,toast" gives two, and "egg" gives one.
    		if (foodDetails.contains("\n"))
    		foodDetailsAry = foodDetails.split("\n");
    		else if(foodDetails.contains(","))
    			foodDetailsAry = foodDetails.split(",");
    		else
    			foodDetailsAry = new String[] {foodDetails};
    		
    
    		// Each entry starts its own task, so several requests can be running at the same time
    		// and their completion order is not tied to the list order.
    		for(int x=0;x<foodDetailsAry.length;x++){
    		
    		
    			try {
					// Only the food text is URL-encoded. URLEncoder turns its spaces into "+", so
					// the later %20 replacement affects only the other parameters, such as uid.
					String requestUrl = apiDomain +"/get_nf.php" +"?auth-token="+ authToken +"&deviceId="+ getDeviceId(ctx)+"&uid="+dataMap.get("uid")+"&fd="+URLEncoder.encode(foodDetailsAry[x], "UTF-8");		
					requestUrl = requestUrl.replace(" ", "%20");	
					
					Map<String, String> postDataMap = new HashMap<String, String>();
					RequestTask requestTask = new RequestTask(ctx, 4, postDataMap);
					requestTask.execute(requestUrl);
					
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
    		}
		}
    }
	
	/**
	 * The diary payload is sent in the POST body under "diary_data" rather than in the URL, and
	 * uses request code 5.
	 */
	public static void userUpdateDiaryApi(Context ctx, Map<String, String> dataMap){
    	if(isNetworkAvailable(ctx)){
			String requestUrl = apiDomain +"/diary_update.php" +"?auth-token="+ authToken +"&deviceId="+ getDeviceId(ctx)+"&uid="+dataMap.get("uid");		
			requestUrl = requestUrl.replace(" ", "%20");	
			
			Map<String, String> postDataMap = new HashMap<String, String>();
			postDataMap.put("diary_data",dataMap.get("diary_data"));
			RequestTask requestTask 	= new RequestTask(ctx, 5, postDataMap);
			requestTask.execute(requestUrl);
		}
    }
	
	/**
	 * The activity payload is sent in the POST body under "activity_data" with request code 6.
	 */
	public static void userActivityOptimizationApi(Context ctx, Map<String, String> dataMap){
    	if(isNetworkAvailable(ctx)){
			String requestUrl = apiDomain +"/activity_opt.php" +"?auth-token="+ authToken +"&deviceId="+ getDeviceId(ctx)+"&uid="+dataMap.get("uid");		
			requestUrl = requestUrl.replace(" ", "%20");	
			
			Map<String, String> postDataMap = new HashMap<String, String>();
			postDataMap.put("activity_data",dataMap.get("activity_data"));
			RequestTask requestTask = new RequestTask(ctx, 6, postDataMap);
			requestTask.execute(requestUrl);
		}
    }
	
	/**
	 * Facebook ids and the date are sent as query parameters with request code 7, and the POST map
	 * is empty.
	 */
	public static void userFriendsInfoApi(Context ctx, Map<String, String> dataMap){
    	if(isNetworkAvailable(ctx)){
			String requestUrl = apiDomain +"/user_frnds_info.php" +"?auth-token="+ authToken +"&deviceId="+ getDeviceId(ctx)+"&uid="+dataMap.get("uid")+"&fbids="+dataMap.get("fbids")+"&date="+dataMap.get("date");		
			requestUrl = requestUrl.replace(" ", "%20");	
			
			Map<String, String> postDataMap = new HashMap<String, String>();
			RequestTask requestTask = new RequestTask(ctx, 7, postDataMap);
			requestTask.execute(requestUrl);
		}
    }
	
	/**
	 * Sends sid, rid and date in the query string with request code 8.
	 */
	public static void likeApi(Context ctx, Map<String, String> dataMap){
    	if(isNetworkAvailable(ctx)){
			String requestUrl = apiDomain +"/like.php" +"?auth-token="+ authToken +"&deviceId="+ getDeviceId(ctx)+"&sid="+dataMap.get("sid")+"&rid="+dataMap.get("rid")+"&date="+dataMap.get("date");		
			requestUrl = requestUrl.replace(" ", "%20");	
			
			Map<String, String> postDataMap = new HashMap<String, String>();
			RequestTask requestTask = new RequestTask(ctx, 8, postDataMap);
			requestTask.execute(requestUrl);
		}
    }
	
	/**
	 * Only the uid is sent, with request code 9.
	 */
	public static void updateCoinsApi(Context ctx, Map<String, String> dataMap){
    	if(isNetworkAvailable(ctx)){
			String requestUrl = apiDomain +"/take_coins.php" +"?auth-token="+ authToken +"&deviceId="+ getDeviceId(ctx)+"&uid="+dataMap.get("uid");		
			requestUrl = requestUrl.replace(" ", "%20");	
			
			Map<String, String> postDataMap = new HashMap<String, String>();
			RequestTask requestTask = new RequestTask(ctx, 9, postDataMap);
			requestTask.execute(requestUrl);
		}
    }
	
	/**
	 * Requests the activity range from start to end using request code 6, the same code
	 * userActivityOptimizationApi passes.
	 */
	public static void getActivitiesApi(Context ctx, Map<String, String> dataMap){
    	if(isNetworkAvailable(ctx)){
			String requestUrl = apiDomain +"/get_activity.php" +"?auth-token="+ authToken +"&deviceId="+ getDeviceId(ctx)+"&uid="+dataMap.get("uid")+"&start="+dataMap.get("start")+"&end="+dataMap.get("end");		
			requestUrl = requestUrl.replace(" ", "%20");	
			
			Map<String, String> postDataMap = new HashMap<String, String>();
			RequestTask requestTask = new RequestTask(ctx, 6, postDataMap);
			requestTask.execute(requestUrl);
		}
    }
	
	/**
	 * Requests diary entries from start to end using request code 10.
	 */
	public static void getDiaryApi(Context ctx, Map<String, String> dataMap){
    	if(isNetworkAvailable(ctx)){
			String requestUrl = apiDomain +"/get_diary.php" +"?auth-token="+ authToken +"&deviceId="+ getDeviceId(ctx)+"&uid="+dataMap.get("uid")+"&start="+dataMap.get("start")+"&end="+dataMap.get("end");		
			requestUrl = requestUrl.replace(" ", "%20");	
			
			Map<String, String> postDataMap = new HashMap<String, String>();
			RequestTask requestTask = new RequestTask(ctx, 10, postDataMap);
			requestTask.execute(requestUrl);
		}
    }

    /**
     * Returns true only when an active network exists and reports itself connected. As a side
     * effect it shows the network alert on any false result.
     */
    public static boolean isNetworkAvailable(Context ctx)
    {
    		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
    		NetworkInfo netInfo = cm.getActiveNetworkInfo();
    		// The alert is raised here, before the return, so every API method above that gets
    		// false has already notified the user.
    		if (netInfo == null || !netInfo.isConnected()){
    			showNetworkAlert(ctx);
    		}
    		return netInfo != null && netInfo.isConnected();
    }
    
    /**
     * Applies the same connectivity test without any dialog, so it can be used where showing UI is
     * unwanted.
     */
    public static boolean isNetworkAvailableNoAlert(Context ctx)
    {
    		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
    		NetworkInfo netInfo = cm.getActiveNetworkInfo();
    		return netInfo != null && netInfo.isConnected();
    }
    
    /**
     * The OK button's listener is empty, so pressing it only closes the dialog.
     */
    private static void showNetworkAlert(Context ctx){
    	new AlertDialog.Builder(ctx)
		.setTitle("Network error")
		.setMessage("No internet connection available currently.")
		.setPositiveButton(android.R.string.ok,new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		}).show();
    }
    
    /**
     * Returns the Settings.Secure ANDROID_ID, which every API URL sends as deviceId.
     */
    public static String getDeviceId(Context ctx){
    	String deviceId = Settings.Secure.getString(ctx.getContentResolver(),
    			Settings.Secure.ANDROID_ID); 
    	return deviceId;
    }
    
    /**
     * Performs a blocking HTTP GET and returns the response body as a string, or null if the
     * request fails.
     */
    @SuppressLint("NewApi")
    private static String getData(String url){
		String returnString = null;
		// On SDK levels above 9 the thread policy is set to permitAll, so the network call below
		// does not trip StrictMode even when it runs on the calling thread.
		if (android.os.Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = 
			new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
			}
		
		HttpClient httpclient = new DefaultHttpClient();
	    try {
	        HttpGet httprequest=new HttpGet(url);
	    	HttpResponse response = httpclient.execute(httprequest);
	        StatusLine statusLine = response.getStatusLine();
	        // Only status 200 yields a body. Any other status closes the entity stream and then
	        // throws.
	        if(statusLine.getStatusCode() == HttpStatus.SC_OK){
	            ByteArrayOutputStream out = new ByteArrayOutputStream();
	            response.getEntity().writeTo(out);
	            out.close();
	            returnString	 = out.toString();
	        } else{
	            //closes the connection.
	            response.getEntity().getContent().close();
	            // This IOException is caught a few lines below, so a non-200 status ends in the
	            // same null result as a network error.
	            throw new IOException(statusLine.getReasonPhrase());
	        }
	    } catch (ClientProtocolException e) {
	    } catch (IOException e) {
	    }
	    // Null unless the status was 200; the client is not reused between calls.
	    return returnString;
	}
    
    /**
     * Accepts anything Double.parseDouble accepts, which includes "1e3", "-0.5" and "NaN", and
     * returns false when a NumberFormatException is thrown.
     */
    public static boolean isNumeric(String str)
    {
    	boolean numericFlag = false;
    	try
    	{
    	  Double.parseDouble(str);
    	  numericFlag = true;
    	}
    	catch(NumberFormatException e)
    	{
    		numericFlag = false;
    	}
    	
    	return numericFlag;
    }
    
    /**
     * pos 0 returns yesterday's date and any other value returns today's, both as "yyyy-MM-dd". If
     * parsing fails, the result is an empty string.
     */
    public static String getDateContext(int pos){
    	String requiredDate	= "";
    	Calendar c 			= Calendar.getInstance(); 
    
    	SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
    	// Formatting the current time and parsing it back drops the time of day, so the timestamp
    	// lands on local midnight.
    	String formattedDate = df.format(c.getTime());
    	// Now formattedDate holds the current date
    	try {
			Date date = df.parse(formattedDate);
			long currentTimestamp = date.getTime();
			long oneDayMillis = 24*60*60*1000;
			// One fixed 24-hour span is subtracted. For example, midnight on the 10th minus
			// 86,400,000 ms gives the 9th.
			if(pos == 0)
				currentTimestamp = currentTimestamp - oneDayMillis;
			
			requiredDate = DateFormat.format("yyyy-MM-dd", currentTimestamp).toString();
			
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (java.text.ParseException e) {
			e.printStackTrace();
		}
    	
    	
    	return requiredDate;
    }
    
    /**
     * Returns true when id is one of the handled items (logout, body info, settings, coins), false
     * otherwise so the caller can handle it.
     */
    public static boolean getMenuOptions(final Context ctx, int id, final Session session){
    	// Starts as true and is cleared only by the final else, so any of the four matched ids
    	// return true.
    	boolean menuCheck = true;
    	
    	// Logout asks for confirmation first. All cleanup happens inside the Yes handler, and
    	// Cancel leaves every piece of state untouched.
    	if (id == R.id.fb_logout) {
    		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
    		builder
    		.setTitle("Logout")
    		.setMessage("Are you sure you want to logout ?")
    		.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
    		    public void onClick(DialogInterface dialog, int id) {
    		    	// upload to server and clean the database and internal references
    		        // upload data to server.
    		        FoodDiaryUtilities.diaryUpdateToserver(ctx, true);
    		        // The diary and activity uploads are both started before dbCleanUp clears the
    		        // local tables they read from.
    		        TrackerUtilities.activityUpdateToserver(ctx, true);
    		        
    		        // Empties both local databases so the next user starts with no data left
    		        // behind.
    		        dbCleanUp(ctx);
    		        
    		        // The Facebook session can be null, for example for a user who did not log in
    		        // through Facebook, so its token is cleared only when it exists.
    		        if (session != null)
    		        	session.closeAndClearTokenInformation();
    		        
    		        // The background service is stopped before the preferences are cleared, so it
    		        // does not keep running for a user who has logged out.
    		        ctx.stopService(new Intent(ctx, H365Service.class));
    		        // Clearing "UserPref" removes the stored profile. After this, the health
    		        // helpers below fall back to their defaults until new values are saved.
    		        SharedPreferences pref = ctx.getSharedPreferences("UserPref", Context.MODE_MULTI_PROCESS);  
			    	SharedPreferences.Editor edit = pref.edit(); 
			    	edit.clear();
			    	edit.commit(); // commit changes.
    		        
    		        // Returns the user to MainActivity once the cleanup above has run.
    		        Intent intent = new Intent(ctx, MainActivity.class);
    		        ctx.startActivity(intent);
    		    }
    		})
    		.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
    		    public void onClick(DialogInterface dialog, int id) {
    		        dialog.cancel();
    		    }
    		});
    		AlertDialog alert = builder.create();
    		alert.show();
    		
    		// This event is logged as soon as the dialog is shown, whether or not the user goes on
    		// to confirm.
    		logEvent("logout");
    	}
    	else if (id == R.id.action_settings) {
    		// The action_settings id opens BodyInfo, and the Facebook session is passed along as
    		// an extra.
    		Intent intent = new Intent(ctx, BodyInfo.class);
            intent.putExtra("fb_session", session);
	        ctx.startActivity(intent);
    		logEvent("body_info_view");
		}
    	else if (id == R.id.settingsBtn) {
    		Intent intent = new Intent(ctx, com.evnomex.Settings.class);
            intent.putExtra("fb_session", session);
	        ctx.startActivity(intent);
    		logEvent("Settings_view");
    	}
    	else if (id == R.id.coinsBtn) {
    		Intent intent = new Intent(ctx, com.evnomex.coins.CoinsActivity.class);
            intent.putExtra("fb_session", session);
	        ctx.startActivity(intent);
    		logEvent("coins_view");
    	}
    	else
    		menuCheck = false;
    	
    	// Callers use false to know they still need to handle the id themselves.
    	return menuCheck;
    }
    
    /**
     * Each handler is closed right after its tables are cleaned, so no database connection stays
     * open.
     */
    public static void dbCleanUp(Context ctx){
    	// clean up fooddiary database
        FoodDiaryDatabaseHandler fooddiaryDbClean = new FoodDiaryDatabaseHandler(ctx);
        fooddiaryDbClean.cleantables();
        fooddiaryDbClean.close();
        
        ActivityDatabaseHandler activityDbClean = new ActivityDatabaseHandler(ctx);
        activityDbClean.cleantables();
        activityDbClean.close();
    }
    
    /**
     * Logging is turned off before init, so the SDK writes nothing to the log from the start.
     */
    public static void initAnalytics(Context ctx) {
    	// disable Flurry logging
    	FlurryAgent.setLogEnabled(false);
        // init Flurry
        FlurryAgent.init(ctx, "YOUR_FLURRY_API_KEY");
    }
    
    /**
     * Starts a Flurry session for ctx, to be paired with endAnalytics on the same context.
     */
    public static void startAnalytics(Context ctx) {
        FlurryAgent.onStartSession(ctx);
    }
    
    /**
     * Ends the session begun by startAnalytics.
     */
    public static void endAnalytics(Context ctx) {
        FlurryAgent.onEndSession(ctx);
    }
    
    /**
     * Records a named event; the callers above pass plain strings such as "logout" or
     * "coins_view".
     */
    public static void logEvent(String str) {
        FlurryAgent.logEvent(str);
    }
    
    /**
     * Posts a "Yesterday report" notification comparing calories burned, taken from the activity
     * database, with calories eaten, taken from the food diary, both for yesterday's date.
     */
    public static void notifyUser(Context ctx){
    	// Date context
    	// 0 = yesterday
    	// 1 = today
    	String requiredDate = getDateContext(0);
    	// Stays 0 if the date fails to parse, in which case the message falls into the "Less
    	// active day" band.
    	float calories = 0;
    	
    	try {
			// getDateContext(0) always returns a "yyyy-MM-dd" string, or an empty one, and an
			// empty string makes this parse fail.
			Date date = new SimpleDateFormat("yyyy-MM-dd").parse(requiredDate);
			ActivityDatabaseHandler activityDb = new ActivityDatabaseHandler(ctx);
			// The activity database is queried by the epoch milliseconds of yesterday's local
			// midnight.
			calories = activityDb.getCalories(date.getTime());
			activityDb.getSteps(date.getTime());
			activityDb.close();
		} catch (java.text.ParseException e) {
			e.printStackTrace();
		}
    	
    	// get consumed calories
		FoodDiaryDatabaseHandler foodDb = new FoodDiaryDatabaseHandler(ctx);
	    List<FoodNutrients> foodList = foodDb.getFoodList(requiredDate, false);
	    foodDb.close();
	    
	    // The consumed total comes back as a string under "totalCalories" and is inserted into the
	    // text as is.
	    Map<String, String> dataMap = FoodDiaryUtilities.calculateTotal(foodList);
	    String calConsumed = dataMap.get("totalCalories");
	    String userfriendlyMsg;
	    // Bands: under 800 is less active, 800 to 1999 is moderate, and 2000 or more is active.
	    // For example, 1500.4 calories burned gives the moderate message.
	    if(calories < 800){
	    	userfriendlyMsg = "Less active day. Burn more calories to stay healthy.";
	    }
	    else if(calories < 2000 ){
	    	userfriendlyMsg = "Moderately active day. You are close, burn more to stay fit.";
	    }
		else{
			userfriendlyMsg = "Active day. Keep up the good work.";
		}
	    
	    // The burned figure is rounded, so 1500.4 becomes "1500 Cals(Out) vs ...".
	    String introMsg = Math.round(calories) + " Cals(Out) vs " + calConsumed + " Cals(In) " + "\n";
	    String completeMessage = introMsg + userfriendlyMsg
				+ "\n" + "Open app to update details.";
    	
    	Intent intent = new Intent(ctx, HomeActivity.class);
		// Request code 0 together with FLAG_UPDATE_CURRENT reuses any existing matching
		// PendingIntent and refreshes its extras.
		PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0,
		        intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		// Incremented once in the builder chain, so the badge number shown is always 1.
		int numMessages = 0;
		// Collapsed, the notification shows only the calorie line; expanded, BigTextStyle shows
		// the full message with advice.
		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(ctx)
        .setAutoCancel(true)
        .setDefaults(Notification.DEFAULT_ALL)
        .setWhen(System.currentTimeMillis())
        .setSmallIcon(R.drawable.ic_stat_notify)
        .setTicker("WellnessApp")
        .setContentTitle("Yesterday report")
        .setContentText(introMsg)
        .setStyle(new NotificationCompat.BigTextStyle()
        .bigText(completeMessage))
        .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS)
        .setNumber(++numMessages)
        // Set the intent that will fire when the user taps the notification
        .setContentIntent(contentIntent);

        // A fixed id means each new report replaces the previous notification instead of stacking
        // a new one.
        int notifyID = 365;
        NotificationManager nMgr = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = notificationBuilder.build();
        nMgr.notify(notifyID, notification); 
    }
    
    /**
     * MODE_MULTI_PROCESS combined with a synchronous commit lets another process, such as the
     * service, read the latest value.
     */
    public static void setAppState(Context ctx, boolean state){
    	SharedPreferences pref = ctx.getSharedPreferences("AppPref", Context.MODE_MULTI_PROCESS);  
    	SharedPreferences.Editor edit = pref.edit(); 
    	edit.putBoolean("foreground",state);
    	edit.commit(); // commit changes.
    }
    
    public static boolean isForeground(Context ctx){
    	SharedPreferences pref = ctx.getSharedPreferences("AppPref", Context.MODE_MULTI_PROCESS);  
    	// Defaults to true when the flag has never been written.
    	boolean appState = pref.getBoolean("foreground", true);
    	return appState;
    }
    
    
    /**
     * Avoids repeating the maker's name: if MODEL is "abc 5" and MANUFACTURER is "abc", the result
     * is "Abc 5"; with MODEL "Z1" the result is "Abc Z1". The prefix check is case-sensitive.
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    
    /**
     * Uppercases only the first character. Null or empty input gives "", and input that already
     * starts in uppercase is returned unchanged.
     */
    private static String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }
    
    /**
     * Returns the SDK level as a string, for example "19".
     */
    private static String currentapiVersion(){
    	int currentapiVersion = android.os.Build.VERSION.SDK_INT;
    		String osVersion = Integer.toString(currentapiVersion);
    	return osVersion;
    } 
    
    /**
     * The activity must have a focused view, because the keyboard is hidden through that view's
     * window token.
     */
    public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager = 
            (InputMethodManager) activity.getSystemService(
                Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(
            activity.getCurrentFocus().getWindowToken(), 0);
    }
    
    /**
     * Chooses background image 1 or 2 at random and applies it to the view whose id name is
     * layoutId. ctx must be an Activity, and type "linear" selects the LinearLayout cast while
     * anything else selects RelativeLayout.
     */
    public static void setbg(Context ctx, String layoutId, String type){
    	// nextInt(2) returns 0 or 1, so imageIdx is 1 or 2, which maps to drawable "bg_image_1" or
    	// "bg_image_2".
    	int imageIdx = new Random().nextInt(2) + 1;
		
		// The tracker screen always uses image 1.
		if(layoutId.equals("relativeLayoutTrackerActivity"))
			imageIdx = 1;
		
		String imageName = "bg_image_"+imageIdx;
		
		// Both the layout and the drawable are looked up by name at run time, so renaming a
		// resource breaks this method without any compile error.
		Activity activity = (Activity)ctx;
		if(type.equals("linear")){
			LinearLayout layout = (LinearLayout)activity.findViewById(ctx.getResources().getIdentifier(layoutId, "id", ctx.getPackageName()));
			layout.setBackgroundResource(ctx.getResources().getIdentifier(imageName, "drawable", ctx.getPackageName()));
			// Only linearLayoutMainActivity and relativeLayoutBodyInfo get a partly transparent
			// background (alpha 150). Every other layout is set back to fully opaque, 255.
			if(layoutId.equals("linearLayoutMainActivity"))
				layout.getBackground().setAlpha(150);
			else
				layout.getBackground().setAlpha(255);
		}
		else{
			RelativeLayout layout = (RelativeLayout)activity.findViewById(ctx.getResources().getIdentifier(layoutId, "id", ctx.getPackageName()));
			layout.setBackgroundResource(ctx.getResources().getIdentifier(imageName, "drawable", ctx.getPackageName()));
			if(layoutId.equals("relativeLayoutBodyInfo"))
				layout.getBackground().setAlpha(150);
			else
				layout.getBackground().setAlpha(255);
		}
    }
    
    /**
     * Walks the view tree so that touching any non-EditText view hides the keyboard.
     */
    public static void setupTouch2CloseKeyboard(View view, final Activity activity) {
    	// Focus is checked once, at setup time. When no view is focused yet, no listeners are
    	// attached at this level, though the recursion below still runs.
    	if (!(view instanceof EditText) && !(activity.getCurrentFocus() == null)) {
    		view.setOnTouchListener(new View.OnTouchListener() {
    			public boolean onTouch(View v, MotionEvent event) {
    				hideSoftKeyboard(activity);
    				// Returning false leaves the touch unconsumed, so the view's normal click and
    				// scroll handling still happens.
    				return false;
    			}
    		});}

    	// Recurses into every child, so views at any depth get the listener, not just direct
    	// children.
    	if (view instanceof ViewGroup) {
    		for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
    			View innerView = ((ViewGroup) view).getChildAt(i);
    			setupTouch2CloseKeyboard(innerView, activity);
    		}
    	}
	}
    
    /**
     * Estimates the calories burned in one interval from the weight stored in preferences (in
     * pounds, default "145") and the band that avg_ac falls into.
     */
    public static float get_activity_calories(int avg_ac, Context ctx){
    	SharedPreferences pref = ctx.getSharedPreferences("UserPref", Context.MODE_MULTI_PROCESS);  
    	String weight 		= pref.getString("weight","145");
    	
    	// An empty stored weight or the text "null" counts as 0, which makes the result 0. Other
    	// non-numeric text throws from parseFloat.
    	if(weight.length() == 0 || weight.equalsIgnoreCase("null"))
    		weight = "0";
    	
    	// Weight is converted to kilograms: 145 lb becomes about 65.77 kg.
    	float lb_weight 	= Float.parseFloat(weight);
    	float kg_weight 	= 0.453592f*lb_weight;

    	float fact = getActivityMultiplier(avg_ac);
    	// With 145 lb and avg_ac 3000 the factor is 6.1764708, so the result is 6.1764708 × 65.77
    	// × 0.1 / 6 ≈ 6.77.
    	float calories = fact*kg_weight*(0.1f/6.0f);
    	
    	return calories;
    }

	/**
	 * Maps avg_ac onto one of five fixed factors through upper bounds that are checked in
	 * ascending order.
	 */
	private static float getActivityMultiplier(int avg_ac) {
		float fact   = 0.0f;
    	float factor01 = 1.058823f;
    	float factor02 = 4.4117646f;
    	float factor03 = 6.1764708f;
    	float factor04 = 8.823529f;
    	float factor05 = 14.117647f;
    	// Each bound is exclusive: 1149 gets factor01, 1150 gets factor02, and 7500 or more gets
    	// factor05.
    	if(avg_ac < 1150)
    		fact = factor01;
    	else if(avg_ac < 2852)
    		fact = factor02;
    	else if(avg_ac < 3895)
    		fact = factor03;
    	else if(avg_ac < 7500)
    		fact = factor04;
    	else
    		fact = factor05;
		return fact;
	}
    
    public static int get_activity_steps(int avg_ac, Context ctx, float timeDiffMins){
    	// piecewise linear step estimate per activity interval
    	int steps      = 0;
    	
    	// Below 1010 there are no steps whatever the duration. Each band gives a rate that holds
    	// for an interval of any length.
    	if(avg_ac < 1010){
    		// This early return skips the duration scaling, so short and long intervals both give
    		// 0.
    		return 0;
    	}
    	else if(avg_ac < 1250){
    		// For example, 1200/60 + 3.1667 = 23.17, which rounds to 23.
    		steps = Math.round(avg_ac*1/60.0f + 3.1666667f);
    	}
    	else if(avg_ac < 1550){
    		// The integer product avg_ac*2 is divided as a float. For 1400: 2800/75 + 6.67 = 44.0,
    		// which gives 44.
    		steps = Math.round(avg_ac*2/75.0f + 6.6666665f);
    	}
    	else if(avg_ac < 2000){
    		steps = Math.round(avg_ac*2/75.0f + 18.666666f);
    	}
    	else if(avg_ac < 3600){
    		steps = Math.round(avg_ac*1/100.0f + 60.0f);
    	}
    	else if(avg_ac < 4400){
    		// For 4399: 131.97 − 2 = 129.97, which rounds to 130.
    		steps = Math.round(avg_ac*3/100.0f - 2.0f);
    	}
    	else if(avg_ac < 7500){
    		// For 4400: 39600/775 + 110.90 = 162.0, which gives 162.
    		steps = Math.round(avg_ac*9/775.0f + 110.90323f);
    	}
    	else
    	{
    		// For 8000: 160 + 50 = 210.
    		steps = Math.round(avg_ac/50.0f + 50.0f);
    	}
    	
    	// The rate is rounded, then scaled by the interval and rounded again. avg_ac 3000 over 2
    	// minutes gives 30 + 60 = 90, then 180.
    	steps = Math.round(steps*timeDiffMins);
    	// The result scales with timeDiffMins, so an interval of 0 minutes gives 0 steps in every
    	// band.
    	return steps;
    }
    
    /**
     * Estimates body-fat percentage from BMI, age and gender. Any value other than "female" is
     * treated as male.
     */
    public static float getBodyFat(Context ctx){
    	float bodyFatPercentage;
    	
    	Calendar t = java.util.Calendar.getInstance();            
        int currentYear = t.get(java.util.Calendar.YEAR);
        SharedPreferences pref = ctx.getSharedPreferences("UserPref", Context.MODE_MULTI_PROCESS);
        String gender = pref.getString("gender","female");
        float height = 5.5f;
        float weight = 140.0f;
        int birthyear = currentYear - 25;
        
    	// A parse failure in any one field resets all three fields to their defaults, even those
    	// that parsed before it.
    	try{
    		height 		= Float.parseFloat(pref.getString("height","5.5"));
    		weight 		= Float.parseFloat(pref.getString("weight","140"));
    		birthyear 	= Integer.parseInt(pref.getString("birthYear",Integer.toString(birthyear)));
    	}catch (java.lang.NumberFormatException error) {
    		// in case of non numeric values fall back to defaults.
    		height = 5.5f;
    		weight = 140.0f;
    		birthyear = currentYear - 25;
    	}
    	
    	// BMI is computed from pounds and inches, with height converted from feet. The defaults of
    	// 5.5 ft and 140 lb give 703 × 140 / 66² ≈ 22.59.
    	float paramBmi = 703*weight/((height*12)*(height*12));
    	
    	final float PARAM_BMI_MEN 	  = (float) 1.2;
    	final float PARAM_BMI_WOMEN	  = (float) 1.2;
    	final float PARAM_AGE_MEN 	  = (float) 0.23;
    	final float PARAM_AGE_WOMEN   = (float) 0.23;
    	final float PARAM_GENDER_MEN  = (float) 10.8;
    	final float PARAM_GENDER_WOMEN= (float) 0.0;
    	final float PARAM_CONSTANT	  = (float) 5.4;
    	
    	float gender_param;

    	// The female and male branches differ only in the gender term: 0 for women and 10.8 for
    	// men.
    	if(gender.equalsIgnoreCase("female")){
    		gender_param = PARAM_GENDER_WOMEN;
    		bodyFatPercentage = PARAM_BMI_WOMEN*paramBmi + PARAM_AGE_WOMEN*(currentYear - birthyear) - gender_param - PARAM_CONSTANT;
    	}
    	else
    	{
    		gender_param = PARAM_GENDER_MEN;
    		// For the defaults at age 25: 1.2 × 22.59 + 0.23 × 25 − 10.8 − 5.4 ≈ 16.66 for a man,
    		// and ≈ 27.46 for a woman, since her branch subtracts 0.
    		bodyFatPercentage = PARAM_BMI_MEN*paramBmi + PARAM_AGE_MEN*(currentYear - birthyear) - gender_param - PARAM_CONSTANT;
    	}
    	
    	return bodyFatPercentage;
    }
    
    /**
     * Returns a hex colour for fatPercentage, judged against ranges chosen by gender and age. The
     * result is black when the age is under 18 or the value sits below the green range.
     */
    public static String getFatColor(Context ctx, float fatPercentage){
    	// Remains black when no band or range matches.
    	String colorCode = "#000000";
    	final String colorGreen = "#114400"; 
    	final String colorRed 	= "#990000"; 
    	final String colorYellow= "#ffdd33" ;
    
    	Calendar t = java.util.Calendar.getInstance();            
        int currentYear = t.get(java.util.Calendar.YEAR);
        SharedPreferences pref = ctx.getSharedPreferences("UserPref", Context.MODE_MULTI_PROCESS);
        String gender = pref.getString("gender","female");
        int birthyear = currentYear - 25;
        
    	// A birth year that does not parse keeps the default of 25 years before the current year.
    	try{
    		birthyear = Integer.parseInt(pref.getString("birthYear",Integer.toString(birthyear)));
    	}catch (java.lang.NumberFormatException error) {
    		// in case of non integer birth year.
    	}
    	
    	// Age is counted in calendar years only, with no birthday adjustment.
    	int age = currentYear - birthyear;
    	
    	// Only the text "female" (in any case) selects the female table; every other value,
    	// including an empty string, uses the male table.
    	if(gender.equalsIgnoreCase("female"))
    	{
    		if(age >= 18 && age <= 20){
    			// The range edges overlap, for example 23 appears in both green and yellow, and
    			// green is checked first, so an edge value counts as green. A 25-year-old woman at
    			// 27.46 falls in the yellow range.
    			if(fatPercentage >= 19 && fatPercentage <= 23)
    				colorCode = colorGreen;
    			else if(fatPercentage >= 23 && fatPercentage <= 29)
    				colorCode = colorYellow;
    			else if(fatPercentage >= 29)
    				colorCode = colorRed;
    		}
    		else if(age >= 21 && age <= 25){
    			if(fatPercentage >= 20 && fatPercentage <= 23.8)
    				colorCode = colorGreen;
    			else if(fatPercentage >= 23.8 && fatPercentage <= 30)
    				colorCode = colorYellow;
    			else if(fatPercentage >= 30)
    				colorCode = colorRed;
    		}
    		else if(age >= 26 && age <= 30){
    			if(fatPercentage >= 20.9 && fatPercentage <= 24.5)
    				colorCode = colorGreen;
    			else if(fatPercentage >= 24.5 && fatPercentage <= 31.0)
    				colorCode = colorYellow;
    			else if(fatPercentage >= 31.0)
    				colorCode = colorRed;
    		}
    		else if(age >= 31 && age <= 35){
    			if(fatPercentage >= 21.5 && fatPercentage <= 25.5)
    				colorCode = colorGreen;
    			else if(fatPercentage >= 25.5 && fatPercentage <= 32.1)
    				colorCode = colorYellow;
    			else if(fatPercentage >= 32.1)
    				colorCode = colorRed;
    		}
    		else if(age >= 36 && age <= 40){
    			if(fatPercentage >= 22.5 && fatPercentage <= 27.0)
    				colorCode = colorGreen;
    			else if(fatPercentage >= 27.0 && fatPercentage <= 33.0)
    				colorCode = colorYellow;
    			else if(fatPercentage >= 33.0)
    				colorCode = colorRed;
    		}
    		else if(age >= 41 && age <= 45){
    			if(fatPercentage >= 23.5 && fatPercentage <= 28.0)
    				colorCode = colorGreen;
    			else if(fatPercentage >= 28.0 && fatPercentage <= 34.0)
    				colorCode = colorYellow;
    			else if(fatPercentage >= 34.0)
    				colorCode = colorRed;
    		}
    		else if(age >= 46 && age <= 50){
    			if(fatPercentage >= 25.5 && fatPercentage <= 29)
    				colorCode = colorGreen;
    			else if(fatPercentage >= 29 && fatPercentage <= 35)
    				colorCode = colorYellow;
    			else if(fatPercentage >= 35)
    				colorCode = colorRed;
    		}
    		else if(age >= 51 && age <= 55){
    			if(fatPercentage >= 26 && fatPercentage <= 29.5)
    				colorCode = colorGreen;
    			else if(fatPercentage >= 29.5 && fatPercentage <= 35.6)
    				colorCode = colorYellow;
    			else if(fatPercentage >= 35.6)
    				colorCode = colorRed;
    		}
    		else if(age >= 56){
    			if(fatPercentage >= 27 && fatPercentage <= 31)
    				colorCode = colorGreen;
    			else if(fatPercentage >= 31 && fatPercentage <= 36.6)
    				colorCode = colorYellow;
    			else if(fatPercentage >= 36.6)
    				colorCode = colorRed;
    		}
    		
    	}
    	else
    	{
    		// The same structure as the female table, with lower ranges. A 25-year-old man at
    		// 16.66 is yellow, because his green range ends at 14.0.
    		if(age >= 18 && age <= 20){
    			if(fatPercentage >= 8.5 && fatPercentage <= 12.5)
    				colorCode = colorGreen;
    			else if(fatPercentage >= 12.5 && fatPercentage <= 20)
    				colorCode = colorYellow;
    			else if(fatPercentage >= 20)
    				colorCode = colorRed;
    		}
    		else if(age >= 21 && age <= 25){
    			if(fatPercentage >= 9.5 && fatPercentage <= 14.0)
    				colorCode = colorGreen;
    			else if(fatPercentage >= 14.0 && fatPercentage <= 21.0)
    				colorCode = colorYellow;
    			else if(fatPercentage >= 21)
    				colorCode = colorRed;
    		}
    		else if(age >= 26 && age <= 30){
    			if(fatPercentage >= 10.6 && fatPercentage <= 16.4)
    				colorCode = colorGreen;
    			else if(fatPercentage >= 16.4 && fatPercentage <= 22.5)
    				colorCode = colorYellow;
    			else if(fatPercentage >= 22.5)
    				colorCode = colorRed;
    		}
    		else if(age >= 31 && age <= 35){
    			if(fatPercentage >= 11.7 && fatPercentage <= 18.0)
    				colorCode = colorGreen;
    			else if(fatPercentage >= 18.0 && fatPercentage <= 23.5)
    				colorCode = colorYellow;
    			else if(fatPercentage >= 23.5)
    				colorCode = colorRed;
    		}
    		else if(age >= 36 && age <= 40){
    			if(fatPercentage >= 13 && fatPercentage <= 19)
    				colorCode = colorGreen;
    			else if(fatPercentage >= 19 && fatPercentage <= 25)
    				colorCode = colorYellow;
    			else if(fatPercentage >= 25)
    				colorCode = colorRed;
    		}
    		else if(age >= 41 && age <= 45){
    			if(fatPercentage >= 14 && fatPercentage <= 21)
    				colorCode = colorGreen;
    			else if(fatPercentage >= 21 && fatPercentage <= 26)
    				colorCode = colorYellow;
    			else if(fatPercentage >= 26)
    				colorCode = colorRed;
    		}
    		else if(age >= 46 && age <= 50){
    			if(fatPercentage >= 15 && fatPercentage <= 22)
    				colorCode = colorGreen;
    			else if(fatPercentage >= 22 && fatPercentage <= 28)
    				colorCode = colorYellow;
    			else if(fatPercentage >= 28)
    				colorCode = colorRed;
    		}
    		else if(age >= 51 && age <= 55){
    			if(fatPercentage >= 17.5 && fatPercentage <= 23.4)
    				colorCode = colorGreen;
    			else if(fatPercentage >= 23.4 && fatPercentage <= 28.7)
    				colorCode = colorYellow;
    			else if(fatPercentage >= 28.7)
    				colorCode = colorRed;
    		}
    		else if(age >= 56){
    			if(fatPercentage >= 19.0 && fatPercentage <= 25.0)
    				colorCode = colorGreen;
    			else if(fatPercentage >= 25 && fatPercentage <= 30)
    				colorCode = colorYellow;
    			else if(fatPercentage >= 30)
    				colorCode = colorRed;
    		}
    	}
    	
    	return colorCode;
    }
    
    /**
     * Returns rounded daily targets under "cal_burn" and "cal_consume", derived from BMR, activity
     * level and goal. Both values are stored as strings.
     */
    public static HashMap<String, String> getCalTargets(Context ctx){
    	
    	HashMap<String, String> calorieTargets 	= new HashMap<String, String>();
    	float bmr = 0.0f;
    	
    	Calendar t = java.util.Calendar.getInstance();            
        int currentYear = t.get(java.util.Calendar.YEAR);
        SharedPreferences pref = ctx.getSharedPreferences("UserPref", Context.MODE_MULTI_PROCESS);
        String gender = pref.getString("gender","female");
        float height = 5.5f;
        float weight = 140.0f;
        int birthyear = currentYear - 25;
        int activity_level = 0;
        int goal = 0;
        
    	// A failure in any one of the five fields resets all of them to their defaults.
    	try{
    		height 		= Float.parseFloat(pref.getString("height","5.5"));
    		weight 		= Float.parseFloat(pref.getString("weight","140"));
    		birthyear 	= Integer.parseInt(pref.getString("birthYear",Integer.toString(birthyear)));
    		activity_level = Integer.parseInt(pref.getString("activityLevel","0"));
    		goal = Integer.parseInt(pref.getString("goal","0"));
    	}catch (java.lang.NumberFormatException error) {
    		// in case of non numeric values fall back to defaults.
    		height = 5.5f;
    		weight = 140.0f;
    		birthyear = currentYear - 25;
    		goal = 0;
    		// Both goal and activity_level end up as 0 here.
    		activity_level = goal;
    	}	
    	
    	// Harris Benedict basal metabolic rate equation.
    	if(gender.equalsIgnoreCase("female")){
    		// Weight is converted from pounds to kilograms and height from feet to centimetres.
    		// The defaults for a 25-year-old woman give about 447.59 + 587.21 + 519.35 − 108.25 ≈
    		// 1445.90.
    		bmr = (float) (447.593f + (9.247f*weight*0.453592f) + (3.098f*height*30.48) - (4.330f*(currentYear - birthyear)));  
    	}
    	else{
    		bmr = (float) (88.362f + (13.397f*weight*0.453592f) + (4.799f*height*30.48) - (5.677f*(currentYear - birthyear)));
    	}
    	
    	// apply activity level multiplier
    	float cal_burn = bmr;
    	// Level 1 multiplies by 1.55 and level 2 by 1.725; 0 and any other value use 1.2. The
    	// default example comes to about 1735.08.
    	if(activity_level == 1){
    		cal_burn = bmr*1.550f;
    	} else if(activity_level == 2){
    		cal_burn = bmr*1.725f;
    	} else{
    		cal_burn = bmr*1.2f;
    	}
    	
    	// With goal 0, or any goal outside 1–6, intake equals burn. For example, both targets are
    	// 1735.
    	float cal_consume = cal_burn;
    	// adjust intake and burn targets for the selected goal
    	if(goal == 1){
    		// Goals 1–4 move intake down and burn up by the same step, 125, 250, 375 or 500. Goals
    		// 5 and 6 raise intake only.
    		cal_consume = cal_burn - 125.0f;
    		cal_burn    = cal_burn + 125.0f;
    	}else if(goal == 2){
    		cal_consume = cal_burn - 250.0f;
    		cal_burn    = cal_burn + 250.0f;
    	}else if(goal == 3){
    		cal_consume = cal_burn - 375.0f;
    		cal_burn    = cal_burn + 375.0f;
    	}else if(goal == 4){
    		cal_consume = cal_burn - 500.0f;
    		cal_burn    = cal_burn + 500.0f;
    	}else if(goal == 5){
    		cal_consume = cal_burn + 250.0f;
    	}else if(goal == 6){
    		cal_consume = cal_burn + 500.0f;
    	}
    	
    	// enforce a minimum daily intake
    	float cal_consume_minimum;
    	// The floor depends on the same gender test used above: 1250 for women and 1850 for
    	// everyone else.
    	if(gender.equalsIgnoreCase("female"))
    		cal_consume_minimum = 1250.0f;
    	else
    		cal_consume_minimum = 1850.0f;
    	
    	// Any shortfall is moved from intake to burn. Goal 4 on the default example gives intake
    	// 1235.08, which is raised to 1250, while burn becomes 2235.08 + 14.92 = 2250.
    	if(cal_consume < cal_consume_minimum)
    	{
    		float cal_consume_diff = cal_consume_minimum - cal_consume;
    		cal_consume = cal_consume_minimum;
    		cal_burn = cal_burn + cal_consume_diff;
    	}

    	// Math.round on a float returns an int, so both targets are whole numbers.
    	calorieTargets.put("cal_burn", String.valueOf(Math.round(cal_burn)));
    	calorieTargets.put("cal_consume",String.valueOf(Math.round(cal_consume)));
    	
    
    	return calorieTargets;
    }
    
    /**
     * Clears each background drawable's callback and then empties every ViewGroup in the tree.
     * After this call the view hierarchy can no longer be displayed as it was.
     */
    public static void unbindDrawables(View view) {
        if (view.getBackground() != null) {
            // Setting the callback to null stops the drawable from keeping a reference back to its
            // view.
            view.getBackground().setCallback(null);
        }
        // Children are handled before removeAllViews runs; otherwise they would be detached before
        // being visited.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
            ((ViewGroup) view).removeAllViews();
        }
    }
    
}
