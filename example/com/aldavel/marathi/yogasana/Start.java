/*
 * Launches MainActivity with a launcher intent under Robolectric after starting StubServer. For
 * three seconds it then keeps idling the main looper, and whenever the app has started another
 * activity it builds and sets up that screen, which becomes the top one. At the end it prints the
 * top screen's class name and title, then walks that screen's view tree and prints the visible
 * text and the addresses of loaded web pages.
 */
package com.aldavel.marathi.yogasana;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.aldavel.commons.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.StubServer;

/**
 * Starts the app as the launcher would, under Robolectric, with the stand-in server up, lets its
 * background work run, and prints the screen on top.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		StubServer.start();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		Activity top = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		// The loop polls every 50 ms instead of waiting on a condition, so the top screen is
		// whatever was started last within the 3000 ms window; if A starts B, B ends on top.
		for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; Thread.sleep(50)) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			// An intent without a component, such as an implicit share, cannot be built as an
			// activity here, so it is skipped.
			if (next != null && next.getComponent() != null) {
				Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
				top = Robolectric.buildActivity(screen, next).setup().get();
			}
		}
		System.out.println("Screen on top: " + top.getClass().getSimpleName() + " \"" + top.getTitle() + "\"");
		print(top.getWindow().getDecorView());
	}

	/**
	 * Walks the tree depth-first. An invisible view hides its whole subtree, a WebView prints only
	 * its last loaded URL, and a TextView with empty text prints nothing.
	 */
	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof WebView) {
			System.out.println("  [page " + shadowOf((WebView) view).getLastLoadedUrl() + "]");
		} else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
