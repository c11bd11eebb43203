/* Stand-in for Google Play services (Fit) class Bucket, written for this app: a time bucket of an aggregated read; the app's reads are not bucketed. */
package com.google.android.gms.fitness.data;

import java.util.ArrayList;
import java.util.List;

public final class Bucket {
	private final List<DataSet> dataSets = new ArrayList<DataSet>();

	public List<DataSet> getDataSets() {
		return dataSets;
	}
}
