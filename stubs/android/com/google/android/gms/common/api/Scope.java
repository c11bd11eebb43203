/* Stand-in for Google Play services (Fit) class Scope, written for this app: an OAuth scope; the stand-in grants every scope. */
package com.google.android.gms.common.api;

public final class Scope {
	public Scope(String scopeUri) {
	}
}
