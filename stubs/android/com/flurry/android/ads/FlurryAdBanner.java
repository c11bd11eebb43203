/* Stand-in for the Flurry Ads class FlurryAdBanner: serves no ad, so its listener is never called. */
package com.flurry.android.ads;

import android.content.Context;
import android.view.ViewGroup;

public class FlurryAdBanner {

	public FlurryAdBanner(Context context, ViewGroup viewGroup, String adSpaceName) {
	}

	public void setListener(FlurryAdBannerListener listener) {
	}

	public void fetchAd() {
	}

	public void displayAd() {
	}

	public void destroy() {
	}
}
