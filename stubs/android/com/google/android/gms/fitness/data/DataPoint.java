/* Stand-in for Google Play services (Fit) class DataPoint, written for this app: a time interval with one value per field of its type. */
package com.google.android.gms.fitness.data;

import java.util.concurrent.TimeUnit;

public final class DataPoint {
	private final DataType type;
	private final Value[] values;
	private long start, end;

	DataPoint(DataType type) {
		this.type = type;
		values = new Value[type.getFields().size()];
		for (int i = 0; i < values.length; i++) {
			values[i] = new Value();
		}
	}

	public DataType getDataType() {
		return type;
	}

	public DataPoint setTimeInterval(long startTime, long endTime, TimeUnit unit) {
		start = unit.toMillis(startTime);
		end = unit.toMillis(endTime);
		return this;
	}

	public long getStartTime(TimeUnit unit) {
		return unit.convert(start, TimeUnit.MILLISECONDS);
	}

	public long getEndTime(TimeUnit unit) {
		return unit.convert(end, TimeUnit.MILLISECONDS);
	}

	public Value getValue(Field field) {
		return values[type.getFields().indexOf(field)];
	}
}
