/*
 * Row views cached by ActivityListAdapter so recycled rows skip findViewById lookups.
 */
package com.evnomex.tracker;

import android.widget.FrameLayout;
import android.widget.TextView;

public class ActivityListViewHolder {
	TextView textViewHrs;
	FrameLayout graphFrameLayout;	
	int position;
}
