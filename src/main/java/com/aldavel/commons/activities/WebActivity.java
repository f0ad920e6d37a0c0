/*
 * Shows either a web page or a book chapter in a WebView, with a banner ad added below it. The
 * intent extras choose the mode. "url" loads that address and enables WhatsApp sharing of it.
 * "chapter" holds JSON whose "id" is passed to BookReader.getChapter, and the returned "chapter"
 * object supplies the HTML content and the activity title. The back key walks the WebView history
 * before closing the activity.
 */
package com.aldavel.commons.activities;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.aldavel.commons.BookReader;
import com.aldavel.commons.Navigation;
import com.aldavel.commons.R;
import com.aldavel.commons.Utils;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class WebActivity extends BaseActivity
{

	WebView webview;
	private static final String AdMob_Ad_Unit="YOUR_AD_UNIT_ID";
	private AdView adView;
	/**
	 * Set only in the "url" branch; the share menu item is handled only while it is true, with
	 * sharableURL as the shared link.
	 */
	private boolean isSharableURL = false;
	private String sharableURL = "";
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		 setContentView(R.layout.book_layout);
		 Bundle data = getIntent().getExtras();
		 // "url" is checked first, so extras with both keys load the URL and ignore the chapter.
		 if(data.containsKey("url"))
		 {
			 String url = data.getString("url");
			 Utils.LOG(url);
			 webview = (WebView)findViewById( R.id.webView1);
			 webview.loadUrl(url);
			 sharableURL = url;
			 Toast.makeText(this, "Loading...", Toast.LENGTH_LONG).show();
			 isSharableURL = true;
			 showInterstitials();
		 }
		 else if(data.containsKey("chapter"))
		 {
			 try
				{
					JSONObject chapter = new JSONObject(data.getString("chapter"));
					
					webview = (WebView)findViewById( R.id.webView1);
					try
					{
						JSONObject theChapter = BookReader.getChapter(this,chapter.getString("id"));						
						String content = theChapter.getJSONObject("chapter").getString("content");
						// The chapter body is wrapped in a minimal HTML page whose style rule sets
						// class c5 to 24px blue text.
						webview.loadData("<html><head><style>.c5{ font-size:24px;color:blue;}</style></head><body>"+content+"</body></html>", "text/html; charset=UTF-8", null);
						setTitle(theChapter.getJSONObject("chapter").getString("title"));
					}
					catch (IOException e)
					{
						// An IOException from BookReader leaves the WebView empty and the title
						// unchanged.
						e.printStackTrace();
					}
			
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
		 }
		try
		{
			setupEvents();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		
		try
		{
			adView = new AdView(this);
		adView.setAdSize(AdSize.BANNER);
		adView.setAdUnitId(AdMob_Ad_Unit);
		LinearLayout layout = (LinearLayout) findViewById(R.id.linearLayout);
		layout.addView(adView);
		// Registers the emulator and one further device ID as test devices for the banner request.
		AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
						       .addTestDevice("YOUR_TEST_DEVICE_ID").build(); 
		
		adView.loadAd(adRequest);
		}
		catch(Throwable t){t.printStackTrace();}
		
		displayInterstitial();
	}

	 @Override
		public boolean onKeyDown(int keyCode, KeyEvent event)
		{
			// Only the key-down action is handled. KEYCODE_BACK is consumed either way, by going
			// back in page history or by finishing the activity. Other keys fall through to the
			// default handling.
			if (event.getAction() == KeyEvent.ACTION_DOWN)
			{
				switch (keyCode)
				{
					case KeyEvent.KEYCODE_BACK:
						if (webview.canGoBack())
						{
							webview.goBack();
						}
						else
						{
							finish();
						}
						return true;
				}
			}
			return super.onKeyDown(keyCode, event);
		}

	public void setupEvents()
	{
		
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
	
	boolean retVal = false;
	try{
	// Handle item selection
	
		if(isSharableURL && item.getItemId() == R.id.share)
		{
		 // The fixed prefix and the URL are joined with no separator.
		 Navigation.shareOnWhatsApp(ctx, "Shared Via Kadambari App" + sharableURL);
		 return true;
		}
		retVal = super.onOptionsItemSelected(item);
	}
	catch(Throwable t){}
	return retVal;
}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		interstitial = null;
		showInterstitials();
		
	}
	 
}
