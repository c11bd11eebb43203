/*
 * Keeps a local copy of the friend list in one SQLite table, one row per User. addFriendsInfo
 * replaces the whole table, getFriendsInfo and get2ndFriendInfo rebuild User objects from rows,
 * and updateLikeCount bumps like counts in place. Each method opens the database and closes it
 * before returning, so no connection is held between calls.
 */
package com.evnomex.social;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class SocialDatabaseHandler extends SQLiteOpenHelper{
	// All Static variables
    // Database Version
    private static final int DATABASE_VERSION = 2;
 
    // Database Name
    private static final String DATABASE_NAME = "SocialManager";
 
    // Friends table name and columns
    private static final String TABLE_FRIENDS = "friends";
    private static final String UID = "uid";
    private static final String FBID = "fbid";
    private static final String USERPICURL = "picture";
    private static final String USERNAME = "full_name";
    private static final String CALORIES = "calories";
    private static final String LIKES = "likes";
    private static final String LIKED = "liked";
    
    public SocialDatabaseHandler(Context context) {
        // Raising DATABASE_VERSION makes onUpgrade drop and rebuild the table, losing every cached
        // row.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Column order must stay fbid, uid, picture, full_name, calories, likes, liked. The
		// readers fetch by position 0 to 6 and pass the values straight to the User constructor in
		// that order.
		String CREATE_FRIENDS_TABLE = "CREATE TABLE " + TABLE_FRIENDS + "("
                + FBID + " INTEGER, " +  UID + " INTEGER, "
                + USERPICURL + " TEXT, " + USERNAME  + " TEXT, " + CALORIES + " INTEGER, "
                + LIKES + " INTEGER, " + LIKED + " INTEGER "+ ") " ;
        db.execSQL(CREATE_FRIENDS_TABLE);
        db.execSQL("CREATE INDEX fbid_indx ON " + TABLE_FRIENDS + "(" + FBID + ")");
        // The uid index serves the WHERE clause of updateLikeCount.
        db.execSQL("CREATE INDEX uid_indx ON " + TABLE_FRIENDS + "(" + UID + ")");
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		 // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_FRIENDS);
        // Create tables again
        onCreate(db);
	}
	
	public void addFriendsInfo(List<User> userArrayList){
		SQLiteDatabase db = this.getWritableDatabase();
        try {
			db.beginTransaction();

			// Deleting inside the transaction makes the table mirror the given list, so an empty
			// list leaves the table empty.
			db.delete(TABLE_FRIENDS, null, null);

			for (int i = 0; i < userArrayList.size(); i++) {
				User user = userArrayList.get(i);
				ContentValues values = new ContentValues();
				values.put(FBID, user.getFbId());
				values.put(UID,user.getUid());
				values.put(USERPICURL, user.getUserPicUrl());
				values.put(USERNAME, user.getUserName());
				values.put(CALORIES, user.getCaloriesBurned());
				values.put(LIKES, user.getLikes());
				// isLiked returns an int, so liked stores whatever number the User holds; the
				// adapter treats 1 as liked.
				values.put(LIKED, user.isLiked());
				db.insert(TABLE_FRIENDS, null, values);
			}

			db.setTransactionSuccessful();
		} catch (SQLException e) {
			// Failed inserts are rolled back when the transaction ends
		} finally {
			// End the transaction.
			db.endTransaction();
		}
		// Close database
		db.close();
	}
	
	public List<User> getFriendsInfo(){
		List<User> userArrayList = new ArrayList<User>();
		
		// Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_FRIENDS;
 
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
 
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                // Each column is read as a string and parsed. Calories, likes and liked are always
                // written from ints, so they parse, while picture and name pass through unparsed.
                userArrayList.add(new User(Long.parseLong(cursor.getString(0)),
                		Long.parseLong(cursor.getString(1)),
                		cursor.getString(2),
                		cursor.getString(3),
                		Integer.parseInt(cursor.getString(4)),
                		Integer.parseInt(cursor.getString(5)),
                		Integer.parseInt(cursor.getString(6))));
            } while (cursor.moveToNext());
        }
 
        // closing connection
        cursor.close();
        db.close();
                
        return userArrayList;
	}
	
	public void updateLikeCount(Long uid){
	      SQLiteDatabase db = this.getReadableDatabase();
	      // Adds one to likes and sets liked to 1 on every row with this uid, so a row at 3 likes
	      // ends at 4. A uid with no row changes nothing.
	      String sql = "UPDATE " + TABLE_FRIENDS + " SET " + LIKES +" = " + LIKES + " + 1 , "+LIKED+" = 1 "+" WHERE "+UID+" = " + uid;
	      db.execSQL(sql);
	      db.close(); 
	   }
	
	public List<User> get2ndFriendInfo(){
		List<User> userArrayList = new ArrayList<User>();
		
		// Select the first two rows
        String selectQuery = "SELECT  * FROM " + TABLE_FRIENDS + " LIMIT 2";
 
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
 
        // keep only the last of those rows
        if (cursor.moveToLast()) {
                userArrayList.add(new User(Long.parseLong(cursor.getString(0)),
                		Long.parseLong(cursor.getString(1)),
                		cursor.getString(2),
                		cursor.getString(3),
                		Integer.parseInt(cursor.getString(4)),
                		Integer.parseInt(cursor.getString(5)),
                		Integer.parseInt(cursor.getString(6))));
        }
 
        // closing connection
        cursor.close();
        db.close();
                
        return userArrayList;
	}

}
