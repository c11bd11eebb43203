/*
 * Shows a bar chart of daily values passed in through the launching intent's extras, one bar per
 * entry. onCreate reads a list of maps from the "graphDetails" extra. It turns each "date" into a
 * short day label and each "val" into a rounded bar height, and raises the y maximum whenever a
 * value exceeds it. It then builds an AChartEngine dataset and renderer and puts the resulting
 * chart view into the graphLayout container. The fields hold what onCreate computes, and
 * closeGraphClicked ends the activity.
 */
package com.evnomex;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.achartengine.ChartFactory;
import org.achartengine.chart.BarChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class SummaryGraph  extends Activity {

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_summary_graph);

		DisplayMetrics metrics = getApplicationContext().getResources().getDisplayMetrics();
		density = metrics.density;
		if (density < 0.5f) density = 1; // default for very small phones

		// Without extras the arrays below stay length one and zero-filled, so the chart gets a
		// single bar of height 0; barNumbers stays 0.
		Bundle extras = getIntent().getExtras(); 
		int x[] = new int[1];
		int barVals[] = new int[1];
		int yMax = 2000;
		int yMin = 10;

		if(extras !=null) {
			yLabel = extras.getString("yLabel");
			graphTitle = extras.getString("graphTitle");
			// getInt yields 0 for a missing key, so each bound then becomes 0 instead of the 2000
			// and 10 set above.
			yMax = extras.getInt("yMax");
			yMin = extras.getInt("yMin");
			@SuppressWarnings("unchecked")
			ArrayList<HashMap<String, String>> chartList = (ArrayList<HashMap<String, String>>) extras.get("graphDetails");
		    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		    Calendar calFromDate = Calendar.getInstance();

		    // The label and value arrays are sized to the list, so their indices match chartList
		    // one to one.
		    barNumbers = chartList.size();
		    mDays = new String[barNumbers];
			x = new int[barNumbers];
			barVals = new int[barNumbers];

			for (int i=0; i<chartList.size(); i++) { 
				HashMap<String, String> tmpMap = chartList.get(i) ;

				try {
					// If parsing fails the calendar keeps its last value, so the bar reuses the
					// previous bar's date, or the current time for the first bar.
					calFromDate.setTime(dateFormat.parse(tmpMap.get("date")));
				} catch (ParseException e) {
					e.printStackTrace();
				}

				// first and last bars show the month as well
				String fromDate;
				if (i == 0 || i == chartList.size() -1) {
					fromDate =  DateFormat.format("dd-MMM", calFromDate ).toString();
				} else {
					fromDate = DateFormat.format("dd", calFromDate ).toString();
				}
				mDays[i] = fromDate;
				x[i] = i;
				// Values arrive as strings and may be fractional; "12.6" becomes 13.
				int val = Math.round(Float.parseFloat(tmpMap.get("val")));
				barVals[i] = val;
				// Keeps 20% headroom above any bar taller than the current maximum: with yMax
				// 2000, a value of 2500 sets yMax to 3000, and later bars are compared against
				// 3000.
				if (val > yMax) {yMax = (int)(val*1.2);}
			}

		} else {
			graphTitle = "Bar Chart";
			yLabel = "";
		}

		XYSeries incomeSeries = new XYSeries(yLabel);
		for (int i = 0; i < x.length; i++) {
			incomeSeries.add(i, barVals[i]);
		}
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		dataset.addSeries(incomeSeries);

		int alpha = 250;
		int colorIos = Color.argb(alpha, 51, 181, 229);
		XYSeriesRenderer incomeRenderer = new XYSeriesRenderer();
		incomeRenderer.setColor(colorIos);
		incomeRenderer.setFillPoints(true);
		incomeRenderer.setLineWidth(2f);
		incomeRenderer.setDisplayChartValues(true);
		incomeRenderer.setDisplayChartValuesDistance(10);


		XYMultipleSeriesRenderer multiRenderer = new XYMultipleSeriesRenderer();
		multiRenderer.setOrientation(XYMultipleSeriesRenderer.Orientation.HORIZONTAL);

		// Zero automatic labels on both axes, so only the text labels added below appear.
		multiRenderer.setXLabels(0);
		multiRenderer.setYLabels(0);
		multiRenderer.setChartTitle(graphTitle);
		multiRenderer.setXTitle("Days");
		multiRenderer.setYTitle(yLabel);
		multiRenderer.setChartTitleTextSize(20 * density);
		multiRenderer.setAxisTitleTextSize(16 * density);
		multiRenderer.setLabelsTextSize(14 * density);
		multiRenderer.setLegendTextSize(14 * density);
		multiRenderer.setZoomButtonsVisible(false);
		multiRenderer.setPanEnabled(false,false);

		multiRenderer.setClickEnabled(false);
		multiRenderer.setZoomEnabled(false,false);
		multiRenderer.setShowGridY(false);
		multiRenderer.setShowGridX(false);

		multiRenderer.setFitLegend(true);
		multiRenderer.setShowGrid(false);
		multiRenderer.setZoomEnabled(true);
		multiRenderer.setExternalZoomEnabled(false);
		multiRenderer.setAntialiasing(true);
		multiRenderer.setInScroll(false);
		multiRenderer.setLegendHeight(30);
		multiRenderer.setXLabelsAlign(Paint.Align.CENTER);
		multiRenderer.setYLabelsAlign(Paint.Align.LEFT);
		multiRenderer.setTextTypeface("sans_serif", Typeface.NORMAL);

		multiRenderer.setYAxisMax(yMax);
		multiRenderer.setYAxisMin(yMin);
		// Bars sit at x 0 to barNumbers-1; this range leaves half a unit before the first bar and
		// a full unit after the last.
		multiRenderer.setXAxisMin(-0.5);
		multiRenderer.setXAxisMax(barNumbers);
		multiRenderer.setBarSpacing(1);

		multiRenderer.setBarWidth(40f);

		multiRenderer.setBackgroundColor(Color.TRANSPARENT);
		multiRenderer.setMarginsColor(getResources().getColor(R.color.transparent_background));
		multiRenderer.setApplyBackgroundColor(true);
		multiRenderer.setMargins(new int[] { 30, 30, 30, 30});
		// Each bar gets its date label at its own index.
		for (int i = 0; i < x.length; i++) {
			multiRenderer.addXTextLabel(i, mDays[i]);
		} 
		// Three fixed y labels at a quarter, half and three quarters of yMax; with yMax 3000 they
		// read 750, 1500 and 2250.
		multiRenderer.addYTextLabel(yMax * 0.25, Integer.toString(Math.round(yMax* 0.25f)));
		multiRenderer.addYTextLabel(yMax * 0.5, Integer.toString(Math.round(yMax* 0.5f)));
		multiRenderer.addYTextLabel(yMax * 0.75, Integer.toString(Math.round(yMax* 0.75f)));


		multiRenderer.addSeriesRenderer(incomeRenderer);

		LinearLayout barChart = (LinearLayout) findViewById(R.id.graphLayout);
		// Clears the container first so the chart view is its only child.
		barChart.removeAllViews();

		mChart = ChartFactory.getBarChartView(this, dataset, multiRenderer, BarChart.Type.DEFAULT);
		barChart.addView(mChart);
	}    

	private int barNumbers;
	private String yLabel;
	private String graphTitle;
	private float density;
	private View mChart;
	/**
	 * The single empty default matches the length-one x array used when there are no extras, so
	 * the label loop stays in bounds.
	 */
	private String[] mDays = {""};

	/**
	 * Shows the close button in its selected style, with white text on the select drawable, then
	 * finishes the activity.
	 */
	public void closeGraphClicked(View v) {
		TextView textViewCloseGraph = (TextView) findViewById(R.id.textViewCloseGraph);
		textViewCloseGraph.setTextColor(Color.parseColor("#FFFFFF"));
		textViewCloseGraph.setBackgroundResource(R.drawable.ios_button_select);
		finish();
	}

}
