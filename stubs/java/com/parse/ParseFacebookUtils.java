// Stand-in for Parse's Facebook sign-in: a sign-in service is not rebuilt here. It signs in the
// profile given in the system property facebook.me (JSON: id, name, optional gender and email);
// with none given, the login answers as cancelled.
package com.parse;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.facebook.Session;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public final class ParseFacebookUtils {

	private static final int REQUEST_CODE = 0xface;
	private static final Set<String> signedUp = new HashSet<String>();
	private static LogInCallback pending;
	private static Session session;

	/**
	 * Ignores permissions and activity; the SDK's logIn opens the Facebook sign-in.
	 */
	public static void logIn(Collection<String> permissions, Activity activity, LogInCallback callback) {
		pending = callback;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				finishAuthentication(REQUEST_CODE, Activity.RESULT_OK, null);
			}
		});
	}

	public static void finishAuthentication(int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_CODE || pending == null) {
			return;
		}
		LogInCallback callback = pending;
		pending = null;
		String me = System.getProperty("facebook.me");
		if (me == null || resultCode != Activity.RESULT_OK) {
			session = null;
			callback.done(null, null);
			return;
		}
		try {
			JSONObject profile = new JSONObject(me);
			session = new Session(profile);
			// New only on this id's first sign-in in this process; the SDK asks its server.
			callback.done(new ParseUser(signedUp.add(profile.getString("id"))), null);
		} catch (JSONException e) {
			session = null;
			callback.done(null, new ParseException(e.getMessage()));
		}
	}

	public static Session getSession() {
		return session;
	}
}
