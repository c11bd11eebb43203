/* Stand-in for Google Play services (Fit) class Scopes, written for this app: the Fit OAuth scope names. */
package com.google.android.gms.common;

public final class Scopes {
	public static final String FITNESS_ACTIVITY_READ_WRITE = "https://www.googleapis.com/auth/fitness.activity.write";
	public static final String FITNESS_BODY_READ_WRITE = "https://www.googleapis.com/auth/fitness.body.write";
}
