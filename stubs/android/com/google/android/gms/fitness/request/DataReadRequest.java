/* Stand-in for Google Play services (Fit) class DataReadRequest, written for this app: data types and a time range to read. */
package com.google.android.gms.fitness.request;

import com.google.android.gms.fitness.data.DataType;

import java.util.concurrent.TimeUnit;

public final class DataReadRequest extends TypesAndRange {
	public static final class Builder {
		private final DataReadRequest r = new DataReadRequest();

		public Builder read(DataType dataType) {
			r.types.add(dataType);
			return this;
		}

		public Builder setTimeRange(long startTime, long endTime, TimeUnit unit) {
			r.range(startTime, endTime, unit);
			return this;
		}

		public DataReadRequest build() {
			return r;
		}
	}

	private DataReadRequest() {
	}
}
