/* Stand-in for the Flurry Ads enum FlurryAdErrorType. */
package com.flurry.android.ads;

public enum FlurryAdErrorType {
	FETCH, RENDER, CLICK
}
