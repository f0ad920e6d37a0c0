/*
 * Keeps the app's onboarding state as strings in a private SharedPreferences file named
 * basic-data; each flag check compares the value with "true" or tests whether it is present.
 * setupCognito must run before any get or put, because both use the static store it assigns, and
 * the public setup flag lets callers run it only once. Book availability is read from disk through
 * BookReader instead. App suggestions are parsed from the stored "apps" string into the shared
 * APP_LIST.
 */
package com.aldavel.commons;

import android.content.Context;
import android.content.SharedPreferences;

import com.flurry.android.FlurryAgent;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The app's local key-value store and the onboarding flags kept in it.
 */
public class BasicData {

	/**
	 * Set by setupCognito; BaseActivity checks it so the store is opened only on first use.
	 */
	public static boolean setup = false;
	public static JSONArray APP_LIST = null;
	public static final String SHARE_MESSAGE = "Read the Marathi Yogasana book on your phone: https://play.google.com/store/apps/details?id=com.aldavel.marathi.yogasana";

	private static SharedPreferences store;

	public static void setupCognito(Context ctx) {
		store = ctx.getSharedPreferences("basic-data", Context.MODE_PRIVATE);
		setup = true;
	}

	public static String get(String key) {
		// A key that was never put gives null, which the flag checks treat as not done.
		return store.getString(key, null);
	}

	public static void put(String key, String value) {
		// apply writes to disk in the background, but a following get on the same preferences sees
		// the new value at once.
		store.edit().putString(key, value).apply();
	}

	public static boolean isTOSAgreed(Context ctx) {
		return "true".equals(get("tos-agreed"));
	}

	public static void setTOSAgreed() {
		put("tos-agreed", "true");
	}

	public static boolean shareScreenShowed(Context ctx) {
		return "true".equals(get("share-screen-shown"));
	}

	public static void setScreenShown() {
		put("share-screen-shown", "true");
	}

	// GetEmailActivity stores the email only once the step is done.
	public static boolean emailObtained(Context ctx) {
		return get("email") != null;
	}

	/**
	 * True only once index.json exists. S3Data moves the index into place last, so a partly
	 * unpacked book counts as absent.
	 */
	public static boolean isBookAvailable(Context ctx) {
		return BookReader.bookFile(ctx, "index.json").exists();
	}

	/**
	 * The stored app list, parsed into APP_LIST; empty when none is stored.
	 */
	public static JSONArray getAppSuggestions(Context ctx) throws JSONException {
		String apps = get("apps");
		// An absent key gives an empty array; a stored value that is not a JSON array throws
		// JSONException.
		APP_LIST = apps == null ? new JSONArray() : new JSONArray(apps);
		return APP_LIST;
	}

	public static void logEvent(String event, Context ctx) {
		FlurryAgent.logEvent(event);
	}
}
