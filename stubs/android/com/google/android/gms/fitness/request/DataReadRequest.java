/* Stand-in for Google Play services (Fit) class DataReadRequest, written for this app: data types and a time range to read. */
package com.google.android.gms.fitness.request;

import com.google.android.gms.fitness.data.DataType;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public final class DataReadRequest {
	public static final class Builder {
		private final List<DataType> types = new ArrayList<DataType>();
		private long start, end;

		public Builder read(DataType dataType) {
			types.add(dataType);
			return this;
		}

		public Builder setTimeRange(long startTime, long endTime, TimeUnit unit) {
			start = unit.toMillis(startTime);
			end = unit.toMillis(endTime);
			return this;
		}

		public DataReadRequest build() {
			return new DataReadRequest(this);
		}
	}

	private final List<DataType> types;
	private final long start, end;

	private DataReadRequest(Builder b) {
		types = b.types;
		start = b.start;
		end = b.end;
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
