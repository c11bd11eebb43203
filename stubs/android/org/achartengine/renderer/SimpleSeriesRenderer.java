/* Stand-in for the achartengine class renderer.SimpleSeriesRenderer: how one series is drawn. */
package org.achartengine.renderer;

import android.graphics.Color;

import java.io.Serializable;

public class SimpleSeriesRenderer implements Serializable {
	private static final long serialVersionUID = 1L;
	private int color = Color.BLUE;
	private boolean displayChartValues;
	private int displayChartValuesDistance = 5;

	public void setColor(int color) { this.color = color; }
	public void setDisplayChartValues(boolean display) { displayChartValues = display; }
	public void setDisplayChartValuesDistance(int distance) { displayChartValuesDistance = distance; }

	public int getColor() { return color; }
	public boolean isDisplayChartValues() { return displayChartValues; }
	public int getDisplayChartValuesDistance() { return displayChartValuesDistance; }
}
