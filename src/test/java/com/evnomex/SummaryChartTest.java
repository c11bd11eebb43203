/*
 * Checks that summaryChart.execute returns an Intent for achartengine's GraphicalActivity whose
 * serialized "dataset" holds a series titled Calories with exactly four fixed points: y values
 * 1400, 400, 2000 and 1800.
 */
package com.evnomex;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.achartengine.GraphicalActivity;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.junit.Test;

/** The fixed summary bar chart. */
public class SummaryChartTest extends AppTestBase {

	@Test
	public void executeReturnsABarChartOfItsFourValues() {
		Intent chart = new summaryChart().execute(ctx);
		assertEquals(GraphicalActivity.class.getName(), chart.getComponent().getClassName());
		XYSeries series = ((XYMultipleSeriesDataset) chart.getSerializableExtra("dataset")).getSeriesAt(0);
		assertEquals("Calories", series.getTitle());
		double[] expected = {1400, 400, 2000, 1800};
		assertEquals(4, series.getItemCount());
		for (int k = 0; k < 4; k++) {
			// The x values run from 1 to 4, so index k holds x = k + 1, and a delta of 0 requires
			// exact doubles.
			assertEquals(k + 1, series.getX(k), 0);
			assertEquals(expected[k], series.getY(k), 0);
		}
	}
}
