/* Stand-in for Google Play services (Fit) class DataSet, written for this app: the data points of one data type. */
package com.google.android.gms.fitness.data;

import java.util.ArrayList;
import java.util.List;

public final class DataSet {
	private final DataType type;
	private final List<DataPoint> points = new ArrayList<DataPoint>();

	private DataSet(DataType type) {
		this.type = type;
	}

	public static DataSet create(DataSource dataSource) {
		return new DataSet(dataSource.getDataType());
	}

	public DataPoint createDataPoint() {
		return new DataPoint(type);
	}

	public void add(DataPoint dataPoint) {
		points.add(dataPoint);
	}

	public List<DataPoint> getDataPoints() {
		return points;
	}

	public DataType getDataType() {
		return type;
	}
}
