/*
 * Shows the terms of service from a bundled HTML asset with Exit and Agree buttons. Exit sends a
 * home-screen intent; Agree records the agreement on a background thread and opens MainActivity.
 */
package com.aldavel.commons.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.aldavel.commons.BasicData;
import com.aldavel.commons.Navigation;
import com.aldavel.commons.R;

public class TOSActivity extends BaseActivity
{

	

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tos_layout);
		
		WebView wv = (WebView)findViewById(R.id.webView1);
		wv.loadUrl("file:///android_asset/tos.html");
		
		Button exitBtn = (Button)findViewById(R.id.exitBtn);
		Button agreeBtn = (Button)findViewById(R.id.agreeBtn);
		exitBtn.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				 Intent intent = new Intent(Intent.ACTION_MAIN);
					intent.addCategory(Intent.CATEGORY_HOME);
					// Only brings the home screen forward; this activity is not finished and stays
					// in the back stack.
					TOSActivity.this.startActivity(intent);
				
			}
		});
		
		agreeBtn.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				try
				{
					final AsyncTask<Void, Void, Void> t  =  new AsyncTask<Void, Void, Void>()
					{

						@Override
						protected Void doInBackground(Void... arg0)
						{
							try{
							// Runs off the UI thread; any error is printed and swallowed.
							BasicData.setTOSAgreed();}
							catch(Throwable t)
							{
								t.printStackTrace();
							}
							return null;
						}
					};
					t.execute();
				}
				catch(Throwable t)
				{
					t.printStackTrace();
				}
				// Called right after execute(), so MainActivity can start before setTOSAgreed has
				// completed.
				Navigation.openActivity(ctx, MainActivity.class, null);				
			}
		});
		
		
	}
 
	
}
