/*
 * Starts Parse push, using IDs from string resources and routing pushes to PushActivity, then
 * opens a Flurry session. Any failure is printed, and app startup continues.
 */
package com.aldavel.marathi.yogasana;

import com.flurry.android.FlurryAgent;
import com.aldavel.commons.activities.PushActivity;
import com.parse.Parse;
import com.parse.PushService;

public class Application extends android.app.Application {
    @Override
    public void onCreate() {
    	try {
	        Parse.initialize(this, getString(R.string.parse_id), getString(R.string.parse_key));
	        
	        PushService.setDefaultPushCallback(this, PushActivity.class);
	        
	        FlurryAgent.onStartSession(this, getString(R.string.flurry_key));
	                
    	} catch( Exception ex ) {
    		ex.printStackTrace();
    	}
    }

}
