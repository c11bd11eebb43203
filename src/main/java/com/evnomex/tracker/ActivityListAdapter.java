/*
 * Adapts a list of HrActivity groups to rows that each show an hour label and a GraphView of that
 * group's entries. getView reuses row layouts through ActivityListViewHolder, but builds a new
 * GraphView on every call and puts it in the row's frame, replacing the previous one. The context
 * must be an Activity, since its layout inflater is used.
 */
package com.evnomex.tracker;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evnomex.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ActivityListAdapter extends ArrayAdapter<HrActivity> {

	Context ctx;
	List<HrActivity> activityList;
	List<HrActivity> activityListCustom;
	GraphView graphView;

	public ActivityListAdapter(Context context, List<HrActivity> list,
			List<HrActivity> listCustom) {
		super(context, R.layout.graph_item_view, list);
		ctx = context;
		activityList = list;
		activityListCustom = listCustom;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Activity activity = (Activity) ctx;
		graphView = new GraphView(ctx);
		graphView.setBackgroundColor(Color.WHITE);
		
		View item = convertView;
		ActivityListViewHolder holder = null;
		HrActivity currentActivity;

		if (item == null) {
			item = activity.getLayoutInflater().inflate(R.layout.graph_item_view, parent, false);
			holder = new ActivityListViewHolder();

			holder.textViewHrs = (TextView) item.findViewById(R.id.textViewHrs);
			holder.graphFrameLayout = (FrameLayout) item.findViewById(R.id.graphFrameLayout);

			item.setTag(holder);
		} else {
			holder = (ActivityListViewHolder) item.getTag();
		}

		currentActivity = activityList.get(position);

		// The first entry sets both the label and the graph's date, so every HrActivity must hold
		// at least one entry, as those from ActivityGraph.getHrActivities do; an hour of 9 shows
		// as "9:00", unpadded.
		HashMap<String, String> firstMap = currentActivity.getList().get(0);

		long startTimestamp = Long.parseLong(firstMap.get("start_timestamp"));
		Date d1 = new Date(startTimestamp);

		Calendar calendar = Calendar.getInstance();
		calendar.setTime(d1);

		int startHr = calendar.get(Calendar.HOUR_OF_DAY);

		String hrString = Integer.toString(startHr) + ":00";

		Log.i("Current activity position:", Integer.toString(position));

		holder.textViewHrs.setText(hrString);
		
		// The type and custom lists are empty here, so the graph gets only this hour's raw
		// entries.
		graphView.setActivityList(currentActivity.getList(), new ArrayList<HashMap<String, String>>(),
				new ArrayList<HashMap<String, String>>(), d1);
		holder.graphFrameLayout.removeAllViews();
		holder.graphFrameLayout.addView(graphView);

		return item;
	}

}
