/* Stand-in for Google Play services (Fit) class DataReadResult, written for this app: one data set per data type read; a read always succeeds. */
package com.google.android.gms.fitness.result;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.data.Bucket;
import com.google.android.gms.fitness.data.DataSet;

import java.util.ArrayList;
import java.util.List;

public final class DataReadResult {
	private final List<DataSet> dataSets;

	public DataReadResult(List<DataSet> dataSets) {
		this.dataSets = dataSets;
	}

	public List<Bucket> getBuckets() {
		return new ArrayList<Bucket>();
	}

	public List<DataSet> getDataSets() {
		return dataSets;
	}

	public Status getStatus() {
		return new Status(0);
	}
}
