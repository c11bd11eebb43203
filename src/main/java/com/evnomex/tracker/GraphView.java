/*
 * Draws a one-day timeline as a custom Android view, with 48 half-hour rows and hour labels on the
 * left. Per-minute bars grow with the logarithm of each record's activity average, translucent
 * boxes mark custom activities, and a right-hand column shows icons for activity segments. On the
 * first draw the view either reads that day's activity segments from the Google Fit History API in
 * an AsyncTask or takes the type list passed in, then invalidates once data arrives.
 * setActivityList must run before the first draw because drawing reads its lists and date, and
 * updateState adds a live line. Tapping a custom activity box opens AddActivity with that
 * activity's id.
 */
package com.evnomex.tracker;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.result.DataReadResult;
import com.evnomex.AddActivity;
import com.evnomex.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class GraphView extends View {
	public static final String TAG = "Hearty365";
	/**
	 * When true, doPartialRedraws paints the live line with alpha 0, so it is invisible for that
	 * frame.
	 */
	private boolean Beepeffect;
    private Canvas graphCanvas;
    /**
     * One tenth of the view width, set in onSizeChanged; it spaces the vertical grid lines and is
     * subtracted in getLineLength.
     */
    private float width;
	/**
	 * Height of one half-hour row, so one hour spans 2*height pixels; zero until onSizeChanged
	 * runs.
	 */
	private float height;
	private int activityAvg;
	/**
	 * Zero until updateState is called, and onDraw skips the live line while it stays zero.
	 */
	private long new_timestamp;
	private float density;  
	private GoogleApiClient mClient = null;
	
	Paint paint = new Paint();
	ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>(); // for raw data
	/**
	 * Rebuilt on every draw by drawCustomActivities and read by onTouchEvent for hit testing; each
	 * map holds startX, endX, startY and endY as strings plus the activity id.
	 */
	ArrayList<HashMap<String, String>> customActivitiesLocations = new ArrayList<HashMap<String, String>>(); 
	//for right side of the screen, especially location of the custom activity rect so that click event can show the detail of this activity
	ArrayList<HashMap<String, String>> listCustom = new ArrayList<HashMap<String, String>>(); //for custom activity
	ArrayList<HashMap<String, String>> typeList = new ArrayList<HashMap<String, String>>(); //for google fit activity
	/**
	 * Filled either by GetActivityTask or by pointing it at typeList; displayActivityData reads it
	 * once isActivityDataReady is set.
	 */
	ArrayList<HashMap<String, String>> activityList = new ArrayList<HashMap<String, String>>(); //for activity prepared for draw
	Bitmap canvasGrid;
	String[] activityColor = {"#8F2400", "#A55033", "#C79280", "#E9D3CC"};
	
	/**
	 * Makes sure the Fit client is built and the fetch started only on the first onDraw.
	 */
	public boolean initialDrawingIsPerformed = false;
	/**
	 * Set on the AsyncTask worker thread or in googleFitGetActivitiesAndDraw, and checked in each
	 * onDraw to decide whether the right column is drawn.
	 */
	private boolean isActivityDataReady = false;
	Date startDate;
	
	Context ctx;
	
	public GraphView(Context context) {
        super(context);
        paint.setColor(Color.BLACK);
        ctx = context;

        DisplayMetrics dm = ctx.getApplicationContext().getResources().getDisplayMetrics();
        density  = dm.density;
    	// A density below 0.5 is treated as 1.0, so text sizes of 15*density and 16*density stay
    	// readable.
    	if (density < 0.5f) density = 1.0f;
	}
	
	/**
	 * Stores the caller's list references as they are, so later changes by the caller to those
	 * lists show on the next draw.
	 */
	public void setActivityList(ArrayList<HashMap<String, String>> activityList, ArrayList<HashMap<String, String>> activityListCustom, ArrayList<HashMap<String, String>> activityTypeList, Date date ) {
		list = activityList;
		listCustom = activityListCustom;
		typeList = activityTypeList;
		startDate = date;
	}
	
	/**
	 * Records the live sample and requests a redraw, which onDraw finishes through
	 * doPartialRedraws.
	 */
	public void updateState(long tstamp, int actyAvg, boolean beepEffect){
		new_timestamp = tstamp;
		this.activityAvg = actyAvg;
		this.Beepeffect = beepEffect;
		invalidate();
	}
	
	@Override
	protected void onSizeChanged (int w, int h, int oldw, int oldh){
		// Example: a 1080x1920 view gives width 108 and height 40, so one hour takes 80 px.
		this.width = w/10f;
		this.height = h/48f;
		
		super.onSizeChanged( w, h, oldw, oldh);
	}
	 
    @Override
    public void onDraw(Canvas canvas) {
    		
    		super.onDraw(canvas);
    		// Kept because displayActivityData draws on this field instead of taking the canvas as
    		// a parameter.
    		graphCanvas = canvas;
        	doInitialDrawing(canvas);
        	// The live line of the last updateState, once there is one.
        	if (new_timestamp > 0) doPartialRedraws(canvas);
		
    }

    private void doInitialDrawing(Canvas canvas) {
    	// The fetch starts from inside onDraw, so its data shows only on a later draw, after
    	// onPostExecute calls invalidate or when the fallback sets the ready flag.
    	if (!initialDrawingIsPerformed){
    		googleFitGetActivitiesAndDraw();
    		initialDrawingIsPerformed = true;
    	}
    	
        drawGrid(canvas);
        drawLines(canvas);
        drawCustomActivities(canvas);
        if (isActivityDataReady){
        	displayActivityData();
        }
        
    }
    
    
    private void drawGrid(Canvas canvas ) {

    			
    	// Example: with height 40, the grid lines are 1.6 px wide.
    	float lineWidth = height/25f;
    	Paint paint_hilite = new Paint();
    	paint_hilite.setColor(getResources().getColor(R.color.grid_hilite));
    	paint_hilite.setStrokeWidth(lineWidth);
    	Paint paint_light = new Paint();
    	paint_light.setColor(getResources().getColor(R.color.grid_light));
    	paint_light.setStrokeWidth(lineWidth);
    	// A 15% margin on each side; the left margin holds the hour labels and the right margin
    	// holds the activity icon column.
    	int padding = (int) (getWidth()*0.15f);
    	
         // Eight lines spaced width apart run from 0.15w to 0.85w, since padding + 7*width =
         // getWidth() - padding.
         for(int i=0;i<8;i++){
         	canvas.drawLine(padding + i*width, 0, padding + i*width, getHeight(), paint_light);
         	canvas.drawLine(padding + i*width+1, 0, padding + i*width+1, getHeight(), paint_hilite);
         }
         
         // One horizontal line per half hour, 48 in all.
         for(int i=0;i<48;i++){
         	canvas.drawLine(padding + 0, 0 + i*height, getWidth()-padding, 0 + i*height, paint_light);
         	canvas.drawLine(padding + 0, 0+i*height+1, getWidth()-padding, 0+i*height+1, paint_hilite);
         }
         
         Paint text_paint_hint = new Paint();
         text_paint_hint.setColor(Color.BLACK );
         text_paint_hint.setTextSize(15*density);
         for (int i=0; i<24; i++){
        	 String tmptime = "";
        	 if (i < 10){
        		 tmptime = "0" + i + ":00";
        	 }
        	 else {
        		 tmptime = i + ":00";
        	 }
        	 // A label every second row, one per hour, at x = 10 with a 16 px baseline offset.
        	 canvas.drawText(tmptime, 10, 16 + i*height*2, text_paint_hint );
         }
     }
    
    private void drawLines(Canvas canvas) {
    	
        int padding = (int) (getWidth()*0.15f);
    	Paint paint_line = new Paint();
    	int val = Color.argb(140, 0, 0, 0);
    	paint_line.setColor(val);
    	// With one hour spanning 2*height, height/30 is exactly one minute of vertical space, so
    	// the per-minute lines drawn this wide touch and form a solid band.
    	float lineWidth = height/30f;
    	paint_line.setStrokeWidth(lineWidth);
    	int start_min = 0, end_min = 0, start_hr=0, end_hr=0, loop_count=0;
    	
    	Date d1, d2;
    	
    	for (int i=0; i<list.size(); i++){
    		HashMap<String, String> tmpMap = new HashMap<String, String>();
    		tmpMap = list.get(i);
    		d1 = new Date(Long.parseLong(tmpMap.get("start_timestamp")));
			d2 = new Date(Long.parseLong(tmpMap.get("end_timestamp")));
    		Calendar calendar = Calendar.getInstance();
    		calendar.setTime(d1);
  			start_min = calendar.get(Calendar.MINUTE);
  			start_hr=calendar.get(Calendar.HOUR_OF_DAY);
  			
  			calendar.setTime(d2);
    		
    		end_min=calendar.get(Calendar.MINUTE);
  			end_hr=calendar.get(Calendar.HOUR_OF_DAY);
  			
  			// one line per minute of the activity
  			loop_count = (end_hr - start_hr)*60 + (end_min - start_min) ;
  			for (int ii=0; ii < loop_count; ii++) {
  				
  				float yPointer = start_hr*height*2 + start_min*lineWidth;
  				// getLineLength returns the end x coordinate, not a length, so a higher
  				// activityAvg pushes the bar further right from padding.
  				canvas.drawLine(padding + 0, yPointer , getLineLength(Integer.parseInt(tmpMap.get("activityAvg"))), yPointer, paint_line);
  				
  				// Carries the minute into the hour so the y position keeps moving down across an
  				// hour boundary.
  				start_min++;
  				if (start_min>=60) {
  					start_min=0;
  					start_hr++;
  				}
  			}
  		}
    }
    
    private void drawCustomActivities(Canvas canvas){
    	int padding = (int) (getWidth()*0.15f);
    	Paint paint_line = new Paint();
    	int val = Color.argb(120, 66, 66, 66);
    	paint_line.setColor(val);
    	float lineWidth = height/30f;
    	paint_line.setStrokeWidth(lineWidth);
    	int start_min = 0, end_min = 0, start_hr=0, end_hr=0;
    	int max_right_x_rec = getWidth()-padding;
    	Date d1, d2;
    	float heightActivity = 0;
    	
    	//Text label for custom activity
    	Paint text_paint_hint = new Paint();
        text_paint_hint.setColor(Color.WHITE);
        text_paint_hint.setTextSize(16*density );
        int yShift = 8;
    	// Cleared first so the hit areas always match the rectangles drawn in this pass.
    	customActivitiesLocations.clear();
    	
    	for (int i=0; i<listCustom.size(); i++){
    		HashMap<String, String> tmpMap = new HashMap<String, String>();
    		HashMap<String, String> tmpCustomLocations = new HashMap<String, String>();
    		tmpMap = listCustom.get(i);
    		d1 = new Date(Long.parseLong(tmpMap.get("start_timestamp")));
			d2 = new Date(Long.parseLong(tmpMap.get("end_timestamp")));
    		Calendar calendar = Calendar.getInstance();
    		calendar.setTime(d1);
  			start_min = calendar.get(Calendar.MINUTE);
  			start_hr=calendar.get(Calendar.HOUR_OF_DAY);
  			
  			calendar.setTime(d2);
    		
    		end_min=calendar.get(Calendar.MINUTE);
  			end_hr=calendar.get(Calendar.HOUR_OF_DAY);
  			float start_y, end_y;
	    	
  			// Same minute-to-pixel mapping as drawLines, so a box lines up with that time's bars.
  			start_y =  start_hr*height*2 + start_min*lineWidth;
	    	end_y = end_hr*height*2 + end_min*lineWidth;
	    	
	    	heightActivity = end_y - start_y ;
	    	
	    	//for activity height less than 40, extend it by 10 on top and bottom
	    	if ( heightActivity < 40)
				{
					start_y -= 10;
					end_y += 10;
					heightActivity += 20;
				}
	    	
	    	// Paint to fill the rect 
	    	paint_line.setStyle(Paint.Style.FILL);
	    	// The same paint fills the rectangle and then strokes its border.
	    	canvas.drawRect(padding + 0, start_y, max_right_x_rec, end_y, paint_line);
	    	
	    	paint_line.setStyle(Paint.Style.STROKE);
	    	canvas.drawRect(padding + 0, start_y, max_right_x_rec ,end_y, paint_line);
	    	
	    	// The stored bounds include the padding added for short activities, so the tap area
	    	// matches the visible box.
	    	tmpCustomLocations.put("startX", String.valueOf(padding));
	    	tmpCustomLocations.put("endX",  String.valueOf(max_right_x_rec));
	    	tmpCustomLocations.put("startY",  String.valueOf(start_y));
	    	tmpCustomLocations.put("endY",  String.valueOf(end_y));
	    	tmpCustomLocations.put("id",  tmpMap.get("id"));
	    	String activityInfo = tmpMap.get("activity_type") + " (" + tmpMap.get("calories") + " Cal)";
	    	// The label starts at twice the left margin and is centred vertically, with yShift
	    	// moving the baseline down toward the middle of the text.
	    	canvas.drawText(activityInfo, padding*2, start_y+heightActivity/2+yShift, text_paint_hint );
	    	
	    	//draw go to detail activities
	    	Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.arrow_next64_white);
	    	// Decoded and scaled again for each box on every draw, then placed 20 px from the
	    	// right edge and centred on the box.
	    	Bitmap small_bmp = Bitmap.createScaledBitmap(bmp, 20, 20, false);
	    	
	    	canvas.drawBitmap(small_bmp,max_right_x_rec-20,start_y+heightActivity/2-10,null);
	    	customActivitiesLocations.add(tmpCustomLocations);
    	}    	
    }
    
    /**
     * Draws the activity segments as rounded boxes with icons in the right margin column, which
     * runs from max_right_x_rec to the view's right edge.
     */
    private void displayActivityData(){
    	int padding = (int) (getWidth()*0.15f);
    	int max_right_x_rec = getWidth()-padding;
    	Paint paint_line = new Paint();
    	int val = Color.argb(120, 66, 66, 66);
    	paint_line.setColor(val);
    	float lineWidth = height/30f;
    	paint_line.setStrokeWidth(lineWidth);
    	
        Bitmap activity_bitmap = null;
        Paint new_paint_line = new Paint();
    	val = Color.argb(200, 66, 66, 66);
    	new_paint_line.setColor(val);
    	new_paint_line.setStrokeWidth(lineWidth);
        
    	int start_min = 0, end_min = 0, start_hr=0, end_hr=0;
    	Date d1, d2;
    	String activityType = "";
    	// prevY starts at 0, so the first segment gets a connector line from the top of the view
    	// down to its start.
    	float prevY = 0, start_y=0, end_y=0, heightActivity=0;
    	
    	
    	if(activityList.size() > 0) {
    		for (int i=0; i<activityList.size(); i++){
	    		HashMap<String, String> tmpMap = new HashMap<String, String>();
	    		tmpMap = activityList.get(i);
	    		d1 = new Date(Long.parseLong(tmpMap.get("start_timestamp")));
				d2 = new Date(Long.parseLong(tmpMap.get("end_timestamp")));
				activityType = tmpMap.get("activity_type").toLowerCase();
	    		Calendar calendar = Calendar.getInstance();
	    		calendar.setTime(d1);
	    		
	    		start_min = calendar.get(Calendar.MINUTE);
	  			start_hr=calendar.get(Calendar.HOUR_OF_DAY);
	  			
	  			calendar.setTime(d2);
	    		
	    		end_min=calendar.get(Calendar.MINUTE);
	  			end_hr=calendar.get(Calendar.HOUR_OF_DAY);
	  			
	  			start_y =  start_hr*height*2 + start_min*lineWidth;
		    	end_y = end_hr*height*2 + end_min*lineWidth;
		    	heightActivity = end_y - start_y;
		    	//if activity height less than 30 then extend it by 15 on top and bottom
		    	
		    	if ( heightActivity < 30)
				{
					start_y -= 15;
					end_y += 15;
					heightActivity += 30;
				}
			    	
		    	//Shift an activity that overlaps the previous one down below it,
		    	//otherwise connect it to the previous one with a line
		    	if (prevY > start_y) {
		    		float diff = (prevY - start_y);
		    		start_y += diff;
		    		end_y += diff;
		    	}
		    	else {
		    		//Connect line from previous activity
		    		graphCanvas.drawLine(max_right_x_rec + padding/2f, prevY, max_right_x_rec + padding/2f, start_y, new_paint_line);
		    	}
		    	
		    	// The next segment tests overlap against this box's bottom after any shift or
		    	// padding.
		    	prevY = end_y;
		    	
		    	// activityType was lower-cased, so these matches ignore case; any other type gets
		    	// the generic icon.
		    	if (activityType.equals("in_vehicle")){
		    		activity_bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.car_icon_small);
		    	}
		    	else if (activityType.equals("running") || activityType.equals("running - treadmill") || activityType.equals("running.treadmill"))  {
		    		activity_bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.running_icon_small);
		    	}
		    	else if (activityType.equals("walking") || activityType.equals("walking - treadmill") || activityType.equals("walking.treadmill")) {
		    		activity_bitmap  = BitmapFactory.decodeResource(getResources(), R.drawable.walking_icon_small);
		    	}
		    	else {
		    		activity_bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.any_icon_small);
		    	}			    	
		    	// Scaled to 30x30 and centred in the column by offsetting 15 px in x and y.
		    	activity_bitmap = Bitmap.createScaledBitmap(activity_bitmap, 30, 30, false);
		    	paint_line.setStyle(Paint.Style.FILL);
		    	// The box sits 5 px inside each edge of the right column.
		    	RectF rec = new RectF(max_right_x_rec + 5, start_y, max_right_x_rec + padding - 5 ,end_y);
		    	graphCanvas.drawRoundRect(rec, 6, 6, paint_line);
		    	
		    	paint_line.setStyle(Paint.Style.STROKE);
		    	graphCanvas.drawRoundRect(rec, 6, 6, paint_line);
		    	graphCanvas.drawBitmap(activity_bitmap,max_right_x_rec + padding/2f-15,start_y+heightActivity/2-15,null);
		    			    
			}
    	}
    }
    
    /**
     * Maps an activity average onto a log scale clamped to 26..5000 and returns the end x of the
     * bar. Example for a 1080 px wide view with width 108: minimalFil is 212 and widthX is 868, so
     * an average of 5000 gives 868*0.9997 + 212 - 216 = 864, and 26 gives round(868*0.382) + 212 -
     * 216 = 328.
     */
    private int getLineLength(int activityAvg) {
    	int minimalFil = (int) (getWidth()*0.15f) + 50;
    	float base = 3.7f;
    	int widthX = getWidth()  - minimalFil;
    	
    	if (activityAvg > 5000) {
    		activityAvg = 5000;
    	}
    	else if (activityAvg < 26){
    		activityAvg = 26;
    	}
 	    	
    	// Dividing by 3.7, just above log10(5000) ≈ 3.699, keeps the fraction just under 1 at the
    	// upper clamp.
    	float percentVal = (float) Math.log10(activityAvg)/base;
    	
    	// The cast applies to width before doubling, so the fractional part of width is dropped.
    	int lineLength = Math.round(widthX*percentVal) + minimalFil - (int) width*2 ;

    	return lineLength;
    	
    }
    
    private void doPartialRedraws(Canvas canvas) {
    	int padding = (int) (getWidth()*0.15f);
    	Paint paint_line = new Paint();
    	int val = Color.argb(Beepeffect ? 0 : 255, 150, 0, 0);
    	paint_line.setColor(val);
    	// Rounded to an int here, unlike drawLines, and the row height is also truncated before
    	// multiplying. Example: height 40.5 and lineWidth 1.35 become 40 and 1 in this position.
    	int lineWidth = Math.round(height/30f);
    	paint_line.setStrokeWidth(lineWidth);
    	int start_min = 0, start_hr=0;
    	Date d;
    	int yPointer = 0;
    
		d = new Date(this.new_timestamp);
		
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(d);
			start_min = calendar.get(Calendar.MINUTE);
			start_hr = calendar.get(Calendar.HOUR_OF_DAY);
			yPointer = (int) height*start_hr*2 + start_min*lineWidth;
	    	
	    	// Only this one line is added on top of the full redraw that onDraw has just done.
	    	canvas.drawLine(padding + 0, yPointer, getLineLength(this.activityAvg), yPointer, paint_line );
		
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();

        switch (action) {
        case MotionEvent.ACTION_DOWN:
        {
        	float x = ev.getX();	
        	float y = ev.getY();
            // Boxes are tested in drawing order and the first one containing the touch point wins.
            for (int i=0; i<customActivitiesLocations.size(); i++) {
            	HashMap<String, String> tmpMap = new HashMap<String, String>();
            	tmpMap = customActivitiesLocations.get(i);
            	float startX = Float.parseFloat(tmpMap.get("startX"));
            	float endX = Float.parseFloat(tmpMap.get("endX"));
            	float startY = Float.parseFloat(tmpMap.get("startY"));
            	float endY = Float.parseFloat(tmpMap.get("endY"));
            	
            	if (x >= startX && x <= endX && y >= startY && y<= endY){
            		Intent intent = new Intent(ctx, AddActivity.class);
            		// The id stored as a string during drawing is parsed back to an int here, so a
            		// non-numeric id throws.
            		intent.putExtra("id", Integer.parseInt(tmpMap.get("id")));
                    ctx.startActivity(intent);
                    return true;
            	}
            }
            // Returns true even when no box is hit, so the view keeps receiving the rest of the
            // gesture.
            return true;
        }
        
        case MotionEvent.ACTION_UP: {
        	return true;
        }
        
 
        case MotionEvent.ACTION_MOVE: {
        	

          break;
        }
        
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_OUTSIDE:
        	break;
        }

        return true;
      }
    
    /**
     * Runs after the Fit client connects. It reads one day of activity segments off the UI thread,
     * appends each non-"still" segment to the view's activityList, and sets the ready flag.
     * onPostExecute then triggers the redraw that shows them.
     */
    public class GetActivityTask extends AsyncTask<String, String, String> {
		private static final String DATE_FORMAT = "yyyy.MM.dd HH:mm:ss";
		public static final String TAG = "Hearty365";
		Context ctx;
		
		
		GoogleApiClient client;
		long fromTimeStamp,toTimeStamp;
		String activityName;
		
		public GetActivityTask(Context context, GoogleApiClient mClient) {
			ctx = context;
			client = mClient;
		}

		@Override
		protected String doInBackground(String... params) {
						
			
			DataReadRequest readRequest = queryData();
			
			// await blocks for up to one minute, so this call belongs on the worker thread and not
			// in onDraw.
			DataReadResult dataReadResult =
			        Fitness.HistoryApi.readData(client, readRequest).await(1, TimeUnit.MINUTES);
			
			if (dataReadResult.getDataSets().size() > 0) {
				
				for (DataSet dataSet : dataReadResult.getDataSets()) {
					
					SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT);
				
					for (DataPoint dp : dataSet.getDataPoints()) {
						// asActivity returns the activity name string, which is stored as
						// activity_type and later matched in displayActivityData.
						for (Field field : dp.getDataType().getFields()) {
							if (!dp.getValue(field).asActivity().equals("still")){
								HashMap<String, String> newMap = new HashMap<String, String>();
								newMap.put("start_timestamp", Long.toString(dp.getStartTime(TimeUnit.MILLISECONDS)));
								newMap.put("end_timestamp", Long.toString(dp.getEndTime(TimeUnit.MILLISECONDS)));
								
								newMap.put("activity_type", dp.getValue(field).asActivity());
								
								activityList.add(newMap);
							}
						}

					}
				}
			}
			// The flag stays false when every segment was "still" or nothing was returned, and
			// then the right column stays empty.
			if (activityList.size() > 0){
				isActivityDataReady = true;
			}
			// The client is disconnected after this single read.
			client.disconnect();
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			// Runs on the UI thread, so it can request the redraw that picks up activityList.
			invalidate();
		}

		private DataReadRequest queryData() {
			// Time range of one day, starting at the selected date.
	        Calendar cal = Calendar.getInstance();

	        cal.setTime(startDate);

	        long startTime = cal.getTimeInMillis();
	        // Reads exactly one day from startDate, which must be set through setActivityList
	        // before the first draw.
	        cal.add(Calendar.DAY_OF_YEAR, 1);
	        long endTime = cal.getTimeInMillis();

	        SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT);

	        
	     // Read the activity segments of that day.
	        DataReadRequest readRequest = new DataReadRequest.Builder()
	                .read(DataType.TYPE_ACTIVITY_SEGMENT)
	                .setTimeRange(startTime, endTime, TimeUnit.MILLISECONDS)
	                .build();

	        
		    return readRequest;
		}
		
	}
    
	//Build fitness client
    
    private void buildFitnessClient(Context context) {
    	
    	// Connection callbacks drive the fetch: onConnected starts GetActivityTask with this
    	// client. Suspension and failure do nothing further, so activityList stays empty in those
    	// cases.
    	mClient = new GoogleApiClient.Builder(context)
    		.addApi(Fitness.API)
    		.addScope(new Scope("https://www.googleapis.com/auth/fitness.activity.write"))
            .addConnectionCallbacks(
                    new GoogleApiClient.ConnectionCallbacks() {
                        
						@Override
						public void onConnected(Bundle arg0) {
                        	new GetActivityTask(context, mClient).execute();
	                        
	                    }
	                    
	                    @Override
	                    public void onConnectionSuspended(int i) {
	                    }
                    }
            )
            .addOnConnectionFailedListener(
                    new GoogleApiClient.OnConnectionFailedListener() {
					
						@Override
						public void onConnectionFailed(ConnectionResult result) {
							// Called whenever the API client fails to connect.
	                        if (!result.hasResolution()) {
	                            return;
	                        }
	                    }

                    }
            )
            .build();
    }

    private void googleFitGetActivitiesAndDraw(){
    	
    	// The client is built on every call, but it connects only when the stored permission flag
    	// is true.
    	buildFitnessClient(ctx);
    	
    	// A true value for fitNewPermGranted in the FitPref preferences chooses the Fit read; a
    	// missing key counts as false.
    	SharedPreferences prefs = ctx.getSharedPreferences("FitPref", Context.MODE_MULTI_PROCESS);
    	boolean fitPermGranted = prefs.getBoolean("fitNewPermGranted", false);
		if (fitPermGranted ) {			
			mClient.connect();
		}
		else {
			// Without the stored Fit permission flag, the types passed in through setActivityList
			// are drawn instead, and activityList then refers to the same list as typeList.
			activityList = typeList;
			
			// typeList can be empty, and then no right-column data is drawn.
			if (activityList.size() > 0){
				isActivityDataReady = true;
			}
			
		}
    }
    
}
