/*
 * Renders each FoodNutrients entry as one row of the diary list. Each row shows a title line built
 * from name, quantity, unit and optional company, plus its four nutrient values with their units.
 */
package com.evnomex.foodDiary;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evnomex.R;

import java.util.List;

public class FoodListAdapter extends ArrayAdapter<FoodNutrients> {
	Context ctx;
	List<FoodNutrients> foodList;
	public FoodListAdapter(Context context, List<FoodNutrients> list){
		super(context, R.layout.food_diary_item_view, list);
		ctx = context;
		foodList = list;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		Activity activity = (Activity) ctx;
		View resultView = convertView;
		// A recycled convertView is reused as is; a new view is inflated only when the list has
		// none to give.
		if (resultView == null){
			LayoutInflater inflater = activity.getLayoutInflater();
			resultView = inflater.inflate(R.layout.food_diary_item_view,parent,false);
		}
		FoodNutrients currentFood = foodList.get(position);
		
		String unit = "";
		// The unit "standard" is shown as nothing, so a standard serving reads like "Rice - 2 "
		// with a trailing space.
		if(currentFood.getUnit().equals("standard")){
			unit = "";
		}else{
			unit = currentFood.getUnit();
		}
		
		String shareString = "";
		// A non-empty company name is appended in parentheses, as in "Oats - 1 cup (Brand)".
		if(currentFood.getCompanyName() != null && currentFood.getCompanyName().length() != 0){
			shareString = currentFood.getFoodName()+" - "+currentFood.getQty()+" "+unit+" ("+currentFood.getCompanyName()+")";
		}else{
			shareString = currentFood.getFoodName()+" - "+currentFood.getQty()+" "+unit;
		}
		
		//Food Title
		TextView foodNameText = (TextView) resultView.findViewById(R.id.foodName);
		foodNameText.setText(shareString);
		// Tagging the title view with the diary row id links the view back to that row.
		foodNameText.setTag(currentFood.getId());
		
		//Food Nutrients
		TextView foodCaloriesText = (TextView) resultView.findViewById(R.id.foodCalories);
		foodCaloriesText.setText(String.valueOf(currentFood.getCalories())+" cal"); 
		
		TextView foodFiberText = (TextView) resultView.findViewById(R.id.foodFiber);
		foodFiberText.setText(String.valueOf(currentFood.getFiber())+" g");
		
		TextView foodProteinText = (TextView) resultView.findViewById(R.id.foodProtein);
		foodProteinText.setText(String.valueOf(currentFood.getProtein())+" g");
		
		TextView foodSodiumText = (TextView) resultView.findViewById(R.id.foodSodium);
		foodSodiumText.setText(String.valueOf(currentFood.getSodium())+" mg");
		
		return resultView;
	}
}
