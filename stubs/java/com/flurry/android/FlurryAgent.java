// Stand-in for the Flurry analytics SDK: sessions and events go to the log, not to a server.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public final class FlurryAgent {

	public static void onStartSession(Context context, String apiKey) {
		Log.i("FlurryAgent", "session " + apiKey);
	}

	public static void logEvent(String event) {
		Log.i("FlurryAgent", "event " + event);
	}
}
