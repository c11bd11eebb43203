package com.evnomex.common;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.common.api.GoogleApiClient;

// TODO shell until its issue lands
public class InsertAndVerifyCaloriesTask extends AsyncTask<Void, Void, Void> {
	public InsertAndVerifyCaloriesTask(Context ctx, GoogleApiClient client) {
	}

	@Override
	protected Void doInBackground(Void... params) {
		return null;
	}
}
