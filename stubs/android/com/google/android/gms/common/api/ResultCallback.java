/* Stand-in for Google Play services (Fit) interface ResultCallback, written for this app. */
package com.google.android.gms.common.api;

public interface ResultCallback<R> {
	void onResult(R result);
}
