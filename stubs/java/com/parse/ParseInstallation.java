// Stand-in for the Parse SDK's installation: no Parse server is reached; its fields are kept on
// the device, in the storage of the application given to Parse.initialize.
package com.parse;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ParseInstallation {

	private static ParseInstallation current;

	private final SharedPreferences store;
	private final JSONObject fields;

	private ParseInstallation(SharedPreferences store) throws JSONException {
		this.store = store;
		this.fields = new JSONObject(store.getString("installation", "{}"));
	}

	public static synchronized ParseInstallation getCurrentInstallation() {
		SharedPreferences store = Parse.context.getSharedPreferences("parse", Context.MODE_PRIVATE);
		if (current == null || current.store != store) {
			try {
				current = new ParseInstallation(store);
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
		}
		return current;
	}

	public synchronized void put(String key, Object value) {
		try {
			fields.put(key, value);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public synchronized Object get(String key) {
		return fields.opt(key);
	}

	public void saveInBackground() {
		saveInBackground(null);
	}

	public void saveInBackground(final SaveCallback callback) {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				synchronized (ParseInstallation.this) {
					store.edit().putString("installation", fields.toString()).commit();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				if (callback != null) {
					// The callback always gets null; the SDK's passes a ParseException when the
					// save fails.
					callback.done(null);
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
