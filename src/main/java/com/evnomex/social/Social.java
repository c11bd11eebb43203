/*
 * Shows the social screen, built around a segmented control whose checked position decides both
 * what loads and which date is requested. Choosing the third segment turns stored daily like
 * counts into a graph screen. Any other segment fetches the Facebook friend list, caches names,
 * pictures and a comma-separated id list in the "SocialPref" preferences, and asks the server for
 * friend data on the matching date. Later item selections reuse that cached id list. The like
 * handler reads back the User tag that UserListAdapter puts on each row's like button.
 */
package com.evnomex.social;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphObject;
import com.evnomex.InviteActivity;
import com.evnomex.R;
import com.evnomex.SummaryGraph;
import com.evnomex.common.Utilities;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * As an item-selection listener it re-requests friend data for the date tied to the chosen
 * position, without fetching the friend list again.
 */
public class Social extends Activity implements AdapterView.OnItemSelectedListener{

	Context ctx;
	SegmentedGroup segmentedSocial;
	String[] array_spinner;
	
	private List<User> userArrayList = new ArrayList<User>();
	private HashMap<String,String> userInfoMap = new HashMap<String, String>();
	private ArrayList<HashMap<String,String>> friendsList = new ArrayList<HashMap<String, String>>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Get passed args
		Bundle extras = getIntent().getExtras();
		// The session is only replaced when the caller supplied a non-null "fb_session" extra;
		// otherwise whatever session is already active is used by getFriends and the menu.
		if(extras != null && extras.containsKey("fb_session")) {
			if(extras.getSerializable("fb_session") != null) {
				// Set default active session
				Session.setActiveSession((Session)extras.getSerializable("fb_session"));
			}
		}		
		setContentView(R.layout.social_activity);
		ctx = this;
		segmentedSocial = (SegmentedGroup) findViewById(R.id.segmentedSocial);
		// Full alpha, so the mid-grey tint is opaque.
		int alpha = 255;
		segmentedSocial.setTintColor(Color.argb(alpha, 68, 68, 68));
		
		RadioButton rb = (RadioButton) findViewById(R.id.button12);
		segmentedSocial.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				
				// Segments are told apart by their position among the group's children, not by
				// view id, so reordering the buttons in the layout changes which one opens the
				// graph.
				View radioButton = segmentedSocial.findViewById(checkedId);
				int idx = segmentedSocial.indexOfChild(radioButton);
				if(idx == 2){
					try {
						SharedPreferences serverSyncPref = ctx.getSharedPreferences("SocialPref", Context.MODE_MULTI_PROCESS);
						ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
						// The stored value must be a JSON array of [date, value] pairs. When
						// nothing was saved, the empty default fails to parse, the JSONException
						// below is caught and no graph opens.
						JSONArray jsonUserLikes = new JSONArray(serverSyncPref.getString("userLikes", ""));
						for (int i = 0; i < jsonUserLikes.length(); i++) {
							JSONArray singleDayLike = jsonUserLikes.getJSONArray(i);
				            HashMap<String, String> map = new HashMap<String, String>();
				            // Both pair members are read as strings, so a pair like ["d", 3]
				            // becomes date "d" and val "3".
				            map.put("date", singleDayLike.getString(0));
				            map.put("val", singleDayLike.getString(1));
				            list.add(map);
						}
			               
						Intent intent = new Intent(ctx, SummaryGraph.class);	        
				    	intent.putExtra("yLabel", "Likes");
				    	intent.putExtra("graphTitle", "DAILY LIKES");
				    	intent.putExtra("graphDetails", list);
				    	// The y axis is fixed at 0 to 5, whatever the stored counts are.
				    	intent.putExtra("yMax", 5);
				    	intent.putExtra("yMin", 0);
				    	startActivity(intent);
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				else {
					// Every other segment reloads friends; that segment's position also picks the
					// date sent with the request.
					getFriends();
				}				
			}
		});
		// Checking the button only after the listener is installed lets this selection change
		// reach the listener, which starts the first friend load.
		rb.setChecked(true);
		
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	@Override
    public void onResume() {
		  super.onResume();
		  TextView inviteBtn = (TextView) findViewById(R.id.textViewInviteFriends);
		  // Resets the invite button to its normal drawable, undoing the pressed look that
		  // inviteFriendClicked applies before leaving.
		  inviteBtn.setBackgroundResource(R.drawable.ios_grey_button);
		  Utilities.setbg(this, "relativeLayoutSocialActivity", "relative");
		  int radioButtonID = segmentedSocial.getCheckedRadioButtonId();
		  View radioButton = segmentedSocial.findViewById(radioButtonID);
		  int idx = segmentedSocial.indexOfChild(radioButton);
		  // If the graph segment is still checked on return, selection moves back to button12;
		  // that change goes through the listener and fetches friends again.
		  if(idx == 2){
			  RadioButton rb = (RadioButton) findViewById(R.id.button12);
			  rb.setChecked(true);
		  }
	}
	
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		
		// Check for an open session
		Session session = Session.getActiveSession();

		// Menu handling is delegated with the item id and the active session, which is null if
		// none was ever set.
		Utilities.getMenuOptions(this, id, session);
					
		return super.onOptionsItemSelected(item);
	}
	
	private void getFriends(){
		Session session = Session.getActiveSession();
		/* Request data for friends in the background */
		Bundle frndParams = new Bundle();
		// Asks for each friend's name and a 75x75 picture, which parseFriendsFromFbResponse reads
		// from picture.data.url.
		frndParams.putString("fields", "picture.width(75).height(75),name");
		/* make the API call for friends */
		Request friendsRequest = new Request(session, "/me/friends", frndParams, HttpMethod.GET, new Request.Callback() {
			/* handle the result */
			public void onCompleted(Response response) {
				JSONObject jsonObj = new JSONObject();
				SharedPreferences pref = ctx.getSharedPreferences("UserPref", Context.MODE_MULTI_PROCESS);
				// A missing id defaults to "0". The own fbid leads the id list, so with own id 11
				// and friends 22 and 33 the loop builds "11,22,33".
				String fbid = pref.getString("fbid", "0"); 
				String fbIdsString = fbid;
				try {
					JSONObject userEntry = new JSONObject();
					userEntry.put("full_name", pref.getString("full_name", "Me"));
					userEntry.put("picture", pref.getString("picture", "0"));
					// Entries are keyed by fbid, so a friend sharing the own id would overwrite
					// the own entry.
					jsonObj.put(fbid, userEntry);
					// Replaces the field; after a malformed reply it holds only the friends parsed
					// before the failure.
					friendsList = parseFriendsFromFbResponse(response);
					for(int i=0;i<friendsList.size();i++){
						HashMap<String,String> userMap = friendsList.get(i);
						fbid = userMap.get("fbid");
						fbIdsString = fbIdsString+","+fbid;
						userEntry = new JSONObject();
						userEntry.put("full_name", userMap.get("full_name"));
						userEntry.put("picture", userMap.get("picture"));
						jsonObj.put(fbid, userEntry);
					}
				} catch (JSONException e) {
					// After a JSON error, the partly built map and id list are still saved and
					// sent below.
					e.printStackTrace();
				}
				
				int radioButtonID = segmentedSocial.getCheckedRadioButtonId();
				View radioButton = segmentedSocial.findViewById(radioButtonID);
				int idx = segmentedSocial.indexOfChild(radioButton);
				// The date follows the segment checked when the reply arrives, not when the
				// request was made.
				String requiredDate = Utilities.getDateContext(idx);
				
				Map<String,String> dataMap = new HashMap<String,String>();
				dataMap.put("uid", pref.getString("uid", "0"));
				dataMap.put("date", requiredDate);
				dataMap.put("fbids", fbIdsString);
				
				SharedPreferences socialPref = ctx.getSharedPreferences("SocialPref", Context.MODE_MULTI_PROCESS);
				SharedPreferences.Editor editPref = socialPref.edit();
				editPref.putString("userList", jsonObj.toString());
				editPref.putString("fbids", fbIdsString);
				// commit writes synchronously, and onItemSelected later reuses this "fbids" value
				// instead of fetching friends again.
				editPref.commit();
				
				Utilities.userFriendsInfoApi(ctx,dataMap);
			}
		});
		friendsRequest.executeAsync();
	}
	
	public void likeBtnClickHandler(View view) {
		  // UserListAdapter sets the like button's tag to its row's User; a view without a User
		  // tag fails here or at getUid.
		  User currentUser = (User)view.getTag();
		  
		  int radioButtonID = segmentedSocial.getCheckedRadioButtonId();
		  View radioButton = segmentedSocial.findViewById(radioButtonID);
		  int idx = segmentedSocial.indexOfChild(radioButton);
		  String requiredDate = Utilities.getDateContext(idx);
		  SharedPreferences pref = ctx.getSharedPreferences("UserPref", Context.MODE_MULTI_PROCESS);
			
		  Map<String,String> dataMap = new HashMap<String,String>();
		  // The sender is the own uid ("0" if none is stored) and the receiver is the tagged
		  // friend's uid; the date again comes from the checked segment.
		  dataMap.put("sid", pref.getString("uid", "0") );
		  dataMap.put("date", requiredDate);
		  dataMap.put("rid", Long.toString(currentUser.getUid()));
		  Utilities.likeApi(ctx,dataMap);
		}
	
	
	/**
	 * Expects a "data" array whose items carry id, name and picture.data.url, and returns one map
	 * per friend with the keys fbid, full_name and picture. Any failure, including a null graph
	 * object, is caught. The result then holds the friends read before the failure, and it is
	 * empty if the first item fails.
	 */
	public static final ArrayList<HashMap<String,String>> parseFriendsFromFbResponse(Response response) {
		ArrayList<HashMap<String,String>> friendsList = new ArrayList<HashMap<String,String>>();
		try {
			GraphObject go = response.getGraphObject();
			JSONArray jArray = go.getInnerJSONObject().getJSONArray("data");

			for (int i = 0; i < jArray.length(); i++) {
				HashMap<String,String> userMap = new HashMap<String,String>();
				JSONObject json_data = jArray.getJSONObject(i);
				userMap.put("fbid", json_data.getString("id"));
				userMap.put("full_name", json_data.getString("name"));
				JSONObject picObject = json_data.getJSONObject("picture");
				JSONObject dataObject = picObject.getJSONObject("data");
				String pictureUrl = dataObject.getString("url");
				userMap.put("picture", pictureUrl);
				friendsList.add(userMap);
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
		return friendsList;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
		String requiredDate = Utilities.getDateContext(pos);
		// Uses the id list cached by getFriends; before any friend load it is empty and the uid
		// falls back to "0".
		String fbIdsString = ctx.getSharedPreferences("SocialPref", Context.MODE_MULTI_PROCESS).getString("fbids", "");
		String uid  = ctx.getSharedPreferences("UserPref", Context.MODE_MULTI_PROCESS).getString("uid", "0"); 
		Map<String,String> dataMap = new HashMap<String,String>();
		dataMap.put("uid", uid);
		dataMap.put("date", requiredDate);
		dataMap.put("fbids", fbIdsString);
		Utilities.userFriendsInfoApi(this,dataMap);
	}
	
	private void populateFriendView(int pos) {
		String requiredDate = Utilities.getDateContext(pos);
		String fbIdsString = ctx.getSharedPreferences("SocialPref", Context.MODE_MULTI_PROCESS).getString("fbids", "");
		String uid  = ctx.getSharedPreferences("UserPref", Context.MODE_MULTI_PROCESS).getString("uid", "0"); 
		Map<String,String> dataMap = new HashMap<String,String>();
		dataMap.put("uid", uid);
		dataMap.put("date", requiredDate);
		dataMap.put("fbids", fbIdsString);
		Utilities.userFriendsInfoApi(this,dataMap);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}
	
	/**
	 * NewApi is suppressed because the newer clipboard class is only reached on Honeycomb or
	 * later, as the version check below ensures.
	 */
	@SuppressLint("NewApi")
	public void copyButtonClicked(View v) {
		EditText inviteEditText = (EditText) this.findViewById(R.id.inviteEditText);	
		String copyText = inviteEditText.getText().toString();

		// Older platforms only offer the text-based clipboard
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			android.text.ClipboardManager clipboard = (android.text.ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setText(copyText);
		} else {
			android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE); 
			ClipData clip = ClipData.newPlainText("Hearty365 Invite", copyText);
			clipboard.setPrimaryClip(clip);
		}
		Toast.makeText(getApplicationContext(),"Copied! Send it via your favorite messenger.",Toast.LENGTH_LONG).show();
	}
	
	public void inviteFriendClicked(View v) {
		// The pressed drawable stays until onResume resets it when this screen returns.
		v.setBackgroundResource(R.drawable.ios_grey_button_select);
		Intent intent = new Intent(this, InviteActivity.class);
    	startActivity(intent);
	}
}
