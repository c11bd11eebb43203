/*
 * Stores activity intervals in a local SQLite database and rolls them up into one calorie and step
 * total per local calendar day. Recorded intervals go into activities through updateActivities or
 * optimizeActivities, and user-entered ones go into custom_activities. updateAvgActivityDaily sums
 * both tables for one day into activities_avg, which getCalories, getSteps and getdailyCalories
 * read. fixActivityDailyErrors inserts filler intervals over gaps in a day's activities, and those
 * fillers count toward a day's total only if they are inserted before that day is rolled up. In
 * activities_avg, dirty 0 marks rows not yet handed out: getAvgActivities returns them,
 * updateDirtyActivitiesFlag sets them to 1, and a later roll-up resets that day to 0.
 */
package com.evnomex.tracker;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.evnomex.common.Utilities;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * As a SQLiteOpenHelper, Android calls onCreate when the database file does not exist yet, and
 * onUpgrade when the stored version is lower than DATABASE_VERSION.
 */
public class ActivityDatabaseHandler extends SQLiteOpenHelper {
	/**
	 * Raising this number makes onUpgrade run once on installs that hold a lower version.
	 */
	private static final int DATABASE_VERSION = 7;
	/**
	 * Kept for the SharedPreferences lookup and the calorie rate in fixActivityDailyErrors.
	 */
	Context ctx;
	  // Database Name
	private static final String DATABASE_NAME = "activityManager";
	 
	    public ActivityDatabaseHandler(Context context) {
	        super(context, DATABASE_NAME, null, DATABASE_VERSION);
	        ctx = context;
	    }
	 
	    // Creating Tables
	    @Override
	    public void onCreate(SQLiteDatabase db) {
	    	
	    	// activities has no id column, so readers that use SELECT * find start_timestamp at
	    	// index 0 and end_timestamp at index 1.
	    	String CREATE_ACTIVITIES_TABLE = "CREATE TABLE activities"
	                + " ("
	                + "start_timestamp INTEGER, end_timestamp INTEGER, "
	                + "activityAvg INTEGER, calories REAL DEFAULT 0.0, "
	                + "latitude REAL, longitude REAL, steps INTEGER DEFAULT 0"
	                + ")";
	        db.execSQL(CREATE_ACTIVITIES_TABLE);
	        db.execSQL("CREATE INDEX start_timestamp_idx ON activities(start_timestamp)");
	        db.execSQL("CREATE INDEX end_timestamp_idx ON activities(end_timestamp)");
	        
	        // custom_activities has an autoincrement id at column 0. The rest of this class always
	        // writes its dirty column as 0.
	        CREATE_ACTIVITIES_TABLE = "CREATE TABLE custom_activities"
	                + " ("
	                + "id INTEGER primary key autoincrement, start_timestamp INTEGER, end_timestamp INTEGER, "
	                + "activityAvg INTEGER, calories REAL DEFAULT 0.0, "
	                + "latitude REAL, longitude REAL, "
	                + "activity_type TEXT, "
	                + "dirty INTEGER, "
	                + "steps INTEGER DEFAULT 0 "
	                + ")";
	        db.execSQL(CREATE_ACTIVITIES_TABLE);
	        db.execSQL("CREATE INDEX cust_start_timestamp_idx ON custom_activities(start_timestamp)");
	        db.execSQL("CREATE INDEX cust_end_timestamp_idx ON custom_activities(end_timestamp)");
	        db.execSQL("CREATE INDEX dirty_idx ON custom_activities(dirty)");
	        
	        // activities_avg also starts with id, so getAvgActivities reads start_timestamp at
	        // index 1. updateAvgActivityDaily keeps at most one row per day when it inserts.
	        CREATE_ACTIVITIES_TABLE = "CREATE TABLE activities_avg"
	                + " ("
	                + "id INTEGER primary key autoincrement, start_timestamp INTEGER, end_timestamp INTEGER, "
	                + "activityAvg INTEGER, calories REAL DEFAULT 0.0, "
	                + "latitude REAL, longitude REAL, dirty INTEGER,  steps INTEGER DEFAULT 0"
	                + ")";
	        db.execSQL(CREATE_ACTIVITIES_TABLE);
	        db.execSQL("CREATE INDEX start_timestamp_avg_idx ON activities(start_timestamp)");
	        db.execSQL("CREATE INDEX end_timestamp_avg_idx ON activities(end_timestamp)");
	        db.execSQL("CREATE INDEX dirty_avg_idx ON custom_activities(dirty)");
	        
	    }
	 
	    // Upgrading database
	    @Override
	    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	    	
	    	 final String upgradeQuery1 = "ALTER TABLE activities "
	                + "ADD COLUMN steps INTEGER DEFAULT 0";
	    	 
	    	 final String upgradeQuery2 = "ALTER TABLE custom_activities "
		                + "ADD COLUMN steps INTEGER DEFAULT 0";
	    	 final String upgradeQuery3 = "ALTER TABLE activities_avg "
		                + "ADD COLUMN steps INTEGER DEFAULT 0";
	    	 
	        // Versions before 7 have no steps columns, so an upgrade from any of them adds them.
	        if (oldVersion < 7) {
	        	// SQLite fills the new column with the DEFAULT 0 for rows that already exist, so
	        	// older rows sum as zero steps, not NULL.
	        	db.execSQL(upgradeQuery1);
	        	db.execSQL(upgradeQuery2);
	        	db.execSQL(upgradeQuery3);
	        }
	    }
	    
	 // Inserting dirty activities into the local table
	    public void updateActivities(ArrayList<HashMap<String, String>> activities){
	    	// Each map must hold a status key. Maps marked dirty must also hold parseable
	    	// start_timestamp, end_timestamp, activityAvg and calories strings, plus a steps key.
	    	SQLiteDatabase db = this.getWritableDatabase();	 
	        HashMap<String, String> tmpMap ;
	        for(int i = 0; i < activities.size(); ++i ) {
	        	tmpMap = new HashMap<String, String>();
	        	tmpMap = activities.get(i);
	        	
	        	// Maps whose status is anything other than "dirty", such as the "clean" maps from
	        	// getActivities, are skipped, so passing a read list back in inserts nothing
	        	// twice.
	        	if (tmpMap.get("status").equals("dirty")) {
	        		ContentValues values = new ContentValues();
			        values.put("start_timestamp", Long.parseLong(tmpMap.get("start_timestamp")));
			        values.put("end_timestamp", Long.parseLong(tmpMap.get("end_timestamp")));
			        values.put("activityAvg", Integer.parseInt(tmpMap.get("activityAvg")));
			        values.put("calories", Float.parseFloat(tmpMap.get("calories")));
			        // The text "null", which String.valueOf gives for a missing value, and the
			        // empty string both leave steps unset, so the column default 0 is stored.
			        if (!tmpMap.get("steps").equals("null") && !tmpMap.get("steps").equals("")) {
			        	values.put("steps", Integer.parseInt(tmpMap.get("steps")));
			        }
			        // Inserting Row
			        db.insert("activities", null, values);
			        
	        	}
	        }
	        
			// All inserts run without a transaction, so rows inserted before a parse exception
			// stay in the table.
			db.close();
	    }
	    
	 // Getting All activities
	    ArrayList<HashMap<String, String>> getActivities(long timestamp, boolean openEnd) {
	        ArrayList<HashMap<String, String>> activities = new ArrayList<HashMap<String, String>>();
	        SQLiteDatabase db = this.getReadableDatabase();
	        long end_timestamp;
	        
	        // With openEnd the window runs up to the current time. Otherwise it covers one day of
	        // 86400000 ms from timestamp.
	        if (openEnd == true) {
	        	end_timestamp = System.currentTimeMillis();
	        }else{
	        	end_timestamp = timestamp + 86400000L;
	        }
	        
	        // A row matches if it starts or ends at or after timestamp and starts before the
	        // window end. For example, with timestamp at midnight, a row from 23:50 to 00:10 is
	        // included because its end lies inside the window.
	        Cursor cursor = db.rawQuery("SELECT * FROM activities WHERE  (start_timestamp >= " + String.valueOf(timestamp) + " OR end_timestamp >= " + String.valueOf(timestamp) + " )  AND start_timestamp < " + String.valueOf(end_timestamp)  , null);
            float totalCal = 0;
	        if (cursor.moveToFirst()) {
	            do {
	                HashMap<String, String> map =  new HashMap<String, String>();
	                // Columns are read by position: start, end, activityAvg and calories. steps is
	                // not returned, and a NULL column becomes the text "null".
	                map.put("start_timestamp", String.valueOf(cursor.getString(0)));
	                map.put("end_timestamp", String.valueOf(cursor.getString(1)));
	                map.put("activityAvg", String.valueOf(cursor.getString(2)));
	                map.put("calories", String.valueOf(cursor.getString(3)));
	                map.put("status", "clean");
	                activities.add(map);
	                totalCal = totalCal + Float.valueOf(cursor.getString(3)).floatValue();
	            } while (cursor.moveToNext());
	        }
	        
	        cursor.close();
	        db.close();
	        return activities;
	    }
	    
	  public float getCalories(long timestamp) {
		  
		  // Sums the activities_avg rows whose start falls in [timestamp, timestamp + one day),
		  // which matches the rows that updateAvgActivityDaily writes when timestamp is that day's
		  // local midnight.
		  long end_timestamp = timestamp + 86400000L;
	        SQLiteDatabase db = this.getReadableDatabase();
	        
	        Cursor cursor = db.rawQuery("SELECT sum(calories) FROM activities_avg WHERE start_timestamp >= " 
	        		+ String.valueOf(timestamp) + " AND start_timestamp < " + String.valueOf(end_timestamp)  , null);
	        float result = 0;
	        if (cursor.moveToFirst()) {
	        	result = cursor.getFloat(0);
	        }
	        cursor.close();
	        db.close();
	        return result;
	    } 
	  
	  public int getSteps(long timestamp) {
		  
		  long end_timestamp = timestamp + 86400000L;
	        SQLiteDatabase db = this.getReadableDatabase();
	        
	        // Same one-day window as getCalories, summing the steps column instead.
	        Cursor cursor = db.rawQuery("SELECT sum(steps) FROM activities_avg WHERE start_timestamp >= " 
	        		+ String.valueOf(timestamp) + " AND start_timestamp < " + String.valueOf(end_timestamp)  , null);
	        int result = 0;
	        if (cursor.moveToFirst()) {
	        	result = cursor.getInt(0);
	        }
	        cursor.close();
	        db.close();
	        return result;
	    } 
	  /**
	   * Every map must hold parseable start_timestamp, end_timestamp, activityAvg and calories
	   * strings. Its status is ignored, so each supplied map is inserted.
	   */
	  public void optimizeActivities(ArrayList<HashMap<String, String>> activities, long startTimestamp, long lastTimeStamp){
	    	SQLiteDatabase db = this.getWritableDatabase();

	        try {
	            db.beginTransaction();
	            // replace the activities of the given range with the supplied list
	        	db.delete("activities", "start_timestamp >= " + startTimestamp + " AND end_timestamp <= " + lastTimeStamp , null);
	        	for(int i = 0; i < activities.size(); ++i ) {
	        		HashMap<String, String> tmpMap = new HashMap<String, String>();
		        	tmpMap = activities.get(i);
		        	
	        		ContentValues values = new ContentValues();
				        values.put("start_timestamp", Long.parseLong(tmpMap.get("start_timestamp")));
				        values.put("end_timestamp", Long.parseLong(tmpMap.get("end_timestamp")));
				        values.put("activityAvg", Integer.parseInt(tmpMap.get("activityAvg")));
				        values.put("calories", Float.parseFloat(tmpMap.get("calories")));
				        // Replacement rows keep the steps of the supplied list.
				        values.put("steps", tmpMap.get("steps"));
				        // Inserting Row
				        db.insert("activities", null, values);
	        	}

	            // Reached only when the delete and every insert ran without a SQLException.
	            db.setTransactionSuccessful();
	        } catch(SQLException ex) {
	        	
	        } finally {
	            // If setTransactionSuccessful was not reached, endTransaction rolls back the
	            // delete together with all inserts, so the table keeps its previous rows.
	            db.endTransaction();
	        }
	        db.close();
	    }
	 
	 /**
	  * Empties only the activities table. custom_activities and the daily totals in activities_avg
	  * are left as they are.
	  */
	 public void cleantables() {
		 SQLiteDatabase db = this.getWritableDatabase();
		 
	        try {
	            db.beginTransaction();
	        	db.delete("activities", null, null);
	            db.setTransactionSuccessful();
	        } catch(SQLException ex) {
	        } finally {
	            db.endTransaction();
	        }
	        db.close();
	 }
	 
	// Adding new custom activities
	    public void addCustomActivity(HashMap<String, String> map) {
	        // Unlike updateActivities, steps must be a parseable integer here, and "null" throws.
	        // The row gets its id from the autoincrement column.
	        SQLiteDatabase db = this.getWritableDatabase();
	        ContentValues values = new ContentValues();
	        values.put("start_timestamp", Long.parseLong(map.get("start_timestamp"))); // Start timestamp
	        values.put("end_timestamp", Long.parseLong(map.get("end_timestamp")));
	        values.put("activityAvg",  Integer.parseInt(map.get("activityAvg")));
	        values.put("calories",  Float.parseFloat(map.get("calories")));

	        values.put("activity_type",  map.get("activity_type"));
	        values.put("steps", Integer.parseInt(map.get("steps")));
	        
	        values.put("dirty",  0);
	        
	        // Inserting Row
	        db.insert("custom_activities", null, values);
	        db.close(); // Closing database connection
	    }
	    
	    
	    /**
	     * Returns id, times, activityAvg, calories and activity_type as strings. steps is not
	     * read.
	     */
	    public ArrayList<HashMap<String, String>> getCustomActivities(long timestamp, boolean openEnd) {
	        ArrayList<HashMap<String, String>> activities = new ArrayList<HashMap<String, String>>();
	        SQLiteDatabase db = this.getReadableDatabase();
	        long end_timestamp;
	        
	        if (openEnd == true) {
	        	end_timestamp = System.currentTimeMillis();
	        }else{
	        	end_timestamp = timestamp + 86400000L;
	        }
	        
	        // Matches on start time only, so a custom activity that starts before timestamp is
	        // excluded even if it ends inside the window.
	        Cursor cursor = db.rawQuery("SELECT id, start_timestamp, end_timestamp, activityAvg, calories, activity_type FROM custom_activities WHERE start_timestamp >= " 
	        		+ String.valueOf(timestamp) + " AND start_timestamp < " + String.valueOf(end_timestamp)  , null);
	        if (cursor.moveToFirst()) {
	            do {
	                HashMap<String, String> map =  new HashMap<String, String>();
	                map.put("id",String.valueOf(cursor.getString(0)));
	                map.put("start_timestamp", String.valueOf(cursor.getString(1)));
	                map.put("end_timestamp", String.valueOf(cursor.getString(2)));
	                map.put("activityAvg", String.valueOf(cursor.getString(3)));
	                map.put("calories", String.valueOf(cursor.getString(4)));
	                map.put("activity_type", String.valueOf(cursor.getString(5)));
	                activities.add(map);
	            } while (cursor.moveToNext());
	        }
	        
	        cursor.close();
	        db.close();
	        return activities;
	    } 
	    
	    // Daily calorie sums for the eight days before the context date and that date itself
	    public ArrayList<HashMap<String, String>> getdailyCalories() {
	        ArrayList<HashMap<String, String>> activities = new ArrayList<HashMap<String, String>>();
	        SQLiteDatabase db = this.getReadableDatabase();
	        // SimpleDateFormat parses in the default time zone, so date is local midnight of the
	        // context day. If parsing fails, the current time is used instead.
	        String requiredDate = Utilities.getDateContext(1);
	         Date date;
			try {
				date = new SimpleDateFormat("yyyy-MM-dd").parse(requiredDate);
			} catch (ParseException e) {
				e.printStackTrace();
				Calendar c = Calendar.getInstance();
				date = c.getTime();
			}
				
	        // 691200000 ms is eight days of 86400000 ms, so the window runs from eight days before
	        // the context midnight to the end of the context day: nine days in all.
	        long start_timeStamp = date.getTime() - 691200000L;
	        long end_timeStamp = date.getTime() + 86400000L;
	        
	        // Rows are grouped by their start time converted from milliseconds to local
	        // yyyy-MM-dd, giving one sum per day that has rows. Days with no rows are absent from
	        // the result.
	        Cursor cursor = db.rawQuery("select strftime('%Y-%m-%d', start_timestamp/1000, 'unixepoch', 'localtime') as activityDate, SUM(calories) from activities_avg WHERE start_timestamp >= " 
	        		+ String.valueOf(start_timeStamp) + " AND start_timestamp < " + String.valueOf(end_timeStamp)  + " group by activityDate", null);
	        if (cursor.moveToFirst()) {
	            do {
	                HashMap<String, String> map =  new HashMap<String, String>();
	                map.put("date", String.valueOf(cursor.getString(0)));
	                map.put("val", String.valueOf(cursor.getString(1)));
	                activities.add(map);
	            } while (cursor.moveToNext());
	        }
	        
	        cursor.close();
	        db.close();
	        return activities;
	    } 
	    
	    /**
	     * Returns an empty map when no row has this id.
	     */
	    public HashMap<String, String> getIndCustomActivities(int id) {
	        SQLiteDatabase db = this.getReadableDatabase();
	        HashMap<String, String> map =  new HashMap<String, String>();
	        
	        Cursor cursor = db.rawQuery("select id, start_timestamp, end_timestamp, activityAvg, calories, activity_type  from custom_activities WHERE id =" + id, null);
	        
	        if (cursor.moveToFirst()) {
	        	map.put("id", String.valueOf(cursor.getString(0)));
                map.put("start_timestamp", String.valueOf(cursor.getString(1)));
                map.put("end_timestamp", String.valueOf(cursor.getString(2)));
                map.put("activityAvg", String.valueOf(cursor.getString(3)));
                map.put("calories", String.valueOf(cursor.getString(4)));
                map.put("activity_type", String.valueOf(cursor.getString(5)));
	        }
	        
	        cursor.close();
	        db.close();
	        return map;
	    }
	    
	    public void updateCustomActivity(HashMap<String, String> map) {
	        SQLiteDatabase db = this.getWritableDatabase();
	        ContentValues values = new ContentValues();
	        
	        // The map must hold a parseable id. If no row has it, update changes nothing.
	        String strFilter = "id = " + Integer.parseInt(map.get("id"));
	        values.put("start_timestamp", Long.parseLong(map.get("start_timestamp"))); // Start timestamp
	        values.put("end_timestamp", Long.parseLong(map.get("end_timestamp")));
	        values.put("activityAvg",  Integer.parseInt(map.get("activityAvg")));
	        values.put("calories",  Float.parseFloat(map.get("calories")));

	        values.put("activity_type",  map.get("activity_type"));
	        // steps is written as the map's string, and SQLite's column affinity stores a numeric
	        // string as an integer. A missing key stores NULL.
	        values.put("steps", map.get("steps"));
	        
	        values.put("dirty",  0);
	        
	        // Updating Row
	        db.update("custom_activities",values, strFilter, null);
	        db.close(); // Closing database connection
	    }
	    
	    public void deleteCustomActivity(int id) {
	    	SQLiteDatabase db = this.getWritableDatabase();
	        // Deleting an id that does not exist removes nothing and raises no error.
	        db.delete("custom_activities", "id=" + id, null);
	        db.close(); // Closing database connection
	    }
	    
	    public void updateAvgActivity() {
	    	// Rolls up the days that Utilities.getDateContext returns for 0 and for 1.
	    	updateAvgActivityDaily(0);
	    	updateAvgActivityDaily(1);
	    }
	    
	    public void updateAvgActivityDaily(int i) {
	    	
	    	String requiredDate = Utilities.getDateContext(i);
	        Date date;
			try {
				date = new SimpleDateFormat("yyyy-MM-dd").parse(requiredDate);
			} catch (ParseException e) {
				e.printStackTrace();
				Calendar c = Calendar.getInstance();
				date = c.getTime();
			}
	        // The day window is [local midnight, local midnight + 86400000 ms), matched on
	        // start_timestamp only.
	        long start_timeStamp = date.getTime();
	        long end_timeStamp = date.getTime() + 86400000L;
	        SQLiteDatabase db = this.getWritableDatabase();
	        
	        float calories = 0;
	        int steps = 0;
	        // Sums from both tables are added. For example, 120.5 calories and 3000 steps in
	        // activities plus 80 and 500 in custom_activities give 200.5 and 3500.
	        Cursor cursor = db.rawQuery("SELECT sum(calories), sum(steps) FROM activities WHERE start_timestamp >= " 
	        		+ String.valueOf(start_timeStamp) + " AND start_timestamp < " + String.valueOf(end_timeStamp)  , null);
	        if (cursor.moveToFirst()) {
	            calories = cursor.getFloat(0);
	            steps = cursor.getInt(1);
	        }
	        cursor.close();
	        cursor = db.rawQuery("SELECT sum(calories), sum(steps) FROM custom_activities WHERE start_timestamp >= " 
	        		+ String.valueOf(start_timeStamp) + " AND start_timestamp < " + String.valueOf(end_timeStamp)  , null);
	        if (cursor.moveToFirst()) {
	            calories = calories + cursor.getFloat(0);
	            steps = steps + cursor.getInt(1);
	        }
	        cursor.close();
	        
	        // This query only checks whether the day already has a row. Its columns are not read.
	        cursor = db.rawQuery("SELECT * FROM activities_avg WHERE start_timestamp >= " 
	        		+ String.valueOf(start_timeStamp) + " AND start_timestamp < " + String.valueOf(end_timeStamp)  , null);
	        if (cursor.moveToFirst()) {
	        	
	        	String strFilter = "start_timestamp >= " + String.valueOf(start_timeStamp) + " AND start_timestamp < " + String.valueOf(end_timeStamp) ;
	        	ContentValues values = new ContentValues();
	        	values.put("calories",  calories);
	        	values.put("steps", steps);
	        	values.put("dirty",  0);
	            // Overwrites calories and steps of every activities_avg row starting in the day
	            // and sets dirty to 0, so getAvgActivities returns the day again.
	            db.update("activities_avg",values, strFilter, null);
	        }else {
	        	ContentValues values = new ContentValues();
	        	
	        	values.put("start_timestamp", start_timeStamp);
	        	values.put("end_timestamp", end_timeStamp);
	        	values.put("activityAvg", 0);
	        	values.put("calories",  calories);
	        	values.put("steps",  steps);
	        	values.put("dirty",  0);
	            // First roll-up for this day: a new row spans exactly the day and stores
	            // activityAvg 0.
	            db.insert("activities_avg",null, values);
	        }
	        
	        cursor.close();
	        db.close(); // Closing database connection
	    }
	    
	    public void cleanActivityTable() {
	    	// keep only the last three days
	    	long timeStamp =  (System.currentTimeMillis() - 259200000L);
	    	SQLiteDatabase db = this.getWritableDatabase();
	        db.delete("activities", "start_timestamp < " + timeStamp, null);
	        db.close(); // Closing database connection
	    }
	    
	    
	 // Getting db movement average activities
	    ArrayList<HashMap<String, String>> getAvgActivities() {
	        ArrayList<HashMap<String, String>> activities = new ArrayList<HashMap<String, String>>();
	        SQLiteDatabase db = this.getReadableDatabase();
	        
	        // Only rows not yet flagged by updateDirtyActivitiesFlag are returned.
	        Cursor cursor = db.rawQuery("SELECT * FROM activities_avg WHERE dirty = 0" , null);
	 
	        // looping through all rows and adding to list
	        if (cursor.moveToFirst()) {
	            do {
	                HashMap<String, String> map =  new HashMap<String, String>();
	                // Indices start at 1 because column 0 is id. steps is not returned.
	                map.put("start_timestamp", String.valueOf(cursor.getString(1)));
	                map.put("end_timestamp", String.valueOf(cursor.getString(2)));
	                map.put("activityAvg", String.valueOf(cursor.getString(3)));
	                map.put("calories", String.valueOf(cursor.getString(4)));
	                map.put("status", "clean");
	                activities.add(map);
	            } while (cursor.moveToNext());
	        }
	        
	        cursor.close();
	        db.close();
	        return activities;
	    }
	    
	    public void updateDirtyActivitiesFlag() {
	    	SQLiteDatabase db = this.getReadableDatabase();
	        // Flags every row that getAvgActivities would currently return. Calling this after
	        // getAvgActivities keeps those rows from being returned again until a roll-up resets
	        // them.
	        String strFilter = "dirty = 0";
        	ContentValues args = new ContentValues();
        	args.put("dirty",  1);
            db.update("activities_avg",args, strFilter, null);
            db.close();
	    }
	    
public void fixActivityErrors() {
	    	// Fills gaps for the day of context 0 and then for the day of context 1. Each call
	    	// reads, closes and then inserts on its own.
	    	fixActivityDailyErrors(0);
	    	
	    	fixActivityDailyErrors(1);
	    }
	    
	 // Fills gaps of more than a minute between recorded activities with lying-down entries
	 private void fixActivityDailyErrors(int i) {
	    	
	    	 SharedPreferences serverSyncPref = ctx.getSharedPreferences("ServerSyncPref", Context.MODE_MULTI_PROCESS);
			 // The install time is stored as a string. If it is absent, the default "0" keeps the
			 // day start as the reference.
			 long installTimestamp = Long.parseLong(serverSyncPref.getString("installTimestamp", "0"));
			 long start_timeStamp; long end_timeStamp; long new_start_time_stamp; long new_end_time_stamp; long minDiff;
			 HashMap<String, String> map;
			 ArrayList<HashMap<String, String>> activities = new ArrayList<HashMap<String, String>>();
	    	String requiredDate = Utilities.getDateContext(i);
	        Date date;
			try {
				date = new SimpleDateFormat("yyyy-MM-dd").parse(requiredDate);
			} catch (ParseException e) {
				e.printStackTrace();
				Calendar c = Calendar.getInstance();
				date = c.getTime();
			}
				
	        start_timeStamp = date.getTime();
	        end_timeStamp = date.getTime() + 86400000L;
	        
	        SQLiteDatabase db = this.getWritableDatabase();
	        
	        // The query uses the full calendar day even when the install time moves the reference
	        // start later below.
	        Cursor cursor = db.rawQuery("SELECT * FROM activities WHERE start_timestamp >= " 
	        		+ String.valueOf(start_timeStamp) + " AND start_timestamp < " + String.valueOf(end_timeStamp) + " ORDER BY start_timestamp", null);
	        
	        // Before the install time nothing could be recorded, so the leading gap is measured
	        // from the install time rather than from midnight.
	        if (installTimestamp > start_timeStamp) {
	        	start_timeStamp = installTimestamp;
        	}
	        
	        HashMap<String, String> tmpMap;
	        tmpMap = new HashMap<String, String>();
	        // The reference interval starts with zero length at the reference start. Its end is
	        // what the next row's start is compared with.
	        tmpMap.put("start_timestamp", String.valueOf(start_timeStamp));
            tmpMap.put("end_timestamp", String.valueOf(start_timeStamp));
            
            int activityAvg = 1;
            
            // Per-minute calorie rate for activityAvg 1, multiplied below by the whole minutes of
            // each gap.
            float calories = Utilities.get_activity_calories(activityAvg, ctx);
	        
	        if (cursor.moveToFirst()) {
	            do {
	            	
	            	// A gap is filled only when the next row starts more than one minute (60000
	            	// ms) after the reference end. Each row is compared with the row before it in
	            	// start order. Overlapping rows give a negative difference and are skipped.
	            	if ((Long.parseLong(cursor.getString(0)) - Long.parseLong(tmpMap.get("end_timestamp")) > 60000L)) {
	            		// The filler begins one second after the reference end and stops one
	            		// second before the next row, so it touches neither row. Example: end
	            		// 10:00:00 and next start 10:05:00 give 10:00:01 to 10:04:59.
	            		new_start_time_stamp = Long.parseLong(tmpMap.get("end_timestamp")) + 1000;
	            		new_end_time_stamp = Long.parseLong(cursor.getString(0)) - 1000;
	            		
	            		
	            		// Example: 298000 ms / 60000 is about 4.97, which Math.round turns into 5
	            		// minutes.
	            		minDiff = Math.round((new_end_time_stamp - new_start_time_stamp)/ 60000.0);
	            		
	            		map =  new HashMap<String, String>();
	            		map.put("start_timestamp", String.valueOf(new_start_time_stamp));
			        	map.put("end_timestamp", String.valueOf(new_end_time_stamp));
			        	map.put("activityAvg", String.valueOf(activityAvg));
			        	map.put("calories",  String.valueOf( minDiff * calories));
			        	map.put("steps", "0");
			        	// Marked dirty so that updateActivities, called at the end, inserts it.
			        	map.put("status", "dirty");
				        activities.add(map);
	            	}
	            	map = null;
	            	// The reference moves to the current row even if that row ends earlier than
	            	// the previous one.
	            	tmpMap.put("start_timestamp", String.valueOf(cursor.getString(0)));
		            tmpMap.put("end_timestamp", String.valueOf(cursor.getString(1)));
	            	
	            } while (cursor.moveToNext());
	            
	            // A trailing filler is added only for a day that has fully passed. A day with no
	            // rows at all gets no filler, because this code runs only inside the moveToFirst
	            // branch.
	            if (Long.parseLong(tmpMap.get("end_timestamp")) < end_timeStamp && end_timeStamp < System.currentTimeMillis() ) {
	            	if ((end_timeStamp - Long.parseLong(tmpMap.get("end_timestamp")) > 60000L)) {
	            		new_start_time_stamp = Long.parseLong(tmpMap.get("end_timestamp")) + 1000;
		        		// The trailing filler ends one second before the next midnight, matching
		        		// the one-second margins of the inner gaps.
		        		new_end_time_stamp = end_timeStamp - 1000;
		        		
		        		minDiff = Math.round((new_end_time_stamp - new_start_time_stamp)/ 60000.0);
		        		
		        		map =  new HashMap<String, String>();
		        		map.put("start_timestamp", String.valueOf(new_start_time_stamp));
				       	map.put("end_timestamp", String.valueOf(new_end_time_stamp));
				        map.put("activityAvg", String.valueOf(activityAvg));
				       	map.put("calories",  String.valueOf( minDiff * calories));
				       	map.put("steps", "0");
				       	map.put("status", "dirty");
					    activities.add(map);
	            	}
	            }
	            
	        }
	        
	        cursor.close();
	        db.close();
	        
	        // The database was closed above. updateActivities opens it again to insert the fillers
	        // without a transaction.
	        if (activities.size() > 0 ) {
	        	updateActivities(activities);
	        }
	    }
}
