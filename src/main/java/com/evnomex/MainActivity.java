/*
 * Runs the login screen, which offers a session-based social login through the SDK's
 * UiLifecycleHelper and an email/password form. Session callbacks and each fragment resume both
 * lead to startSessionActivity, which reads the stored uid from "UserPref". With no uid, it
 * requests the /me profile once, saves it and passes it to the login API or to the email screen.
 * With a uid, it opens the home or invitation screen and finishes. The form path validates its
 * fields in submit_user_info, stores them and calls the login API. The lifecycle overrides forward
 * to uiHelper so the session tracks this activity.
 */
package com.evnomex;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphObject;
import com.facebook.widget.LoginButton;
import com.evnomex.common.Utilities;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class MainActivity extends FragmentActivity {

    /**
     * SPLASH and SELECTION index the fragments array, and FRAGMENT_COUNT is one past the last
     * index, so the array holds 2 entries.
     */
    private static final int SPLASH = 0;
    private static final int SELECTION = 1;
    private static final int FRAGMENT_COUNT = SELECTION + 1;
    Context ctx;
    /**
     * Guards startSessionActivity so the next activity is started once, although both
     * onResumeFragments and session callbacks call it.
     */
    private boolean activityStarted = false;
    /**
     * Set once the /me request is sent, so repeated resumes or callbacks in this instance do not
     * send it again.
     */
    private boolean userInfoRequested = false;
    private Fragment[] fragments = new Fragment[FRAGMENT_COUNT];
    private MenuItem settings;
    /**
     * Holds the intent's "type" extra; 0, the default, shows the name and gender fields and has
     * submit_user_info validate and send them, while 1 hides them.
     */
    private int screenType = SPLASH;

    /**
     * Lets onSessionStateChange ignore callbacks that arrive while the activity is paused.
     */
    private boolean isResumed = false;
    
    private UiLifecycleHelper uiHelper;
    private Session.StatusCallback callback = new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
        	onSessionStateChange(session, state, exception);
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ctx =this;
        
        // uiHelper must exist before its onCreate and before every later lifecycle forward;
        // passing callback routes session changes to onSessionStateChange.
        uiHelper = new UiLifecycleHelper(this, callback);
        uiHelper.onCreate(savedInstanceState);
        
        
        setContentView(R.layout.activity_main);
        Utilities.setupTouch2CloseKeyboard(findViewById(R.id.relativeLayoutLoginForm),this);
        EditText editTxt = (EditText)findViewById(R.id.editTextPwd);
        
        
        // Setting the default typeface keeps the password field in the same font as the other
        // fields, and the transformation masks the typed characters.
        editTxt.setTypeface(Typeface.DEFAULT);
        editTxt.setTransformationMethod(new PasswordTransformationMethod());
        
        
      // Type 1 hides the name and gender fields; otherwise the first gender option is preselected.
      if(getIntent().getExtras() != null) {  
         Bundle bundle = getIntent().getExtras();  
         // getInt returns 0 when "type" is absent, so extras without it behave like type 0.
         screenType = bundle.getInt("type");
         if(bundle.getInt("type")==1){
        	 LinearLayout l1 = (LinearLayout) findViewById(R.id.linearLayoutName);
        	 LinearLayout l2 = (LinearLayout) findViewById(R.id.linearLayoutGender);
        	 l1.setVisibility(View.GONE);
        	 l2.setVisibility(View.GONE);
         }else{
        	 RadioButton radioButton = (RadioButton) findViewById(R.id.button11);
        	 radioButton.setChecked(true);
         }
         
      } else {
         ((RadioButton) findViewById(R.id.button11)).setChecked(true);
      }
      // Looks up the same password field again, so Enter or Done there submits the form just like
      // the submit button.
      EditText editTextfield = (EditText) findViewById(R.id.editTextPwd);
      // Because && binds tighter than ||, this fires on an Enter key down or on the IME Done
      // action. It returns false so the default editor handling still runs.
      editTextfield.setOnEditorActionListener(new TextView.OnEditorActionListener() {
    	  @Override
          public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
    		  Log.d("keyevent","event occured");
              //return true is your processing ends here,
              //false if it has to be processed further
              if (event!=null&&event.getKeyCode() == KeyEvent.KEYCODE_ENTER&&event.getAction() == KeyEvent.ACTION_DOWN||actionId == EditorInfo.IME_ACTION_DONE) {
            	  submit_user_info();
            	  Log.d("keyevent","in loop");
              }
        	  return false;
          }
      });
      
     
      
        // Both fragments come from the layout and are all hidden here; onResumeFragments or a
        // session change then decides which one to show.
        FragmentManager fm = getSupportFragmentManager();
        fragments[SPLASH] = fm.findFragmentById(R.id.splashFragment);
        fragments[SELECTION] = fm.findFragmentById(R.id.selectionFragment);
        
        FragmentTransaction transaction = fm.beginTransaction();
        for(int i = 0; i < fragments.length; i++) {
            transaction.hide(fragments[i]);
        }
        transaction.commit();
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Only show a menu while the selection fragment is visible
        if (fragments[SELECTION].isVisible()) {
            // The size check stops a second Settings item from being added each time the menu is
            // prepared.
            if (menu.size() == 0) {
                settings = menu.add(R.string.settings);
            }
            return true;
        } else {
            // Otherwise, no menu.
            menu.clear();
            settings = null;
            return false;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // settings is null whenever the menu was cleared, so equals fails and the item is left to
        // other handlers.
        if (item.equals(settings)) {
            showFragment(SPLASH, true);
            return true;
        }
        return false;
    }
    
    
    /**
     * Shows only the fragment at fragmentIndex and hides every other one; for example
     * showFragment(SPLASH, false) shows fragments[0], hides fragments[1] and adds no back-stack
     * entry.
     */
    private void showFragment(int fragmentIndex, boolean addToBackStack) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            if (i == fragmentIndex) {
                transaction.show(fragments[i]);
            } else {
                transaction.hide(fragments[i]);
            }
        }
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        uiHelper.onResume();
        isResumed = true;
        Utilities.setbg(this, "linearLayoutMainActivity", "linear");
        
    }
    
    @Override
    public void onPause() {
        super.onPause();
        uiHelper.onPause();
        isResumed = false;
    }

    /**
     * Forwarded so uiHelper can hand login results back to the active session.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        uiHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        uiHelper.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        uiHelper.onSaveInstanceState(outState);
    }
    
    private void onSessionStateChange(Session session, SessionState state, Exception exception) {
        // Only make changes if the activity is visible
        if (isResumed) {
            // The back stack is emptied first, so entries added through the Settings item do not
            // survive a login or logout.
            FragmentManager manager = getSupportFragmentManager();   
            // Get the number of entries in the back stack
            int backStackSize = manager.getBackStackEntryCount();
            // Clear the back stack
            for (int i = 0; i < backStackSize; i++) {
                manager.popBackStack();
            }
            
            TextView loadingTextView = (TextView) findViewById(R.id.loadingTextView);
            // Check the session state to see what we should show
            if (state.isOpened()) {
            	RelativeLayout relativeLayoutLoginForm = (RelativeLayout) findViewById(R.id.relativeLayoutLoginForm);
            	relativeLayoutLoginForm.setVisibility(View.INVISIBLE);
            	loadingTextView.setText("Loading..");
                // If the session is open, move on to the next activity
                startSessionActivity();
            } else if (state.isClosed()) {
            	loadingTextView.setText("- OR -"); 
                // If the session is closed, show the splash fragment        			
                showFragment(SPLASH, false);
            }
        }
    }
    
    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        // Runs on every resume, so a session that is already open at launch moves on even if no
        // state-change callback arrives.
        Session session = Session.getActiveSession();
        TextView loadingTextView = (TextView) findViewById(R.id.loadingTextView);
        
        if (session != null && session.isOpened()) {
        	RelativeLayout relativeLayoutLoginForm = (RelativeLayout) findViewById(R.id.relativeLayoutLoginForm);
        	relativeLayoutLoginForm.setVisibility(View.INVISIBLE);
        	loadingTextView.setText("Loading..");
            // if the session is already open,
            // move on to the next activity
           startSessionActivity();
        } else {
        	loadingTextView.setText("- OR -"); 
            // otherwise present the splash screen
            // and ask the person to login.
            showFragment(SPLASH, false);
        }
    }
    
    /**
     * A uid of "0" (the default) or "" means the user is not yet known, so the profile is fetched.
     * Otherwise "invite_code_screen" equal to "1" opens HomeActivity and any other value,
     * including the default "0", opens Invitation. The session travels as the "fb_session" extra,
     * and finish() removes this screen.
     */
    private void startSessionActivity() {
        if (!activityStarted) {
            Session session = Session.getActiveSession();
         
            SharedPreferences prefs = getSharedPreferences("UserPref", MODE_MULTI_PROCESS);
            String _uid = prefs.getString("uid", "0");
            String _invite_code = prefs.getString("invite_code_screen", "0");
            if(_uid.equals("0") || _uid.equals("")) {
                 if (!userInfoRequested) {
                    getUserInfo(session);
                    // This branch runs only while the flag is false, so the negation always sets
                    // it to true.
                    userInfoRequested = !userInfoRequested;
                }
            } else {
                Intent startFBActivity = null;
                if (_invite_code.equals("1")) {
                    startFBActivity = new Intent(MainActivity.this, HomeActivity.class);
                } else {
                    startFBActivity = new Intent(ctx, Invitation.class);
                }

                startFBActivity.putExtra("fb_session", session);
                startActivity(startFBActivity);

                activityStarted = true;
                finish();
            }
        }
    }
    
    // Get the user info from a /me call
    private void getUserInfo(Session session) {
        Bundle params = new Bundle();
        // Asks only for name, email, gender and a 75 by 75 picture, the fields
        // parseUserInfoFromFbResponse reads.
        params.putString("fields", "name,email,gender,picture.width(75).height(75)");
        Request request = new Request(session, "/me", params, HttpMethod.GET, new Request.Callback() { 
            @Override
            public void onCompleted(Response response) {
                Log.i("Me response:", response.toString());
                if (response.getGraphObject() != null) {
                	 // userMainMap keeps a full copy before "picture" is removed from userMap, so
                	 // preferences still get the picture URL while the map sent to the login API
                	 // lacks it.
                	 Map<String,String> userMap = parseUserInfoFromFbResponse(response, MainActivity.this.ctx);
                	 Map<String,String> userMainMap = new HashMap<String,String>();
                     userMainMap.putAll(userMap);
                	 // Removing through the iterator avoids the ConcurrentModificationException a
                	 // direct remove during iteration would throw.
                	 Iterator<Map.Entry<String,String>> iter = userMap.entrySet().iterator();
     				 while (iter.hasNext()) {
                	 if ("picture".equalsIgnoreCase(iter.next().getKey())) 
                            iter.remove();
     				 	}
                	 SharedPreferences prefs = MainActivity.this.ctx.getSharedPreferences("UserPref", MODE_MULTI_PROCESS);
                	 SharedPreferences.Editor edit = prefs.edit();
                     edit.putString("fbid", userMainMap.get("fbid"));
                     edit.putString("full_name", userMainMap.get("full_name"));
                     edit.putString("gender", userMainMap.get("gender"));
                     edit.putString("picture", userMainMap.get("picture"));
           		     edit.putString("email_id", userMainMap.get("email_id"));
           		     // Marks the account as a social login; submit_user_info writes "internal" to
           		     // the same key instead.
           		     edit.putString("loginType", "facebook");
                     edit.commit();
                     
                    String emailId = userMainMap.get("email_id");
                    // Without an email the user goes to EmailActivity and this screen finishes; a
                    // null email, for instance from a failed parse, takes the same path.
                    if(emailId != null && emailId.length()>0){
                    	Utilities.loginApi(MainActivity.this.ctx, userMap);// Call the login API
                     } else {
                    	Intent i =new Intent(MainActivity.this.ctx, EmailActivity.class);
                    	startActivity(i);
                    	finish();
                     }
                }else {
                	Log.i("msg:", "No access");
                }
            }
        });
        request.executeAsync();
    }
    
    
    /**
     * Fills the map in order: fbid, full_name, gender, email_id, picture. getString throws when a
     * field is missing, and the catch returns the entries put so far. For example, with no
     * "gender" the map holds only fbid and full_name, so getUserInfo sees a null email and opens
     * EmailActivity. A missing email falls back to "email_id" in "EmailPref", which
     * submit_user_info writes.
     */
    public final static HashMap<String, String> parseUserInfoFromFbResponse(Response response,Context context) {
        HashMap<String, String> userMap = new HashMap<String, String>();
        try {
            GraphObject graphObject = response.getGraphObject();
            JSONObject jsonObject = graphObject.getInnerJSONObject();

            // capture some of the data returned from
            // the FB API call
            userMap.put("fbid", jsonObject.getString("id"));
            
            userMap.put("full_name", jsonObject.getString("name"));
            userMap.put("gender", jsonObject.getString("gender"));
            String email = "";
            // optString returns "" instead of throwing when the profile has no email.
            if(jsonObject.optString("email", "").length()>0){
            	email = jsonObject.optString("email", "");
            } else {
            	SharedPreferences prefs = context.getSharedPreferences("EmailPref", MODE_MULTI_PROCESS);
                email = prefs.getString("email_id", "");
                
            }
            userMap.put("email_id", email);
            
            JSONObject pictureObj = jsonObject.getJSONObject("picture");
            JSONObject dataPictureObj = pictureObj.getJSONObject("data");
            userMap.put("picture",dataPictureObj.getString("url"));
        } catch (Throwable t) {
            t.printStackTrace();
        }

        return userMap;
    }
    
    public void submit_user_info_btn_clicked( View v ){
    	// Shows the pressed background; the OK button of the error dialog restores
    	// ios_grey_button.
    	v.setBackgroundResource(R.drawable.ios_grey_button_select);
    	submit_user_info();
    }
    public void forgot_Password_clicked(View v){
    	Intent i = new Intent(this, ResetPasswordActivity.class);
    	startActivity(i);
    }
    private void submit_user_info() {
    	EditText editTextEmail = (EditText) findViewById(R.id.editTextEmail);
        String email_id = editTextEmail.getText().toString();
        
        EditText editTextPwd = (EditText) findViewById(R.id.editTextPwd);
        String pwd = editTextPwd.getText().toString();
        
        
        EditText editTextName = (EditText) findViewById(R.id.editTextName);   
        String name = editTextName.getText().toString();
        
       
        
    	boolean error = false;
    	String msg = "";
   	 	
    	if (email_id.length() < 5 || !email_id.contains("@")) {
             error = true;
             msg = "Please provide valid email address.";     			
        }else if ( pwd.length() == 0 ) {
        	 error = true;
        	 msg = "Please enter password.";   	
        }else if ( pwd.length() < 8 ) {
        	 error = true;
        	 msg = "Please enter password with minimum 8 characters.";   	
        }else if ( name.length() < 2 && screenType == 0 ) {
            error = true;
            msg = "Please provide valid name.";     			
        }else{
        				                
        		 // The map always carries email_id and pwd; full_name and gender are added only
        		 // for the sign-up form.
        		 HashMap<String, String> user_info = new HashMap<String,String>();
        		 user_info.put("email_id", email_id);
        		 user_info.put("pwd", pwd);
        		 if(screenType == 0){
        			 // Gender comes from the checked button's position: index 0 is male and any
        			 // other index female. With nothing checked the id is -1, the lookup gives
        			 // null and indexOfChild returns -1, so female is chosen; onCreate preselects
        			 // button11 to avoid this.
        			 SegmentedGroup segmentedGenter = (SegmentedGroup) findViewById(R.id.segmentedGenter);
        	         int radioButtonID = segmentedGenter.getCheckedRadioButtonId();
        	         View radioButton = segmentedGenter.findViewById(radioButtonID);
        	         int idx = segmentedGenter.indexOfChild(radioButton);
        	         String gender = "male";
        	         if(idx==0){
        	        	 gender="male";
        	         }else { gender="female";}
            		 
            		 user_info.put("full_name", name);
            		 user_info.put("gender", gender);
            		 // This "EmailPref" entry is the fallback email parseUserInfoFromFbResponse
            		 // uses when the profile has none.
            		 SharedPreferences prefs = this.getSharedPreferences("EmailPref", MODE_MULTI_PROCESS);
            		 SharedPreferences.Editor edit = prefs.edit();
            		 edit.putString("email_id", email_id);
            		 edit.commit();
            		 
            		 SharedPreferences prefs1 = ctx.getSharedPreferences("UserPref", MODE_MULTI_PROCESS);
            		 SharedPreferences.Editor edit1 = prefs1.edit();
            		 edit1.putString("full_name", name);
            		 edit1.putString("gender", gender);
            		 edit1.putString("email_id", email_id);
            		 edit1.commit();
        		 }
        		 
        		 Utilities.loginApi(ctx, user_info);// Call the login API
        		 // Once the login call is made, the social login label and button are hidden and
        		 // the loading text is shown.
        		 TextView loadingTextView = (TextView) findViewById(R.id.loadingTextView);
        		 loadingTextView.setText("Loading..");
        		 TextView lbl1 = (TextView) findViewById(R.id.textView1);
        		 lbl1.setVisibility(View.INVISIBLE);
        		 LoginButton loginButton = (LoginButton) findViewById(R.id.login_button);
        		 loginButton.setVisibility(View.INVISIBLE);
        		 SharedPreferences prefs1 = ctx.getSharedPreferences("UserPref", MODE_MULTI_PROCESS);
        		 SharedPreferences.Editor edit1 = prefs1.edit();
        		 edit1.putString("loginType", "internal");
        		 edit1.commit();
        }
        
        // The dialog appears only on a validation error, and its OK button resets the submit
        // button's background.
        if(error){
    	new AlertDialog.Builder(this)
        .setTitle("Entry error")
        .setMessage(msg)
        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) { 
               
            	 TextView txt = (TextView) findViewById(R.id.submit_user_info_btn);
                 txt.setBackgroundResource(R.drawable.ios_grey_button);
                 }
         })
        .show();
     }                
   }
    
}
