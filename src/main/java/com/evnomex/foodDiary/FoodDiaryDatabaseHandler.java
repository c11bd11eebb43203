/*
 * Keeps a local food diary in SQLite through SQLiteOpenHelper. food_diary holds logged foods, and
 * other_related_foods holds alternative foods grouped under a diary row's id. Callers add rows one
 * at a time or replace the whole diary, read rows for one date or from a date onward, and total
 * calories per day over a short window. Rows with dirty 0 are returned by getDirtyFoodList until
 * updateDirtyFlag sets them to 1. Each method opens the database through the helper and closes it
 * before returning.
 */
package com.evnomex.foodDiary;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.format.DateFormat;

import com.evnomex.common.Utilities;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class FoodDiaryDatabaseHandler extends SQLiteOpenHelper {
 
	// Database Version
	private static final int DATABASE_VERSION = 5;
 
	// Database Name
	private static final String DATABASE_NAME = "FoodDiaryManager";
    
	/**
	 * Nothing is opened here; onCreate or onUpgrade run on the first getReadableDatabase or
	 * getWritableDatabase call.
	 */
	public FoodDiaryDatabaseHandler(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
 
	// Creating The Tables
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Readers fetch columns by position, so this order is fixed: id 0, food_id 1, title 2,
		// date 3, course_id 4, calories to sodium 5 to 8, company_name 15, dirty 16, unit 21, qty
		// 22.
		String CREATE_FOOD_DIARY = "CREATE TABLE food_diary ("
				+ "id INTEGER primary key autoincrement, "
				+ "food_id INTEGER, "
				+ "title TEXT, "
				+ "date TEXT, "
				+ "course_id INTEGER, "
				+ "calories INTEGER, "
				+ "fiber INTEGER, "
				+ "protein INTEGER, "
				+ "sodium INTEGER, "
				+ "carb INTEGER, "
				+ "chol INTEGER, "
				+ "sat_fat INTEGER, "
				+ "fat INTEGER, "
				+ "vit_a INTEGER, "
				+ "calcium INTEGER, "
				+ "company_name TEXT, "
				+ "dirty INTEGER, "
				+ "modified INTEGER, "
				+ "Sugars INTEGER, "
				+ "vit_c INTEGER, "
				+ "iron INTEGER, "
				+ "unit TEXT, "
				+ "qty REAL)";
		db.execSQL(CREATE_FOOD_DIARY);
		
		
		//create indexes
		db.execSQL("CREATE INDEX foodId_indx ON food_diary(food_id)");
		db.execSQL("CREATE INDEX date_indx ON food_diary(date)");
		db.execSQL("CREATE INDEX dirty_indx ON food_diary(dirty)");
		
		// Same layout without dirty, so later positions shift down by one: modified is 16, unit 20
		// and qty 21. id is not a key here; it repeats for every alternative of one diary row.
		String CREATE_RELATED_FOODS_TABLE = "CREATE TABLE other_related_foods ("
				+ "id INTEGER, "
				+ "food_id INTEGER, "
				+ "title TEXT, "
				+ "date TEXT, "
				+ "course_id INTEGER, "
				+ "calories INTEGER, "
				+ "fiber INTEGER, "
				+ "protein INTEGER, "
				+ "sodium INTEGER, "
				+ "carb INTEGER, "
				+ "chol INTEGER, "
				+ "sat_fat INTEGER, "
				+ "fat INTEGER, "
				+ "vit_a INTEGER, "
				+ "calcium INTEGER, "
				+ "company_name TEXT, "
				+ "modified INTEGER, "
				+ "Sugars INTEGER, "
				+ "vit_c INTEGER, "
				+ "iron INTEGER, "
				+ "unit TEXT, "
				+ "qty REAL"+" )";
		db.execSQL(CREATE_RELATED_FOODS_TABLE);
		
		//create indexes
		db.execSQL("CREATE INDEX fid_indx ON other_related_foods(food_id)");
		// id and food_id are indexed for the lookups in getRelatedFoodList, deleteFoodRecord and
		// updateOtherRelatedFood.
		db.execSQL("CREATE INDEX id_indx ON other_related_foods(id)");
	}
 
	// Upgrading database
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
 
		// Drop older table if exist
		db.execSQL("DROP TABLE IF EXISTS food_diary");
		// Any upgrade drops both tables and rebuilds them, discarding all stored rows rather than
		// migrating them.
		db.execSQL("DROP TABLE IF EXISTS other_related_foods");
 
		// Create tables again
		onCreate(db);
	}
	/**
	 * All CRUD(Create, Read, Update, Delete) Operations
	 */

	// Adding new food
	public long addFood(HashMap<String,String> foodMap) {
		SQLiteDatabase db = this.getWritableDatabase();
 
		// Only these twelve columns are written; carb, chol, fat and the other extra columns stay
		// NULL.
		ContentValues values = new ContentValues();
		// Each numeric key must hold an integer string; a missing key or a value like "1.5" throws
		// NumberFormatException before anything is written.
		values.put("food_id", Long.parseLong(foodMap.get("food_id"))); // food ID
		values.put("title", foodMap.get("title")); // food Name
		values.put("date", foodMap.get("date")); // food Date
		values.put("course_id", Integer.parseInt(foodMap.get("course_id"))); // course_id
		values.put("calories", Integer.parseInt(foodMap.get("calories"))); // calories
		values.put("fiber", Integer.parseInt(foodMap.get("fiber"))); // fiber
		values.put("protein", Integer.parseInt(foodMap.get("protein"))); // protein
		values.put("sodium", Integer.parseInt(foodMap.get("sodium"))); // sodium
		values.put("dirty", Integer.parseInt(foodMap.get("dirty"))); // dirty
		values.put("company_name", foodMap.get("company_name")); // company_name
		// qty goes in as a whole number even though the column is REAL, so "2" is stored as 2.0.
		values.put("qty", Integer.parseInt(foodMap.get("qty"))); // qty
		values.put("unit", foodMap.get("unit")); // unit
		// insert yields the new row id, or -1 when the row could not be stored.
		long val =0;
		// Inserting Row
		val = db.insert("food_diary", null, values);
		
		db.close(); // Closing database connection		
		return val;
	}
	 
	//Get All food based on date or selected date range
	public List<FoodNutrients> getFoodList(String date,boolean rangeSelection) {
		List<FoodNutrients> foodList = new ArrayList<FoodNutrients>();
		
		SQLiteDatabase db = this.getReadableDatabase();
		String operator;
		// With rangeSelection, rows dated on or after date are returned, otherwise only that exact
		// date; the text comparison follows the calendar for yyyy-MM-dd strings.
		if (rangeSelection == true){
			operator = " >= ";
		}else{
			operator = " = ";
		}
		String selectQuery = "SELECT * FROM food_diary WHERE date " + operator + " ?";
 
		Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(date) });
  
		if (cursor.moveToFirst()) {
			do {
				// qty arrives as text such as "2.5"; parsing it as a float and casting truncates
				// it to 2.
				int qty = (int) Float.parseFloat(cursor.getString(22));
				// Column 16 feeds the dirty argument and column 21 the unit; every parsed column
				// must be non-NULL, which the writers in this class ensure.
				FoodNutrients foodnutrients = new FoodNutrients(Integer.parseInt(cursor.getString(0)), Long.parseLong(cursor.getString(1)), String.valueOf(cursor.getString(2)), String.valueOf(cursor.getString(3)), Integer.parseInt(cursor.getString(4)), Integer.parseInt(cursor.getString(5)), Integer.parseInt(cursor.getString(6)), Integer.parseInt(cursor.getString(7)), Integer.parseInt(cursor.getString(8)), Integer.parseInt(cursor.getString(16)), String.valueOf(cursor.getString(15)),qty,String.valueOf(cursor.getString(21))); 
				foodList.add(foodnutrients);
			   } while (cursor.moveToNext());
		}
		cursor.close();
		db.close();

		return foodList;
	}
	
	//Get All dirty food from the diary
	public List<FoodNutrients> getDirtyFoodList() {
		List<FoodNutrients> foodList = new ArrayList<FoodNutrients>();
		
		SQLiteDatabase db = this.getReadableDatabase();

		// Despite the name, 0 marks rows waiting for the upload in diaryUpdateToserver;
		// updateSelectedFood and any writer passing dirty 0 put rows here.
		String selectQuery = "SELECT * FROM food_diary WHERE dirty = 0" ;
		Cursor cursor = db.rawQuery(selectQuery, null);
  
		if (cursor.moveToFirst()) {
			do {
				int qty = (int) Float.parseFloat(cursor.getString(22));
				FoodNutrients foodnutrients = new FoodNutrients(Integer.parseInt(cursor.getString(0)), Long.parseLong(cursor.getString(1)), String.valueOf(cursor.getString(2)), String.valueOf(cursor.getString(3)), Integer.parseInt(cursor.getString(4)), Integer.parseInt(cursor.getString(5)), Integer.parseInt(cursor.getString(6)), Integer.parseInt(cursor.getString(7)), Integer.parseInt(cursor.getString(8)), Integer.parseInt(cursor.getString(16)), String.valueOf(cursor.getString(15)), qty, String.valueOf(cursor.getString(21))); 
				foodList.add(foodnutrients);
			   } while (cursor.moveToNext());
		}
		cursor.close();
		db.close();

		return foodList;
	}
	
	//set the dirty flag to 1 on all rows where it is 0
	public void updateDirtyFlag(){
		// Flags every row still at 0 when called, not only those an earlier getDirtyFoodList
		// returned.
		SQLiteDatabase db = this.getReadableDatabase();
		String strFilter = "dirty = 0";
		ContentValues args = new ContentValues();
		args.put("dirty", 1);
		db.update("food_diary", args, strFilter, null);
		db.close();
	}
	
	/**
	 * Empties food_diary only; on SQLException the transaction ends unmarked, so nothing is
	 * deleted and the error is dropped.
	 */
	public void cleantables() {
		SQLiteDatabase db = this.getWritableDatabase();
		try {
			db.beginTransaction();
			db.delete("food_diary", null, null);
			db.setTransactionSuccessful();
		} catch (SQLException e) {
			//do Nothing
		 } finally {
			db.endTransaction();
		}
		db.close();
	}
	
	/**
	 * The delete and all inserts commit together; an SQLException rolls them all back, keeping the
	 * old rows. An empty list simply clears the table.
	 */
	public void diaryBulkUpdate(List<FoodNutrients> foodList){
		SQLiteDatabase db = this.getWritableDatabase();
		try{
				db.beginTransaction();
				// delete all rows first
				db.delete("food_diary", null, null);
				for(int i=0; i<foodList.size(); i++){
					FoodNutrients food = foodList.get(i);
					// id is not put, so each row gets a fresh autoincrement id instead of
					// food.getId().
					ContentValues values = new ContentValues();
					values.put("food_id", food.getFoodId()); // food ID
					values.put("title", food.getFoodName()); // food Name
					values.put("date", food.getDate()); // food Date
					values.put("course_id", food.getcourseId()); // course_id
					values.put("calories", food.getCalories()); // calories
					values.put("fiber", food.getFiber()); // fiber
					values.put("protein", food.getProtein()); // protein
					values.put("sodium", food.getSodium()); // sodium
					values.put("dirty", food.getDirty()); // dirty
					values.put("company_name", food.getCompanyName()); // company_name
					values.put("qty", food.getQty()); // qty
					values.put("unit", food.getUnit()); // unit
					
					db.insert("food_diary", null, values);
				}
				db.setTransactionSuccessful();
		} catch (SQLException e) {
            // ignored, the transaction is rolled back
        } finally {
            db.endTransaction();
        }
		db.close();
	}
	
	/**
	 * Appends without deleting first, and the table has no key, so repeating a batch stores
	 * duplicates; each row keeps its given id and starts with modified 0.
	 */
	public void diaryBulkRelatedFoodUpdate(ArrayList<HashMap<String,String>> foodList){
		SQLiteDatabase db = this.getWritableDatabase();
		try{
				db.beginTransaction();
				for(int i=0; i<foodList.size(); i++){
					HashMap<String, String> foodMap = foodList.get(i);
					ContentValues values = new ContentValues();
					// A missing or non-integer value throws NumberFormatException, which escapes
					// the catch but still passes endTransaction, rolling back the batch.
					values.put("id", Integer.parseInt(foodMap.get("id"))); // id
					values.put("food_id", Long.parseLong(foodMap.get("food_id"))); // food ID
					values.put("title", foodMap.get("title")); // food Name
					values.put("date", foodMap.get("date")); // food Date
					values.put("course_id", Integer.parseInt(foodMap.get("course_id"))); // course_id
					values.put("calories", Integer.parseInt(foodMap.get("calories"))); // calories
					values.put("fiber", Integer.parseInt(foodMap.get("fiber"))); // fiber
					values.put("protein", Integer.parseInt(foodMap.get("protein"))); // protein
					values.put("sodium", Integer.parseInt(foodMap.get("sodium"))); // sodium
					values.put("modified", 0);
					values.put("company_name", foodMap.get("company_name")); // company_name
					values.put("qty", Integer.parseInt(foodMap.get("qty"))); // qty
					values.put("unit", foodMap.get("unit")); // unit
					db.insert("other_related_foods", null, values);
				}
				db.setTransactionSuccessful();
		} catch (SQLException e) {
            // ignored, the transaction is rolled back
        } finally {
            db.endTransaction();
        }
		db.close();
	}
	
	/*
	 * Selection related table for similar foods on the basic of same id provided from user initiated foods
	 */
	public List<SimilarFoodNutrients> getRelatedFoodList(int id, long food_id){
		List<SimilarFoodNutrients> foodList = new ArrayList<SimilarFoodNutrients>();
		
		SQLiteDatabase db = this.getReadableDatabase();
		String selectQuery = "SELECT * FROM other_related_foods WHERE id = "+id ;
		Cursor cursor = db.rawQuery(selectQuery, null);
		boolean selected;
		if (cursor.moveToFirst()) {
			do {
				// Exactly the rows whose food_id equals the argument are selected: with food_id
				// 1234, a row holding 1234 gets true and the rest get false.
				if (Long.parseLong(cursor.getString(1)) == food_id){
					selected = true;
				}else{
					selected = false;
				}
				// qty is a REAL column and is read back as e.g. "2.0"
				int qty = (int) Float.parseFloat(cursor.getString(21));
				// Positions follow other_related_foods: column 16 is modified, passed where
				// getFoodList passes dirty, and unit comes from column 20.
				SimilarFoodNutrients foodnutrients = new SimilarFoodNutrients(Integer.parseInt(cursor.getString(0)), Long.parseLong(cursor.getString(1)), String.valueOf(cursor.getString(2)), String.valueOf(cursor.getString(3)), Integer.parseInt(cursor.getString(4)), Integer.parseInt(cursor.getString(5)), Integer.parseInt(cursor.getString(6)), Integer.parseInt(cursor.getString(7)), Integer.parseInt(cursor.getString(8)), Integer.parseInt(cursor.getString(16)), String.valueOf(cursor.getString(15)), qty, String.valueOf(cursor.getString(20)), selected); 
				foodList.add(foodnutrients);
			   } while (cursor.moveToNext());
		}
		cursor.close();
		db.close();

		return foodList;
	}
	
	/**
	 * Removes the diary row and every alternative sharing its id, as two separate deletes outside
	 * a transaction; an unknown id deletes nothing.
	 */
	public void deleteFoodRecord(int id){
		SQLiteDatabase db = this.getWritableDatabase();
		
		db.delete("food_diary", "id="+id, null);
		db.delete("other_related_foods", "id="+id, null);
		
		db.close(); // Closing database connection
	}
	
	public void updateSelectedFood(SimilarFoodNutrients food){
		SQLiteDatabase db = this.getWritableDatabase();
		// Overwrites the diary row whose id is food.getId() with the chosen alternative and resets
		// dirty to 0, so getDirtyFoodList returns that row again.
		String strFilter = "id = "+food.getId();
		ContentValues values = new ContentValues();
		values.put("food_id", food.getFoodId()); // food ID
		values.put("title", food.getFoodName()); // food Name
		values.put("date", food.getDate()); // food Date
		values.put("course_id", food.getcourseId()); // course_id
		values.put("calories", food.getCalories()); // calories
		values.put("fiber", food.getFiber()); // fiber
		values.put("protein", food.getProtein()); // protein
		values.put("sodium", food.getSodium()); // sodium
		values.put("dirty", 0); // dirty
		values.put("company_name", food.getCompanyName()); // company_name
		values.put("qty", food.getQty()); // qty
		values.put("unit", food.getUnit()); // unit
		
		db.update("food_diary", values, strFilter, null);
		db.close();
	}
	
	public void updateOtherRelatedFood(SimilarFoodNutrients food){
		SQLiteDatabase db = this.getWritableDatabase();

		// Matches by food_id, so every alternative with that food_id changes, under any diary row;
		// only the four nutrients and modified are set.
		String strFilter = "food_id = "+food.getFoodId();
		ContentValues values = new ContentValues();
		values.put("calories", food.getCalories()); // calories
		values.put("fiber", food.getFiber()); // fiber
		values.put("protein", food.getProtein()); // protein
		values.put("sodium", food.getSodium()); // sodium
		values.put("modified", 1);
		db.update("other_related_foods", values, strFilter, null);
		db.close();
	}
	
	public ArrayList<HashMap<String,String>> getdailyCalories(){
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		SQLiteDatabase db = this.getReadableDatabase();
		
		String requiredDate = Utilities.getDateContext(1);
		Date date;
		try {
			// The value from Utilities.getDateContext(1) is parsed as yyyy-MM-dd; on failure the
			// current time is used instead.
			date = new SimpleDateFormat("yyyy-MM-dd").parse(requiredDate);
		} catch (ParseException e) {
			e.printStackTrace();
			Calendar c = Calendar.getInstance();
			date = c.getTime();
		}
		// 86400000 ms is one day, and times 8 it still fits in an int. For parsed day D the window
		// runs from D-8 to D+1 inclusive, ten calendar days.
		long start_timeStamp  = date.getTime() - 86400000*8;
		long end_timeStamp = date.getTime() + 86400000;
		
		//Raw Date query formating from java timestamp
		Calendar calDate = Calendar.getInstance();
		calDate.setTimeInMillis(start_timeStamp);
        // The bounds go back to yyyy-MM-dd text so they compare against the stored date strings.
        String fromDate = DateFormat.format("yyyy-MM-dd", calDate).toString();
        calDate.setTimeInMillis(end_timeStamp);
        String toDate = DateFormat.format("yyyy-MM-dd", calDate).toString();
		

		//sum of calories per date within the range
		String selectQuery = "select date, SUM(calories) from food_diary  WHERE date >= '"+fromDate+"' AND date <= '"+toDate+"' group by date";
		
		// Days without entries produce no row, so the list may hold fewer than ten maps, each with
		// the date and the summed calories as text.
		Cursor cursor = db.rawQuery(selectQuery, null);
		  
		if (cursor.moveToFirst()) {
			do {
				HashMap<String, String> newMap = new HashMap<String, String>();
				newMap.put("date", String.valueOf(cursor.getString(0)));
				newMap.put("val", String.valueOf(cursor.getString(1)));
				list.add(newMap);
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return list;
	}
}
