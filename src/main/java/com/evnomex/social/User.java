/*
 * Holds one friend as stored by SocialDatabaseHandler and shown by UserListAdapter; every value is
 * set once in the constructor and only read afterwards.
 */
package com.evnomex.social;

public class User {
	private String userPicUrl;
	private String userName;
	private int caloriesBurned;
	private int likes;
	private long fbid;
	private long uid;
	private int liked;
	
	public User(long fbid, long uid, String userPicUrl, String userName, int caloriesBurned, int likes, int liked){
		this.userPicUrl = userPicUrl;
		this.userName = userName;
		this.caloriesBurned = caloriesBurned;
		this.likes = likes;
		this.fbid = fbid;
		this.uid = uid;
		this.liked = liked;
	}

	public long getFbId() {
		return fbid;
	}

	public long getUid() {
		return uid;
	}

	public String getUserPicUrl() {
		return userPicUrl;
	}

	public String getUserName() {
		return userName;
	}

	public int getCaloriesBurned() {
		return caloriesBurned;
	}

	public int getLikes() {
		return likes;
	}


	/**
	 * Returns an int rather than a boolean; UserListAdapter treats exactly 1 as liked.
	 */
	public int isLiked() {
		return liked;
	}


}
