/*
 * Runs one HTTPS request per task off the UI thread, then hands the response body to a handler
 * chosen by a numeric api id. The constructor stores the context, id and form fields.
 * doInBackground opens a connection that trusts only a certificate read from the app assets. It
 * posts the fields as key=value pairs (or sends a GET when there are none) and returns the body of
 * a 200 or 201 reply. onPostExecute, back on the UI thread, dispatches by id to handlers that
 * parse a JSON object whose status "1" means success. These handlers then write shared
 * preferences, local SQLite tables or list adapters, or start the next screen, and several cast
 * the stored context to Activity.
 */
package com.evnomex.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Session;
import com.facebook.widget.LoginButton;
import com.evnomex.HomeActivity;
import com.evnomex.InvitationAcceptance;
import com.evnomex.PopUp;
import com.evnomex.R;
import com.evnomex.UpdateActivity;
import com.evnomex.foodDiary.FoodDiaryDatabaseHandler;
import com.evnomex.foodDiary.FoodDiaryUtilities;
import com.evnomex.foodDiary.FoodListAdapter;
import com.evnomex.foodDiary.FoodNutrients;
import com.evnomex.social.Social;
import com.evnomex.social.SocialDatabaseHandler;
import com.evnomex.social.User;
import com.evnomex.social.UserListAdapter;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The lint suppression covers the SimpleDateFormat built without an explicit locale in
 * processLoginResults; the task takes a String URL in, reports String progress and returns a
 * String result, and only the first URL argument is ever read.
 */
@SuppressLint("SimpleDateFormat")
class RequestTaskSecure extends AsyncTask<String, String, String> {
    /**
     * Used for assets, preferences, databases, dialogs and intents; handlers that touch views or
     * finish the screen cast it to Activity, so those ids need an Activity context.
     */
    Context ctx;
    ProgressDialog progress;
    /**
     * Form fields to send; it must be non-null, and an empty map turns the request into a GET.
     */
    Map<String,String> map;
    /**
     * Selects the handler in onPostExecute; ids 1, 2 and 4 to 13 have their own handler, and any
     * other id reaches only processDefaultResults.
     */
    int apiId; 
    
	ArrayList<HashMap<String,String>> foodList = new ArrayList<HashMap<String, String>>();
	
    /**
     * The dialog for id 4 is built and shown right here, before execute, so the loading state
     * appears as soon as the task is created.
     */
    public RequestTaskSecure(Context context, int id, Map<String,String> postDataMap){
        ctx = context;
        apiId = id;
        map = postDataMap;
        
        // Only the nutrition lookup (id 4) shows a dialog, and processFoodNutrients, or
        // onPostExecute for a failed request, dismisses it. For every other id, progress stays null.
        if (apiId == 4) {
			progress = new ProgressDialog(ctx);
			progress.setTitle("Loading"); 
			progress.setMessage("Fetching nutrition facts...");
			progress.show();
		}
    }
    
    /**
     * Limits TLS trust to one certificate: it is loaded into an empty in-memory key store, a
     * TrustManagerFactory is initialised from that store, and an SSLContext built from those trust
     * managers supplies this connection's socket factory. Any failure, such as a missing asset, an
     * unreadable certificate, a malformed URL or a non-HTTPS URL failing the cast, is logged and
     * gives null.
     */
    public HttpsURLConnection setUpHttpsConnection(String urlString)
    {
        HttpsURLConnection urlConnection = null;
        try
        {
            // Load CAs from an InputStream
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            // Server certificate bundled in the assets folder
            InputStream caInput = new BufferedInputStream(ctx.getAssets().open("api.hearty365.crt"));
            Certificate ca = cf.generateCertificate(caInput);

            // Create a KeyStore containing our trusted CAs
            String keyStoreType = KeyStore.getDefaultType();
            KeyStore keyStore = KeyStore.getInstance(keyStoreType);
            // Loading with a null stream and null password creates an empty store, which must
            // happen before any entry can be set.
            keyStore.load(null, null);
            // This single entry is the only trust anchor, so a server chain that does not lead to
            // it fails the handshake.
            keyStore.setCertificateEntry("ca", ca);


            // Create a TrustManager that trusts the CAs in our KeyStore
            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
            tmf.init(keyStore);

            // Create an SSLContext that uses our TrustManager
            SSLContext context = SSLContext.getInstance("TLS");
            // Null key managers mean no client certificate is offered; a null SecureRandom uses
            // the default source.
            context.init(null, tmf.getTrustManagers(), null);

            // Create a URLConnection with desired URL
            URL url = new URL(urlString);

            // Now let's use the SSLContext
            urlConnection = (HttpsURLConnection) url.openConnection();
            // The factory is set on this connection only, leaving the process-wide default HTTPS
            // trust unchanged.
            urlConnection.setSSLSocketFactory(context.getSocketFactory());
        }
        catch (Exception ex)
        {
            Log.e("SSL connection", "Failed to establish SSL connection to server: " + ex.toString());
            urlConnection = null;
        }
        
        return urlConnection;
    }
    
    /**
     * Runs on a worker thread and reads only uri[0]; the body is rebuilt line by line with a
     * newline after each line, so a one-line reply {"status":"1"} comes back with a trailing
     * newline.
     */
    @Override
    protected String doInBackground(String... uri) {
		// Stays null unless the status is 200 or 201 and the body is read. onPostExecute skips
		// null and empty results, so any other outcome runs no handler (id 4 only ends its loading).
		String responseString = null;
		HttpsURLConnection connection;
		try {
			 connection = setUpHttpsConnection(uri[0]);
			 // A failed setup gives no connection, so the result stays null.
			 if (connection == null) {
				 return responseString;
			 }
		    try {
		      connection.setUseCaches(true);
		      // Connect and read each time out after 5000 ms; a timeout is an IOException, caught
		      // below, so the result stays null.
		      connection.setConnectTimeout(5000);
		      connection.setReadTimeout(5000);
		      // A non-empty map selects POST with both output and input enabled; otherwise a plain
		      // GET is sent.
		      if (!map.isEmpty()) {
		    	  
		    	  String data = ""; 
		    	  connection.setRequestMethod("POST");
		          connection.setDoOutput(true);
		          connection.setDoInput(true);
		          
		          connection.connect();
		          
		          // Pairs are joined as key=value with & between them and written as-is, so for
		          // entries uid=5 then start=10 the body is uid=5&start=10; the order follows the
		          // map's own iteration order.
		          int count = 0; 
		          for (Map.Entry<String, String> entry : map.entrySet()) {
		        	  if (count == 0 ) {
		        		  data = data + entry.getKey()+"="+entry.getValue();
		        	  }else {
		        		  data = data + "&"+entry.getKey()+"="+entry.getValue();
		        	  }
		        	  count++;
		          }
		          // The writer encodes with the platform default charset.
		          OutputStreamWriter wr = new OutputStreamWriter(connection.getOutputStream());
		    	  wr.write(data);
		    	  // Flushing pushes the body to the stream before getResponseCode waits for the
		    	  // reply.
		    	  wr.flush();
		      } else {
		    	  connection.setRequestMethod("GET");
		    	  connection.connect();
		      }
		      
		      // Only 200 and 201 read the body; any other status, such as 404 or 500, leaves the
		      // result null.
		      int status = connection.getResponseCode();

		      switch (status) {
		        case 200:
		        case 201:
		          //success
		          BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream()));
		          StringBuilder sb = new StringBuilder();
		          String line;
		          while ((line = br.readLine()) != null) {
		            sb.append(line+"\n");
		          }
		          br.close();
		          responseString = sb.toString();
		      }
		    } 
		    finally {
		      // Runs on every path once a connection exists, including when reading or writing
		      // throws.
		      connection.disconnect();
		    }
		  } 
		  catch (MalformedURLException e) {}  
		  catch (IOException e) {
			  
		  }
        return responseString;
    }
 
    /**
     * Runs on the UI thread with the value from doInBackground. Ids 1, 2 and 4 to 9 return
     * straight after their handler, while ids 10 to 13 and any unlisted id also pass the same body
     * to processDefaultResults.
     */
    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // Both null and an empty string count as a failed request.
        if ((result != null) && (!result.equals(""))) {
        	switch (apiId) {
			case 1:
				processLoginResults (result);
				return;
			case 2:
				processUserInviteResults (result);
				return;
			case 4:
				processFoodNutrients (result);
				return;
			case 5:
				processUserUpdateDiaryApiResponse(result);
		        return;
			case 6:
				processUserUpdateActivityApiResponse(result);
		        return;
			case 7:
				processUserFriendsInfoApiResponse(result);
				return;
			case 8:
				processLikeApiResponse(result);
				return;
			case 9:
				updateCoinsApiResponse(result);
				return;
			case 10:
				processGetDiaryApiResponse(result);
				break;
			case 11:
				checkForUpdatesApiResponse(result);
				break;
			case 12:
				updateFbIdResponse(result);
				break;
			case 13:
				resetPasswordApiResponse(result);
				break;
			default:
				break;
			}
        	// Reached only for ids 10 to 13 and for ids with no case of their own.
        	processDefaultResults(result);
        } else if (apiId == 4) {
        	// A failed lookup closes the dialog, gives the add button back and opens the error pop-up.
        	progress.dismiss();
        	((Activity)ctx).findViewById(R.id.foodAddBtn).setEnabled(true);
        	Intent intent = new Intent( ctx, PopUp.class);
        	intent.putExtra("pointerLocation","nfErrorPopUp");
        	ctx.startActivity(intent);
        }
    }

    /**
     * Parses the body as a JSON object and reads status and message; a body that is not JSON or
     * lacks either key raises JSONException, which is printed and otherwise ignored.
     */
    private void processDefaultResults(String result) {
		try {
			JSONObject json = new JSONObject(result);
	        String status = json.getString("status");
	        String message = json.getString("message");
	        
	        if (status.equals("1")) {
				
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * On status "1" it opens the Social screen, passing the active Facebook session under
	 * fb_session, and finishes the calling Activity; any other status leaves the screen as it is.
	 */
	private void updateFbIdResponse(String result) {
		try {
			JSONObject json = new JSONObject(result);
			
	        String status = json.getString("status");
	        
	        if(status.equals("1")){
	        	Session session = Session.getActiveSession();
		
				Intent intent = new Intent(ctx, Social.class);
				intent.putExtra("fb_session", session);
				ctx.startActivity(intent);
				Activity activity = (Activity) ctx; 
				activity.finish();
	        }
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Status "1" shows a confirmation dialog whose OK button finishes the calling Activity; any
	 * other status shows an error dialog whose OK only closes it, so the user stays on the screen
	 * to try again.
	 */
	private void resetPasswordApiResponse(String result) {
		try {
			JSONObject json = new JSONObject(result);
			
	        String status = json.getString("status");
	        
	        if (status.equals("1")) {
				
	        	new AlertDialog.Builder(ctx)
				.setTitle("Message")
	        	.setMessage("Password reset instructions are sent to your email address.")
				.setPositiveButton(android.R.string.ok,new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Activity activity = (Activity) ctx; 
						activity.finish();
					}
					
				}).show();
			}else{
				new AlertDialog.Builder(ctx)
				.setTitle("Message")
				.setMessage("Incorrect details provided.")
				.setPositiveButton(android.R.string.ok,new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						
					}
					
				}).show();
			}
            
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * On status "1" it stores the account fields in UserPref, flags the invitation-code screen for
	 * HomeActivity, asks for recent activities and diary entries, then opens HomeActivity and
	 * finishes the login screen. Any other status restores the login controls and shows the
	 * server's message in a dialog.
	 */
	private void processLoginResults (String result) {
		try {
			JSONObject json = new JSONObject(result);
	        String status = json.getString("status");
	        String message = json.getString("message");
	        
	        System.out.println("Message response is: "+message);
	        
	        if (status.equals("1")) {
	        	// MODE_MULTI_PROCESS makes changes written by another process visible when the
	        	// file is opened; each preference file in this class is opened this way.
	        	SharedPreferences pref = ctx.getSharedPreferences("UserPref", Context.MODE_MULTI_PROCESS);
	    		SharedPreferences.Editor edit = pref.edit();
	    		Session session = Session.getActiveSession();
	    	
	    		Intent intent = new Intent(ctx, HomeActivity.class);
	    		
	    		//marking flag for showing invitation code screen on HomeActivity
	    		edit.putString("invite_code_screen", "1");
	    		
	    		// getString throws if uid, hash or any of these keys is missing, which jumps to
	    		// the catch before anything is committed or any screen is started.
	    		edit.putString("uid", json.getString("uid"));
	    		edit.putString("hash", json.getString("hash"));
	    		edit.putString("total_coins", json.getString("total_coins"));
	    		edit.putString("remaining_coins", json.getString("remaining_coins"));
	    		edit.putString("full_name", json.getString("full_name"));
	    		
	    		// The start value must be in yyyy-MM-dd form for the parse below; the end value
	    		// goes to the diary request unchanged.
	    		String startDate = Utilities.getDateContext(1);
	    		String endDate = Utilities.getDateContext(0);

	    		long startTimeStamp = 0;
	    		long endTimeStamp = 0;
	    		try {
	    			// Converts to Unix seconds: parse gives the start of that day in the default
	    			// time zone in milliseconds, which is divided by 1000 and rounded, e.g.
	    			// 1500000000000 ms becomes 1500000000. The activity end is the current time,
	    			// not endDate.
	    			startTimeStamp = Math.round((new SimpleDateFormat("yyyy-MM-dd").parse(startDate).getTime()/1000d));
	    			endTimeStamp = Math.round((System.currentTimeMillis()/1000d));
	    		} catch (ParseException e1) {
	    			e1.printStackTrace();
	    		}
	    		
	    		// The activity request gets second-based stamps while the diary request below gets
	    		// the date strings.
	    		Map<String,String> dataMapActivity = new HashMap<String, String>();	    		
	    		dataMapActivity.put("uid", json.getString("uid"));
	    		dataMapActivity.put("start", Long.toString(startTimeStamp));
	    		dataMapActivity.put("end", Long.toString(endTimeStamp));
	    		
	    		Map<String,String> dataMapDiary = new HashMap<String, String>();	    		
	    		dataMapDiary.put("uid", json.getString("uid"));
	    		dataMapDiary.put("start", startDate);
	    		dataMapDiary.put("end", endDate);
		            	
	    		// optString gives an empty string for a missing key and the text "null" for a JSON
	    		// null, so the checks below treat both as absent.
	    		String height = json.optString("height");
        		String weight = json.optString("weight");
        		String birth_year = json.optString("birth_year");
        		String activity_level = json.optString("activity_level");
        		String goal = json.optString("goal");
        		
        		String gender = json.optString("gender");;
	    		
	    		if (gender.length() != 0 && !gender.equalsIgnoreCase("null")) {
					edit.putString("gender", gender);
				}
        		
	    		// A missing, null or zero height or weight marks the profile unsaved and skips
	    		// every profile field except gender; e.g. height "0" gives prefSaved false even
	    		// with a valid weight.
	    		if (	
						(height.length() == 0 || height.equalsIgnoreCase("null") || height.equalsIgnoreCase("0")) || 
						(weight.length() == 0 || weight.equalsIgnoreCase("null") || weight.equalsIgnoreCase("0"))
					){
					
					edit.putBoolean("prefSaved", false);
				} else {		
					edit.putString("height", height);
					edit.putString("weight", weight);
					
					if (birth_year.length() != 0 && !birth_year.equalsIgnoreCase("null")) {
						edit.putString("birthYear", birth_year);
					}
					if (activity_level.length() != 0 && !activity_level.equalsIgnoreCase("null")) {
						edit.putString("activityLevel", activity_level);
					}
					if (goal.length() != 0 && !goal.equalsIgnoreCase("null")) {
						edit.putString("goal", goal);
					}
					
					edit.putBoolean("prefSaved", true);
				}		
	    		
	    		// commit writes synchronously, so these values are stored before the sync requests
	    		// are sent and HomeActivity starts.
	    		edit.commit();
	    		// Restores the user's recent activities and diary from the server.
	    		Utilities.getActivitiesApi(ctx, dataMapActivity);
	    		Utilities.getDiaryApi(ctx, dataMapDiary);
	    		intent.putExtra("fb_session", session);
	    		ctx.startActivity(intent);
	    		((Activity)ctx).finish();
	    		
			} else {
				// The failure path expects the login layout's views in the calling Activity; it
				// puts back the separator text, the label and the login button.
				Activity activity = (Activity)ctx;
				TextView loadingTextView = (TextView)activity.findViewById(R.id.loadingTextView);	
				loadingTextView.setText("- OR -");
				TextView textView1 = (TextView)activity.findViewById(R.id.textView1);
						textView1.setVisibility(TextView.VISIBLE);
				LoginButton login_button = (LoginButton)activity.findViewById(R.id.login_button);
				login_button.setVisibility(LoginButton.VISIBLE);
				
				new AlertDialog.Builder(ctx)
				.setTitle("Error")
				.setMessage(message)
				.setPositiveButton(android.R.string.ok,new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						
					}
					
				}).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * On status 1 it saves the new remaining_coins value, opens InvitationAcceptance with the
	 * active session and finishes the current screen. Otherwise, and also when the reply cannot be
	 * parsed, it shows a toast and clears the invite code field so a new code can be typed.
	 */
	private void processUserInviteResults (String result) {
		try {
			JSONObject json = new JSONObject(result);
			// status is parsed as an integer here, unlike the string comparison used by the other
			// handlers.
			int status = Integer.parseInt(json.getString("status"));
			String message = json.getString("message");
			System.out.println("Status response is: "+Integer.toString(status));
			System.out.println("Message response is: "+message);
			
			if (status == 1) {
				SharedPreferences pref;
				SharedPreferences.Editor edit;
				
				pref = ctx.getSharedPreferences("UserPref", Context.MODE_MULTI_PROCESS);
				edit = pref.edit();
				edit.putString("remaining_coins", json.getString("remaining_coins"));
				edit.commit();
				
				Intent intent = new Intent( ctx, InvitationAcceptance.class);
				Session session = Session.getActiveSession();
				intent.putExtra("fb_session" , session);	
				ctx.startActivity(intent);
				Activity activity = (Activity) ctx; 
				activity.finish();
			} else {
				Toast.makeText(ctx.getApplicationContext(),message,Toast.LENGTH_LONG).show();
				EditText editTxt = (EditText)((Activity)ctx).findViewById(R.id.editTextInviteCode);
		        editTxt.setText("");
			}
		}catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(ctx.getApplicationContext(),"Error occured.",Toast.LENGTH_LONG).show();
			EditText editTxt = (EditText)((Activity)ctx).findViewById(R.id.editTextInviteCode);
	        editTxt.setText("");
		}
	}

	/**
	 * Handles a nutrition lookup. Status "1" with a non-empty data array saves the first row as
	 * the diary entry and every row as its related foods. Status "1" with no usable data stores a
	 * zero-nutrient entry built from details and shows noNfPopUp. Any other status shows
	 * nfErrorPopUp.
	 */
	private void processFoodNutrients (String result) {
		JSONObject json;
		try {
			json = new JSONObject(result);
			String status = json.getString("status");
			String message = json.getString("message");
			// Dismissal comes after status and message are read; a reply missing either goes to
			// the catch, which dismisses there instead.
			progress.dismiss(); 
			Activity activity = (Activity)ctx;
	    	TextView addBtn = (TextView)activity.findViewById(R.id.foodAddBtn);
	    	addBtn.setEnabled(true);
			boolean errorResponse = false;
			boolean noNF = false;
			
			if (status.equals("1")) {
		    	  Log.d("results","Got Ok results.");
		    	  
		    	  // optJSONArray returns null when data is missing or is not an array, and that is
		    	  // handled the same way as an empty array.
		    	  JSONArray json_response = json.optJSONArray("data");
		    	  
		    	  if (json_response != null ) {
		    		  if (json_response.length() > 0) {
		    			  JSONObject first_result = json_response.getJSONObject(0); 
			    		  
			    		  int id = first_result.getInt("nid"); 
			    		  String name = first_result.optString("title");
			    		  // An empty or missing nutrient string counts as 0; otherwise the text is
			    		  // parsed as a float and rounded to the nearest int, e.g. "12.5" becomes
			    		  // 13 and "12.4" becomes 12.
			    		  int calories = Math.round(Float.parseFloat(first_result.optString("fs_calories").equals("")?"0":first_result.optString("fs_calories")));
			    		  int fiber = Math.round(Float.parseFloat(first_result.optString("fs_fiber").equals("")?"0":first_result.optString("fs_fiber")));
			    		  int protein = Math.round(Float.parseFloat(first_result.optString("fs_protein").equals("")?"0":first_result.optString("fs_protein")));
			    		  int sodium = Math.round(Float.parseFloat(first_result.optString("fs_sodium").equals("")?"0":first_result.optString("fs_sodium")));
			    		  String companyName = first_result.optString("ss_company_name");
			    		  // getInt throws when qty is missing or not numeric, ending in the catch.
			    		  int qty = first_result.getInt("qty");
			    		  String unit = first_result.optString("unit");
			    		  
			    		  
			    		  		  SharedPreferences pref = ctx.getSharedPreferences("CurrentFoodPref", Context.MODE_MULTI_PROCESS);
								
			    		  		  // date and course come from CurrentFoodPref and default to "0"
			    		  		  // when unset; readFlag is set to true and committed before the
			    		  		  // insert.
			    		  		  String date = pref.getString("date", "0");
			    		  		  String course = pref.getString("course", "0");
			    		  		  SharedPreferences.Editor editFood = pref.edit();
			    				  editFood.putBoolean("readFlag", true);
			    				  editFood.commit();
			    				  
			    		  		  HashMap<String,String> dataMap =  new HashMap<String, String>();
			    		  		  dataMap.put("food_id", Integer.toString(id));
			    		  		  dataMap.put("title", name);
			    		  		  dataMap.put("date", date);
			    		  		  dataMap.put("course_id", course);
			    		  		  dataMap.put("calories", Integer.toString(calories));
			    		  		  dataMap.put("fiber", Integer.toString(fiber));
			    		  		  dataMap.put("protein", Integer.toString(protein));
			    		  		  dataMap.put("sodium", Integer.toString(sodium));
			    		  		  dataMap.put("dirty", Integer.toString(0));
			    		  		  dataMap.put("company_name", companyName);
			    		  		  dataMap.put("qty", Integer.toString(qty));
			    		  		  dataMap.put("unit", unit);
			    		  		  
			    		  		  FoodDiaryDatabaseHandler foodDb = new FoodDiaryDatabaseHandler(ctx);
			    		  		  // The return of addFood is used as the new row's id; related
			    		  		  // foods are written only when it is non-zero.
			    		  		  long fid = foodDb.addFood(dataMap);
			    		  		
			    		  		  if (fid != 0) {
			    		  			  ArrayList<HashMap<String,String>> relatedFoodList = new ArrayList<HashMap<String, String>>();
			    		  			  
			    		  			  // Every row, including the first at index 0, becomes a
			    		  			  // related food linked to the new row's id, so a 3-row reply
			    		  			  // writes three related entries, one matching the main entry.
			    		  			  for (int i = 0; i < json_response.length(); i++) {
										  HashMap<String,String> relatedFoodMap =  new HashMap<String, String>();
										  JSONObject row = json_response.getJSONObject(i);
										  
										  int relatedId = row.getInt("nid");
										  String relatedName = row.optString("title");
										  int relatedCalories = Math.round(Float.parseFloat(row.optString("fs_calories").equals("")?"0":row.optString("fs_calories")));
										  int relatedFiber = Math.round(Float.parseFloat(row.optString("fs_fiber").equals("")?"0":row.optString("fs_fiber")));
										  int relatedProtein = Math.round(Float.parseFloat(row.optString("fs_protein").equals("")?"0":row.optString("fs_protein")));
										  int relatedSodium = Math.round(Float.parseFloat(row.optString("fs_sodium").equals("")?"0":row.optString("fs_sodium")));
										  String relatedCompanyName = row.optString("ss_company_name");
										  int relatedQty = row.getInt("qty");
										  String relatedUnit = row.optString("unit");
										  
										  relatedFoodMap.put("id", Long.toString(fid));
										  relatedFoodMap.put("food_id", Integer.toString(relatedId));
										  relatedFoodMap.put("title", relatedName);
										  relatedFoodMap.put("date", date);
										  relatedFoodMap.put("course_id", course);
										  relatedFoodMap.put("calories", Integer.toString(relatedCalories));
										  relatedFoodMap.put("fiber", Integer.toString(relatedFiber));
										  relatedFoodMap.put("protein", Integer.toString(relatedProtein));
										  relatedFoodMap.put("sodium", Integer.toString(relatedSodium));
										  relatedFoodMap.put("company_name", relatedCompanyName);
										  relatedFoodMap.put("qty", Integer.toString(relatedQty));
										  relatedFoodMap.put("unit", relatedUnit);
										  
										  relatedFoodList.add(relatedFoodMap);
			    		  			  }
			    		  			  
			    		  			  foodDb.diaryBulkRelatedFoodUpdate(relatedFoodList);
			    		  		  }
			    		  		  
			    		  		  // The day's entries are reloaded after the insert so the list
			    		  		  // and totals include the new food.
			    		  		  List<FoodNutrients> foodList = foodDb.getFoodList(date, false);
			    		  		  
			    		  		  foodDb.close();
					    		  
					    		  ArrayAdapter<FoodNutrients> adapter = new FoodListAdapter(ctx, foodList);
					    	      ListView list = (ListView) activity.findViewById(R.id.FoodlistView);
					    	      list.setAdapter(adapter);
					    	      
					    	      // Totals are recomputed from the same refreshed list that the
					    	      // adapter shows.
					    	      FoodDiaryUtilities.updateTotal(ctx, foodList);
		    		  		  
		    		  }else {
		    			  noNF = true;
		    		  }
		    	  }else {
					noNF = true;
				}
			}else {
				errorResponse = true;
				Log.d("results","Results are not ok.");
			}
			
			// Status other than "1" only opens the error pop-up; nothing is written to the diary.
			if (errorResponse) {
				Intent intent = new Intent( ctx, PopUp.class);
				intent.putExtra("pointerLocation","nfErrorPopUp"); 
				ctx.startActivity(intent);
			}
			if (noNF) {
				// In the no-data case the reply must carry a details object with name, quantity
				// and unit; a missing details or quantity throws and ends in the catch.
				JSONObject details = json.getJSONObject("details");
				
				String name = details.optString("name");
				int qty = details.getInt("quantity");
				String unit = details.optString("unit");
				// The id is the text 9999 followed by the current epoch milliseconds, parsed as a
				// long: at 1500000000000 ms it is 99991500000000000, which fits in a long.
				long id = Long.parseLong("9999"+Long.toString(System.currentTimeMillis()));
			
				SharedPreferences pref = ctx.getSharedPreferences("CurrentFoodPref", Context.MODE_MULTI_PROCESS);
				
		  		  String date = pref.getString("date", "0");
		  		  String course = pref.getString("course", "0");
		  		  
		  		  SharedPreferences.Editor editFood = pref.edit();
				  editFood.putBoolean("readFlag", true);
				  editFood.commit();
				  
		  		  HashMap<String,String> dataMap =  new HashMap<String, String>();
		  		  dataMap.put("food_id", Long.toString(id));
		  		  dataMap.put("title", name);
		  		  dataMap.put("date", date);
		  		  dataMap.put("course_id", course);
		  		  // Nutrients are stored as 0 and the company name as empty, since the lookup
		  		  // returned no nutrition data.
		  		  dataMap.put("calories", "0");
		  		  dataMap.put("fiber", "0");
		  		  dataMap.put("protein", "0");
		  		  dataMap.put("sodium", "0");
		  		  dataMap.put("dirty", Integer.toString(0));
		  		  dataMap.put("company_name", "");
		  		  dataMap.put("qty", Integer.toString(qty));
		  		  dataMap.put("unit", unit);
		  		  
		  		  FoodDiaryDatabaseHandler foodDb = new FoodDiaryDatabaseHandler(ctx);
		  		  long fid = foodDb.addFood(dataMap);
		  		
		  		  if (fid != 0) {
		  			  ArrayList<HashMap<String,String>> relatedFoodList = new ArrayList<HashMap<String, String>>();
		  			  
		  			  HashMap<String,String> relatedFoodMap =  new HashMap<String, String>();
					  
					  relatedFoodMap.put("id", Long.toString(fid));
					  relatedFoodMap.put("food_id", Long.toString(id));
					  relatedFoodMap.put("title", name);
					  relatedFoodMap.put("date", date);
					  relatedFoodMap.put("course_id", course);
					  relatedFoodMap.put("calories", "0");
					  relatedFoodMap.put("fiber", "0");
					  relatedFoodMap.put("protein", "0");
					  relatedFoodMap.put("sodium", "0");
					  relatedFoodMap.put("company_name", "");
					  relatedFoodMap.put("qty", Integer.toString(qty));
					  relatedFoodMap.put("unit", unit);
					  
					  relatedFoodList.add(relatedFoodMap);
		  			  
		  			  foodDb.diaryBulkRelatedFoodUpdate(relatedFoodList);
		  			  
		  		  }
		  		  
		  		  List<FoodNutrients> foodList = foodDb.getFoodList(date, false);
					
					
					foodDb.close();
		    		  
		    		  ArrayAdapter<FoodNutrients> adapter = new FoodListAdapter(ctx, foodList);
		    	      ListView list = (ListView) activity.findViewById(R.id.FoodlistView);
		    	      list.setAdapter(adapter);
		    	      
		    	      FoodDiaryUtilities.updateTotal(ctx, foodList);
		    	      
		    	      
		    	      // The pop-up opens only after the entry is saved and the list and totals are
		    	      // refreshed.
		    	      Intent intent = new Intent( ctx, PopUp.class);
		    	      intent.putExtra("pointerLocation","noNfPopUp"); 
		  			  ctx.startActivity(intent);
			}
		}catch (JSONException  e) {
			progress.dismiss();
			Activity activity = (Activity)ctx;
			// Closes the dialog and re-enables the add button even when parsing fails part-way, so
			// the user can try again.
			Button addBtn = (Button)activity.findViewById(R.id.foodAddBtn);
			addBtn.setEnabled(true);
			e.printStackTrace();
		}
	}

	/**
	 * On status "1" it calls updateDirtyFlag on the diary database and records the current epoch
	 * milliseconds as lastDiaryUpdateTimestamp in ServerSyncPref; any other status changes
	 * nothing.
	 */
	private void processUserUpdateDiaryApiResponse (String result) {
		try {
			JSONObject json = new JSONObject(result);
	        String status = json.getString("status");
	        String message = json.getString("message");
	        System.out.println("Status response is: "+status);
			System.out.println("Message response is: "+message);
			
	        if (status.equals("1")) {
				FoodDiaryDatabaseHandler foodDb = new FoodDiaryDatabaseHandler(ctx);			
				foodDb.updateDirtyFlag();
				foodDb.close();
				SharedPreferences serverSyncPref = ctx.getSharedPreferences("ServerSyncPref", Context.MODE_MULTI_PROCESS);
				SharedPreferences.Editor editPref = serverSyncPref.edit();			
				
				editPref.putString("lastDiaryUpdateTimestamp", Long.toString(System.currentTimeMillis()));
				editPref.commit();
	        }
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * On status "1" it records only lastActivityUpdateTimestamp; no local table is touched.
	 */
	private void processUserUpdateActivityApiResponse (String result) {
		try {
			JSONObject json = new JSONObject(result);
	        String status = json.getString("status");
	        String message = json.getString("message");
	        System.out.println("Status response is: "+status);
			System.out.println("Message response is: "+message);
			
			if (status.equals("1")) {
				SharedPreferences serverSyncPref = ctx.getSharedPreferences("ServerSyncPref", Context.MODE_MULTI_PROCESS);
				SharedPreferences.Editor editPref = serverSyncPref.edit();			
				
				editPref.putString("lastActivityUpdateTimestamp", Long.toString(System.currentTimeMillis()));
				editPref.commit();
			}
		}catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Joins the server's per-friend figures with the names and pictures cached as JSON in
	 * SocialPref under userList, keyed by fbid. The joined users are shown in the friends list and
	 * saved to the social database, and an empty data array leaves both unchanged.
	 */
	private void processUserFriendsInfoApiResponse (String result) {
		try {
			JSONObject json = new JSONObject(result);
	        String status = json.getString("status");
	        String message = json.getString("message");
	        System.out.println("Status response is: "+status);
	        System.out.println("Message response is: "+message);
	        if (status.equals("1")) {
	    		JSONArray json_response = json.getJSONArray("data");
	    		JSONArray json_like_response = json.getJSONArray("likes");
	    		List<User> userArrayList = new ArrayList<User>();
	    		
	    		if(json_response.length() > 0){
	    		 
	    			SharedPreferences serverSyncPref = ctx.getSharedPreferences("SocialPref", Context.MODE_MULTI_PROCESS);
	    			// An unset userList gives an empty string, which is not valid JSON, so the
	    			// handler ends in the catch before anything is stored or shown.
	    			JSONObject jsonUserList = new JSONObject(serverSyncPref.getString("userList", ""));
					SharedPreferences.Editor editPref = serverSyncPref.edit();			
						
					// The likes array is saved as text before any row is read, so it stays
					// committed even if a later row throws.
					editPref.putString("userLikes", json_like_response.toString());
					editPref.commit();	    			
					
		    		for(int i = 0; i < json_response.length(); i++){
		    			
		    			JSONObject singleUser = json_response.getJSONObject(i);
		    			
		    			// A friend whose fbid is missing from the cached map throws here, and then
		    			// no list is shown or saved.
		    			JSONObject jsonUserObj = jsonUserList.getJSONObject(singleUser.getString("fbid"));				
						
						int likes;
						int totalCalories;
						
						// A JSON null arrives as the text "null" and counts as 0 likes; a missing
						// key throws instead.
						if (singleUser.getString("likes") != null && !singleUser.getString("likes").equalsIgnoreCase("null")) {
							likes = Integer.parseInt(singleUser.getString("likes"));
						}else {
							likes = 0;
						}
						
						if (singleUser.getString("total_calories") != null && !singleUser.getString("total_calories").equalsIgnoreCase("null")) {
							// total_calories is parsed as a float and rounded, e.g. "1234.6"
							// becomes 1235.
							totalCalories = Math.round(Float.parseFloat(singleUser.getString("total_calories")));
						}else {
							totalCalories = 0;
						}
						
		    			userArrayList.add(
								new User(
										Long.parseLong(singleUser.getString("fbid")),
										Long.parseLong(singleUser.getString("uid")),
										jsonUserObj.getString("picture"),
										jsonUserObj.getString("full_name"),
										totalCalories,
										likes,
										singleUser.getInt("liked")
										)
								);
		    		}
		    		
		    		Activity activity = (Activity) ctx; 
		    		ArrayAdapter<User> adapter = new UserListAdapter(ctx, userArrayList);
		    	    ListView list = (ListView) activity.findViewById(R.id.FriendslistView);
		    	      list.setAdapter(adapter);
		    	      
		    	      SocialDatabaseHandler friendsDb = new SocialDatabaseHandler(ctx);
		    	      friendsDb.addFriendsInfo(userArrayList);
		    	      friendsDb.close();
	    		} 
	    		
	    	}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * On status "1" it passes rid to updateLikeCount, reloads all friends from the social database
	 * and rebinds the friends list, so the list shows the stored counts rather than figures from
	 * the reply.
	 */
	private void processLikeApiResponse (String result) {
		try {
			JSONObject json = new JSONObject(result);
	        String status = json.getString("status");
	        String message = json.getString("message");
	        System.out.println("Status response is: "+status);
	        System.out.println("Message response is: "+message);
	        
	        if (status.equals("1")) {
	    			       
	    		SocialDatabaseHandler friendsDb = new SocialDatabaseHandler(ctx);
	    		      
	    		friendsDb.updateLikeCount(Long.parseLong(json.getString("rid")));
	    		
	    		List<User> userArrayList = friendsDb.getFriendsInfo();
	    		    		
	    		friendsDb.close();
	    		
	    		Activity activity = (Activity) ctx; 
	    		ArrayAdapter<User> adapter = new UserListAdapter(ctx, userArrayList);
	    	    ListView list = (ListView) activity.findViewById(R.id.FriendslistView);
	    	    list.setAdapter(adapter);
	    	      
	    	}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * On status "1" it records only lastCoinUpdateTimestamp; no coin value is read from the reply.
	 */
	private void updateCoinsApiResponse (String result) {
		try {
			JSONObject json = new JSONObject(result);
	        String status = json.getString("status");
	        String message = json.getString("message");
	        System.out.println("Status response is: "+status);
	        System.out.println("Message response is: "+message);
	        
	        if (status.equals("1")) {
	    		SharedPreferences serverSyncPref = ctx.getSharedPreferences("ServerSyncPref", Context.MODE_MULTI_PROCESS);
				SharedPreferences.Editor editPref = serverSyncPref.edit();			
				
				editPref.putString("lastCoinUpdateTimestamp", Long.toString(System.currentTimeMillis()));
				editPref.commit();
			}
		}catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Turns each data row into a FoodNutrients built from the keys fid, na, dte, cid, cal, fib,
	 * prt, sod, cpy_name, qty and ut, then passes the whole list to diaryBulkUpdate.
	 */
	private void processGetDiaryApiResponse (String result) {
		
		try {
			JSONObject json = new JSONObject(result);
	        String status = json.getString("status");
	        String message = json.getString("message");
	        System.out.println("Status response is: "+status);
	        System.out.println("Message response is: "+message);
	        if (status.equals("1")) {
	        	JSONArray json_response = json.getJSONArray("data");
				
	    		if (json_response.length() > 0) {
		    		//Formation of respective array to store server diary response to local sqlite
		    		List<FoodNutrients> foodList = new ArrayList<FoodNutrients>();
		    		for(int i = 0; i < json_response.length(); i++){
		    			
		    			JSONObject singleFood = json_response.getJSONObject(i);		
		    			// The leading 0 and the 1 after the sodium value are the same for every
		    			// row; numeric fields go through Integer.parseInt, so they must be whole
		    			// numbers, unlike the rounding used for lookups.
		    			foodList.add(
								    new FoodNutrients(0,
								    					Integer.parseInt(
								    							singleFood.getString("fid")
								    							),
								    					String.valueOf(singleFood.getString("na")),
								    					String.valueOf(singleFood.getString("dte")),
								    					Integer.parseInt(
								    							singleFood.getString("cid")
								    							),
								    					Integer.parseInt(
								    							singleFood.getString("cal")
								    							),
								    					Integer.parseInt(
								    							singleFood.getString("fib")
								    							),
								    					Integer.parseInt(
								    							singleFood.getString("prt")
								    							),
								    					Integer.parseInt(
								    							singleFood.getString("sod")
								    							),
								    					1,
								    					String.valueOf(singleFood.optString("cpy_name")),
								    					Integer.parseInt(
								    							singleFood.optString("qty")
								    							),
								    					String.valueOf(singleFood.optString("ut"))
								    				)
							    	);
		    		}
		    		//Update diary
		    		FoodDiaryDatabaseHandler foodDb = new FoodDiaryDatabaseHandler(ctx);
		    		// One bulk call stores all rows, and the database is closed right after it.
		    		foodDb.diaryBulkUpdate(foodList);
		    		foodDb.close();
	    		}
	    		
	    		// Runs for every status "1" reply, even when data is empty and nothing was
	    		// written.
	    		SharedPreferences serverSyncPref = ctx.getSharedPreferences("ServerSyncPref", Context.MODE_MULTI_PROCESS);
				SharedPreferences.Editor editPref = serverSyncPref.edit();			
				
				editPref.putString("lastDiaryUpdateTimestamp", Long.toString(System.currentTimeMillis()));
				editPref.commit();
	        }
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * On status "1" it opens UpdateActivity with the reply's url, info and force strings plus the
	 * active session, and the calling screen stays open; a missing url, info or force key throws
	 * before the activity starts.
	 */
	private void checkForUpdatesApiResponse (String result) {
		
		try {
			JSONObject json = new JSONObject(result);
	        String status = json.getString("status");
	        String message = json.getString("message");
	        System.out.println("Status response is: "+status);
	        System.out.println("Message response is: "+message);
	        if (status.equals("1")) {
	        	Session session = Session.getActiveSession();
	    		
				Intent intent = new Intent( ctx, UpdateActivity.class);
				intent.putExtra("fb_session" , session);
				intent.putExtra("url",json.getString("url"));
				intent.putExtra("info",json.getString("info"));
				intent.putExtra("force",json.getString("force"));
				ctx.startActivity(intent);
			}
		}catch (JSONException e) {
			e.printStackTrace();
		}	
	}
}
