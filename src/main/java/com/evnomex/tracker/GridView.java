/*
 * Renders a day of activity as a grid of 24 hour rows by 12 five-minute columns, with each minute
 * drawn as a slice shaded red by intensity. The first draw after a size change, or after
 * initialDrawingIsPerformed is cleared, paints the lines and every listed span into a cached
 * bitmap. Later draws copy that bitmap and add only the cell set by updateState.
 */
package com.evnomex.tracker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import com.evnomex.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class GridView extends View {

	private static final String TAG = "GridView";
	private int selY;
	private int selX;
	private final Rect selRect = new Rect();
	private float width; // width of one tile
	private float height; // height of one tile
	private int activityAvg;
	private long new_timestamp;
	

	Paint paint = new Paint();
	ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
	Bitmap canvasGrid;
	/**
	 * Callers clear this together with setActivityList so that the next onDraw rebuilds the cache
	 * from the new list.
	 */
	public boolean initialDrawingIsPerformed;

	int[] colors = { 
		getResources().getColor(R.color.high_activity),
		getResources().getColor(R.color.medium_activity),
		getResources().getColor(R.color.low_activity),
		getResources().getColor(R.color.no_activity),
		getResources().getColor(R.color.grid_background)
	};

	public GridView(Context context) {
		super(context);
		
		paint.setColor(Color.BLACK);
	}

	public void setActivityList(ArrayList<HashMap<String, String>> activityList) {
		list = activityList;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Twelve columns and 24 rows fill the view, so a 600x960 view gives 50x40 tiles. Resetting
		// the flag makes the bitmap get rebuilt at the new size.
		width = w / 12f;
		height = h / 24f;
		initialDrawingIsPerformed = false;
		

		super.onSizeChanged(w, h, oldw, oldh);
	}

	/**
	 * Column x is a minute from 0 to 59, so 60 slices span all 12 tiles. For 14:37 with 50x40
	 * tiles each slice is 10 wide, giving the rect (370, 560, 380, 600).
	 */
	private void getRect(int x, int y, Rect rect) {
		//Each tile spans 5 minutes, so split it into one-minute slices
		float recWidth = width/5.0f;
		
		rect.set((int) (x * recWidth), (int) (y * height),
				(int) (x * recWidth + recWidth), (int) (y * height + height));
	}

	@Override
	public void onDraw(Canvas canvas) {

		
		//Skipping generate grid on every second update
		//Since grid is not changing, just update the diff
		if(initialDrawingIsPerformed == false) {
			
			 canvasGrid = Bitmap.createBitmap(
				getWidth(), getHeight(), 
			    Bitmap.Config.ARGB_8888);
			 
			Canvas cacheCanvas = new Canvas(canvasGrid);
		    
		    doInitialDrawing(cacheCanvas); //Initial drawing 
		    canvas.drawBitmap(canvasGrid, 0, 0, new Paint());
		    initialDrawingIsPerformed = true; 
		}
		else {
			canvas.drawBitmap(canvasGrid, 0, 0, new Paint());
			// The live cell goes on the screen canvas, not into the cache. Each frame's bitmap
			// copy therefore erases the previous cell, and alternating values from updateState
			// make it blink.
			doPartialRedraws(canvas);
		}
	}
	
	public void updateState(long tstamp, int actyAvg) {
		this.new_timestamp = tstamp;
		this.activityAvg = actyAvg;
	}

    private void doInitialDrawing(Canvas canvas) {
		
		//Highlight color
    	Paint hilite = new Paint();
    	hilite.setColor(getResources().getColor(R.color.grid_hilite));
    	
    	//Grid border
    	Paint light = new Paint();
    	light.setColor(getResources().getColor(R.color.grid_light));
    	
    	int i;
    	for (i = 0; i < 12; i++) {
			
			//Draw 12 vertical lines to divide in 12 columns
			//Hack to fix border issue drawing lighter and slight hilite lines
    		
    		canvas.drawLine(i * width, 0, i * width, getHeight(), light);
			canvas.drawLine(i * width + 1, 0, i * width + 1, getHeight(), hilite);
		}
    	
    	for (i = 0; i < 24; i++) {
			
			//Draw 24 horizontal lines to divide in 24 rows
    		//Hack to fix border issue drawing lighter and slight hilite lines
    		
			canvas.drawLine(0, i * height, getWidth(), 	i * height, light);
			canvas.drawLine(0, i * height + 1, getWidth(), i * height + 1, hilite);
		}
    	
		Paint hint = new Paint();
		Rect r = new Rect();
		
		
		// Each map holds start_timestamp and end_timestamp in epoch milliseconds and activityAvg
		// as an integer, all as strings. A missing or non-numeric value throws out of the draw.
		for(i=0; i<list.size(); i++) {
			HashMap<String, String> tmpMap = new HashMap<String, String>();
			
			tmpMap = list.get(i);
			
			Date d1 = new Date(Long.parseLong(tmpMap.get("start_timestamp")));
			Date d2 = new Date(Long.parseLong(tmpMap.get("end_timestamp")));
			
		    	Calendar calendar = Calendar.getInstance();

		    	calendar.setTime(d1); 
		    	int start_min = calendar.get(Calendar.MINUTE);
		    	int start_hr = calendar.get(Calendar.HOUR_OF_DAY);
		    	

		    	calendar.setTime(d2); 
		    	int end_min = calendar.get(Calendar.MINUTE);
		    	int end_hr = calendar.get(Calendar.HOUR_OF_DAY);
		    	
		    	// This counts the minutes between local clock times and ignores the date. For
		    	// 09:58 to 10:03 it gives 60 + (3 - 58) = 5, which paints 9:58 through 10:02 but
		    	// not the end minute. An end clock time earlier than the start gives no slices.
		    	int loop_count = (end_hr-start_hr)*60 + (end_min-start_min);
		    	
		    	for(int ii=0; ii<loop_count; ii++) {
		    		
		    		int tmin = start_min + 1;
		    		getRect(start_min, start_hr, r);
		    		hint.setColor(getActivityColor(Integer.parseInt(tmpMap.get("activityAvg"))));
					canvas.drawRect(r, hint);
					
					// After 9:59, tmin reaches 60, so the row moves down to the next hour.
					if(tmin>=60) { start_hr++; tmin = 0;}
					start_min = tmin;		
				}
		}
	}
    
    /**
     * Eight bands set the alpha of a fixed dark red. For example, 4500 falls in the 4000 band and
     * gets alpha 200, and anything under 300 gets 40.
     */
    private int getActivityColor(int activityAvg) {
    	
    	int alpha;
    	
    	if(activityAvg>=5000) {
			alpha = 255;
		}
    	else if(activityAvg>=4000) {
			alpha = 200;
		}
    	else if(activityAvg>=3000) {
			alpha = 150;
		}
    	else if(activityAvg>=2000) {
			alpha = 100;
		}
    	else if(activityAvg>=1000) {
			alpha = 80;
		}
    	else if(activityAvg>=600) {
			alpha = 60;
		}
    	else if(activityAvg>=300) {
			alpha = 50;
		} else {
			alpha = 40;
		}
    	
    	int color = Color.argb(alpha, 150, 0, 0);
    	
		//Red color, alpha changes depending on activityAvg
		return color;
    }
	
    private void doPartialRedraws(Canvas canvas) {
		Paint hint = new Paint();
		Rect r = new Rect();
		
		Date d = new Date(new_timestamp);
		Calendar calendar = Calendar.getInstance();
	    calendar.setTime(d);
	    
		int minute = calendar.get(Calendar.MINUTE);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);

		getRect(minute, hour, r);
		hint.setColor(getActivityColor(activityAvg));
		canvas.drawRect(r, hint);
	}
}
