/* Stand-in for Google Play services (Fit) History API, written for this app: one in-memory store of data points shared by the process. */
package com.google.android.gms.fitness;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.request.DataDeleteRequest;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.result.DataReadResult;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Points live in one static list in memory, and the client argument is ignored, so no data reaches
 * the Fit service. Every insert and delete reports success, where the real calls can fail.
 */
public class HistoryApi {
	// A point belongs to a time range when its start time lies in [start, end).
	private static final List<DataPoint> points = new ArrayList<DataPoint>();

	private static boolean inRange(DataPoint p, long start, long end) {
		long t = p.getStartTime(TimeUnit.MILLISECONDS);
		return t >= start && t < end;
	}

	public PendingResult<Status> insertData(GoogleApiClient client, DataSet dataSet) {
		synchronized (points) {
			points.addAll(dataSet.getDataPoints());
		}
		return new PendingResult<Status>(new Status(0));
	}

	public PendingResult<DataReadResult> readData(GoogleApiClient client, DataReadRequest request) {
		long start = request.getStartTime(TimeUnit.MILLISECONDS), end = request.getEndTime(TimeUnit.MILLISECONDS);
		List<DataSet> dataSets = new ArrayList<DataSet>();
		synchronized (points) {
			for (DataType type : request.getDataTypes()) {
				DataSet set = DataSet.create(new DataSource.Builder().setDataType(type).build());
				for (DataPoint p : points) {
					if (p.getDataType() == type && inRange(p, start, end)) {
						set.add(p);
					}
				}
				dataSets.add(set);
			}
		}
		return new PendingResult<DataReadResult>(new DataReadResult(dataSets));
	}

	public PendingResult<Status> deleteData(GoogleApiClient client, DataDeleteRequest request) {
		long start = request.getStartTime(TimeUnit.MILLISECONDS), end = request.getEndTime(TimeUnit.MILLISECONDS);
		synchronized (points) {
			for (Iterator<DataPoint> it = points.iterator(); it.hasNext();) {
				DataPoint p = it.next();
				if (request.getDataTypes().contains(p.getDataType()) && inRange(p, start, end)) {
					it.remove();
				}
			}
		}
		return new PendingResult<Status>(new Status(0));
	}
}
