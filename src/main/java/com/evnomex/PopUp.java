/*
 * Shows a small hint screen whose message is chosen by the "pointerLocation" extra, hiding the
 * pointer arrows and, for the home hint, moving the window. The "tipsPopUp" case builds a calorie
 * goal message from today's recorded calories, the burn target from Utilities.getCalTargets and
 * values from Utilities.get_activity_calories, which the code multiplies by minutes and divides
 * into calories. The OK button stores false in "ServerSyncPref" under the pointerLocation key, and
 * lifting any touch closes the screen.
 */
package com.evnomex;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evnomex.common.Utilities;
import com.evnomex.tracker.ActivityDatabaseHandler;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class PopUp extends Activity {

	/**
	 * Kept as a field because okBtnClicked uses it as the preference key; it stays "" when no
	 * extras arrive.
	 */
	String pointerLocation = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pop_up);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null){
			pointerLocation = bundle.getString("pointerLocation");
			if(pointerLocation.equals("homePopUp")){				
				ImageView imageViewDownArrow = (ImageView) findViewById(R.id.imageViewDownArrow);
				imageViewDownArrow.setVisibility(View.INVISIBLE);
				
				DisplayMetrics metrics = getResources().getDisplayMetrics();
				int width = metrics.widthPixels;
				int height = metrics.heightPixels;
				
				// The window is moved right by a twelfth of the screen width and up by a quarter
				// of its height; on 1080 by 1920 pixels that is x = 90 and y = -480.
				int popup_x = width/12;
				int popup_y = -height/4;
				WindowManager.LayoutParams params = getWindow().getAttributes();
				params.x = popup_x;
				params.y = popup_y;		
				
			} else if(pointerLocation.equals("trackerPopUp")){
				ImageView imageViewDownArrow = (ImageView) findViewById(R.id.imageViewDownArrow);
				imageViewDownArrow.setVisibility(View.INVISIBLE);
				
				ImageView imageViewUpArrow = (ImageView) findViewById(R.id.imageViewUpArrow);
				imageViewUpArrow.setVisibility(View.INVISIBLE);
				
				TextView popUpMsg = (TextView) findViewById(R.id.popUpMsg);
				popUpMsg.setText("App will automatically calculate your calorie expenditure. Check this graph after couple of minutes.");
			} else if(pointerLocation.equals("noNfPopUp")){
				ImageView imageViewDownArrow = (ImageView) findViewById(R.id.imageViewDownArrow);
				imageViewDownArrow.setVisibility(View.INVISIBLE);
	
				ImageView imageViewUpArrow = (ImageView) findViewById(R.id.imageViewUpArrow);
				imageViewUpArrow.setVisibility(View.INVISIBLE);
				
				TextView popUpMsg = (TextView) findViewById(R.id.popUpMsg);
				popUpMsg.setText("Nutrition facts information not available for this entry. However, you have option to add it yourself by tapping on the row.");
			} else if(pointerLocation.equals("nfErrorPopUp")){
				ImageView imageViewDownArrow = (ImageView) findViewById(R.id.imageViewDownArrow);
				imageViewDownArrow.setVisibility(View.INVISIBLE);
	
				ImageView imageViewUpArrow = (ImageView) findViewById(R.id.imageViewUpArrow);
				imageViewUpArrow.setVisibility(View.INVISIBLE);
				
				TextView popUpMsg = (TextView) findViewById(R.id.popUpMsg);
				popUpMsg.setText("Nutrition facts information not available.");
			} else if(pointerLocation.equals("tipsPopUp")){
				
				SharedPreferences serverSyncPref = this.getSharedPreferences("ServerSyncPref", MODE_MULTI_PROCESS);

				// The timestamp is stored as a string of milliseconds; the default "0" makes the
				// difference huge, so the install message is skipped.
				long installTimestamp = Long.parseLong(serverSyncPref.getString("installTimestamp", "0"));
				long installTimestampDiff = (System.currentTimeMillis() - installTimestamp);
				
				float calories = 0;
				String requiredDate = Utilities.getDateContext(1);
				int minutes_gone = 0;
				
				try {
					// date is midnight of the parsed yyyy-MM-dd day, so minutes_gone counts
					// minutes since then, for example 870 at 14:30 that day. A ParseException
					// leaves calories and minutes_gone at 0.
					Date date = new SimpleDateFormat("yyyy-MM-dd").parse(requiredDate);
					ActivityDatabaseHandler activityDb = new ActivityDatabaseHandler(this);
					calories = activityDb.getCalories(date.getTime());
					activityDb.close();
					minutes_gone = (int) ((System.currentTimeMillis() - date.getTime()) / (60 * 1000));
				} catch (ParseException e) {
					e.printStackTrace();
				}
				
				
				HashMap<String, String> map = Utilities.getCalTargets(this);              
	            String cal_burn_target = map.get("cal_burn");

	            // 2000 stays the target when cal_burn is missing or not numeric, since parseInt
	            // throws NumberFormatException for null as well.
	            int cal_burn_target_int = 2000;
	            
	            try {
					cal_burn_target_int = Integer.parseInt(cal_burn_target);
				} catch (NumberFormatException e) {
					//Keep the default target.
				}
				
	            // Turns the target into what is still left to burn, for example 2000 minus 1200
	            // recorded gives 800.
	            cal_burn_target_int = cal_burn_target_int - Math.round(calories);
				
	            float still_cal = Utilities.get_activity_calories(500, this);
	            float walking_cal = Utilities.get_activity_calories(1500, this);
	            float running_cal = Utilities.get_activity_calories(4500, this);
	            
	            // Estimates the burn for the rest of the 1440-minute day at the still rate; at
	            // minutes_gone 870, that is 570 minutes times still_cal.
	            float still_cal_day = (1440 - minutes_gone)*still_cal;
	            
	            String target_msg;
	            // Under a day since install gives the install message, a resting burn above the
	            // remaining target gives the on-track message, and otherwise minutes are derived.
	            // For example, 800 remaining and a resting estimate of 500 leave 300 calories, and
	            // a walking_cal of 5 gives 60 walking minutes.
	            if (installTimestampDiff < 24*60*60*1000){
	            	target_msg = getResources().getString(R.string.goal_msg_install);
				} else if (still_cal_day > cal_burn_target_int){
					target_msg = getResources().getString(R.string.goal_msg_onTrack);
				} else {
					float remaining_cals = cal_burn_target_int - still_cal_day;
					int walking_min = Math.round(remaining_cals/walking_cal);
					int running_min = Math.round(remaining_cals/running_cal);
					target_msg = getResources().getString(R.string.goal_msg_initial) + " \n\n" + 
									 getResources().getString(R.string.goal_msg_run_for) + " " + running_min + " " + 
									 getResources().getString(R.string.goal_msg_min) + "\n\n" +
									 getResources().getString(R.string.goal_msg_or) + "\n\n" + 
									 getResources().getString(R.string.goal_msg_walk_for) + " " + walking_min + " " + 
									 getResources().getString(R.string.goal_msg_min);  
				}
				
				ImageView imageViewDownArrow = (ImageView) findViewById(R.id.imageViewDownArrow);
				imageViewDownArrow.setVisibility(View.INVISIBLE);
	
				ImageView imageViewUpArrow = (ImageView) findViewById(R.id.imageViewUpArrow);
				imageViewUpArrow.setVisibility(View.INVISIBLE);
				
				//Display goal message.
				TextView popUpMsg = (TextView) findViewById(R.id.popUpMsg);
				popUpMsg.setText(target_msg);
				popUpMsg.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
				
				//Hide the OK button.
				RelativeLayout relativeLayoutokBtn = (RelativeLayout) findViewById(R.id.relativeLayoutokBtn);
		        // With the OK button gone, this hint is closed only by a touch, so okBtnClicked
		        // never records it as dismissed.
		        relativeLayoutokBtn.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Writes false under the current pointerLocation key, "" when no extra was given, and then
	 * closes the screen.
	 */
	public void okBtnClicked(View v){
		
		SharedPreferences serverSyncPref = this.getSharedPreferences("ServerSyncPref", MODE_MULTI_PROCESS);
    	SharedPreferences.Editor editPref = serverSyncPref.edit();
    	
    	editPref.putBoolean(pointerLocation, false);
    	editPref.commit();
    	
        finish();
	}
	
	public boolean dispatchTouchEvent(MotionEvent ev) {
        // Dispatching first lets the touched view, such as the OK button, handle the event. Then
        // any touch closes the popup when it is lifted, and the event is consumed.
        super.dispatchTouchEvent(ev);
        if (ev.getAction() == MotionEvent.ACTION_UP) finish();
         return true;
        
    }
}
