/*
 * Collects the user's height, weight, birth year, daily activity level and weight goal, prefilling
 * them from the "UserPref" preferences. Height is stored as one decimal feet value (for example
 * "5.75") and weight as whole pounds. The screen starts in feet, inches and pounds. Choosing
 * segment index 1 converts the typed values to metres, centimetres and kilograms and shows the
 * goal labels in kilograms; choosing another segment afterwards converts them back. Saving checks
 * the fields and turns metric entries back into feet and pounds. It then commits the preferences,
 * sends the same values through Utilities.userBodyInfoUpdateApi and opens HomeActivity with the
 * Facebook session.
 */
package com.evnomex.tracker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.facebook.Session;
import com.evnomex.HomeActivity;
import com.evnomex.R;
import com.evnomex.common.Utilities;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class BodyInfo extends Activity {

	Context ctx;
	SegmentedGroup segmentedActivity;
	/**
	 * Set once the fields have been converted to metric. Until then, a switch to any other segment
	 * leaves the fields untouched, so imperial values are never converted from imperial.
	 */
	boolean stateChanged = false;
	/**
	 * Spinner labels indexed by selected position, and that position is what gets stored. The kg
	 * and lb goal arrays list the same goals in the same order, so a stored goal index means the
	 * same goal in either unit.
	 */
	String[] array_spinner_activity_level = new String[3];
	String[] array_spinner_goal_kg = new String[7];
	String[] array_spinner_goal_lb = new String[7];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before any findViewById below, or those lookups return null.
		setContentView(R.layout.tracker_activity_body_info);
		

		array_spinner_activity_level[0] = "Daily Activity - Low";
		array_spinner_activity_level[1] = "Daily Activity - Normal";
		array_spinner_activity_level[2] = "Daily Activity - High";

		array_spinner_goal_kg[0] = "Goal - Maintain Weight";
		array_spinner_goal_kg[1] = "Goal - Lose 0.23 kg/week";
		array_spinner_goal_kg[2] = "Goal - Lose 0.45 kg/week";
		array_spinner_goal_kg[3] = "Goal - Lose 0.68 kg/week";
		array_spinner_goal_kg[4] = "Goal - Lose 0.91 kg/week";
		array_spinner_goal_kg[5] = "Goal - Gain 0.23 kg/week";
		array_spinner_goal_kg[6] = "Goal - Gain 0.45 kg/week";

		array_spinner_goal_lb[0] = "Goal - Maintain Weight";
		array_spinner_goal_lb[1] = "Goal - Lose 0.50 lb/week";
		array_spinner_goal_lb[2] = "Goal - Lose 1.00 lb/week";
		array_spinner_goal_lb[3] = "Goal - Lose 1.50 lb/week";
		array_spinner_goal_lb[4] = "Goal - Lose 2.00 lb/week";
		array_spinner_goal_lb[5] = "Goal - Gain 0.50 lb/week";
		array_spinner_goal_lb[6] = "Goal - Gain 1.00 lb/week";

		ctx = this;
		
		Utilities.setupTouch2CloseKeyboard(findViewById(R.id.relativeLayoutBodyInfo), BodyInfo.this);

		// Adapters must be attached before the stored positions are selected below, or
		// setSelection has no items to select.
		setSpinner();

		// getting active session
		Bundle extras = this.getIntent().getExtras();
		// Restores the Facebook session handed over by the starting activity so that it can be
		// passed on to HomeActivity after saving.
		if (extras != null && extras.containsKey("fb_session")
				&& extras.getSerializable("fb_session") != null) {
			Session.setActiveSession((Session) extras
					.getSerializable("fb_session"));
		}

		SharedPreferences pref = getSharedPreferences("UserPref",
				Context.MODE_MULTI_PROCESS);

		// Missing keys read as "0", which the checks below treat as "not yet saved".
		String height = pref.getString("height", "0");
		String weight = pref.getString("weight", "0");
		String birthYear = pref.getString("birthYear", "0");
		String activityLevelNum = pref.getString("activityLevel", "0");
		String goalNum = pref.getString("goal", "0");

		Log.d("Pref saved initial ", height + " " + weight
				+ Boolean.toString(pref.getBoolean("prefSaved", false)));

		// Prefills only when both height and weight were saved, since they are stored together.
		if (!height.equals("0") && !weight.equals("0")) {
			EditText heightPt1EditText = (EditText) findViewById(R.id.height_pt1);
			EditText heightPt2EditText = (EditText) findViewById(R.id.height_pt2);
			EditText weightEditText = (EditText) findViewById(R.id.weight);

			// Splits the decimal feet into whole feet and inches, e.g. "5.75" gives 5 ft and 0.75
			// × 12 = 9 in. A height with no '.' shows 0 in.
			String ft_str = height.split("\\.")[0];

			String inches_str;
			if (height.split("\\.").length > 1) {
				float inches = Float
						.parseFloat("0." + height.split("\\.")[1])
						* 12;

				inches_str = Integer.toString(Math.round(inches));
			}else{
				inches_str = "0";
			}

			heightPt1EditText.setText(ft_str);
			heightPt2EditText.setText(inches_str);
			weightEditText.setText(weight);
		}
		
		if (!birthYear.equals("0") &&  Utilities.isNumeric(birthYear)) {
			EditText editTextbirthDate = (EditText) findViewById(R.id.birthDate);
			editTextbirthDate.setText(birthYear);
		}
		
		// Stored positions are the spinner indices written by body_info_preference_save; the
		// default "0" selects the first item.
		if (Utilities.isNumeric(activityLevelNum)) {
			Spinner spinnerActivityLevel = (Spinner) findViewById(R.id.spinnerActivityLevel);
			spinnerActivityLevel.setSelection(Integer.parseInt(activityLevelNum));
		}
		if (Utilities.isNumeric(goalNum)) {
			Spinner spinnerGoal = (Spinner) findViewById(R.id.spinnerGoal);
			spinnerGoal.setSelection(Integer.parseInt(goalNum));
		}
				
		segmentedActivity = (SegmentedGroup) findViewById(R.id.segmentedBodyInfo);
		segmentedActivity.setTintColor(Color.argb(255, 68, 68, 68));
		// button11 is checked before the listener is attached, so this start-up selection runs no
		// conversion.
		RadioButton rb = (RadioButton) findViewById(R.id.button11);
		rb.setChecked(true);
		segmentedActivity
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// find which radio button is selected
						View radioButton = segmentedActivity
								.findViewById(checkedId);
						// The segment's child index decides the unit system: 1 is metric in
						// updateBodyInfofields, and 0 is imperial when saving.
						int idx = segmentedActivity.indexOfChild(radioButton);
						Log.d("radio index",idx+"");
						updateBodyInfofields(idx);
					}
				});
	}

	private void setSpinner() {
		Spinner s = (Spinner) findViewById(R.id.spinnerActivityLevel);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.spinner_layout, array_spinner_activity_level);
		adapter.setDropDownViewResource(R.layout.spinner_layout);
		s.setAdapter(adapter);

		Spinner s1 = (Spinner) findViewById(R.id.spinnerGoal);
		ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this,
				R.layout.spinner_layout, array_spinner_goal_lb);
		adapter1.setDropDownViewResource(R.layout.spinner_layout);
		s1.setAdapter(adapter1);
	}

	/**
	 * Rewrites the three input fields and their hints in place for the chosen unit system. Only
	 * what is typed is converted, so empty fields stay empty. A field that cannot be parsed counts
	 * as 0.
	 */
	private void updateBodyInfofields(int pos) {

		EditText heightPt1EditText = (EditText) findViewById(R.id.height_pt1);
		EditText heightPt2EditText = (EditText) findViewById(R.id.height_pt2);
		EditText weightEditText = (EditText) findViewById(R.id.weight);

		if (pos == 1) {
	
			String ft_str = heightPt1EditText.getText().toString();
			String inch_str = heightPt2EditText.getText().toString();
			String weight_str = weightEditText.getText().toString();

			heightPt1EditText.setHint("mt");
			heightPt2EditText.setHint("cm");
			weightEditText.setHint("kg");

			float heightcm = 0;
			if (ft_str.length() > 0) {
				int height = 0;
				try {
					height = Integer.parseInt(ft_str);
				} catch (NumberFormatException e) {
					System.out.println("Could not parse height");
				}
				// Example: 5 ft is 1.524 m. The whole metres "1" go into the first field and the
				// fraction becomes centimetres below.
				float heightmt = height * (float) 0.3048;

				
				// Locale.US forces a '.' decimal separator, so the split on "\\." below finds the
				// fraction in every locale.
				String str = String.format(Locale.US, "%.6f", heightmt);// "2.999999" ;

				String[] arrMt = str.split("\\.");

				heightPt1EditText.setText(arrMt[0]);
				if(arrMt.length>1){
					// The six fraction digits divided by 10000 in integer arithmetic give whole
					// centimetres, e.g. "524000" gives 52.
					heightcm += Integer.parseInt(arrMt[1]) / 10000;
				}
			} 
			
			if (inch_str.length() > 0) {
				int height = 0;
				try {
					height = Integer.parseInt(inch_str);
				} catch (NumberFormatException e) {
					System.out.println("Could not parse height");
				}
				// Example: 5 ft 9 in gives 52 + 9 × 2.54 = 74.86 cm, shown as 1 m 75 cm.
				heightcm += height * (float) 2.54;
				// A full 100 cm is carried into the metres, so 1 m 107 cm shows as 2 m 7 cm.
				if (ft_str.length() > 0 && Math.round(heightcm) >= 100) {
					heightcm -= 100;
					heightPt1EditText.setText(String.valueOf(Integer.parseInt(heightPt1EditText.getText().toString()) + 1));
				}
				heightPt2EditText.setText(String
						.valueOf(Math.round(heightcm)));				
			}else if(heightcm!=0){
				heightPt2EditText.setText(String
						.valueOf(Math.round(heightcm)));
			}
			
			if (weight_str.length() > 0) {
				int weight = 0;
				try {
					weight = Integer.parseInt(weight_str);
				} catch (NumberFormatException e) {
					System.out.println("Could not parse height");
				}
				// Pounds to kilograms, rounded to whole kilograms, e.g. 150 lb gives 68.04, shown
				// as 68.
				float weightKg = weight * (float) 0.453592;
				weightEditText.setText(String.valueOf(Math.round(weightKg)));
			}

			Spinner s1 = (Spinner) findViewById(R.id.spinnerGoal);
			int goal_position = s1.getSelectedItemPosition();
			// Setting a new adapter resets the spinner's selection, so the position read just
			// before is restored afterwards.
			ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this,
					R.layout.spinner_layout, array_spinner_goal_kg);
			adapter1.setDropDownViewResource(R.layout.spinner_layout);
			s1.setAdapter(adapter1);
			s1.setSelection(goal_position);

			stateChanged = true;

		} else {
			if (stateChanged) {

				heightPt1EditText.setHint("ft");
				heightPt2EditText.setHint("in");
				weightEditText.setHint("lb");

				String mt_str = heightPt1EditText.getText().toString();
				String cm_str = heightPt2EditText.getText().toString();
				String kg_str = weightEditText.getText().toString();

				float heightIn = 0;
				int ft_val = 0;
				if (mt_str.length() > 0) {
					int height = 0;
					try {
						height = Integer.parseInt(mt_str);
					} catch (NumberFormatException e) {
						System.out.println("Could not parse height");
					}
					// Example: 1 m gives 3.280840 ft, so the first field shows 3 and 0.280840 × 12
					// ≈ 3.37 in is carried into the inches.
					float heightFt = height * (float) 3.28084;

					String str = String.format(Locale.US, "%.6f", heightFt);// "2.999999" ;

					String[] arrMt = str.split("\\.");

					heightPt1EditText.setText(arrMt[0]);

					try {
						ft_val = Integer.parseInt(arrMt[0]);
					} catch (NumberFormatException e) {
						System.out.println("Could not parse ft val");
					}

					if (arrMt.length > 1) {
						heightIn += Integer.parseInt(arrMt[1]) / (float) 1000000
								* 12;
					}
				} 
				
				if (cm_str.length() > 0) {
					int height = 0;
					try {
						height = Integer.parseInt(cm_str);
					} catch (NumberFormatException e) {
						System.out.println("Could not parse height");
					}
					heightIn += height * (float) 0.393701;

					// Whole feet beyond 12 inches are moved into the feet field, e.g. 1 m 75 cm
					// gives 3.37 + 29.53 = 32.9 in, so 2 ft are added (5 ft) and 8.9 in is shown
					// as 9.
					if (heightIn > 12) {
						int extraFt = (int) Math
								.floor(heightIn / 12);
						heightIn = heightIn % 12;
						heightPt1EditText
						.setText(String.valueOf(ft_val + extraFt));
					}
					heightPt2EditText
							.setText(String.valueOf(Math.round(heightIn)));
				}else if(heightIn!=0){
					heightPt2EditText
					.setText(String.valueOf(Math.round(heightIn)));
				}
				
				if (kg_str.length() > 0) {
					int weight = 0;
					try {
						weight = Integer.parseInt(kg_str);
					} catch (NumberFormatException e) {
						System.out.println("Could not parse height");
					}
					// Kilograms to pounds rounded, e.g. 68 kg gives 149.9, shown as 150.
					float weightLb = weight * (float) 2.20462;
					weightEditText.setText(String.valueOf(Math.round(weightLb)));
				}

				// Puts the pound goal labels back and keeps the same goal position, as in the
				// metric branch.
				Spinner s1 = (Spinner) findViewById(R.id.spinnerGoal);
				int goal_position = s1.getSelectedItemPosition();
				ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this,
						R.layout.spinner_layout, array_spinner_goal_lb);
				adapter1.setDropDownViewResource(R.layout.spinner_layout);
				s1.setAdapter(adapter1);
				s1.setSelection(goal_position);

			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Utilities.setbg(BodyInfo.this,"relativeLayoutBodyInfo","relative");
	}
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	/**
	 * Only the save button's id acts. It shows the pressed drawable, which the error dialog's OK
	 * button changes back.
	 */
	public void onclick_body_info_save(View v) {
		switch (v.getId()) {
		case R.id.body_info_save_button:
			v.setBackgroundResource(R.drawable.ios_grey_button_select);
			body_info_preference_save();
			break;
		}
	}

	public void body_info_preference_save() {
		// Read at save time, so the unit system that is showing decides how the typed numbers are
		// converted below.
		int radioButtonID = segmentedActivity.getCheckedRadioButtonId();
		View radioButton = segmentedActivity.findViewById(radioButtonID);
		int idx = segmentedActivity.indexOfChild(radioButton);
		
		SharedPreferences pref = getSharedPreferences("UserPref",
				Context.MODE_MULTI_PROCESS);

		String uid = pref.getString("uid", "0");
		SharedPreferences.Editor edit = pref.edit();

		EditText heightPt1EditText = (EditText) findViewById(R.id.height_pt1);
		EditText heightPt2EditText = (EditText) findViewById(R.id.height_pt2);
		EditText weightEditText = (EditText) findViewById(R.id.weight);
		EditText birthDateEditText = (EditText) findViewById(R.id.birthDate);

		String weight_str = "";
		String height1_str = "";
		String height2_str = "";
		String birthDate_str = "";
		
		height1_str = heightPt1EditText.getText().toString();
		height2_str = heightPt2EditText.getText().toString();
		weight_str = weightEditText.getText().toString();
		birthDate_str = birthDateEditText.getText().toString();
		
		boolean error = false;
		String message = "";

		// only the first invalid field is reported
		if (height1_str.length() != 0 && height2_str.length() != 0 && Utilities.isNumeric(height1_str) && Utilities.isNumeric(height2_str)) {

			if (weight_str.length() != 0 && Utilities.isNumeric(weight_str)) {

				if (birthDate_str.length() != 0 && Utilities.isNumeric(birthDate_str)) {

					if(Utilities.isNumeric(birthDate_str)){
						int birthDate_int = Integer.parseInt(birthDate_str);
						// Birth years outside 1900–2015 are rejected.
						if(birthDate_int>=1900 && birthDate_int <= 2015){
							
						}else{
							error = true;
							message = "Please enter birth year correctly.";
						}
					}
				} else {
					error = true;
					message = "Please enter birth year correctly.";
				}
			} else {
				error = true;
				message = "Please enter weight correctly.";
			}
		} else {
			error = true;
			message = "Please enter height correctly.";
		}

		// Preferences are written and the server call is made only when validation passed and
		// Utilities reports a network.
		if (!error && Utilities.isNetworkAvailable(this)) {

			int height1 =  Integer.parseInt(height1_str);
			int height2 =  Integer.parseInt(height2_str);
			int weight = Integer.parseInt(weight_str);
			
			Spinner s = (Spinner) findViewById(R.id.spinnerActivityLevel);
			String activityLevel_pos_str = Integer.toString(s
					.getSelectedItemPosition());
			Spinner s1 = (Spinner) findViewById(R.id.spinnerGoal);
			String goal_pos_str = Integer.toString(s1
					.getSelectedItemPosition());
			

			String height_str;
			float inchesToFoot,feetValue;
			// Imperial example: 5 ft 9 in gives 5 + 9/12 = 5.75 ft. Metric example: 1 m 75 cm
			// gives 3.28084 + 75 × 0.0328084 ≈ 5.74 ft, and 68 kg becomes 150 lb.
			if(idx == 0 ){
				inchesToFoot = ((float) height2/12);
				feetValue = height1;
			}else{
				inchesToFoot = height2 * (float) 0.0328084;
				feetValue = height1 *(float) 3.28084;
				weight = Math.round(weight * (float) 2.20462);
			}
			
			// Float.toString yields the dotted decimal feet form that onCreate splits back into
			// feet and inches.
			height_str = Float.toString(feetValue+inchesToFoot);
			weight_str = Integer.toString(weight);

			edit.putString("height", height_str);
			edit.putString("weight", weight_str);
			edit.putString("birthYear", birthDate_str);
			edit.putString("activityLevel", activityLevel_pos_str);
			edit.putString("goal", goal_pos_str);
			edit.putBoolean("prefSaved", true);
			// commit writes synchronously, so the values are stored before HomeActivity starts.
			edit.commit();
			
			Log.d("Pref saved ", Boolean.toString(true)
					+ height_str + " " + weight_str);

			Map<String, String> dataMap = new HashMap<String, String>();
			// The server receives the same strings that were just stored, plus the stored uid ("0"
			// when none).
			dataMap.put("uid", uid);
			dataMap.put("height", height_str	);
			dataMap.put("weight",weight_str);
			dataMap.put("birthYear",birthDate_str);
			dataMap.put("activityLevel", activityLevel_pos_str);
			dataMap.put("goal", goal_pos_str);

			Utilities.userBodyInfoUpdateApi(this, dataMap);
			
			Session session = Session.getActiveSession();
			Intent intent = new Intent(this, HomeActivity.class);
			intent.putExtra("fb_session", session);
			startActivity(intent);
			// Closes this screen so Back from HomeActivity does not return to the form.
			finish();
		} else {
			new AlertDialog.Builder(this)
					.setTitle("Entry error")
					.setMessage(message)
					.setPositiveButton(android.R.string.ok,
							new android.content.DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Restores the normal button drawable that
									// onclick_body_info_save replaced with the pressed one.
									TextView body_info_save_button = (TextView) findViewById(R.id.body_info_save_button);
									body_info_save_button
											.setBackgroundResource(R.drawable.ios_grey_button);
								}
							}).show();
		}

	}

}
