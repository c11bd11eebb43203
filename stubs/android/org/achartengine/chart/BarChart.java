/* Stand-in for the achartengine class chart.BarChart: draws the dataset's series as side-by-side bars. */
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.Map;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class BarChart {

	public enum Type { DEFAULT }

	private final XYMultipleSeriesDataset dataset;
	private final XYMultipleSeriesRenderer renderer;

	/**
	 * The type is ignored and bars are always drawn side by side; achartengine's BarChart.Type
	 * also offers stacked bars.
	 */
	public BarChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, Type type) {
		this.dataset = dataset;
		this.renderer = renderer;
	}

	public XYMultipleSeriesDataset getDataset() {
		return dataset;
	}

	/**
	 * Draws only the bars, axes, text labels and titles; unlike achartengine, it draws no legend
	 * and no grid.
	 */
	public void draw(Canvas canvas, int width, int height) {
		XYMultipleSeriesRenderer r = renderer;
		int[] m = r.getMargins();
		float left = m[1], top = m[0], right = width - m[3], bottom = height - m[2];
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		if (r.isApplyBackgroundColor()) {
			canvas.drawColor(r.getMarginsColor());
			paint.setColor(r.getBackgroundColor());
			canvas.drawRect(left, top, right, bottom, paint);
		}
		// Ranges not set on the renderer come from the data.
		double xMin = Double.MAX_VALUE, xMax = -Double.MAX_VALUE, yMin = 0, yMax = 0;
		int n = dataset.getSeriesCount();
		for (int s = 0; s < n; s++) {
			XYSeries series = dataset.getSeriesAt(s);
			for (int i = 0; i < series.getItemCount(); i++) {
				xMin = Math.min(xMin, series.getX(i) - 0.5);
				xMax = Math.max(xMax, series.getX(i) + 0.5);
				yMin = Math.min(yMin, series.getY(i));
				yMax = Math.max(yMax, series.getY(i));
			}
		}
		if (!Double.isNaN(r.getXAxisMin())) xMin = r.getXAxisMin();
		if (!Double.isNaN(r.getXAxisMax())) xMax = r.getXAxisMax();
		if (!Double.isNaN(r.getYAxisMin())) yMin = r.getYAxisMin();
		if (!Double.isNaN(r.getYAxisMax())) yMax = r.getYAxisMax();
		if (xMax <= xMin) xMax = xMin + 1;
		if (yMax <= yMin) yMax = yMin + 1;
		float xScale = (float) ((right - left) / (xMax - xMin));
		float yScale = (float) ((bottom - top) / (yMax - yMin));
		float barWidth = r.getBarWidth() > 0 ? r.getBarWidth() : (float) (xScale / (1 + r.getBarSpacing()) / Math.max(n, 1));

		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(r.getLabelsTextSize());
		for (int s = 0; s < n; s++) {
			XYSeries series = dataset.getSeriesAt(s);
			// A series with no renderer gets a default blue one here, where achartengine's
			// ChartFactory would already have thrown.
			SimpleSeriesRenderer sr = s < r.getSeriesRendererCount() ? r.getSeriesRendererAt(s) : new SimpleSeriesRenderer();
			for (int i = 0; i < series.getItemCount(); i++) {
				float cx = left + (float) (series.getX(i) - xMin) * xScale + (s - (n - 1) / 2f) * barWidth;
				float cy = bottom - (float) (series.getY(i) - yMin) * yScale;
				float base = bottom - (float) (Math.max(0, yMin) - yMin) * yScale;
				paint.setColor(sr.getColor());
				canvas.drawRect(cx - barWidth / 2, Math.min(cy, base), cx + barWidth / 2, Math.max(cy, base), paint);
				if (sr.isDisplayChartValues()) {
					double y = series.getY(i);
					canvas.drawText(y == Math.rint(y) ? Long.toString((long) y) : Double.toString(y), cx, cy - sr.getDisplayChartValuesDistance(), paint);
				}
			}
		}

		paint.setColor(r.getAxesColor());
		canvas.drawLine(left, bottom, right, bottom, paint);
		canvas.drawLine(left, top, left, bottom, paint);
		paint.setColor(r.getLabelsColor());
		for (Map.Entry<Double, String> label : r.getXTextLabels().entrySet()) {
			canvas.drawText(label.getValue(), left + (float) (label.getKey() - xMin) * xScale, bottom + r.getLabelsTextSize() + 4, paint);
		}
		paint.setTextAlign(Paint.Align.RIGHT);
		for (Map.Entry<Double, String> label : r.getYTextLabels().entrySet()) {
			canvas.drawText(label.getValue(), left - 4, bottom - (float) (label.getKey() - yMin) * yScale, paint);
		}
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(r.getAxisTitleTextSize());
		canvas.drawText(r.getXTitle(), (left + right) / 2, height - 2, paint);
		canvas.save();
		canvas.rotate(-90, r.getAxisTitleTextSize(), (top + bottom) / 2);
		canvas.drawText(r.getYTitle(), r.getAxisTitleTextSize(), (top + bottom) / 2, paint);
		canvas.restore();
		paint.setTextSize(r.getChartTitleTextSize());
		canvas.drawText(r.getChartTitle(), width / 2f, r.getChartTitleTextSize(), paint);
	}
}
