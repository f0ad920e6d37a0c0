// Stand-in for the Parse SDK's set-up: the Parse server is not rebuilt here; it keeps the
// application whose storage holds the installation's fields.
package com.parse;

import android.content.Context;
import android.util.Log;

public final class Parse {

	static Context context;

	public static void initialize(Context ctx, String applicationId, String clientKey) {
		context = ctx.getApplicationContext();
		Log.i("Parse", "initialized " + applicationId);
	}
}
