/*
 * Builds an intent that opens a fixed sample bar chart of four calorie values, using the inherited
 * helpers to make the renderer and dataset.
 */
package com.evnomex;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.chart.BarChart;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class summaryChart extends AbstractDemoChart {

	/**
   * Returns the chart name.
   * 
   * @return the chart name
   */
  @Override
  public String getName() {
    return "Combined temperature";
  }

  /**
   * Returns the chart description.
   * 
   * @return the chart description
   */
  @Override
  public String getDesc() {
    return "The average temperature in 2 Greek islands, water temperature and sun shine hours (combined chart)";
  }

  /**
   * Executes the chart demo.
   * 
   * @param context
   *          the context
   * @return the built intent
   */
  @Override
  public Intent execute(Context context) {
	String[] titles = new String[] { "Calories"};
    
    List<double[]> values = new ArrayList<double[]>();
    values.add(new double[] { 1400, 400, 2000, 1800});
    
    int[] colors = new int[] { Color.CYAN};
    XYMultipleSeriesRenderer renderer = buildBarRenderer(colors);
    renderer.setOrientation(XYMultipleSeriesRenderer.Orientation.HORIZONTAL);
    // The setXAxisMin and setXAxisMax calls below run after these settings, so they decide the
    // final x range.
    setChartSettings(renderer, "Daily calories burndown", "Days", "Calories", 1, 4.0, 0, 2500,
        Color.GRAY, Color.LTGRAY);
    
    // Only positions 1 and 4 get text labels, the ends of the 1 to 4 range passed above.
    renderer.addXTextLabel(1, "26 Dec");
    renderer.addXTextLabel(4, "29 Dec");
    renderer.setBarSpacing(5);
    
    renderer.setBarWidth(50.0f );
    
    // A half unit beyond each end of the 1 to 4 range.
    renderer.setXAxisMin(0.5);
    renderer.setXAxisMax(4.5);
    
    int length = renderer.getSeriesRendererCount();
    // Turns on value display for every series renderer the helper created.
    for (int i = 0; i < length; i++) {
      SimpleSeriesRenderer seriesRenderer = renderer.getSeriesRendererAt(i);
    	seriesRenderer.setDisplayChartValues(true);
    }
    // Returns the intent without starting it; the caller launches the chart.
    return ChartFactory.getBarChartIntent(context, buildBarDataset(titles, values), renderer,
        BarChart.Type.DEFAULT);
  }

}
