/*
 * Builds the achartengine parts of a bar chart: a renderer with one series renderer per colour,
 * the titles, axis ranges and colours on that renderer, and a dataset with one series per title.
 * Callers pass parallel arrays, so the i-th colour styles the i-th series because a series and its
 * renderer share an index.
 */
package com.evnomex;

import java.util.List;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

/**
 * Bar chart helpers shared by the charts.
 */
public abstract class AbstractDemoChart implements IDemoChart {

	/**
	 * One series renderer per colour.
	 */
	protected XYMultipleSeriesRenderer buildBarRenderer(int[] colors) {
		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
		for (int color : colors) {
			SimpleSeriesRenderer r = new SimpleSeriesRenderer();
			r.setColor(color);
			renderer.addSeriesRenderer(r);
		}
		return renderer;
	}

	/**
	 * Copies the titles, both axis ranges and the two colours onto a renderer that already exists,
	 * such as one from buildBarRenderer; nothing else on it changes.
	 */
	protected void setChartSettings(XYMultipleSeriesRenderer renderer, String title, String xTitle,
			String yTitle, double xMin, double xMax, double yMin, double yMax, int axesColor,
			int labelsColor) {
		renderer.setChartTitle(title);
		renderer.setXTitle(xTitle);
		renderer.setYTitle(yTitle);
		renderer.setXAxisMin(xMin);
		renderer.setXAxisMax(xMax);
		renderer.setYAxisMin(yMin);
		renderer.setYAxisMax(yMax);
		renderer.setAxesColor(axesColor);
		renderer.setLabelsColor(labelsColor);
	}

	/**
	 * One series per title; value k of a series stands at x = k + 1.
	 */
	protected XYMultipleSeriesDataset buildBarDataset(String[] titles, List<double[]> values) {
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		// values must hold at least titles.length arrays, and any extra array is ignored. Example:
		// titles {"A"} with values [{3, 5}] gives series A with points (1, 3) and (2, 5).
		for (int i = 0; i < titles.length; i++) {
			XYSeries series = new XYSeries(titles[i]);
			double[] v = values.get(i);
			for (int k = 0; k < v.length; k++) {
				series.add(k + 1, v[k]);
			}
			dataset.addSeries(series);
		}
		return dataset;
	}
}
