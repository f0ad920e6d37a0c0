/*
 * Base activity for the app's screens. onCreate opens the BasicData store on first use with the
 * base context, and subclasses then use that context for navigation and sharing. showInterstitials
 * loads an interstitial ad, and displayInterstitial shows it only once it has loaded. The options
 * menu's share item sends the fixed share message to WhatsApp.
 */
package com.aldavel.commons.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.aldavel.commons.BasicData;
import com.aldavel.commons.Navigation;
import com.aldavel.commons.R;

/**
 * Parent of the app's screens: sets up the local store, the interstitial ad and the share menu.
 */
public class BaseActivity extends Activity {

	protected Context ctx;
	protected InterstitialAd interstitial;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// ctx is the base context, not the activity, so screens opened through Navigation need its
		// FLAG_ACTIVITY_NEW_TASK.
		ctx = getBaseContext();
		if (!BasicData.setup) {
			BasicData.setupCognito(ctx);
		}
	}

	public void showInterstitials() {
		// Ad setup failures are printed and swallowed so the screen still opens; interstitial then
		// stays null or unloaded, and displayInterstitial does nothing.
		try {
			interstitial = new InterstitialAd(this);
			interstitial.setAdUnitId(getString(R.string.interstetial_id));
			interstitial.loadAd(new AdRequest.Builder().build());
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	public void displayInterstitial() {
		if (interstitial != null && interstitial.isLoaded()) {
			interstitial.show();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.share) {
			// The result of shareOnWhatsApp is ignored, so the item counts as handled even when
			// WhatsApp is missing.
			Navigation.shareOnWhatsApp(ctx, BasicData.SHARE_MESSAGE);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
