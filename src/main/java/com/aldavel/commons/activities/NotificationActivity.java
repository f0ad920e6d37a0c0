/*
 * Shows one promoted app from a notification: the intent's message extra is parsed as JSON holding
 * a title and an app object with screenshot, description and packagename. The icon is fetched with
 * Ion, the description is shown with HTML tags stripped, and the install button, which opens the
 * store listing and logs an event, appears only after a five-second background wait. The banner ad
 * is loaded in its own block, so it still loads when the message can't be parsed.
 */
package com.aldavel.commons.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.aldavel.commons.BasicData;
import com.aldavel.commons.R;
import com.koushikdutta.ion.Ion;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationActivity  extends BaseActivity{
	
	FrameLayout mBanner;
	private InterstitialAd interstitial;
	
	private String adSpace = "ad";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notification_layout);
			
		Bundle data = getIntent().getExtras();

		try {
			// Any missing key throws JSONException, which skips every later step in this block,
			// including scheduling the install button, so it stays hidden.
			JSONObject message = new JSONObject(data.getString("message"));
			
			TextView appTitle = (TextView)findViewById(R.id.appTitle);
			TextView appDesc = (TextView)findViewById(R.id.appDescription);
			ImageView appImg = (ImageView)findViewById(R.id.appImage);
			
			 // The icon path is built from the app's screenshot value as a folder name.
			 String iconUrl = "https://static.media.example/apps/images/" +  message.getJSONObject("app").getString("screenshot") + "/icon.png";

	         Ion.with(this, iconUrl).intoImageView(appImg);	
			
			appTitle.setText(message.getString("title"));
			// The regex drops every tag: "<b>Fast</b> reader" becomes "Fast reader"; entities such
			// as &amp; are left as they are.
			appDesc.setText(message.getJSONObject("app").getString("description").replaceAll("<[^>]*>", ""));
			
			
			// Held as final so the click handler can read it later.
			final String packagename = message.getJSONObject("app").getString("packagename");
			
			final Button installBtn = (Button)findViewById(R.id.appInstall);
			
			// install button stays hidden until the delay below has passed
			installBtn.setVisibility(View.GONE);
			installBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try{
						Intent goToMarket = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=" + packagename));
						BasicData.logEvent("promoted_apps_notification", ctx);
			            startActivity(goToMarket);     
			            
					}catch(Throwable e){
						e.printStackTrace();
					}
				}
			});
			
			// The wait runs on a background thread; onPostExecute runs on the UI thread, where the
			// button's visibility may be changed.
			AsyncTask<Void,Void,Void> task = new AsyncTask<Void, Void, Void>(){
				@Override
				protected Void doInBackground(Void... params) {
					try {
						Thread.sleep(5000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					
					return null;
				}
				
				@Override
				protected void onPostExecute(Void p) {
					try{
					installBtn.setVisibility(View.VISIBLE);					
			        
					}catch(Throwable t){
						t.printStackTrace();
					}
				}
			};
			
			task.execute();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		try{
			mBanner = (FrameLayout)this.findViewById(R.id.banner);
			
			// Look up the AdView as a resource and load a request.
			  AdView adView = (AdView)this.findViewById(R.id.gAdView);
			  
			  AdRequest adRequest = new AdRequest.Builder()
			  .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
			  .build();
			  
			  adView.loadAd(adRequest);
			
		}catch(Throwable t){
			t.printStackTrace();
		}
	}
}
