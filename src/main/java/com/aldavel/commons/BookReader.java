/*
 * Resolves files in a book folder under the app's private files directory and parses them as JSON.
 * These are the index, whose absence means no book, and chapter files named by id plus .json.
 * Reading goes through Utils.readAll as UTF-8 text, and the stream is closed whether or not
 * reading fails.
 */
package com.aldavel.commons;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the unpacked book: index.json and one JSON file per chapter, named by its id.
 */
public class BookReader {

	/**
	 * Package-private so that S3Data and BasicData use the same location; the name 12.json
	 * resolves to filesDir/book/12.json.
	 */
	static File bookFile(Context ctx, String name) {
		return new File(new File(ctx.getFilesDir(), "book"), name);
	}

	/**
	 * The book's index, or null when no book is on the device.
	 */
	public static JSONObject getIndex(Context ctx) throws IOException, JSONException {
		File index = bookFile(ctx, "index.json");
		if (!index.exists()) {
			return null;
		}
		return new JSONObject(read(index));
	}

	public static JSONObject getChapter(Context ctx, String id) throws IOException, JSONException {
		// Unlike getIndex, this does not check for a missing file, so one surfaces as an
		// IOException when the stream is opened.
		return new JSONObject(read(bookFile(ctx, id + ".json")));
	}

	private static String read(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			return Utils.readAll(in);
		} finally {
			in.close();
		}
	}
}
