/* Stand-in for the achartengine activity GraphicalActivity: shows the chart of a ChartFactory Intent. */
package org.achartengine;

import android.app.Activity;
import android.os.Bundle;

import org.achartengine.chart.BarChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class GraphicalActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		setContentView(ChartFactory.getBarChartView(this,
				(XYMultipleSeriesDataset) extras.getSerializable(ChartFactory.DATASET),
				(XYMultipleSeriesRenderer) extras.getSerializable(ChartFactory.RENDERER),
				(BarChart.Type) extras.getSerializable(ChartFactory.TYPE)));
	}
}
