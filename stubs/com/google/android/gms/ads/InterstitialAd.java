// Stand-in for the ad service's interstitial: not the real ad library. It fetches and shows
// nothing; it reports loaded once loadAd has been called.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
	private boolean loaded;

	public InterstitialAd(Context context) {
	}

	public void loadAd(AdRequest request) {
		loaded = true;
	}

	public boolean isLoaded() {
		return loaded;
	}
}
