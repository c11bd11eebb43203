/* Stand-in for Google Play services (Fit) class Fitness, written for this app: the API names and the History API. */
package com.google.android.gms.fitness;

import com.google.android.gms.common.api.Api;

public final class Fitness {
	public static final Api API = new Api();
	public static final Api HISTORY_API = new Api();
	public static final HistoryApi HistoryApi = new HistoryApi();
}
