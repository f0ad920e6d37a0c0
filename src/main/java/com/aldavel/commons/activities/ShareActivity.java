/*
 * Invites the user to share a message on WhatsApp, falling back to the main screen. onCreate
 * starts a six-second background timer. When the timer ends without being cancelled, the WhatsApp
 * button and help text are hidden, the screen is recorded as shown, the skip button appears and
 * MainActivity opens. Tapping WhatsApp cancels the timer and opens MainActivity at once when
 * shareOnWhatsApp returns false; otherwise it swaps straight to the skip button.
 */
package com.aldavel.commons.activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.aldavel.commons.BasicData;
import com.aldavel.commons.Navigation;
import com.aldavel.commons.R;

public class ShareActivity extends BaseActivity
{

	

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.share_layout);
		final Button whatsappBtn = (Button) findViewById(R.id.whatsApp);
		final Button skipBtn = (Button)findViewById(R.id.skip);
		final TextView helpTxt = (TextView)findViewById(R.id.helpText);
		
		// Declared final so the WhatsApp listener can cancel it; cancel(true) interrupts the sleep
		// and keeps onPostExecute from running.
		final AsyncTask<Void, Void, Void> t = new AsyncTask<Void, Void, Void>()
		{

			@Override
			protected Void doInBackground(Void... params)
			{
				try
				{
					Thread.sleep(6000);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
				return null;
			}
			
			 @Override
		        protected void onPostExecute(Void result) {
		        	try
		        	{
			        	whatsappBtn.setVisibility(View.GONE);
			            helpTxt.setVisibility(View.GONE);
			            BasicData.setScreenShown();
			            skipBtn.setVisibility(View.VISIBLE);
		        	}
		        	catch(Throwable tt)
		        	{
		        	}
		        	
		        	// Runs even if the view updates above throw, since that catch is empty.
		        	Navigation.openActivity(ctx, MainActivity.class, null);
		            
		        }
			
		};
		
		whatsappBtn.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				
				try
				{
					if (!Navigation.shareOnWhatsApp(ctx, BasicData.SHARE_MESSAGE))
		        	{
						t.cancel(true);
						BasicData.logEvent("whatsapp_share", ctx);
		        		Navigation.openActivity(ctx, MainActivity.class, null);
		        	}
		        	else
		        	{
		        		
		        		whatsappBtn.setVisibility(View.GONE);
			            helpTxt.setVisibility(View.GONE);
			            BasicData.setScreenShown();
			            skipBtn.setVisibility(View.VISIBLE);
		        	}
				}
				catch (Exception ex)
				{
				}
			}
		});
		whatsappBtn.setVisibility(View.VISIBLE);
		// The listener is attached before execute(), so a tap can cancel the timer from its first
		// moment.
		t.execute();
		
		skipBtn.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				BasicData.setScreenShown();
				BasicData.logEvent("skip_share", ctx);
				Navigation.openActivity(ctx, MainActivity.class, null);
			}
		});
		
		
	}
	
}
