/*
 * Keeps one app-wide integer, the average activity, on the Application object with a getter and
 * setter.
 */
package com.evnomex.common;

import android.app.Application;

public class GlobalVals extends Application{

	private int averageActivity;

	public int getAverageActivity(){
		return averageActivity;
	}
	
	public void setAverageActivity(int averageActivity){
		this.averageActivity=averageActivity;
	}
	
}
