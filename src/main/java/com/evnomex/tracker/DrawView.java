/*
 * Draws one horizontal bar from x = 100 to x = 400 for each activity map. Its thickness comes from
 * the map's start and end timestamps, and its colour from activityId. Bars are stacked downward
 * without overlapping. setActivityList only swaps the list reference and does not request a
 * redraw.
 */
package com.evnomex.tracker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;

public class DrawView extends View{
	Paint paint = new Paint();
	ArrayList<HashMap<String,String>> list = new ArrayList<HashMap<String,String>>();
	/**
	 * Four shades, from darkest to lightest, chosen by activityId.
	 */
	String[] activityColor = new String[4];
	public DrawView(Context context) {
		super(context);	
		paint.setColor(Color.BLACK);		
		activityColor[0] = "#8F2400";
		activityColor[1] = "#A55033";
		activityColor[2] = "#C79280";
		activityColor[3] = "#E9D3CC";
	}
	public void  setActivityList(ArrayList<HashMap<String,String>> activityList){
		list = activityList;
	}
	@Override 
	public void onDraw(Canvas canvas) {        
		
		long length , start, end;
		float y = 10;
		for(int i=0;i<list.size();i++){
			HashMap<String, String> tmpMap = new HashMap<String, String>();
			tmpMap =  list.get(i);
			
			start = Long.parseLong(tmpMap.get("start_timestamp"),10);
			end = Long.parseLong(tmpMap.get("end_timestamp"),10);
			int activityId = Integer.parseInt(tmpMap.get("activityId"));
			length = end - start;
			paint.setStyle(Paint.Style.STROKE);
			
			// Width is (end - start) / 10 in timestamp units. activityId must be 0–3 to index
			// activityColor. Rows are stacked from y = 10, each below the previous row's stroke.
			paint.setStrokeWidth(length/10);
			paint.setColor(Color.parseColor(activityColor[activityId]));
			// The line is drawn through the stroke's centre so that its top edge sits at y. For
			// example, a span of 200 gives width 20 and a centre at y + 10.
			canvas.drawLine(100, y + paint.getStrokeWidth()/2, 400, y + paint.getStrokeWidth()/2, paint);
			// Advances at least 1 pixel, so zero-length activities still move later rows down.
			y += Math.max(1, paint.getStrokeWidth());
		}
	} 
}
