/*
 * Runs the home dashboard. On creation it checks for saved body details: without them it sends the
 * user to the body-information screen and finishes; with them it starts the background service,
 * sets up the two calorie text switchers, runs the weekly update check and may open the Google Fit
 * permission screen. Each resume rebuilds the dashboard from that day's activity and food
 * databases and starts a thread that rotates the slider text every three seconds. Each pause
 * destroys the ad banner and stops that thread, so resume and pause work in pairs. The buttons
 * open the tracker, diary and social screens and pass the Facebook session along.
 */
package com.evnomex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.facebook.Session;
import com.flurry.android.ads.FlurryAdBanner;
import com.flurry.android.ads.FlurryAdBannerListener;
import com.flurry.android.ads.FlurryAdErrorType;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.fitness.Fitness;
import com.evnomex.common.H365Service;
import com.evnomex.common.Utilities;
import com.evnomex.foodDiary.FoodDiary;
import com.evnomex.foodDiary.FoodDiaryDatabaseHandler;
import com.evnomex.foodDiary.FoodDiaryUtilities;
import com.evnomex.foodDiary.FoodNutrients;
import com.evnomex.social.Social;
import com.evnomex.social.SocialDatabaseHandler;
import com.evnomex.tracker.ActivityDatabaseHandler;
import com.evnomex.tracker.ActivityGraph;
import com.evnomex.tracker.BodyInfo;

import java.io.InputStream;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("SimpleDateFormat")
public class HomeActivity extends Activity { 
	private RelativeLayout mBanner;
	private FlurryAdBanner mFlurryAdBanner = null;
	/**
	 * Passed to the banner built on each resume; it selects which Flurry ad space is fetched.
	 */
	private String mAdSpaceName = "Bottom banner for Android"; // The ad space name for Home Screen banner
	private TextSwitcher textSwitcherCaloriesIn;
	private TextSwitcher textSwitcherCaloriesOut;
	
	/**
	 * Three entries each for burned and eaten calories: the amount so far, the target, and what is
	 * left or over. onResume fills them and the rotation thread reads them.
	 */
	String[] calBurntSlider =  new String[3];
	String[] calIntakeSlider = new String[3];
    
	/**
	 * Always 3, taken from the array length. The rotation wraps currentIndex back to 0 when it
	 * reaches this value.
	 */
	int messageCount = calBurntSlider.length;
	/**
	 * Not reset on resume, so after a pause the first tick goes on from wherever the previous
	 * cycle stopped.
	 */
	int currentIndex = 0;
	
	/**
	 * Set only on the branch of onCreate that has saved preferences. onPause, checkForUpdates and
	 * the menu handler all read it.
	 */
	Context ctx;
	
	private static final int REQUEST_OAUTH = 1;
	/**
	 *  Key under which the authorization-in-progress flag is restored from the saved instance state.
	 */
	private static final String AUTH_PENDING = "auth_state_pending";
	/**
	 * Restored in onCreate, set by the Fit client's failure listener when the failure has a
	 * resolution, and written back in onSaveInstanceState.
	 */
	private boolean authInProgress = false;
	public static final String TAG = "BasicHistoryApi";
	private GoogleApiClient mClient = null;

	/**
	 * Loop flag for the rotation thread. drawTextSlides sets it to true and onPause clears it.
	 */
	private boolean threadRun;
	private Thread thread;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		

		//to avoid facebook session object retract issue
		Session session = Session.getActiveSession();
		// Restores the Facebook session in order: the active session, then the cached one, then a
		// session passed in the launching intent under "fb_session".
		if(session == null) {
			session = Session.openActiveSessionFromCache(this);
	    	if (session == null) {
	    		//Get the session object from activity to avoid session object retract issue
	    		Bundle extras = getIntent().getExtras();
	    		if(extras != null) {
	    			Session.setActiveSession((Session) extras.getSerializable("fb_session"));
	    		}
	    	}
		}
		
		//Check if preferences are saved. If not, skip to the parent activity.
		SharedPreferences pref = getSharedPreferences("UserPref", Context.MODE_MULTI_PROCESS);
		// Both values must be present before the dashboard is shown: prefSaved must be true and
		// birthYear non-empty.
		boolean prefSaved = pref.getBoolean("prefSaved", false);
		String birthYear = pref.getString("birthYear", "");
		
		// Get preference to see if google fit permissions granted
		SharedPreferences fitPref = getSharedPreferences("FitPref", Context.MODE_MULTI_PROCESS);
		// The Fit screen opens only when both of these flags are still false. A user who has seen
		// the screen is not sent to it again, even if they declined.
		boolean fitScreenDisplayed = fitPref.getBoolean("fitNewScreenDisplayed", false);
		boolean fitPermGranted = fitPref.getBoolean("fitNewPermGranted", false);
		
		if(prefSaved && birthYear.length() != 0) {
			//start background service
			Intent i = new Intent(this, H365Service.class);
            // Starts the background service on every creation with saved preferences. Starting a
            // service that is already running just delivers the intent again.
            startService(i); 

			setContentView(R.layout.activity_home);

			// Save activity context for future database operations
			ctx = this;
						
			textSwitcherCaloriesOut = (TextSwitcher) findViewById(R.id.textSwitcherCaloriesOut);
			// The factory must be set before any text is given to the switcher, because it creates
			// the two TextViews the switcher alternates between.
			textSwitcherCaloriesOut.setFactory(mFactoryCalOut);
			textSwitcherCaloriesIn = (TextSwitcher) findViewById(R.id.textSwitcherCaloriesIn);
			textSwitcherCaloriesIn.setFactory(mFactoryCalIn);			
			
			checkForUpdates();
			Utilities.initAnalytics(this); // initialize analytics			
			
			if(!fitScreenDisplayed && !fitPermGranted) {
				// remove old scopes
				googleFitOldScopeDisconnect(this);
				//Launch GFitActivity to let usr grant/deny permissions
				Intent gfitIntent = new Intent(this, GFitActivity.class);
				startActivity(gfitIntent);
			}
			
		}
		else {
			session = Session.getActiveSession();
			
			//Bring user to Body Information screen to enter body details
            Intent i = new Intent(this, BodyInfo.class);
            i.putExtra("fb_session", session);
            startActivity(i); 
            // Finishes so that Back from the body-information screen does not come back to an
            // empty dashboard.
            finish();
		}
		
		// Keeps an authorization that was in progress from being lost when the activity is
		// recreated, such as on rotation.
		if (savedInstanceState != null) {
			authInProgress = savedInstanceState.getBoolean(AUTH_PENDING);
		}
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Toggle button borders to default, if screen is being loaded again.
		LinearLayout activityTrackerBtn=(LinearLayout)findViewById(R.id.activityTrackerBtn);
		// Clears the highlight that homeScreenBtnClicked puts on the tapped button, since the user
		// comes back here after each visit.
		activityTrackerBtn.setBackgroundResource(R.drawable.button_border);
		LinearLayout foodDiaryBtn=(LinearLayout)findViewById(R.id.foodDiaryBtn);
		foodDiaryBtn.setBackgroundResource(R.drawable.button_border);
		LinearLayout HeartySocialBtn=(LinearLayout)findViewById(R.id.HeartySocialBtn);
		HeartySocialBtn.setBackgroundResource(R.drawable.button_border);
		
		//Set the background image
		Utilities.setbg(this, "relativeLayoutHomeActivity", "relative");
		
		//Mark the app as being in the foreground
		Utilities.setAppState(ctx, true);
		
		SharedPreferences pref = getSharedPreferences("UserPref", Context.MODE_MULTI_PROCESS);
		String profilePic = pref.getString("picture", "");
		
		// A stored picture URL of zero or one character is treated as none, and no download is
		// started.
		if (profilePic.length() > 1) {
			// Only start async task to download the bitmap if the network is available			
			if(Utilities.isNetworkAvailableNoAlert(this)) {
				new DownloadImageTask((ImageView) findViewById(R.id.imageViewProfilePic))
				.execute(profilePic);
			}
		}
		
		//Get calorie targets and date context
		HashMap<String, String> map = Utilities.getCalTargets(this);
		String requiredDate = Utilities.getDateContext(1);
		
		//Convert date string to date object and then retrieve activity data 
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
    	Date date;
		try {
			// The date text is in yyyy-MM-dd form. If it fails to parse, the whole dashboard block
			// is skipped, but analytics and the ad still run below.
			date = formatter.parse(requiredDate);
			
			ActivityDatabaseHandler activityDb = new ActivityDatabaseHandler(this);
			// Reads the burned calories for the date's start time in milliseconds.
			float calories = activityDb.getCalories(date.getTime());					
			activityDb.close();
			
			String burned = getResources().getString(R.string.lbl_burned);
			String cals_lbl = getResources().getString(R.string.lbl_cals);
			
			//Get target and set it for graph
			String calBurnTargetText = map.get("cal_burn");			
			
			int cal_burn_target_int;
			
			try	{
				cal_burn_target_int = Integer.parseInt(calBurnTargetText);
			}
			catch(NumberFormatException nfe)
			{
				// A missing or non-numeric burn target falls back to 2000.
				cal_burn_target_int = 2000; 
			}
			
			//Get food information of the date and track it in progress bar
			FoodDiaryDatabaseHandler foodDb = new FoodDiaryDatabaseHandler(this);
			List<FoodNutrients> foodList = foodDb.getFoodList(requiredDate, false); 
			foodDb.close();
			// Adds up the day's foods. The totalCalories entry is read as an integer here and as a
			// float for the progress bar.
			Map<String, String> dataMap = FoodDiaryUtilities.calculateTotal(foodList);
			String calConsumed = dataMap.get("totalCalories");
			
			String calConsumeTargetText = map.get("cal_consume");			
			
			int cal_consume_target_int;
			int calConsumed_int;			
			int remaining_cal;
			
			String cal_postfix;
			
			try	{
				cal_consume_target_int = Integer.parseInt(calConsumeTargetText);
				calConsumed_int = Integer.parseInt(calConsumed);				

				if (calConsumed_int > cal_consume_target_int)
					cal_postfix = getResources().getString(R.string.lbl_over);
				else
					cal_postfix = getResources().getString(R.string.lbl_left);
				
				// The absolute value lets one number serve for both "left" and "over". With a
				// target of 2000 and 2300 eaten, this gives 300 with the "over" label.
				remaining_cal = Math.abs(cal_consume_target_int - calConsumed_int);
			}
			catch(NumberFormatException nfe)
			{
				// If either the target or the eaten total fails to parse, all four values are
				// reset together, so the slider shows 0 in, 2000 target, 2000 left.
				calConsumed_int = 0;
				cal_consume_target_int = 2000; 
				remaining_cal = 2000;
				cal_postfix = getResources().getString(R.string.lbl_left);
			}	
			
			calIntakeSlider[0] = calConsumed_int + " " + cals_lbl + " " + getResources().getString(R.string.lbl_in);
			calIntakeSlider[1] = cal_consume_target_int + " " + cals_lbl + " " + getResources().getString(R.string.lbl_target);
			calIntakeSlider[2] = remaining_cal + " " + cals_lbl + " " + cal_postfix;
			
			// Overeating raises the burn target by the excess
			if (calConsumed_int > cal_consume_target_int)
				cal_burn_target_int = cal_burn_target_int + calConsumed_int - cal_consume_target_int;			
			
			calBurntSlider[0] = Math.round(calories) + " " + cals_lbl + " " + burned;
			calBurntSlider[1] = cal_burn_target_int + " " + cals_lbl + " " + getResources().getString(R.string.lbl_target);			 
			
			// Compares the raised target against the float burned total. With 2800 and 1200
			// burned, the third slide shows 1600 left; at or above the target it shows the
			// goal-achieved text.
			if ((cal_burn_target_int>calories))
			{
				calBurntSlider[2] = Math.round(cal_burn_target_int-calories) + " " + cals_lbl + " " + getResources().getString(R.string.lbl_left);
			}
			else
			{
				calBurntSlider[2] = getResources().getString(R.string.lbl_goal_achieved);
			}
		    
			//Activity Progress bar
			float activityPerCent= calories / cal_burn_target_int;
			int colorOrange = Color.argb(200, 255, 136, 0);
			progressView graphView = new progressView(this, activityPerCent, colorOrange);
			LinearLayout progressLinearLayout = (LinearLayout) findViewById(R.id.viewActivityProgress);
			// Clears the bar drawn on the previous resume before adding the new one, so bars don't
			// pile up.
			progressLinearLayout.removeAllViews();
			progressLinearLayout.addView(graphView);
			
			// Nutrition/Diet progress bar
			float nutritionPerCent= Float.parseFloat(calConsumed) / cal_consume_target_int;
			int colorGreen = Color.argb(200, 102, 153, 0);
			progressView graphViewND = new progressView(this, nutritionPerCent, colorGreen);
			LinearLayout progressLinearLayout1 = (LinearLayout) findViewById(R.id.viewNDProgress);
			progressLinearLayout1.removeAllViews();
			progressLinearLayout1.addView(graphViewND);
			
			// Starts a new rotation thread; the one from the previous resume was stopped in
			// onPause.
			drawTextSlides();
			
			SocialDatabaseHandler friendsDb = new SocialDatabaseHandler(this);
			
			friendsDb.get2ndFriendInfo();
						
			friendsDb.close();		
			
			// Show the user's own name
			String name = pref.getString("full_name", "");
			
			TextView textViewFriend = (TextView) findViewById(R.id.textViewFriend);
			
			textViewFriend.setText(name);
			
			// Picks a rating image name from the burned calories; getIdentifier then turns that
			// name into a drawable id at run time.
			String drawableTxt = FoodDiaryUtilities.getDrawableImageCalExp(calories);
			
			ImageView imageViewFriendCaloriesRating = (ImageView) findViewById(R.id.imageViewFriendCaloriesRating);
			
			imageViewFriendCaloriesRating.setImageResource(getResources().getIdentifier(drawableTxt, "drawable", this.getPackageName()));
		  		
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		Utilities.startAnalytics(this); //start analytics
		Utilities.logEvent("dashboard_view");
		
		// Load Flurry ad
		RelativeLayout adLayout = (RelativeLayout) findViewById(R.id.adLayout);
		// A new banner is created on each resume because onPause destroys it and sets the field to
		// null.
		mFlurryAdBanner = new FlurryAdBanner(this, adLayout, mAdSpaceName);
		
		mFlurryAdBanner.fetchAd();
		
		// Once a fetch succeeds, the listener shows the ad; on an error or app exit, it destroys
		// the banner.
		mFlurryAdBanner.setListener(bannerAdListener);
				
	}
	
	private void drawTextSlides() {
		// Both switchers use the same pair of fade animations.
		Animation in = AnimationUtils.loadAnimation(this,android.R.anim.fade_in);
		Animation out = AnimationUtils.loadAnimation(this,android.R.anim.fade_out);
		textSwitcherCaloriesOut.setInAnimation(in);
		textSwitcherCaloriesOut.setOutAnimation(out);
		
		textSwitcherCaloriesIn.setInAnimation(in);
		textSwitcherCaloriesIn.setOutAnimation(out);
		
		// setCurrentText shows the first entry at once with no animation; later changes go through
		// setText and fade.
		textSwitcherCaloriesOut.setCurrentText(calBurntSlider[0]);
		textSwitcherCaloriesIn.setCurrentText(calIntakeSlider[0]);		
		
		threadRun = true;
		//Start a thread which would refresh the slider text at fixed interval
		thread = new Thread(){
		    @Override
		    public void run(){
		        try {
		            while(threadRun){
		                // The 3000 ms sleep is also where onPause's interrupt lands. The
		                // InterruptedException then leaves the loop, so the thread ends without
		                // waiting for another tick.
		                Thread.sleep(3000);
		                // Views may only be changed on the UI thread, so the index change and text
		                // updates are posted there. This also keeps currentIndex from being
		                // touched by two threads at once.
		                runOnUiThread(new Runnable() {
		                    @Override
		                    public void run() {
		                        currentIndex++;                 
		                        // Steps through 0, 1, 2 and back to 0, since messageCount is 3.
		                        if(currentIndex==messageCount){
		                            currentIndex = 0;                
		                        }                
		                        textSwitcherCaloriesOut.setText(calBurntSlider[currentIndex]);
		                        textSwitcherCaloriesIn.setText(calIntakeSlider[currentIndex]);
		                    }
		                });               
		            }
		        } catch (InterruptedException e) { }
		    }     
		};

		thread.start();
	}
	
	/**
	 * Both factories build the same 16 sp TextView. Each switcher gets its own factory instance.
	 */
	private ViewSwitcher.ViewFactory mFactoryCalOut = new ViewSwitcher.ViewFactory() {

        public View makeView() {
            TextView myText = new TextView(HomeActivity.this);
            myText.setTextSize(16);
            return myText;
        }
    };
    
    private ViewSwitcher.ViewFactory mFactoryCalIn = new ViewSwitcher.ViewFactory() {

        public View makeView() {
            TextView myText = new TextView(HomeActivity.this);
            myText.setTextSize(16);
            return myText;
        }
    };
   
	@Override
	protected void onPause() {
		super.onPause();
		//Mark the app as being in the background
		Utilities.setAppState(ctx, false);
		
		// The listener is detached and the banner destroyed before the reference is dropped, so
		// callbacks for this banner stop reaching the activity.
		mFlurryAdBanner.setListener(null);
		mFlurryAdBanner.destroy();
		mFlurryAdBanner = null;
		
		//Stop the thread which was refreshing the slider text
		threadRun = false;
		thread.interrupt();
		
		Utilities.endAnalytics(this); //end analytics session
	}
	

	@Override
	protected void onStart() {
		super.onStart();
	}
	
	
	@Override
	protected void onStop() {
		super.onStop();
		
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved so that onCreate can restore the authorization flag after the activity is
		// recreated.
		outState.putBoolean(AUTH_PENDING, authInProgress);
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.toolbar_icons, menu);
		return super.onCreateOptionsMenu(menu);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		Session session = Session.getActiveSession();
		// Every menu action is handled by the shared helper, which is given the current Facebook
		// session.
		Utilities.getMenuOptions(ctx, id, session);		
		return super.onOptionsItemSelected(item);
	}
	
	public void homeScreenBtnClicked(View v) {
		Session session;
		
		SharedPreferences pref;
		String fbid;
		Intent i;
		
		switch (v.getId()) {
		
		case R.id.activityTrackerBtn:
			
			//Bring user to Activity Graph
            i = new Intent(this, ActivityGraph.class);
            
            //Get session object to keep login status persist if user logged in through fb.
            session = Session.getActiveSession();
            // Passes the session so that the next screen keeps the Facebook login.
            i.putExtra("fb_session", session);
            startActivity(i);
            Utilities.logEvent("activity_tracker_view");
			break;
			
		case R.id.foodDiaryBtn:
			
			//Bring user to Food Diary
            i = new Intent(this, FoodDiary.class);
            
            //Get session object to keep login status persist if user logged in through fb.
            session = Session.getActiveSession();
            i.putExtra("fb_session", session);
            startActivity(i);
            Utilities.logEvent("food_diary_view");
			break;
			
		case R.id.HeartySocialBtn:
			
			pref = getSharedPreferences("UserPref", Context.MODE_MULTI_PROCESS);
			// An id of "0" (the default when none is stored) or an empty string means no Facebook
			// link, so the social setup screen opens instead of the social feed.
			fbid = pref.getString("fbid", "0");
			
			if(fbid.equals("0") || fbid.equals("")){
				//Bring user to Social Initial Activity screen
	            i = new Intent(this, SocialInitialActivity.class);
			}else{
				//Bring user to Social
	            i = new Intent(this, Social.class);
			}
            
            //Get session object to keep login status persist if user logged in through fb.
            session = Session.getActiveSession();
            i.putExtra("fb_session", session);
            startActivity(i);
            Utilities.logEvent("social_view");
			break;
		}
		
		//Toggle button borders
		v.setBackgroundResource(R.drawable.button_border_select);
		 
	}

	/**
	 * Checks for app updates, only if the last check interval (one week) has passed.
	 */
	private void checkForUpdates() {
		
		SharedPreferences serverSyncPref = ctx.getSharedPreferences("ServerSyncPref", Context.MODE_MULTI_PROCESS);
		// The timestamp is stored as a string. The default "0" makes the first run always check.
		long lastAppUpdateCheckTimestamp = Long.parseLong(serverSyncPref.getString("lastAppUpdateCheckTimestamp", "0"));
		boolean updateAvailable = false;
				
		//Check updates only if one week past from last check
		if(lastAppUpdateCheckTimestamp < (System.currentTimeMillis() - (604800 * 1000)) || updateAvailable) {
			// Runs when the last check is more than 604,800,000 ms (one week) old; that product
			// still fits in an int. The new time is saved only after the check call returns.
			Utilities.checkForUpdatesApi(ctx);		
			//Save the timestamp to SharedPreferences,
			SharedPreferences.Editor editPref = serverSyncPref.edit();
			editPref.putString("lastAppUpdateCheckTimestamp", Long.toString(System.currentTimeMillis()));
			editPref.commit();
		}
		
	}
	
	
	/**
	 * Inner class, so it keeps a reference to the activity while the download runs.
	 */
	class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
	    ImageView bmImage;

	    public DownloadImageTask(ImageView bmImage) {
	        this.bmImage = bmImage;
	    }

	    protected Bitmap doInBackground(String... urls) {
	        // Only the first URL passed to execute is used.
	        String urldisplay = urls[0];
	        Bitmap bitmap = null;
	        try {
	            InputStream in = new URL(urldisplay).openStream();
	            bitmap = BitmapFactory.decodeStream(in);
	            in.close();
	        } catch (Exception e) {
	        	e.printStackTrace();
	        }
	        // Returns null after any failure to open or decode the stream, and that null is handed
	        // to the ImageView.
	        return bitmap;
	    }

	    protected void onPostExecute(Bitmap result) {
	        // Runs on the UI thread after the download finishes.
	        bmImage.setImageBitmap(result);
	    }

	}
	

	@Override
	public void onBackPressed() {
		// Goes to the launcher instead of finishing, so this activity stays in its task and is
		// resumed later.
		Intent startMain = new Intent(Intent.ACTION_MAIN);
		startMain.addCategory(Intent.CATEGORY_HOME);
		startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(startMain);
	}
	
	FlurryAdBannerListener bannerAdListener = new FlurryAdBannerListener() {	

		@Override
		public void onAppExit(FlurryAdBanner adBanner) {
			// The banner passed in is destroyed here, and the field is cleared later in onPause.
			adBanner.destroy();
		}

		@Override
		public void onClicked(FlurryAdBanner adBanner) {
		}

		@Override
		public void onCloseFullscreen(FlurryAdBanner adBanner) {
		}

		@Override
		public void onError(FlurryAdBanner adBanner, FlurryAdErrorType errorType,
				int errorCode) {
			adBanner.destroy();
		}

		@Override
		public void onFetched(FlurryAdBanner adBanner) {
			// Displays the ad as soon as it is fetched, into the layout given at creation.
			adBanner.displayAd();
		}
		
		@Override
		public void onRendered(FlurryAdBanner adBanner) {
		}
		
		@Override
		public void onShowFullscreen(FlurryAdBanner adBanner) {
		}
		
		@Override
		public void onVideoCompleted(FlurryAdBanner adBanner) {
		}
	};	
	
	/**
	 * Remove old google fit scopes
	 * @param context - HomeActivity
	 */
	private void googleFitOldScopeDisconnect(final Context context) {
		// Sets mClient, which the disconnect below uses.
		buildFitnessClient(context);
		// Get pref with old fit permission status
		final SharedPreferences fitPref = context.getSharedPreferences("FitPref", Context.MODE_MULTI_PROCESS);
		// This is the older flag name; the newer "fitNewPermGranted" is read in onCreate.
		boolean fitPermGranted = fitPref.getBoolean("fitPermGranted", false);

		if (fitPermGranted) {
			mClient.disconnect();
			Log.i(TAG, "disconnect..");
		}
	}	
	
	private void buildFitnessClient(final Context context) {
	    // Create the Google API Client
	    mClient = new GoogleApiClient.Builder(context)
	            .addApi(Fitness.API)
	            .addScope(new Scope("https://www.googleapis.com/auth/fitness.activity.write"))
	            .addConnectionCallbacks(
	                new GoogleApiClient.ConnectionCallbacks() {

	                    @Override
	                        public void onConnected(Bundle bundle) {
	                    }

	                    @Override
	                    public void onConnectionSuspended(int i) {
	                    }
	                }
	            )
	            .addOnConnectionFailedListener(
	                new GoogleApiClient.OnConnectionFailedListener() {
	                    // Called whenever the API client fails to connect.
	                    @Override
	                    public void onConnectionFailed(ConnectionResult result) {
	                        // A failure with no resolution is ignored.
	                        if (!result.hasResolution()) {
	                            return;
	                        }
	                        // The failure has a resolution; mark authorization as in progress.
	                        if (!authInProgress) {
	                            // Only the flag is set here. onSaveInstanceState keeps it across a
	                            // restart.
	                            authInProgress = true;
	                        }
	                    }
	                }
	            )
	            .build();
	}
	
	@Override
	protected void onDestroy() { 
		super.onDestroy();
		// Asks the runtime for a garbage collection after the activity is torn down.
		System.gc();	
	}
	
}
