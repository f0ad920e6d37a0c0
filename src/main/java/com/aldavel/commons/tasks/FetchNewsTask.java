/*
 * Downloads the address given as the first execute argument on a background thread, parses it as a
 * JSON array and stores its text in BasicData under key. Any failure, including a body that is not
 * an array, is printed and nothing is stored, so the earlier value stays.
 */
package com.aldavel.commons.tasks;

import android.os.AsyncTask;

import com.aldavel.commons.BasicData;
import com.aldavel.commons.Utils;

import java.io.InputStream;
import java.net.URL;

import org.json.JSONArray;

/**
 * Fetches the feed at the given address and stores its JSON array under "news".
 */
public class FetchNewsTask extends AsyncTask<String, Void, Void> {

	protected String key = "news";

	@Override
	protected Void doInBackground(String... urls) {
		try {
			InputStream in = new URL(urls[0]).openStream();
			try {
				// Parsing before storing keeps text that is not an array out of the store;
				// toString writes the parsed array back out as text.
				BasicData.put(key, new JSONArray(Utils.readAll(in)).toString());
			} finally {
				in.close();
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
		return null;
	}
}
