/*
 * Draws one day of activity as a custom Android view: a 48-column half-hour grid with hour labels,
 * a vertical bar for each minute of each logged period, shaded blocks for custom activities with
 * rotated labels, and a strip of icon boxes for activity segments below the grid. The host must
 * call setActivityList before the first draw, because drawing and the Fit query both read
 * startDate and the lists. The first onDraw starts loading: either a Fitness client whose connect
 * callback runs GetActivityTask to fill activityList in the background, or a fallback to typeList.
 * isActivityDataReady gates the strip, and invalidate schedules the redraw that shows it. Block
 * bounds recorded while drawing are hit-tested in onTouchEvent to open AddActivity for the touched
 * entry.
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
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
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

public class GraphViewHorizontal extends View {
	public static final String TAG = "Hearty365";
	/**
	 * Replaced by buildFitnessClient on each first draw, and connected only when the stored
	 * permission flag is set.
	 */
	private GoogleApiClient mClient = null;
	/**
	 * Holds the canvas of the latest onDraw; displayActivityData draws through this field instead
	 * of a parameter, so it only works while called from inside onDraw.
	 */
	private Canvas graphCanvas;
	Bitmap canvasGrid;
	private float height, width;
	Paint paint = new Paint();
	/**
	 * Each map needs start_timestamp and end_timestamp (epoch milliseconds) and activityAvg as
	 * decimal strings; a missing or non-numeric value throws inside onDraw.
	 */
	ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
	/**
	 * Rebuilt on every draw by drawCustomActivities with string keys startX, endX, startY, endY
	 * and id, in the same order as listCustom.
	 */
	ArrayList<HashMap<String, String>> customActivitiesLocations = new ArrayList<HashMap<String, String>>();
	/**
	 * Each map needs start_timestamp, end_timestamp, id, activity_type and calories.
	 */
	ArrayList<HashMap<String, String>> listCustom = new ArrayList<HashMap<String, String>>();
	ArrayList<HashMap<String, String>> typeList = new ArrayList<HashMap<String, String>>();
	/**
	 * Source of the segment strip; maps carry start_timestamp, end_timestamp and activity_type. It
	 * is either replaced by typeList or appended to by GetActivityTask.
	 */
	ArrayList<HashMap<String, String>> activityList = new ArrayList<HashMap<String, String>>();
	String activityColor[] = { "#8F2400", "#A55033", "#C79280", "#E9D3CC"};
	/**
	 * Setting this back to false makes the next draw build a new client and load the data again.
	 */
	public boolean initialDrawingIsPerformed = false;
	private boolean isActivityDataReady = false;
	Date startDate;
	private long new_timestamp;
	private int activityAvg;
	private boolean Beepeffect;
	/**
	 * The view is split into 12 rows of height; the grid uses the top 9, leaving rows for the hour
	 * labels and the segment strip centred on row 11.
	 */
	int yLimit = 9;
	Context ctx;
	private float density;

	public GraphViewHorizontal(Context context) {
		super(context);
		paint.setColor(Color.BLACK);
		ctx = context;
		final android.content.res.Resources res = ctx.getApplicationContext().getResources();
		density = res.getDisplayMetrics().density;
	    // A density below 0.5 is treated as 1 so the text sizes scaled by it stay readable.
	    if (density<0.5f) { density = 1f;}

	}
	/**
	 * Stores the caller's list references and does not invalidate, so the caller triggers the
	 * redraw; activityList is not set here but on the first draw.
	 */
	public void setActivityList(ArrayList<HashMap<String, String>> activityList, ArrayList<HashMap<String, String>> activityListCustom, ArrayList<HashMap<String, String>> activityTypeList, Date date) {
		this.list = activityList;
		this.listCustom = activityListCustom;
		this.typeList = activityTypeList;
		this.startDate = date;
	}
	/**
	 * Only stores values read by doPartialRedraws; nothing is redrawn here.
	 */
	public void updateState(long timestamp, int newActivityAvg, boolean fromBeep) {
			new_timestamp = timestamp;
			activityAvg = newActivityAvg;
			Beepeffect = fromBeep;
	}
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// width is one half-hour column, so an hour spans width*2; for w=960, width=20 and each
		// hour is 40px. height is one of 12 rows, e.g. 50px for h=600.
		this.width = w/48f;
		this.height = h/(float)12;
		super.onSizeChanged(w, h, oldw, oldh);
	}
	@Override
	public void onDraw(Canvas canvas) {
		 super.onDraw(canvas);
		 graphCanvas = canvas;
		 doInitialDrawing(canvas);
	}
	/**
	 * Layers are drawn back to front: grid, bars, custom blocks, then the strip. The first call
	 * only starts loading; with Fit the strip appears on a later draw, while the typeList fallback
	 * sets the ready flag synchronously, so the strip shows in this same pass.
	 */
	private void doInitialDrawing(Canvas canvas) {
		if (initialDrawingIsPerformed == false) {
			googleFitGetActivitiesAndDraw();
			initialDrawingIsPerformed = true;
		}
		drawGrid(canvas);
		drawLines(canvas);
		drawCustomActivities(canvas);
		if (isActivityDataReady == true) {displayActivityData();}
	}
	private void drawGrid(Canvas canvas) {
		// Each grid line is drawn twice, light and then highlight one pixel further on, giving a
		// two-tone edge; stroke width is a 25th of a row.
		float lineWidth = height/25;
		Paint gridPaint = new Paint();
		gridPaint.setColor(getResources().getColor(R.color.grid_hilite));
		gridPaint.setStrokeWidth(lineWidth);
		Paint gridPaint1 = new Paint();
		gridPaint1.setColor(getResources().getColor(R.color.grid_light));
		gridPaint1.setStrokeWidth(lineWidth);
		int bulletLength = (int)(getHeight() * 0.15f);
		int i;
		// 48 vertical lines at half-hour spacing, running from the top to the bottom of row
		// yLimit.
		for (i = 0; i < 48; i++) {
			canvas.drawLine(i*width, 0, i*width, yLimit*height + 1, gridPaint1);
			canvas.drawLine(i*width + 1, 0, i*width + 1, yLimit*height + 1, gridPaint);
		}
		for (i = 0; i < yLimit + 1; i++) {
			canvas.drawLine(0, i*height, getWidth(), i*height, gridPaint1);
			canvas.drawLine(0, i*height+1, getWidth(), i*height+1, gridPaint);
		}
		//drawing hour labels
		Paint p = new Paint();
		p.setColor(Color.BLACK);
		p.setTextSize(15 * density);
		// Labels 01:00 to 23:00 sit under every second column, centred on the hour line; 00:00 and
		// 24:00 would fall on the view edges. With width 20 and a 40px-wide "07:00", x = 7*40 - 20
		// = 260, and the baseline is 30px under the grid.
		for (i = 1; i < 24; i++) {
			String tmptime = "";
			if (i<10) {tmptime = "0"+i+":00";} else { tmptime = i+":00"; }
			Rect bounds = new Rect();
			p.getTextBounds(tmptime, 0, tmptime.length(), bounds);
			canvas.drawText(tmptime, i*width*2 - bounds.width()/2, yLimit*height+30, p);
		}
	}
	private void drawLines(Canvas canvas) {
		HashMap<String, String> tmpMap;
		int bulletLength = (int)(getWidth() * 0.15f);
		Paint linePaint = new Paint();
		int graphColor = 180;
		int color = Color.argb(graphColor, 0, 0, 0);
		linePaint.setColor(color);
		// A minute is width/30 px, so 60 minutes cover 2*width, exactly one hour column pair,
		// keeping minute offsets aligned with the grid.
		float lineWidth = width/30;
		linePaint.setStrokeWidth(lineWidth);
		for (int iii = 0; iii < list.size(); iii++) {
			HashMap<String, String> map = new HashMap<String, String>();
			tmpMap = list.get(iii);
			Date start_date = new Date(Long.parseLong(tmpMap.get("start_timestamp")));
			Date end_date = new Date(Long.parseLong(tmpMap.get("end_timestamp")));
			
			// Get time
			Calendar c = Calendar.getInstance();
			c.setTime(startDate);
			c.setTime(start_date);
			int start_min = c.get(Calendar.MINUTE);
			int start_hr = c.get(Calendar.HOUR_OF_DAY);
			
			c.setTime(end_date);
			int end_min = c.get(Calendar.MINUTE);
			int end_hr = c.get(Calendar.HOUR_OF_DAY);
			
			// Minutes from start to end on the same day; 08:50 to 09:10 gives (9-8)*60 + (10-50) =
			// 20 bars. If the end falls on the next day its hour is smaller, the count is negative
			// and nothing is drawn.
			int loop_count = (end_hr - start_hr) * 60 + (end_min - start_min);
			for (int ii = 0; ii < loop_count; ii++) {
				// With width 20, 08:50 maps to 8*40 + 50*(20/30) ≈ 353.3.
				float xPointer = start_hr*(width*2) + (start_min*lineWidth);
				// Bars rise from the grid bottom; their top is the grid bottom minus the
				// log-scaled length for this period's activityAvg, the same for every minute of
				// the period.
				float lineLength = (yLimit*height - getLineLength(Integer.parseInt(tmpMap.get("activityAvg"))));
				canvas.drawLine(xPointer, yLimit*height, xPointer, lineLength, linePaint);
				start_min++;
				// Carries the minute into the next hour so x keeps advancing across hour
				// boundaries.
				if (start_min >= 60) {start_min = 0; start_hr++;}
			}
		}
	
	}
	private void drawCustomActivities(Canvas canvas) {
		HashMap<String, String> tmpCustomLocations;
		HashMap<String, String> tmpMap;
		Paint linePaint = new Paint();
		int graphColor = 180;
		int color = Color.argb(graphColor, 66, 66, 66);
		linePaint.setColor(color);
		float lineWidth = width/30;
		linePaint.setStrokeWidth(lineWidth);
		// Blocks span from y=3 down to the grid bottom.
		int rec_height = (int)(yLimit*height) ;
		
	  	Paint p = new Paint();
		p.setColor(Color.WHITE);
		p.setTextSize(16 * density);
		int textAdjustment = 8;
		// Cleared first so hit areas of entries no longer in listCustom cannot be touched.
		customActivitiesLocations.clear();
		for (int iii = 0; iii < listCustom.size(); iii++) {
			HashMap<String, String> map = new HashMap<String, String>();
			tmpCustomLocations = new HashMap<String, String>();
			tmpMap = listCustom.get(iii);
			Date d1 = new Date(Long.parseLong(tmpMap.get("start_timestamp")));
			Date d2 = new Date(Long.parseLong(tmpMap.get("end_timestamp")));
			
			// Get time
			Calendar c = Calendar.getInstance(); 
			c.setTime(d1);
			int s_min = c.get(Calendar.MINUTE);
			int s_hr = c.get(Calendar.HOUR_OF_DAY);
			
			c.setTime(d2);
			int e_min = c.get(Calendar.MINUTE);
			int e_hr = c.get(Calendar.HOUR_OF_DAY);
			
			float startX = s_hr*(width*2) + (s_min*lineWidth);
			float endX = e_hr*(width*2) + (e_min*lineWidth);
			float widthActivity = endX - startX;
			// Blocks narrower than 40px are widened by 10px on each side, e.g. a 5-minute block at
			// width 20 is about 3.3px and becomes about 23.3px; the widened bounds are also the
			// stored hit area.
			if (widthActivity < 40) {
				startX = startX - 10;
				endX = endX + 10;
				widthActivity = widthActivity + 20;
			}
			// Filled and then stroked with the same paint, so the outline adds half a stroke width
			// around the fill.
			linePaint.setStyle(Paint.Style.FILL);
			canvas.drawRect(startX + 1, 3, endX, rec_height, linePaint);
			linePaint.setStyle(Paint.Style.STROKE);
			canvas.drawRect(startX + 1, 3, endX, rec_height, linePaint);
			tmpCustomLocations.put("startX", String.valueOf(startX));
			tmpCustomLocations.put("endX", String.valueOf(endX));
			tmpCustomLocations.put("startY", String.valueOf(3));
			tmpCustomLocations.put("endY", String.valueOf(rec_height));
			tmpCustomLocations.put("id", tmpMap.get("id"));
			String activityInfo = tmpMap.get("activity_type") + " (" + tmpMap.get("calories") + " Cal)";
			canvas.save();
			final float textX = startX + widthActivity/2 + textAdjustment;
			final float textY = rec_height*.85f;
			// Rotates about the text origin so the label reads bottom to top, anchored at 85% of
			// the grid height; save and restore keep the rotation off later drawing.
			canvas.rotate(-90,textX, textY);
			canvas.drawText(activityInfo, textX, textY, p);
			canvas.restore();
			// Decoded and scaled to 20x20 for every entry on every draw, then placed at 90% of the
			// grid height, 8px left of the block centre while the label sits 8px right.
			Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.arrow_next64_white_down);
			bmp = Bitmap.createScaledBitmap(bmp, 20, 20, false);
			
			canvas.drawBitmap(bmp,startX + widthActivity/2 - textAdjustment, rec_height*.9f, null);
			customActivitiesLocations.add(tmpCustomLocations);
		}
	
	}
	private void displayActivityData() {
		HashMap<String, String> tmpMap;
		Paint linePaint = new Paint();
		int graphColor = 120;
		int color = Color.argb(graphColor, 66, 66, 66);
		linePaint.setColor(color);
		float lineWidth = width/30;
		linePaint.setStrokeWidth(lineWidth);
		Paint linePaint1 = new Paint();
		graphColor = 200;
		color = Color.argb(graphColor, 66, 66, 66);
		linePaint1.setColor(color);
		linePaint1.setStrokeWidth(lineWidth);
	  	float width2 = 0f;
	  	float prevX = 0f;
	  	float startX = 0f;
		float endX = 0f;
		// The strip is centred on row 11; each box spans icon_h (30px) above and below this line.
		float startY = (yLimit + 2)*height;
		String activityType = "";
		Bitmap bmp = null;
		if (activityList.size() > 0) {
		for (int iii = 0; iii < activityList.size(); iii++) {
			HashMap<String, String> map = new HashMap<String, String>();
			tmpMap = activityList.get(iii);
			Date d1 = new Date(Long.parseLong(tmpMap.get("start_timestamp")));
			Date d2 = new Date(Long.parseLong(tmpMap.get("end_timestamp")));
			activityType = tmpMap.get("activity_type").toLowerCase();
			
			Calendar c = Calendar.getInstance();
			c.setTime(d1);
			int s_min = c.get(Calendar.MINUTE);
			int s_hr = c.get(Calendar.HOUR_OF_DAY);
			
			c.setTime(d2);
			int e_min = c.get(Calendar.MINUTE);
			int e_hr = c.get(Calendar.HOUR_OF_DAY);
			
			startX = s_hr*(width*2) + (s_min*lineWidth);
			endX = e_hr*(width*2) + (e_min*lineWidth);
			width2 = endX - startX;
			// Segments narrower than 30px are widened by 15px on each side.
			if (width2 < 30) {
				startX = startX - 15;
				endX = endX + 15;
				width2 = width2 + 30;
			}
			// prevX is the right edge of the previous box. A box starting before it is pushed
			// right by the overlap, e.g. prev end 400 and start 390 move it to 400, and the push
			// carries into later boxes. Otherwise a connector is drawn along the strip centre; for
			// the first entry prevX is 0, so it starts at the left edge.
			if (prevX > startX) {
				//Shift the rectangle to avoid overlap with the previous one
				float diff = prevX - startX;
				startX = startX + diff;
				endX = endX + diff;
			} else {
				//draw small line to the next rectangle
				graphCanvas.drawLine(prevX, startY, startX, startY, linePaint1);
			}
			prevX = endX;
				// Load activity icon
				if (activityType.equals("in_vehicle")) {
					bmp = BitmapFactory.decodeResource(getResources(), R.drawable.car_icon_small);
				} else if (activityType.equals("running") || activityType.equals("running - treadmill") || activityType.equals("running.treadmill")) {
					bmp = BitmapFactory.decodeResource(getResources(), R.drawable.running_icon_small);
				} else if (activityType.equals("walking") || activityType.equals("walking - treadmill") || activityType.equals("walking.treadmill")) {
					bmp = BitmapFactory.decodeResource(getResources(), R.drawable.walking_icon_small);
				} else {
					bmp = BitmapFactory.decodeResource(getResources(), R.drawable.any_icon_small);
				}
				int icon_w = 30;
				int icon_h = 30;
				bmp = Bitmap.createScaledBitmap(bmp, icon_w, icon_h, false);
				linePaint.setStyle(Paint.Style.FILL);
				// A 60px-tall box with corner radius 6, filled with the lighter paint (alpha 120)
				// and then outlined.
				graphCanvas.drawRoundRect(new RectF(startX, startY - icon_h, endX, startY + icon_h), 6, 6, linePaint);
				linePaint.setStyle(Paint.Style.STROKE);
				graphCanvas.drawRoundRect(new RectF(startX, startY - icon_h, endX, startY + icon_h), 6, 6, linePaint);
			// Centres the 30x30 icon horizontally in the box and vertically on the strip line.
			graphCanvas.drawBitmap(bmp,(endX - startX)/2 + startX - icon_w/2, startY-icon_h/2, null);
		}
		}
	
	}
	/**
	 * Log-scales activityAvg, clamped to 26..5000: length = round((H - minimalFil) *
	 * log10(avg)/3.7) + minimalFil - 3*(int)height. For H=600 and height=50, minimalFil=40: avg
	 * 1000 gives round(560*0.8108)+40-150 = 344, and avg 5000 gives 450, the full 9-row grid
	 * height, so the top bar reaches y=0.
	 */
	private int getLineLength(int activityAvg) {
		int minimalFil = (int)(getHeight() * 0.05f) + 10;
		float base = 3.7f;
		int widthX = getHeight() - minimalFil;
		if (activityAvg > 5000) {
			activityAvg = 5000; 
		} else if (activityAvg < 26) {
			activityAvg = 26;
		}
		float percentVal = (float) Math.log10(activityAvg)/base;
		int lineLength = Math.round(widthX * percentVal) + minimalFil - ((int)height*3);
		return lineLength;
	}
	/**
	 * Draws one horizontal marker for new_timestamp, from bulletLength to x =
	 * getLineLength(activityAvg). Time runs down the y axis at 2*height per hour plus a rounded
	 * per-minute step. When Beepeffect is set the alpha is 0, so the line is fully transparent.
	 */
	private void doPartialRedraws(Canvas canvas) {
		int bulletLength = (int)(getWidth() * 0.15f);
		Paint linePaint = new Paint();
		int blinkBackgroundColor = 255;
		if (Beepeffect) {
			blinkBackgroundColor = 0;
		}
		int color = Color.argb(blinkBackgroundColor, 150, 0, 0);
		linePaint.setColor(color);
		int lineWidth = Math.round(height/30);
		linePaint.setStrokeWidth(lineWidth);
		Date d1 = new Date(new_timestamp);
			
		Calendar c = Calendar.getInstance();
		c.setTime(d1);
		int min = c.get(Calendar.MINUTE);
		int hr = c.get(Calendar.HOUR_OF_DAY);
		int yPointer = (int)height*hr*2 + (min*lineWidth);
		canvas.drawLine(bulletLength + 0, yPointer, getLineLength(activityAvg), yPointer, linePaint);
	}
	@Override
    public boolean onTouchEvent(MotionEvent event) {
		// Hit-testing happens on ACTION_DOWN only. The first stored box in draw order that
		// contains the point wins, and its id, which must parse as an int, goes to AddActivity.
		final int action = event.getAction();
		switch (action) {
    	case MotionEvent.ACTION_DOWN: {
			// open the custom activity that was touched
			HashMap<String, String> tmpMap;
			float x = event.getX();
			float y = event.getY();
			for (int iii = 0; iii < customActivitiesLocations.size(); iii++) {
				HashMap<String, String> map = new HashMap<String, String>();
				tmpMap = customActivitiesLocations.get(iii);
				float startX = Float.parseFloat(tmpMap.get("startX"));
				float endX = Float.parseFloat(tmpMap.get("endX"));
				float startY = Float.parseFloat(tmpMap.get("startY"));
				float endY = Float.parseFloat(tmpMap.get("endY"));
				if (x >= startX && x <= endX && y >= startY && y <= endY) {
					Intent i = new Intent(ctx, AddActivity.class);
					i.putExtra("id", Integer.parseInt(tmpMap.get("id")));
					ctx.startActivity(i);
					return true;
				}
			}
			break;
    	}
    	case MotionEvent.ACTION_UP:
    		break;
		}
		// Every event is consumed, so this view keeps receiving the rest of each gesture.
		return true;
	}
	private void googleFitGetActivitiesAndDraw() {
		Context ctx1 = ctx;
		buildFitnessClient(ctx1);
		SharedPreferences prefs;
		// Reads the fitNewPermGranted flag from the FitPref preferences; a missing flag counts as
		// not granted.
		prefs = ctx1.getSharedPreferences("FitPref", Context.MODE_MULTI_PROCESS);
		boolean fitPermGranted = prefs.getBoolean("fitNewPermGranted", false);
		if (fitPermGranted == true) {
			// connect returns at once; loading continues in onConnected or onConnectionFailed.
			mClient.connect();
		} else {
			// Without the fit permission flag, the list passed to setActivityList is used directly,
			// and both fields then refer to the same list.
			this.activityList = typeList;
			if (this.activityList.size() > 0) {
				this.isActivityDataReady = true;
			}
		}
	}
	private void buildFitnessClient(Context ctx1) {
		// Builds a client for the Fitness API with the activity-write and body-write scopes and
		// the callbacks that continue loading.
		mClient = new GoogleApiClient.Builder(ctx1)
        .addApi(Fitness.API)
        .addScope(new Scope("https://www.googleapis.com/auth/fitness.activity.write"))
        .addScope(new Scope("https://www.googleapis.com/auth/fitness.body.write"))
        .addConnectionCallbacks(
            new GoogleApiClient.ConnectionCallbacks() {

                @Override
                public void onConnected(Bundle bundle) {

                    Log.i(TAG, "Connected!!!");
                    // Read the day's activity segments in the background
                    new GetActivityTask(ctx1, mClient).execute();
                }

                @Override
                public void onConnectionSuspended(int i) {
                }
            }
        )
        .addOnConnectionFailedListener(
            new GoogleApiClient.OnConnectionFailedListener() {
                // Called whenever the API client fails to connect.
                @Override
                public void onConnectionFailed(ConnectionResult result) {
                    if (!result.hasResolution()) {
                    }
                    // Without Fit the strip shows the passed-in types, as when Fit is not permitted.
                    activityList = typeList;
                    if (activityList.size() > 0) {isActivityDataReady = true;}
                    // Redraws so the fallback strip appears now rather than on an unrelated later
                    // draw.
                    invalidate();
                }
            }
        )
        .build();
	}
	/**
	 * An inner, non-static task, so it writes the view's activityList and isActivityDataReady
	 * directly.
	 */
	public class GetActivityTask extends AsyncTask<String, String, String> { 
		public static final String TAG = "Hearty365";
		long fromTimeStamp;
		long toTimeStamp;
		String activityName;
		Context ctx;
		GoogleApiClient client;
		public GetActivityTask(Context ctx1, GoogleApiClient mClient) {
			this.ctx = ctx1;
			this.client = mClient;
		}
		@Override
		protected String doInBackground(String... args) {
			DataReadRequest readRequest = queryData();
			// Blocks this background thread for up to one minute waiting for the history read.
			DataReadResult dataReadResult = Fitness.HistoryApi.readData(client, readRequest).await(1, TimeUnit.MINUTES);
			if (dataReadResult.getDataSets().size() > 0) {
				for (DataSet dataSet : dataReadResult.getDataSets()) {
					SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT);
					for (DataPoint dp : dataSet.getDataPoints()) {
						// Each field of each point's type is read as an activity name; points
						// whose name is "still" are skipped, and the rest become strip entries.
						for(Field field : dp.getDataType().getFields()) {
							// skip segments where the user was still
							if (dp.getValue(field).asActivity().equals("still") != true) {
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
			// The strip is enabled only when at least one entry was collected.
			if (activityList.size() > 0) {
				isActivityDataReady = true;
			}
			// The client is disconnected after this single read; a later reload builds a fresh
			// one.
			client.disconnect();
			return null;
	    }
		@Override
	    protected void onPostExecute(String message) {
			super.onPostExecute(message);
	    	// Runs on the UI thread after the read and triggers the onDraw that now draws the
	    	// strip.
	    	invalidate();
	    }
		private static final String DATE_FORMAT = "yyyy.MM.dd HH:mm:ss";
		/**
		 * The window runs from startDate to the same wall-clock time one calendar day later;
		 * adding DAY_OF_YEAR through Calendar handles the year rollover and makes the span 23 or
		 * 25 hours across a daylight-saving change.
		 */
		private DataReadRequest queryData() {

			// startDate comes from setActivityList, which must run before the first draw. drawLines
			// reads it as well.
			Calendar cal = Calendar.getInstance();
			cal.setTime(startDate);
			long startTime = cal.getTimeInMillis();
			cal.add(Calendar.DAY_OF_YEAR, 1);
			long endTime = cal.getTimeInMillis();
			SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT);
			// Request the activity segments of one day starting at startDate
			DataReadRequest readRequest = new DataReadRequest.Builder()
	           .read(DataType.TYPE_ACTIVITY_SEGMENT)
	           .setTimeRange(startTime, endTime, TimeUnit.MILLISECONDS)
		       .build();
			return readRequest;
		}	
	}
}
