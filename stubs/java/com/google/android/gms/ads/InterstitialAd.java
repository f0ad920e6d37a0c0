// Stand-in for Google Mobile Ads' interstitial: no ads are served, so it never loads.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public final class InterstitialAd {

	private String adUnitId;

	/**
	 * Ignores the context, which the SDK's interstitial keeps.
	 */
	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void loadAd(AdRequest request) {
		Log.d("Ads", "interstitial " + adUnitId + ": no ad served");
	}

	public boolean isLoaded() {
		return false;
	}

	public void show() {
		Log.d("Ads", "interstitial " + adUnitId + " is not loaded");
	}
}
