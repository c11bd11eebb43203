package com.evnomex.tracker;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The activity entries of one hour of the timeline.
 */
public class HrActivity {
	private ArrayList<HashMap<String, String>> list;

	public HrActivity(ArrayList<HashMap<String, String>> list) {
		this.list = list;
	}

	public ArrayList<HashMap<String, String>> getList() {
		return list;
	}
}
