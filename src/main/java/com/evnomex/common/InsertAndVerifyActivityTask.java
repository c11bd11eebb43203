package com.evnomex.common;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.data.Bucket;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.result.DataReadResult;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * An async task that inserts a new data set into the History API,
 * and then verifies the insert by reading the data set from the
 * History API.
 */
public class InsertAndVerifyActivityTask extends AsyncTask<Void, Void, Void> {
	
	/**
	 * Fixed at construction; the task inserts one activity segment from fromTimeStamp to
	 * toTimeStamp, in milliseconds, named activityName.
	 */
	Context ctx;
	GoogleApiClient client;
	long fromTimeStamp;
	long toTimeStamp;
	String activityName;
	
    public static final String TAG = "Hearty365";
    private static final String DATE_FORMAT = "yyyy.MM.dd HH:mm:ss";
    
    /**
     * The client should already be connected, since both History calls await on it. The task
     * disconnects it only after a successful insert and read; after a failed insert it stays
     * connected.
     */
    public InsertAndVerifyActivityTask(Context context, GoogleApiClient mClient, long from, long to, String name ) {
    	ctx = context;
    	client = mClient;
    	fromTimeStamp = from;
    	toTimeStamp = to;
    	activityName = name; 
    }
            
    @Override
    protected Void doInBackground(Void ... params) {
    	
        // Create a data set
        DataSet dataSet = insertActivityData(ctx);
        // Then, invoke the History API to insert the data.
        Log.i(TAG, "Inserting the dataset in the History API");
        // Blocks this background thread for up to one minute. A timeout returns a non-success
        // status, and the task stops without reading.
        com.google.android.gms.common.api.Status insertStatus =
                Fitness.HistoryApi.insertData(client, dataSet).await(1, TimeUnit.MINUTES);

        if (!insertStatus.isSuccess()) {
            Log.i(TAG, "There was a problem inserting the Cal Con dataset.");
            return null;
        }

        Log.i(TAG, "Data insert was successful!");

        // Begin by creating the query.
        DataReadRequest readRequest = queryData();

        // Invoke the History API to fetch the data with the query and await the result of
        // the read request.
        Log.i("BasicHistoryApi", "Activity response");
        // Runs only after a successful insert, with the same one-minute limit.
        DataReadResult dataReadResult =
                Fitness.HistoryApi.readData(client, readRequest).await(1, TimeUnit.MINUTES);

        // Print the data to verify the insert.
        printData(dataReadResult);
        
        // Disconnects the client the caller passed in, so the caller must not reuse it as
        // connected.
        client.disconnect();
        Log.i("BasicHistoryApi", "disconnected");
        
        return null;
    }

    /**
     * Creates a {@link DataSet} to insert data into the History API, with
     * {@link DataType#TYPE_ACTIVITY_SEGMENT} as the data type.
     */
    private DataSet insertActivityData(Context ctx) {
        // Only logged; the segment's activity comes from activityName.
        String activityType = "walking";
        
        Log.d("Data to insert", fromTimeStamp + " " + toTimeStamp + " " + activityName + " " + activityType);

        // Create a data source
        DataSource dataSource = new DataSource.Builder()
                .setAppPackageName(ctx)
                .setDataType(DataType.TYPE_ACTIVITY_SEGMENT)
                .setName(TAG + " - activity segment")
                .setType(DataSource.TYPE_RAW)
                .build();

        // Create a data set
        DataSet dataSet = DataSet.create(dataSource);
        // Specify the start time, end time and the activity of the data point.
        DataPoint dataPoint = dataSet.createDataPoint()
                .setTimeInterval(fromTimeStamp, toTimeStamp, TimeUnit.MILLISECONDS);
        dataPoint.getValue(Field.FIELD_ACTIVITY).setActivity(activityName);
        dataSet.add(dataPoint);

        return dataSet;
    }

    /**
     * Return a {@link DataReadRequest} for all activity segment data in the past week.
     */
    private DataReadRequest queryData() {
        //Get data from one week back

    	Calendar cal = Calendar.getInstance();
        
    	Date now = new Date();
        cal.setTime(now);
        long endTime = cal.getTimeInMillis();
        // The range runs from exactly one calendar week ago to now, in local time.
        cal.add(Calendar.WEEK_OF_YEAR, -1);
        long startTime = cal.getTimeInMillis();
        
        SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT);
        Log.i(TAG, "Range Start: " + dateFormat.format(startTime));
        Log.i(TAG, "Range End: " + dateFormat.format(endTime));

        // With no bucketing the result comes back as DataSets, so printData takes its second
        // branch.
        DataReadRequest readRequest = new DataReadRequest.Builder()
                // In this case, it's asking for all activity segment data.
                .read(DataType.TYPE_ACTIVITY_SEGMENT)
                .setTimeRange(startTime, endTime, TimeUnit.MILLISECONDS)
                .build();

        return readRequest;
    }

    /**
     * Log a record of the query result.
     */
    private void printData(DataReadResult dataReadResult) {
        // If the DataReadRequest object specified aggregated data, dataReadResult will be returned
        // as buckets containing DataSets, instead of just DataSets.
        if (dataReadResult.getBuckets().size() > 0) {
            Log.i(TAG, "Number of returned buckets of DataSets is: "
                    + dataReadResult.getBuckets().size());
            for (Bucket bucket : dataReadResult.getBuckets()) {
                List<DataSet> dataSets = bucket.getDataSets();
                for (DataSet dataSet : dataSets) {
                    dumpDataSet(dataSet);
                }
            }
        } else if (dataReadResult.getDataSets().size() > 0) {
            Log.i(TAG, "Number of returned DataSets is: "
                    + dataReadResult.getDataSets().size());
            for (DataSet dataSet : dataReadResult.getDataSets()) {
                dumpDataSet(dataSet);
            }
        }
    }

    private void dumpDataSet(DataSet dataSet) {
        Log.i(TAG, "Data returned for Data type: " + dataSet.getDataType().getName());
        // Each call creates its own SimpleDateFormat, so no instance is shared between threads.
        SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT);

        for (DataPoint dp : dataSet.getDataPoints()) {
            Log.i(TAG, "Data point:");
            Log.i(TAG, "\tType: " + dp.getDataType().getName());
            Log.i(TAG, "\tStart: " + dateFormat.format(dp.getStartTime(TimeUnit.MILLISECONDS)));
            Log.i(TAG, "\tEnd: " + dateFormat.format(dp.getEndTime(TimeUnit.MILLISECONDS)));
            for (Field field : dp.getDataType().getFields()) {
                // asActivity fits here because activity segment data has only the activity field.
                Log.i(TAG, "\tField: " + field.getName() +
                        " Value: " +  dp.getValue(field).asActivity());
            }
        }
    }

}
