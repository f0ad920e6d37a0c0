/*
 * Small helpers shared by the app: debug logging under the debug-log tag, stored contact values
 * read through BasicData, a Facebook sharer intent, and the stream reading used for both book
 * files and feeds.
 */
package com.aldavel.commons;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Utils {

	public static void LOG(String message) {
		Log.d("debug-log", message);
	}

	public static String getPackageID(Context ctx) {
		return ctx.getPackageName();
	}

	// Null until GetEmailActivity has stored it.
	public static String getUserEmail(Context ctx) {
		return BasicData.get("email");
	}

	/**
	 * Returns what GetEmailActivity stored, which is an empty string when the field was left
	 * blank.
	 */
	public static String getPhoneNumber(Context ctx) {
		return BasicData.get("phone");
	}

	/**
	 * The intent that opens Facebook's share page for the url.
	 */
	public static Intent shareOnFB(Context ctx, String url) {
		// Uri.encode escapes the url, so its own ? and & characters stay inside the u parameter.
		return new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/sharer/sharer.php?u=" + Uri.encode(url)));
	}

	/**
	 * Reads the stream to its end and decodes the bytes as UTF-8; the stream is not closed here,
	 * so callers close it.
	 */
	public static String readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		copy(in, out);
		return out.toString("UTF-8");
	}

	/**
	 * Copies in 8192-byte chunks until read returns -1; neither stream is closed here.
	 */
	static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) != -1;) {
			out.write(buffer, 0, n);
		}
	}
}
