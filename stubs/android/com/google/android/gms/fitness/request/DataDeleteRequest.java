/* Stand-in for Google Play services (Fit) class DataDeleteRequest, written for this app: data types and a time range to delete. */
package com.google.android.gms.fitness.request;

import com.google.android.gms.fitness.data.DataType;

import java.util.concurrent.TimeUnit;

public final class DataDeleteRequest extends TypesAndRange {
	public static final class Builder {
		private final DataDeleteRequest r = new DataDeleteRequest();

		public Builder addDataType(DataType dataType) {
			r.types.add(dataType);
			return this;
		}

		public Builder setTimeInterval(long startTime, long endTime, TimeUnit unit) {
			r.range(startTime, endTime, unit);
			return this;
		}

		public DataDeleteRequest build() {
			return r;
		}
	}

	private DataDeleteRequest() {
	}
}
