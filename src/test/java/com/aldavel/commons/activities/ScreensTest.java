/*
 * Tests the reading screens and the third-party hooks as the stubs stand in for them: the mcc002
 * configuration opening TabbedActivity, the tabbed reader's pages, drawer and share menu, Facebook
 * login writing profile fields to ParseInstallation, the push and promoted-app screens, and the
 * start-up calls to Parse, Flurry and the ads. The login tests steer the ParseFacebookUtils stub
 * with the facebook.me system property, and the SDK checks read what the stubs write to the log.
 */
package com.aldavel.commons.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ShareActionProvider;
import android.widget.TextView;

import com.aldavel.commons.AppTest;
import com.aldavel.commons.R;
import com.parse.ParseInstallation;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

public class ScreensTest extends AppTest {

	@Test
	@Config(qualifiers = "mcc002")
	public void advancedOpensTheTabbedReader() throws Exception {
		onboarded();
		bookOnDevice();
		launch(MainActivity.class);
		// With a book on the device and mcc002, MainActivity hands over to TabbedActivity.
		assertEquals(TabbedActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void tabbedReaderHasAPageAChapterAndTheDrawer() throws Exception {
		onboarded();
		bookOnDevice();
		TabbedActivity reader = launch(TabbedActivity.class);
		ViewPager pager = (ViewPager) reader.findViewById(R.id.pager);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals("वृक्षासन", pager.getAdapter().getPageTitle(1).toString());
		TextView page = (TextView) pager.findViewById(R.id.textView1);
		// contains, not equals: only a known phrase of the page text is checked.
		assertTrue(page.getText().toString().contains("हात वर ताणा"));

		ListView drawer = (ListView) reader.findViewById(R.id.left_drawer);
		assertEquals(3, drawer.getAdapter().getCount());
		// The click is given no row view; position 2 is the drawer's news row, which opens
		// NewsActivity.
		drawer.performItemClick(null, 2, 2);
		assertEquals(NewsActivity.class.getName(), nextStarted().getComponent().getClassName());

		// The cast throws ClassCastException unless the share item's provider is a
		// ShareActionProvider.
		assertNotNull((ShareActionProvider) shadowOf(reader).getOptionsMenu().findItem(R.id.menu_item_share).getActionProvider());
		assertTrue(shadowOf(reader).clickMenuItem(R.id.share));
		// The share menu item sends to WhatsApp by package, as the share offer does.
		assertEquals("com.whatsapp", nextStarted().getPackage());
	}

	@Test
	public void loginStoresTheProfileOnTheInstallation() throws Exception {
		// The ParseFacebookUtils stub signs in whatever profile this property holds.
		System.setProperty("facebook.me", "{\"id\": \"1001\", \"name\": \"Asha Patil\", \"gender\": \"female\", \"email\": \"asha@facebook.com\"}");
		onboarded();
		bookOnDevice();
		MainActivity main = launch(MainActivity.class);
		waitFor(() -> main.findViewById(R.id.indexList).getVisibility() == View.VISIBLE);
		main.findViewById(R.id.fbLogin).performClick();
		// A dialog shows while login runs and is gone once the profile is saved.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		ParseInstallation installation = ParseInstallation.getCurrentInstallation();
		waitFor(() -> "1001".equals(installation.get("facebookId")));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("Asha Patil", installation.get("name"));
		// The whole profile is stored as a JSON string, so gender is read back by parsing it.
		assertEquals("female", new JSONObject((String) installation.get("profile")).getString("gender"));
		// An address at facebook is not taken over the one the reader gave.
		assertEquals("reader@example.com", installation.get("email"));

		System.setProperty("facebook.me", "{\"id\": \"1001\", \"name\": \"Asha Patil\", \"email\": \"asha@example.org\"}");
		TabbedActivity reader = launch(TabbedActivity.class);
		reader.findViewById(R.id.fbLogin).performClick();
		waitFor(() -> "asha@example.org".equals(installation.get("email")));
	}

	@Test
	public void loginWithoutAProfileAnswersCancelled() throws Exception {
		onboarded();
		MainActivity main = launch(MainActivity.class);
		// onLoginClick(null) calls the handler with no view; with facebook.me unset the stub calls
		// back with no user and no error, taken as cancelled, so no facebookId is stored.
		main.onLoginClick(null);
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertNull(ParseInstallation.getCurrentInstallation().get("facebookId"));
	}

	@Test
	public void pushShowsItsMessageAndOpensItsUrl() throws Exception {
		onboarded();
		// The payload is the com.parse.Data JSON extra; with a url and a message, the message
		// shows and Open starts a view of that url.
		Intent push = new Intent(app, PushActivity.class).putExtra("com.parse.Data", "{\"url\": \"https://static.media.example/news/2.html\", \"message\": \"नवीन अध्याय\"}");
		PushActivity screen = launch(push);
		TextView message = (TextView) screen.findViewById(R.id.message);
		assertEquals(View.VISIBLE, message.getVisibility());
		assertEquals("नवीन अध्याय", message.getText().toString());
		screen.findViewById(R.id.openBtn).performClick();
		assertEquals("https://static.media.example/news/2.html", nextStarted().getDataString());

		screen = launch(new Intent(app, PushActivity.class).putExtra("com.parse.Data", "{\"message\": \"नवीन अध्याय\"}"));
		// Without a url, both the message and the Open button are gone, even though a message was
		// sent.
		assertEquals(View.GONE, screen.findViewById(R.id.message).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.openBtn).getVisibility());
	}

	@Test
	public void promotedAppShowsThenOffersItsStorePage() throws Exception {
		onboarded();
		String message = "{\"title\": \"मराठी कविता\", \"app\": {\"screenshot\": \"marathi-kavita\", \"description\": \"<b>नवीन</b> कविता\", \"packagename\": \"com.aldavel.marathi.kavita\"}}";
		NotificationActivity screen = launch(new Intent(app, NotificationActivity.class).putExtra("message", message));
		assertEquals("मराठी कविता", ((TextView) screen.findViewById(R.id.appTitle)).getText().toString());
		// The description's HTML is rendered, so "<b>नवीन</b> कविता" shows as "नवीन कविता" without
		// tags.
		assertEquals("नवीन कविता", ((TextView) screen.findViewById(R.id.appDescription)).getText().toString());
		View install = screen.findViewById(R.id.appInstall);
		// Install stays hidden until the icon has loaded, then becomes visible; the waits below
		// follow that order.
		assertEquals(View.GONE, install.getVisibility());
		ImageView icon = (ImageView) screen.findViewById(R.id.appImage);
		waitFor(() -> icon.getDrawable() != null);
		waitFor(() -> install.getVisibility() == View.VISIBLE);
		install.performClick();
		assertEquals("market://details?id=com.aldavel.marathi.kavita", nextStarted().getDataString());
	}

	@Test
	public void appStartSetsUpParseFlurryAndTheAds() throws Exception {
		// These are checked before anything is launched here, so Parse and Flurry are set up when
		// the application starts.
		assertTrue(logged("Parse", "initialized yogasana-parse-app"));
		assertTrue(logged("Parse", "push callback " + PushActivity.class.getName()));
		assertTrue(logged("FlurryAgent", "session yogasana-flurry"));

		onboarded();
		bookOnDevice();
		MainActivity main = launch(MainActivity.class);
		waitFor(() -> main.findViewById(R.id.indexList).getVisibility() == View.VISIBLE);
		// The AdView stub logs its unit id and size; "null null" means neither setter was called
		// on the banner, while the interstitial got its unit id.
		assertTrue(logged("Ads", "banner null null: no ad served"));
		assertTrue(logged("Ads", "interstitial yogasana-interstitial: no ad served"));
		WebActivity page = launch(new Intent(app, WebActivity.class).putExtra("url", "https://static.media.example/news/1.html"));
		assertEquals(2, ((LinearLayout) page.findViewById(R.id.linearLayout)).getChildCount());
	}
}
