/* Part of the Google Play services (Fit) stand-ins, written for this app: the data types and time range that DataReadRequest and DataDeleteRequest share (no such Google class). */
package com.google.android.gms.fitness.request;

import com.google.android.gms.fitness.data.DataType;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

abstract class TypesAndRange {
	final List<DataType> types = new ArrayList<DataType>();
	private long start, end;

	void range(long startTime, long endTime, TimeUnit unit) {
		start = unit.toMillis(startTime);
		end = unit.toMillis(endTime);
	}

	public List<DataType> getDataTypes() {
		return types;
	}

	public long getStartTime(TimeUnit unit) {
		return unit.convert(start, TimeUnit.MILLISECONDS);
	}

	public long getEndTime(TimeUnit unit) {
		return unit.convert(end, TimeUnit.MILLISECONDS);
	}
}
