/*
 * Shows the contents of a Parse push notification and, after a fixed delay, an interstitial ad.
 * onCreate initializes Parse, inflates the layout with the message text and open button hidden,
 * and starts loading the interstitial. It then reads the push payload from the "com.parse.Data"
 * intent extra; a payload with a "url" key reveals the message and a button that opens that URL. A
 * background task sleeps eight seconds, and its onPostExecute then shows the interstitial on the
 * UI thread if the ad has loaded. onStart begins a Flurry analytics session.
 */
package com.aldavel.commons.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.aldavel.commons.BasicData;
import com.aldavel.commons.R;
import com.parse.Parse;

import org.json.JSONObject;

public class PushActivity extends BaseActivity
{
  
	private InterstitialAd interstitial;
	FrameLayout mBanner;
	private String adSpace = "ad";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		try
		{
			Parse.initialize(this, getString(R.string.parse_id),getString(R.string.parse_key));
			mBanner = (FrameLayout) findViewById(R.id.banner);
			
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		setContentView(R.layout.push_main);
		final TextView messageTxt = (TextView) findViewById(R.id.message);
		// Both views start hidden, so a missing or unreadable payload leaves an empty screen
		// rather than a button with no target.
		messageTxt.setVisibility(View.GONE);
		
		
		
		final Button btn = (Button) findViewById(R.id.openBtn);
		btn.setVisibility(View.GONE);
		try{
		interstitial = new InterstitialAd(this);
	    interstitial.setAdUnitId(getString(R.string.interstetial_id));	    
	    AdRequest adRequest = new AdRequest.Builder().build();
	    // Loading starts here so the ad has the eight-second delay below to finish; show() is only
	    // called later if isLoaded() is true.
	    interstitial.loadAd(adRequest);
	    }
	    catch(Throwable t){t.printStackTrace();}		
		
		try
		{
			// Any failure here lands in the empty catch below, such as missing extras or a value
			// that is not JSON. If "url" is present but "message" is missing, getString throws
			// before setText, so both views stay hidden.
			JSONObject json = new JSONObject(getIntent().getExtras()
					.getString("com.parse.Data"));
			if (json.has("url"))
			{
				final String url = json.getString("url");
				final String message = json.getString("message");
				messageTxt.setText(message);
				messageTxt.setVisibility(View.VISIBLE);
				btn.setOnClickListener(new View.OnClickListener()
				{
					
					@Override
					public void onClick(View v)
					{
						try
						{
							Intent goToMarket = new Intent(
									Intent.ACTION_VIEW).setData(Uri
									.parse(url));
							BasicData.logEvent("promoted_apps_notification", ctx);
							startActivity(goToMarket);
						}
						catch (Throwable e)
						{
							e.printStackTrace();
						}
						
					}
				});
				
				btn.setVisibility(View.VISIBLE);
			}
		}
		catch (Throwable e)
		{
		
		}
		
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>()
		{
			
			@Override
			protected Void doInBackground(Void... params)
			{
				try
				{
					// Runs off the UI thread; onPostExecute then runs on the UI thread, where
					// showing the ad is allowed.
					Thread.sleep(8000);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
				return null;
			}
			
			 @Override
		        protected void onPostExecute(Void result) {
			 try{
		    	 // If the ad has not finished loading after eight seconds it is not shown, and
		    	 // nothing retries it.
		    	 if(interstitial!=null && interstitial.isLoaded()) {
			    		  interstitial.show();
			    		}
			 }
			 catch(Throwable t){t.printStackTrace();}
		    	 
		        }
		};
		task.execute();
		
		
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		try
		{
			mBanner = (FrameLayout)findViewById(R.id.banner);
			FlurryAgent.onStartSession(this, getString(R.string.flurry_key));
			Log.d("debug-log", "#### FLURRY ADS ###");
		}
		catch(Throwable t)
		{
			t.printStackTrace();
		}
	}



	
	
}
