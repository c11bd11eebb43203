/*
 * Shows the food diary for one day and edits its entries. The segmented control picks the day
 * through Utilities.getDateContext, showDiary stores it in requiredDate, and refreshList reloads
 * both the list and the totals. Every later change also ends in refreshList. Adding a food stores
 * the day and course in CurrentFoodPref and sends the name to getFoodApi. Each database use opens
 * its own handler and closes it before the screen updates.
 */
package com.evnomex.foodDiary;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.evnomex.R;
import com.evnomex.SummaryGraph;
import com.evnomex.common.Utilities;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Diary of the chosen day (segment 0 yesterday, 1 today, 2 opens the summary graph). Tapping a row
 * offers its related foods, or for an entry without facts a form for them; both can delete it.
 */
public class FoodDiary extends Activity {

	/**
	 * The activity itself, used inside listeners where this would mean the listener.
	 */
	Context ctx;
	SegmentedGroup segmentedFoodDiary;
	/**
	 * Set by showDiary before any refreshList; addFoodClicked also stores it as the date for the
	 * new food.
	 */
	String requiredDate;
	// The position of a meal is its course_id.
	String[] array_spinner_course = {"Breakfast", "Lunch", "Dinner", "Snacks"};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_food_diary);
		ctx = this;

		Spinner s = (Spinner) findViewById(R.id.spinnerCourse);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_layout, array_spinner_course);
		adapter.setDropDownViewResource(R.layout.spinner_layout);
		s.setAdapter(adapter);

		segmentedFoodDiary = (SegmentedGroup) findViewById(R.id.segmentedFoodDiary);
		segmentedFoodDiary.setTintColor(Color.argb(255, 68, 68, 68));
		RadioButton rb = (RadioButton) findViewById(R.id.button12);
		// Checked before the listener is attached, so no redraw happens here; onResume draws the
		// first list.
		rb.setChecked(true);
		segmentedFoodDiary.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The index is the button's position among the group's children, and it is passed
				// on as the day position for getDateContext.
				int idx = segmentedFoodDiary.indexOfChild(segmentedFoodDiary.findViewById(checkedId));
				if (idx == 2) {
					FoodDiaryDatabaseHandler foodDb = new FoodDiaryDatabaseHandler(ctx);
					// The daily calorie rows go to SummaryGraph as an extra, with a fixed title
					// and a y range of 10 to 2000.
					ArrayList<HashMap<String, String>> chartList = foodDb.getdailyCalories();
					foodDb.close();

					Intent intent = new Intent(ctx, SummaryGraph.class);
					intent.putExtra("yLabel", "Calories");
					intent.putExtra("graphTitle", "CALORIES CONSUMED");
					intent.putExtra("graphDetails", chartList);
					intent.putExtra("yMax", 2000);
					intent.putExtra("yMin", 10);
					startActivity(intent);
				} else {
					showDiary(idx);
				}
			}
		});

		ListView list = (ListView) findViewById(R.id.FoodlistView);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showRelatedFoods((FoodNutrients) parent.getItemAtPosition(position));
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		int idx = segmentedFoodDiary.indexOfChild(segmentedFoodDiary.findViewById(segmentedFoodDiary.getCheckedRadioButtonId()));
		// Back from the summary graph: today again (the change listener redraws it).
		if (idx == 2) {
			RadioButton rb = (RadioButton) findViewById(R.id.button12);
			rb.setChecked(true);
		} else {
			showDiary(idx);
		}
	}

	/**
	 * position is the segment index, turned into a date string before the list is reloaded.
	 */
	private void showDiary(int position) {
		requiredDate = Utilities.getDateContext(position);
		refreshList();
	}

	private void refreshList() {
		FoodDiaryDatabaseHandler foodDb = new FoodDiaryDatabaseHandler(this);
		List<FoodNutrients> foodList = foodDb.getFoodList(requiredDate, false);
		foodDb.close();
		ListView list = (ListView) findViewById(R.id.FoodlistView);
		list.setAdapter(new FoodListAdapter(this, foodList));
		// The totals are computed from the same list the adapter shows, so the two agree.
		FoodDiaryUtilities.updateTotal(this, foodList);
	}

	public void addFoodClicked(View v) {
		EditText editTextFood = (EditText) findViewById(R.id.editTextFood);
		String food = editTextFood.getText().toString().trim();
		if (food.length() == 0)
			return;

		// The response handler files the food under this date and course.
		SharedPreferences pref = getSharedPreferences("CurrentFoodPref", MODE_MULTI_PROCESS);
		Editor edit = pref.edit();
		edit.putString("date", requiredDate);
		// The course is the spinner position as a string; Dinner is stored as "2".
		edit.putString("course", Integer.toString(((Spinner) findViewById(R.id.spinnerCourse)).getSelectedItemPosition()));
		edit.commit();

		// Offline getFoodApi only shows its alert, and no response would enable the button again.
		if (Utilities.isNetworkAvailableNoAlert(this))
			v.setEnabled(false);

		Map<String, String> dataMap = new HashMap<String, String>();
		dataMap.put("uid", getSharedPreferences("UserPref", MODE_MULTI_PROCESS).getString("uid", "0"));
		dataMap.put("foodName", food);
		Utilities.getFoodApi(this, dataMap);
		// The field is cleared as soon as the request is handed off, whether or not it later
		// succeeds.
		editTextFood.setText("");
	}

	private void showRelatedFoods(final FoodNutrients food) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(food.getFoodName());

		// Entries without facts carry the local food id "9999" + time that RequestTask gives them.
		if (Long.toString(food.getFoodId()).startsWith("9999")) {
			// The form starts with the stored values, so a field left unchanged keeps its number.
			final View form = getLayoutInflater().inflate(R.layout.food_nutrients_dialog, null);
			((EditText) form.findViewById(R.id.editTextCalories)).setText(Integer.toString(food.getCalories()));
			((EditText) form.findViewById(R.id.editTextFiber)).setText(Integer.toString(food.getFiber()));
			((EditText) form.findViewById(R.id.editTextProtein)).setText(Integer.toString(food.getProtein()));
			((EditText) form.findViewById(R.id.editTextSodium)).setText(Integer.toString(food.getSodium()));
			builder.setView(form);
			builder.setPositiveButton("Save", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// A copy of the entry marked as selected. The four values read below replace
					// its stored ones, and every other field stays as it was.
					SimilarFoodNutrients similarFood = new SimilarFoodNutrients(food.getId(), food.getFoodId(), food.getFoodName(), food.getDate(), food.getcourseId(),
							food.getCalories(), food.getFiber(), food.getProtein(), food.getSodium(), food.getDirty(), food.getCompanyName(), food.getQty(), food.getUnit(), true);
					similarFood.setCal(readNumber(form, R.id.editTextCalories));
					similarFood.setFib(readNumber(form, R.id.editTextFiber));
					similarFood.setPro(readNumber(form, R.id.editTextProtein));
					similarFood.setSod(readNumber(form, R.id.editTextSodium));
					FoodDiaryDatabaseHandler foodDb = new FoodDiaryDatabaseHandler(ctx);
					// Both calls receive the same edited copy; refreshList then shows the new
					// totals.
					foodDb.updateOtherRelatedFood(similarFood);
					foodDb.updateSelectedFood(similarFood);
					foodDb.close();
					refreshList();
				}
			});
		} else {
			FoodDiaryDatabaseHandler foodDb = new FoodDiaryDatabaseHandler(this);
			final List<SimilarFoodNutrients> relatedList = foodDb.getRelatedFoodList(food.getId(), food.getFoodId());
			foodDb.close();
			// One row per related food, showing its name and its calories.
			String[] titles = new String[relatedList.size()];
			// -1 leaves no row checked; if several foods are marked selected, the last one in the
			// list is checked.
			int checked = -1;
			for (int i = 0; i < relatedList.size(); i++) {
				SimilarFoodNutrients relatedFood = relatedList.get(i);
				titles[i] = relatedFood.getFoodName() + " - " + relatedFood.getCalories() + " cal";
				if (relatedFood.isSelected())
					checked = i;
			}
			builder.setSingleChoiceItems(titles, checked, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					FoodDiaryDatabaseHandler foodDb = new FoodDiaryDatabaseHandler(ctx);
					// which indexes relatedList directly, since titles were built in the same
					// order.
					foodDb.updateSelectedFood(relatedList.get(which));
					foodDb.close();
					refreshList();
					// Closed here because a tap on a single-choice row does not close the dialog.
					dialog.dismiss();
				}
			});
		}

		// Delete is offered in both branches and removes the row by its diary id, not by its food
		// id.
		builder.setNeutralButton("Delete", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				FoodDiaryDatabaseHandler foodDb = new FoodDiaryDatabaseHandler(ctx);
				foodDb.deleteFoodRecord(food.getId());
				foodDb.close();
				refreshList();
			}
		});
		builder.show();
	}

	/**
	 * An empty field counts as 0; any other text goes to Integer.parseInt and must be a whole
	 * number.
	 */
	private int readNumber(View form, int id) {
		String text = ((EditText) form.findViewById(id)).getText().toString();
		return text.length() == 0 ? 0 : Integer.parseInt(text);
	}
}
