/* Stand-in for Google Play services (Fit) class Api, written for this app: names an API added to a GoogleApiClient. */
package com.google.android.gms.common.api;

public final class Api {
}
