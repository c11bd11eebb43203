/* Stand-in for the achartengine class renderer.XYMultipleSeriesRenderer: the chart's titles, ranges, labels, colours and series renderers (zoom, pan, grid and legend settings are not drawn). */
package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class XYMultipleSeriesRenderer implements Serializable {
	private static final long serialVersionUID = 1L;

	public enum Orientation { HORIZONTAL, VERTICAL }

	private String chartTitle = "", xTitle = "", yTitle = "";
	private float chartTitleTextSize = 15, axisTitleTextSize = 12, labelsTextSize = 10;
	private int axesColor = Color.LTGRAY, labelsColor = Color.LTGRAY;
	private int backgroundColor = Color.BLACK, marginsColor = Color.TRANSPARENT;
	private boolean applyBackgroundColor;
	private int[] margins = { 20, 30, 10, 20 };
	private double xAxisMin = Double.NaN, xAxisMax = Double.NaN, yAxisMin = Double.NaN, yAxisMax = Double.NaN;
	private float barWidth = -1;
	private double barSpacing;
	private final TreeMap<Double, String> xTextLabels = new TreeMap<Double, String>();
	private final TreeMap<Double, String> yTextLabels = new TreeMap<Double, String>();
	private final List<SimpleSeriesRenderer> renderers = new ArrayList<SimpleSeriesRenderer>();

	public void setChartTitle(String title) { chartTitle = title; }
	public void setXTitle(String title) { xTitle = title; }
	public void setYTitle(String title) { yTitle = title; }
	public void setChartTitleTextSize(float size) { chartTitleTextSize = size; }
	public void setAxisTitleTextSize(float size) { axisTitleTextSize = size; }
	public void setLabelsTextSize(float size) { labelsTextSize = size; }
	public void setAxesColor(int color) { axesColor = color; }
	public void setLabelsColor(int color) { labelsColor = color; }
	public void setBackgroundColor(int color) { backgroundColor = color; }
	public void setMarginsColor(int color) { marginsColor = color; }
	public void setApplyBackgroundColor(boolean apply) { applyBackgroundColor = apply; }
	public void setMargins(int[] margins) { this.margins = margins; }
	public void setXAxisMin(double min) { xAxisMin = min; }
	public void setXAxisMax(double max) { xAxisMax = max; }
	public void setYAxisMin(double min) { yAxisMin = min; }
	public void setYAxisMax(double max) { yAxisMax = max; }
	public void setBarWidth(float width) { barWidth = width; }
	public void setBarSpacing(double spacing) { barSpacing = spacing; }
	public void addXTextLabel(double x, String text) { xTextLabels.put(x, text); }
	public void addYTextLabel(double y, String text) { yTextLabels.put(y, text); }
	public void addSeriesRenderer(SimpleSeriesRenderer renderer) { renderers.add(renderer); }

	/**
	 * Ignored here, so VERTICAL does not rotate the chart as it does in achartengine.
	 */
	public void setOrientation(Orientation orientation) {}
	/**
	 * Label counts are ignored: this stub draws no numeric axis labels, only those added through
	 * addXTextLabel and addYTextLabel, while achartengine draws about that many numeric labels on
	 * each axis.
	 */
	public void setXLabels(int count) {}
	public void setYLabels(int count) {}
	public void setLegendTextSize(float size) {}
	public void setLegendHeight(int height) {}
	public void setFitLegend(boolean fit) {}
	public void setZoomButtonsVisible(boolean visible) {}
	public void setZoomEnabled(boolean enabled) {}
	public void setZoomEnabled(boolean x, boolean y) {}
	public void setExternalZoomEnabled(boolean enabled) {}
	public void setPanEnabled(boolean x, boolean y) {}
	public void setClickEnabled(boolean enabled) {}
	public void setShowGrid(boolean show) {}
	public void setShowGridX(boolean show) {}
	public void setShowGridY(boolean show) {}
	/**
	 * Ignored: BarChart here always draws with antialiasing on.
	 */
	public void setAntialiasing(boolean antialiasing) {}
	public void setInScroll(boolean inScroll) {}
	/**
	 * Ignored: x text labels are always centred and y text labels are always right-aligned.
	 */
	public void setXLabelsAlign(Paint.Align align) {}
	public void setYLabelsAlign(Paint.Align align) {}
	/**
	 * Ignored: all text uses the default typeface.
	 */
	public void setTextTypeface(String typefaceName, int style) {}

	public String getChartTitle() { return chartTitle; }
	public String getXTitle() { return xTitle; }
	public String getYTitle() { return yTitle; }
	public float getChartTitleTextSize() { return chartTitleTextSize; }
	public float getAxisTitleTextSize() { return axisTitleTextSize; }
	public float getLabelsTextSize() { return labelsTextSize; }
	public int getAxesColor() { return axesColor; }
	public int getLabelsColor() { return labelsColor; }
	public int getBackgroundColor() { return backgroundColor; }
	public int getMarginsColor() { return marginsColor; }
	public boolean isApplyBackgroundColor() { return applyBackgroundColor; }
	public int[] getMargins() { return margins; }
	public double getXAxisMin() { return xAxisMin; }
	public double getXAxisMax() { return xAxisMax; }
	public double getYAxisMin() { return yAxisMin; }
	public double getYAxisMax() { return yAxisMax; }
	public float getBarWidth() { return barWidth; }
	public double getBarSpacing() { return barSpacing; }
	public Map<Double, String> getXTextLabels() { return xTextLabels; }
	public Map<Double, String> getYTextLabels() { return yTextLabels; }
	public int getSeriesRendererCount() { return renderers.size(); }
	public SimpleSeriesRenderer getSeriesRendererAt(int index) { return renderers.get(index); }
}
