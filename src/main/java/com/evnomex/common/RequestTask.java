/*
 * Runs one HTTP request off the UI thread and hands the response body to a handler chosen by the
 * integer API id given at construction. doInBackground sends a form-encoded POST built from the
 * map when the map has entries, otherwise a GET, to the first URI argument, and returns the body
 * only for a 200 status. onPostExecute runs on the UI thread and dispatches by id. Each handler
 * parses a JSON object that must carry "status" and "message"; on status "1" it writes
 * SharedPreferences, food-diary or social database handlers, rebinds list views or starts
 * activities. Several handlers cast the Context to Activity, so those ids need an Activity
 * context, and ids 4 and 7 show a progress dialog from the constructor that later code dismisses.
 */
package com.evnomex.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Session;
import com.evnomex.HomeActivity;
import com.evnomex.InvitationAcceptance;
import com.evnomex.PopUp;
import com.evnomex.R;
import com.evnomex.UpdateActivity;
import com.evnomex.foodDiary.FoodDiaryDatabaseHandler;
import com.evnomex.foodDiary.FoodDiaryUtilities;
import com.evnomex.foodDiary.FoodListAdapter;
import com.evnomex.foodDiary.FoodNutrients;
import com.evnomex.social.SocialDatabaseHandler;
import com.evnomex.social.User;
import com.evnomex.social.UserListAdapter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves one request: the id picks both the dialog shown at construction and the
 * handler run after completion, so the same object cannot be reused for a different API.
 */
@SuppressLint("SimpleDateFormat")
class RequestTask  extends AsyncTask<String, String, String>{

	/**
	 * Form fields for the request; must be non-null because doInBackground calls isEmpty, and an
	 * empty map switches the request from POST to GET.
	 */
	Map<String, String> map;
	/**
	 * Used for preferences, database handlers and starting activities, and cast to Activity by the
	 * handlers that look up views or call finish.
	 */
	Context ctx;
	/**
	 * Selects the handler in onPostExecute; ids not listed in the switch, such as 3, fall to
	 * processDefaultResults.
	 */
	int apiId;
	/**
	 * Created only for ids 4 and 7 and null otherwise, which is why every dismissal checks for
	 * null first.
	 */
	ProgressDialog progress;
	ArrayList<HashMap<String, String>> foodList = new ArrayList<HashMap<String, String>>();

	
	
	/**
	 * Must run on the UI thread before execute, since ids 4 and 7 show their dialog here,
	 * immediately, rather than in onPreExecute.
	 */
	public RequestTask(Context ctx, int apiId, Map<String, String> map)
	{
		this.ctx = ctx;
		this.apiId = apiId;
		this.map = map;
		
		if(this.apiId == 4)
		{

			this.progress = new ProgressDialog(this.ctx);
			this.progress.setTitle("Loading");
			this.progress.setMessage("Fetching nutrition facts...");
			this.progress.show();
			
		}
		
		if(this.apiId == 7)
		{

			this.progress = new ProgressDialog(this.ctx);
			this.progress.setTitle("Loading");
			this.progress.setMessage("Fetching friends list...");
			this.progress.show();
			
		}
		
	}
	
	/**
	 * Only uri[0] is read; any further arguments are ignored.
	 */
	@Override
	protected String doInBackground(String... uri) {
		
		HttpClient httpclient = new DefaultHttpClient();

		String responseString=null;
		HttpResponse response;
		try 
		{
			// A non-empty map means POST with every entry as a form field; for example a map
			// holding uid and start becomes the body uid=...&start=....
			if(!map.isEmpty())
			{


				HttpPost httprequest = new HttpPost(uri[0]);
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

				for (Entry<String, String> entry : map.entrySet())
				{
					nameValuePairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));

				}

				// UrlEncodedFormEntity percent-encodes keys and values, so callers pass raw
				// strings.
				httprequest.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				response = httpclient.execute(httprequest);
			}

			else
			{

				HttpGet httprequest = new HttpGet(uri[0]);
				response = httpclient.execute(httprequest);
			}

			StatusLine statusLine = response.getStatusLine();
			// Only exactly 200 yields a body; any other code, including other 2xx codes, goes to
			// the else branch.
			if(statusLine.getStatusCode() == HttpStatus.SC_OK)
			{
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				response.getEntity().writeTo(out);
				out.close();
				// The bytes are decoded with the platform default charset.
				responseString= out.toString();
			}
			else
			{
				//Closes the connection.
				response.getEntity().getContent().close();
				// Thrown only to reach the IOException catch below, so a non-200 status ends the
				// same way as a network failure.
				throw new IOException(statusLine.getReasonPhrase());
			}
		}
		catch (ClientProtocolException e){}

		catch (IOException e) {}

		// This is null for any non-200 status or network failure. In that case onPostExecute runs
		// no handler; it closes any progress dialog, and the nutrition lookup (id 4) gets back its
		// add button and its error pop-up.
		return responseString;
	}

	/**
	 * Runs on the UI thread after doInBackground, so handlers here may touch views directly.
	 */
	@Override
	protected void onPostExecute(String result)
	{
		super.onPostExecute(result);
		// An empty or null body reaches none of the handlers, only the else branch below.
		if(result !=null && !result.equals(""))
		{
			// Each id maps to one handler: 1 login, 2 invite code, 4 nutrition lookup, 5 diary
			// upload, 6 activity upload, 7 friends list, 8 like, 9 coins, 10 diary download, 11
			// update check.
			switch(this.apiId)
			{
			case 1:
				this.processLoginResults(result);
				break;
				
			case 2:
				this.processUserInviteResults(result);
				break;
				
			case 4:
				this.processFoodNutrients(result);
				break;
				
			case 5:
				this.processUserUpdateDiaryApiResponse(result);
				break;
				
			case 6:
				this.processUserUpdateActivityApiResponse(result);
				break;
				
			case 7:
				this.processUserFriendsInfoApiResponse(result);
				break;
				
			case 8:
				this.processLikeApiResponse(result);
				break;
				
			case 9:
				this.updateCoinsApiResponse(result);
				break;
				
			case 10:
				this.processGetDiaryApiResponse(result);
				break;
				
			case 11:
				this.checkForUpdatesApiResponse(result);
				
			// Any id without its own case lands here, where the body is only parsed.
			default:
				this.processDefaultResults(result);
				break;
			}

		}
		else
		{
			// Without this dismissal the dialog from ids 4 and 7 would stay on screen when the
			// request fails.
			if(this.progress !=null && this.progress.isShowing())
			{
				this.progress.dismiss();
			}
			if(this.apiId == 4)
			{
				// The add button is re-enabled here because no handler will run to do it, letting
				// the user retry.
				Activity activity = (Activity) this.ctx;
				activity.findViewById(R.id.foodAddBtn).setEnabled(true);
				Intent popUpIntent = new Intent(this.ctx, PopUp.class);
				popUpIntent.putExtra("pointerLocation", "nfErrorPopUp");
				this.ctx.startActivity(popUpIntent);
			}
		}

	}
	
	/**
	 * Only checks that the body is a JSON object with "status" and "message"; it changes no state
	 * whatever the status, and a malformed body is just logged.
	 */
	private void processDefaultResults(String result)
	{
		try 
		{
            JSONObject json = new JSONObject(result);
            String status = json.getString("status");
            json.getString("message");
            if(status.equals("1"))
            {
            }           
        } 
		catch (JSONException e)
		{
            
			e.printStackTrace();
        }
	}
	
	/**
	 * On status "1" saves the session fields to UserPref, opens HomeActivity and finishes the
	 * login activity; any other status does nothing visible.
	 */
	private void processLoginResults(String result)
	{
		try {
			JSONObject json = new JSONObject(result);
			String status = json.getString("status");
			json.getString("message");

			if(status.equals("1")){
				
				// Every key listed is required: a missing uid, hash, total_coins, remaining_coins,
				// height or weight throws JSONException, the commit is skipped and the user stays
				// on the login screen.
				SharedPreferences pref = this.ctx.getSharedPreferences("UserPref", Context.MODE_MULTI_PROCESS);
				Editor edit = pref.edit();
				Session session = Session.getActiveSession();       
				Intent intent = new Intent(ctx, HomeActivity.class);
				String invite_code_flag = "1";
				edit.putString("invite_code_screen", invite_code_flag);
				edit.putString("uid", json.getString("uid"));
				edit.putString("hash", json.getString("hash"));
				edit.putString("total_coins", json.getString("total_coins"));
				edit.putString("remaining_coins", json.getString("remaining_coins"));
				String start_date = Utilities.getDateContext(1);
				String end_date = Utilities.getDateContext(0);
				long start = 0;
				long end = 0;
				
				try
				{
				    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					// Milliseconds are divided by 1000.0 and rounded, so 1500 ms becomes 2 s and
					// 1499 ms becomes 1 s.
					start   = Math.round(sdf.parse(start_date).getTime()/1000.0); //epoch time in seconds
					end   	= Math.round(System.currentTimeMillis()/1000.0); //epoch time in seconds
				}
				catch (ParseException e)
				{
					e.printStackTrace();
				}
				
				Map<String, String> dataMapActivity = new HashMap<String, String>();
				dataMapActivity.put("uid", json.getString("uid"));
				dataMapActivity.put("start", Long.toString(start));
				dataMapActivity.put("end", Long.toString(end));
				
				Map<String, String> dataMapDiary = new HashMap<String, String>();
				dataMapDiary.put("uid", json.getString("uid"));
				dataMapDiary.put("start", start_date);
				dataMapDiary.put("end", end_date);
				
				String height = json.getString("height");
				String weight = json.getString("weight");
				
				  
					// A JSON null reaches here as the text "null". Only an empty string, "null" or
					// exactly "0" count as unset, so a value such as "0.0" still marks the
					// preferences as saved.
					if( height.length() !=0 && !height.equalsIgnoreCase("null")  && !height.equalsIgnoreCase("0")
							&& weight.length() !=0 && !weight.equalsIgnoreCase("null") && !weight.equalsIgnoreCase("0") ) {
						edit.putString("height", json.getString("height"));
						edit.putString("weight", json.getString("weight"));
						
						edit.putBoolean("prefSaved", true);
					}
					else
					{
						edit.putBoolean("prefSaved", false);
					}
				
				// commit writes synchronously, so HomeActivity started just after can read these
				// values.
				edit.commit();
				
				intent.putExtra("fb_session", session);
				this.ctx.startActivity(intent); 
				Activity activity = (Activity) this.ctx;
				// Finishing removes the login activity from the back stack once HomeActivity is
				// started.
				activity.finish(); 

			}         
		} 
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * On status 1 stores the new coin balance and moves to InvitationAcceptance; otherwise shows
	 * the server message and clears the code field for another try.
	 */
	private void processUserInviteResults(String result)
	{
		String message = null;
		try 
		{
            JSONObject json = new JSONObject(result);
            
            // The status is parsed as an integer here, unlike the string comparison used by the
            // other handlers.
            int status = Integer.parseInt(json.getString("status"));
            // Sets the result message for toast.
            message = json.getString("message");
            System.out.println("Status response is: "+Integer.toString(status));
            System.out.println("Message response is: "+message);
            if(status==1)
            {
            	SharedPreferences pref = this.ctx.getSharedPreferences("UserPref", Context.MODE_MULTI_PROCESS);
    			Editor edit = pref.edit();
    			edit.putString("remaining_coins", json.getString("remaining_coins"));
    			edit.commit();
    			
    			// The code is accepted, so the invite screen is replaced and finished rather than
    			// left behind.
    			Intent inviteIntent = new Intent(this.ctx, InvitationAcceptance.class);
    			Session session = Session.getActiveSession();
                inviteIntent.putExtra("fb_session", session);
    			this.ctx.startActivity(inviteIntent);
    			Activity activity = (Activity) this.ctx;
    			activity.finish();
            }
            else
            {
            	// The server message is shown as is, so its wording is whatever the server sends
            	// for a rejected code.
            	Toast.makeText(this.ctx.getApplicationContext(), message, Toast.LENGTH_LONG).show();
            	Activity activity = (Activity) this.ctx;
            	EditText inputCode = (EditText) activity.findViewById(R.id.editTextInviteCode);
            	inputCode.setText("");
            }
        } 
		catch (JSONException e)
		{
			e.printStackTrace();
			// A malformed body gets a generic message and the same field reset as a rejected code.
			Toast.makeText(this.ctx.getApplicationContext(), "Error occured.", Toast.LENGTH_LONG).show();
        	Activity activity = (Activity) this.ctx;
        	EditText inputCode = (EditText) activity.findViewById(R.id.editTextInviteCode);
        	inputCode.setText("");
        }
	}
	
	/**
	 * On status "1" with results, stores the first result as a diary entry and all results as its
	 * related foods. With no results it stores a zero-nutrient entry built from "details"; any
	 * other status shows an error pop-up. The dialog is dismissed and the add button re-enabled in
	 * every outcome.
	 */
	private void processFoodNutrients(String result)
	{
		boolean errorResponse = false;
		boolean noNF = false;
		int calories = 0;
		int fiber = 0;
		int protein = 0;
		int sodium = 0;

		ArrayList<HashMap<String, String>> foodList = new ArrayList<HashMap<String, String>>();
		long fid = 0;
		try
		{
			JSONObject json = new JSONObject(result);
			String status = json.getString("status");
			json.getString("message");

			// Dismissed before the status is checked so that every branch below, including errors,
			// leaves the screen usable.
			if(this.progress !=null && this.progress.isShowing())
			{
				this.progress.dismiss();
			}

			Activity activity = (Activity) this.ctx;
			TextView addBtn = (TextView) activity.findViewById(R.id.foodAddBtn);
			addBtn.setEnabled(true);

			if(status.equals("1"))
			{
				Log.d("results", "Got Ok results.");
				JSONArray json_response = json.optJSONArray("data");
				if(json_response!=null)
				{
					// The loop visits every result, but only the pass with i equal to 0 does any
					// work; the inner loop below walks all results in that single pass.
					if(json_response.length()>0)
					{
						for(int i=0; i<json_response.length();i++ )
						{
							HashMap<String, String> foodMap = new HashMap<String, String>();
							JSONObject first_result =null;
							int id = 0;
							String name = null;
							int qty = 0;
							String unit = null;
							String company_name = null;
							// Only the first result is added to the diary; all results become its related foods.
							if(i==0)
							{                 		 
								first_result = json_response.getJSONObject(i);
								id = first_result.getInt("nid");
								name = first_result.optString("title");
								// A missing key gives "" from optString, mapped to "0"; a value
								// such as "12.6" parses to 12.6 and rounds to 13, "12.4" to 12.
								calories = Math.round(Float.parseFloat(first_result.optString("fs_calories").equals("") ? "0" : first_result.optString("fs_calories")));
								fiber = Math.round(Float.parseFloat(first_result.optString("fs_fiber").equals("") ? "0" : first_result.optString("fs_fiber")));
								protein = Math.round(Float.parseFloat(first_result.optString("fs_protein").equals("") ? "0" : first_result.optString("fs_protein")));
								sodium = Math.round(Float.parseFloat(first_result.optString("fs_sodium").equals("") ? "0" : first_result.optString("fs_sodium")));
								company_name = first_result.optString("ss_company_name");
								qty = first_result.getInt("qty");
								unit = first_result.optString("unit");
								
								SharedPreferences pref = this.ctx.getSharedPreferences("CurrentFoodPref", Context.MODE_MULTI_PROCESS);  
								// Date and course were saved by the screen that started the
								// lookup; if either is missing the entry is filed under "0".
								String date = pref.getString("date", "0");
								String course = pref.getString("course", "0");
								
								
								Editor editFood = pref.edit();
							     // readFlag is set to true before the food is written, and the
							     // no-results branch below sets it the same way.
							     editFood.putBoolean("readFlag", true);
							     editFood.commit();
							
								foodMap.put("title", name);
								foodMap.put("food_id", Integer.toString(id));
								foodMap.put("date", date);
								foodMap.put("course_id", course);

								foodMap.put("calories",Integer.toString(calories));
								foodMap.put("fiber", Integer.toString(fiber));
								foodMap.put("protein", Integer.toString(protein));
								foodMap.put("sodium",Integer.toString(sodium));
								foodMap.put("dirty", Integer.toString(0));
								foodMap.put("company_name", company_name);
								foodMap.put("qty", Integer.toString(qty));
								foodMap.put("unit", unit);

								FoodDiaryDatabaseHandler foodDb = new FoodDiaryDatabaseHandler(this.ctx);
								// A zero fid skips the related-food update, but the list below is
								// still reloaded and rebound.
								fid = foodDb.addFood(foodMap);
								// Calls for bulk update of diary food related
								// foods.
								if (fid != 0)
								{
									if (foodList != null) 
									{
										// Clears this local list so it holds only the results of
										// this response before the bulk update.
										foodList.clear();
									}
									for (int j = 0; j < json_response.length(); j++)
									{
										HashMap<String, String> foodMap1 = new HashMap<String, String>();
										first_result = json_response.getJSONObject(j);
										id = first_result.getInt("nid");
										name = first_result.optString("title");
										calories = Math.round(Float.parseFloat(first_result
												.optString("fs_calories").equals("") ? "0"
												: first_result.optString("fs_calories")));
										fiber = Math.round(Float.parseFloat(first_result.optString(
												"fs_fiber").equals("") ? "0" : first_result
												.optString("fs_fiber")));
										protein = Math.round(Float.parseFloat(first_result
												.optString("fs_protein").equals("") ? "0"
												: first_result.optString("fs_protein")));
										sodium = Math.round(Float.parseFloat(first_result.optString(
												"fs_sodium").equals("") ? "0" : first_result
												.optString("fs_sodium")));
										company_name = first_result.optString("ss_company_name");
										qty = first_result.getInt("qty");
										unit = first_result.optString("unit");
										// Every related food carries the new diary row id under
										// "id", tying the whole result set, first result included,
										// to that entry.
										foodMap1.put("id", Long.toString(fid));
										foodMap1.put("food_id", Integer.toString(id));
										foodMap1.put("title", name);
										foodMap1.put("date", date);
										foodMap1.put("course_id", course);
										foodMap1.put("calories", Integer
												.toString(calories));
										foodMap1.put("fiber", Integer.toString(fiber));
										foodMap1.put("protein",
												Integer.toString(protein));
										foodMap1.put("sodium", Integer.toString(sodium));
										foodMap1.put("company_name",
												company_name);
										foodMap1.put("qty",
												Integer.toString(qty));
										foodMap1.put("unit", unit);
										foodList.add(foodMap1);
									}
									
									foodDb.diaryBulkRelatedFoodUpdate(foodList);
									
								}

								// Reloading from the database, rather than appending in memory,
								// keeps the list and totals in step with what was actually stored
								// for that date.
								List<FoodNutrients> foodArrayList = foodDb.getFoodList(date, false);
								foodDb.close();
								ArrayAdapter<FoodNutrients> adapter = new FoodListAdapter(this.ctx, foodArrayList);
								ListView list = (ListView) activity.findViewById(R.id.FoodlistView);
								list.setAdapter(adapter);
								FoodDiaryUtilities.updateTotal(this.ctx, foodArrayList);
								
							}
						}
						
					}
					else
					{
						// Launch pop-up with no nutrient facts available.
						noNF = true;
					}
					
				}
				else
				{
					// Launch pop-up with no nutrient facts available.
					noNF = true;	
				}

			}
			else
			{
				errorResponse = true;
				Log.d("results", "Results are not ok.");
			}

			if(errorResponse)
			{
				// If error occurs launch error pop up. 
				Intent popUpIntent = new Intent(this.ctx, PopUp.class);
				popUpIntent.putExtra("pointerLocation", "nfErrorPopUp");
				this.ctx.startActivity(popUpIntent);
			}
			
			// If no nutrient facts available for a given food item.
			if(noNF)
			{
				// The server must send a "details" object with an integer "quantity"; if it is
				// missing, JSONException sends control to the catch, and nothing is saved.
				JSONObject details = json.getJSONObject("details");
				String name = details.optString("name");
				int qty = details.getInt("quantity");
				String unit = details.optString("unit");
				
				// Local food id: "9999" followed by the current time in milliseconds.
				String customId = "9999"+Long.toString(System.currentTimeMillis());
				// The id has 17 digits, for example "9999" plus 1234567890123 gives
				// 99991234567890123, which still fits a long.
				long id = Long.parseLong(customId);
				
				SharedPreferences pref = this.ctx.getSharedPreferences("CurrentFoodPref", Context.MODE_MULTI_PROCESS);  
				String date = pref.getString("date", "0");
				String course = pref.getString("course", "0");
				
				
				Editor editFood = pref.edit();
			    editFood.putBoolean("readFlag", true);
			    editFood.commit();
				
				HashMap<String, String> foodMap = new HashMap<String, String>();
				foodMap.put("food_id", Long.toString(id));
				foodMap.put("title", name);
				foodMap.put("date", date);
				foodMap.put("course_id", course);

				foodMap.put("calories",Integer.toString(0));
				foodMap.put("fiber", Integer.toString(0));
				foodMap.put("protein", Integer.toString(0));
				foodMap.put("sodium",Integer.toString(0));
				foodMap.put("dirty", Integer.toString(0));
				foodMap.put("company_name", "");
				foodMap.put("qty", Integer.toString(qty));
				foodMap.put("unit", unit);

				FoodDiaryDatabaseHandler foodDb = new FoodDiaryDatabaseHandler(this.ctx);
				fid = foodDb.addFood(foodMap);
				// Calls for bulk update of diary food related foods.
				if (fid != 0)
				{
					if (foodList != null) 
					{
						foodList.clear();
					}

					HashMap<String, String> foodMap1 = new HashMap<String, String>();
					foodMap1.put("id", Long.toString(fid));
					foodMap1.put("food_id", Long.toString(id));
					foodMap1.put("title", name);
					foodMap1.put("date", date);
					foodMap1.put("course_id", course);
					foodMap1.put("calories", Integer.toString(0));
					foodMap1.put("fiber", Integer.toString(0));
					foodMap1.put("protein",Integer.toString(0));
					foodMap1.put("sodium", Integer.toString(0));
					foodMap1.put("company_name","");
					foodMap1.put("qty",Integer.toString(qty));
					foodMap1.put("unit", unit);

					// With no server results the entry is its own single related food, so the list
					// contains just the one map.
					foodList.add(foodMap1);
				
					foodDb.diaryBulkRelatedFoodUpdate(foodList);
					
				}
				
				List<FoodNutrients> foodArrayList = foodDb.getFoodList(date, false);
				foodDb.close();
				ArrayAdapter<FoodNutrients> adapter = new FoodListAdapter(this.ctx, foodArrayList);
				ListView list = (ListView) activity.findViewById(R.id.FoodlistView);
				list.setAdapter(adapter);
				FoodDiaryUtilities.updateTotal(this.ctx, foodArrayList);
				
				// The pop-up comes after the save and list refresh, so the zero-nutrient entry is
				// already visible behind it.
				Intent popUpIntent = new Intent(this.ctx, PopUp.class);
				popUpIntent.putExtra("pointerLocation", "noNfPopUp");
				this.ctx.startActivity(popUpIntent); 
			}

		}
		catch (JSONException e)
		{
			// The dialog and button are handled here as well, because a parse failure can occur
			// before or after the same steps in the try block.
			if(this.progress !=null && this.progress.isShowing())
			{
				this.progress.dismiss();
			}
			Activity activity = (Activity) this.ctx;
			Button addBtn = (Button) activity.findViewById(R.id.foodAddBtn);
			addBtn.setEnabled(true);
			e.printStackTrace();
		}
	}

	/**
	 * On status "1" marks local diary rows as synced through updateDirtyFlag and records when that
	 * happened; other statuses leave the rows as they were.
	 */
	private void processUserUpdateDiaryApiResponse(String result)
	{
		String message = null;
		try 
		{
            JSONObject json = new JSONObject(result);
            String status = json.getString("status");
            message = json.getString("message");
            System.out.println("Status response is: "+status);
            System.out.println("Message response is: "+message);
            if(status.equals("1"))
            {
            	FoodDiaryDatabaseHandler foodDb = new FoodDiaryDatabaseHandler(this.ctx);
				foodDb.updateDirtyFlag();
				foodDb.close();
				
				SharedPreferences serverSyncPref = this.ctx.getSharedPreferences("ServerSyncPref", Context.MODE_MULTI_PROCESS);
				Editor editPref = serverSyncPref.edit();
				// Stored as epoch milliseconds in string form, the same format used for the other
				// sync timestamps in ServerSyncPref.
				editPref.putString("lastDiaryUpdateTimestamp", Long.toString(System.currentTimeMillis()));
				editPref.commit();
            }           
        } 
		catch (JSONException e)
		{
            
			e.printStackTrace();
        }
		
	}
	
	/**
	 * On status "1" only records the upload time; no local data changes here.
	 */
	private void processUserUpdateActivityApiResponse(String result)
	{
		String message = null;
		try 
		{
            JSONObject json = new JSONObject(result);
            String status = json.getString("status");
            message = json.getString("message");
            System.out.println("Status response is: "+status);
            System.out.println("Message response is: "+message);
            if(status.equals("1"))
            {
            	SharedPreferences serverSyncPref = this.ctx.getSharedPreferences("ServerSyncPref", Context.MODE_MULTI_PROCESS);
				Editor editPref = serverSyncPref.edit();
				editPref.putString("lastActivityUpdateTimestamp", Long.toString(System.currentTimeMillis()));
				editPref.commit();
            }           
        } 
		catch (JSONException e)
		{
            
			e.printStackTrace();
        }
		
	}
	
	/**
	 * On status "1" with friends in "data", merges each entry with the stored profile for its
	 * fbid, shows the list and saves it to the social database. An empty array changes nothing;
	 * the list and the stored likes stay as they were.
	 */
	private void processUserFriendsInfoApiResponse(String result)
	{
		String message = null;
		try 
		{
			// Dismissed first, so the dialog closes even when parsing below fails.
			if(this.progress !=null && this.progress.isShowing())
			{
				this.progress.dismiss();
			}
			
            JSONObject json = new JSONObject(result);
            String status = json.getString("status");
            message = json.getString("message");
            System.out.println("Status response is: "+status);
            System.out.println("Message response is: "+message);
            if(status.equals("1"))
            {
            	JSONArray json_response = json.getJSONArray("data");
            	JSONArray json_like_response = json.getJSONArray("likes");
            	JSONObject singleUser = null;
            	JSONObject jsonUserObj = null;
            	List<User> userArrayList = new ArrayList<User>(); 
            	int totalCalories = 0;
            	if(json_response.length()>0)
				{
            		SharedPreferences serverSyncPref = this.ctx.getSharedPreferences("SocialPref", Context.MODE_MULTI_PROCESS);
            		// Profiles come from the userList JSON object in SocialPref keyed by fbid; if
            		// nothing was stored the empty default fails to parse and the whole handler
            		// stops in the catch.
            		JSONObject jsonUserList = new JSONObject(serverSyncPref.getString("userList", ""));
            		Editor editPref = serverSyncPref.edit();
            		// The raw likes array is saved for other screens before the per-friend loop
            		// runs.
            		editPref.putString("userLikes", json_like_response.toString());
            		editPref.commit();
					for(int i=0; i<json_response.length();i++ )
					{
						singleUser = json_response.getJSONObject(i);
						// Each fbid in the response must exist in the stored profiles, or
						// getJSONObject throws and no friend from this response is shown or saved.
						jsonUserObj = jsonUserList.getJSONObject(singleUser.getString("fbid"));
						
						int likes = 0;
						totalCalories = 0;
						 
						// if likes is null
						if(singleUser.getString("likes") == null || singleUser.getString("likes").equalsIgnoreCase("null"))
						{
							likes = 0;
						}
						else
						{
							 likes = Integer.parseInt(singleUser.getString("likes"));
						}
						
						// If calories is null
						if(singleUser.getString("total_calories") == null || singleUser.getString("total_calories").equalsIgnoreCase("null"))
						{
							totalCalories = 0;
						}
						else
						{
							// Calories may arrive with decimals; "123.6" rounds to 124.
							totalCalories = Math.round(Float.parseFloat(singleUser.getString("total_calories")));
						}
						
						// Picture and name come from the stored profile, while ids, calories,
						// likes and the liked flag come from the server row.
						userArrayList.add(new User(Long.parseLong(singleUser.getString("fbid")), Long.parseLong(singleUser.getString("uid")), jsonUserObj.getString("picture"), jsonUserObj.getString("full_name"), totalCalories, likes, singleUser.getInt("liked")));
						
						totalCalories = 0;
					}
					Activity activity = (Activity) this.ctx;
				    ArrayAdapter<User> adapter = new UserListAdapter(this.ctx, userArrayList);
				    ListView list = (ListView) activity.findViewById(R.id.FriendslistView);
				    // The adapter is bound before the database write, so the screen shows the new
				    // list even if saving is slow.
				    list.setAdapter(adapter);
				    
				    SocialDatabaseHandler friendsDb = new SocialDatabaseHandler(this.ctx);
				    friendsDb.addFriendsInfo(userArrayList);
					friendsDb.close();
				}
            }           
        } 
		catch (JSONException e)
		{
			e.printStackTrace();
        }
		
	}
	
/**
 * On status "1" updates the like count for the friend row given by "rid", then reloads all friends
 * from the database and rebinds the list so the new count shows.
 */
private void processLikeApiResponse(String result)
{
	String message = null;
	try 
	{
        JSONObject json = new JSONObject(result);
        String status = json.getString("status");
        message = json.getString("message");
        System.out.println("Status response is: "+status);
        System.out.println("Message response is: "+message);
        if(status.equals("1"))
        {
        	SocialDatabaseHandler friendsDb = new SocialDatabaseHandler(this.ctx);
        	friendsDb.updateLikeCount(Long.parseLong(json.getString("rid")));
			List<User> userArrayList = friendsDb.getFriendsInfo();
			friendsDb.close();
			
			Activity activity = (Activity) this.ctx;
		    ArrayAdapter<User> adapter = new UserListAdapter(this.ctx, userArrayList);
		    ListView list = (ListView) activity.findViewById(R.id.FriendslistView);
		    list.setAdapter(adapter);
			
        }            
    } 
	catch (JSONException e)
	{
        
		e.printStackTrace();
    }
}

/**
 * On status "1" only records, as epoch milliseconds, when coins were last pushed to the server.
 */
private void updateCoinsApiResponse(String result)
{
	String message = null;
	try 
	{
        JSONObject json = new JSONObject(result);
        String status = json.getString("status");
        message = json.getString("message");
        System.out.println("Status response is: "+status);
        System.out.println("Message response is: "+message);
        if(status.equals("1"))
        {
        	SharedPreferences serverSyncPref = this.ctx.getSharedPreferences("ServerSyncPref", Context.MODE_MULTI_PROCESS);
			Editor editPref = serverSyncPref.edit();
			editPref.putString("lastCoinUpdateTimestamp", Long.toString(System.currentTimeMillis()));
			editPref.commit();
			
        }            
    } 
	catch (JSONException e)
	{
        
		e.printStackTrace();
    }
}

/**
 * On status "1" rebuilds a FoodNutrients object per row from the short server keys and hands them
 * all to diaryBulkUpdate. Each row gets a local id of 0 and a fixed value of 1 in its tenth
 * argument.
 */
private void processGetDiaryApiResponse(String result)
{
	String message = null;
	try 
	{
        JSONObject json = new JSONObject(result);
        String status = json.getString("status");
        message = json.getString("message");
        System.out.println("Status response is: "+status);
        System.out.println("Message response is: "+message);
        if(status.equals("1"))
        {
        	JSONArray json_response = json.getJSONArray("data");
        	JSONObject singleFood = null;
        	
        	List<FoodNutrients> foodList = new ArrayList<FoodNutrients>(); 
        	// An empty data array skips the database, but the sync timestamp below is still
        	// written.
        	if(json_response.length()>0)
			{
				
				for(int i=0; i<json_response.length();i++ )
				{
					singleFood = json_response.getJSONObject(i);
					// The food id is a long (a food not found gets "9999" + millis). The other
					// numeric fields are parsed with Integer.parseInt, so a decimal such as "12.5"
					// throws NumberFormatException rather than being rounded as on the nutrient
					// path. "qty" is read with optString, so a missing quantity becomes "" and
					// also fails to parse.
					foodList.add(new FoodNutrients(0, Long.parseLong(singleFood.getString("fid")), String.valueOf(singleFood.getString("na")), String.valueOf(singleFood.getString("dte")), Integer.parseInt(singleFood.getString("cid")), Integer.parseInt(singleFood.getString("cal")), Integer.parseInt(singleFood.getString("fib")), Integer.parseInt(singleFood.getString("prt")), Integer.parseInt(singleFood.getString("sod")), 1, String.valueOf(singleFood.optString("cpy_name")), Integer.parseInt(singleFood.optString("qty")), String.valueOf(singleFood.optString("ut"))));
				}
				
				FoodDiaryDatabaseHandler foodDb = new FoodDiaryDatabaseHandler(this.ctx);
				// All rows go in one call, so a row that fails to parse above stops the handler
				// before any row is stored.
				foodDb.diaryBulkUpdate(foodList);
				foodDb.close();
			}
        	
        	// Recorded under the same key as the diary upload handler, so a download and an upload
        	// both count as the last diary sync.
        	SharedPreferences serverSyncPref = this.ctx.getSharedPreferences("ServerSyncPref", Context.MODE_MULTI_PROCESS);
			Editor editPref = serverSyncPref.edit();
			editPref.putString("lastDiaryUpdateTimestamp", Long.toString(System.currentTimeMillis()));
			editPref.commit();
        }            
    } 
	catch (JSONException e)
	{
		e.printStackTrace();
    }
}

/**
 * Status "1" means an update is offered: UpdateActivity gets the url, info and force strings from
 * the body as extras. The current activity is not finished, and every other status does nothing.
 */
private void checkForUpdatesApiResponse(String result)
{
	String message = null;
	try 
	{
        JSONObject json = new JSONObject(result);
        String status = json.getString("status");
        message = json.getString("message");
        System.out.println("Status response is: "+status);
        System.out.println("Message response is: "+message);
        if(status.equals("1"))
        {
        	Session session = Session.getActiveSession();
			Intent intent = new Intent(this.ctx, UpdateActivity.class);
			intent.putExtra("fb_session", session);
			intent.putExtra("url", json.getString("url"));
			intent.putExtra("info", json.getString("info"));
			intent.putExtra("force", json.getString("force"));
			this.ctx.startActivity(intent); 
           
        }            
    } 
	catch (JSONException e)
	{
		e.printStackTrace();
    }
}
}
