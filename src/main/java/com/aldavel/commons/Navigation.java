/*
 * Starts screens and the WhatsApp share from contexts that need not be activities, so both intents
 * carry FLAG_ACTIVITY_NEW_TASK.
 */
package com.aldavel.commons;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class Navigation {

	/**
	 * Callers pass a base context, so the activity starts in a new task.
	 */
	public static void openActivity(Context ctx, Class<?> activity, Bundle extras) {
		Intent intent = new Intent(ctx, activity);
		if (extras != null) {
			intent.putExtras(extras);
		}
		// setFlags replaces any flags already on the intent instead of adding to them.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ctx.startActivity(intent);
	}

	/**
	 * Returns false when the share was started and true when WhatsApp could not take it.
	 */
	public static boolean shareOnWhatsApp(Context ctx, String message) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.setPackage("com.whatsapp");
		intent.putExtra(Intent.EXTRA_TEXT, message);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			// Without WhatsApp this throws ActivityNotFoundException, which is logged and turned
			// into the true result instead of propagating.
			ctx.startActivity(intent);
			return false;
		} catch (ActivityNotFoundException e) {
			Utils.LOG("WhatsApp is not installed");
			return true;
		}
	}
}
