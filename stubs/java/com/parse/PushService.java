// Stand-in for Parse push: no push server is reached; it notes the screen a tapped push opens.
package com.parse;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public final class PushService {

	public static void setDefaultPushCallback(Context context, Class<? extends Activity> cls) {
		Log.i("Parse", "push callback " + cls.getName());
	}
}
