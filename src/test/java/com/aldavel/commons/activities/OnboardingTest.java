/*
 * Tests the first-run path MainActivity leads through: the terms screen, the WhatsApp share offer,
 * the email form, and that the mcc001 configuration skips all three. Each step's outcome is read
 * back from BasicData flags and the screen that follows from the activity started next.
 */
package com.aldavel.commons.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.aldavel.commons.AppTest;
import com.aldavel.commons.BasicData;
import com.aldavel.commons.R;
import com.aldavel.commons.Utils;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

public class OnboardingTest extends AppTest {

	@Test
	public void termsComeFirstAndAgreeingMovesOn() throws Exception {
		launch(MainActivity.class);
		// launch(nextStarted()) opens the screen MainActivity asked for, which must be TOSActivity
		// for the assignment to hold.
		TOSActivity terms = launch(nextStarted());
		assertEquals("file:///android_asset/tos.html", shadowOf((WebView) terms.findViewById(R.id.webView1)).getLastLoadedUrl());

		terms.findViewById(R.id.exitBtn).performClick();
		// Exit starts the home screen, leaving the app.
		assertTrue(nextStarted().hasCategory(Intent.CATEGORY_HOME));

		terms.findViewById(R.id.agreeBtn).performClick();
		// Agree starts MainActivity again; the agreement is stored later, hence the wait, after
		// which MainActivity moves on to the share offer.
		assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
		waitFor(() -> BasicData.isTOSAgreed(app));
		launch(MainActivity.class);
		assertEquals(ShareActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void whatsAppButtonSharesTheAppAndMovesOn() throws Exception {
		ShareActivity share = launch(ShareActivity.class);
		share.findViewById(R.id.whatsApp).performClick();
		// Robolectric hands back the latest start first.
		assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
		Intent sent = nextStarted();
		// The share goes straight to WhatsApp by package, carrying SHARE_MESSAGE as its text.
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("com.whatsapp", sent.getPackage());
		assertEquals(BasicData.SHARE_MESSAGE, sent.getStringExtra(Intent.EXTRA_TEXT));
		assertTrue(logged("FlurryAgent", "event whatsapp_share"));
	}

	@Test
	public void withoutWhatsAppTheOfferMakesWayForSkip() throws Exception {
		// checkActivities(true) makes startActivity throw ActivityNotFoundException for intents
		// nothing resolves, as on a device without WhatsApp.
		shadowOf(app).checkActivities(true);
		ShareActivity share = launch(ShareActivity.class);
		share.findViewById(R.id.whatsApp).performClick();
		// After the failed share the button hides, Skip shows, and the offer already counts as
		// shown.
		assertEquals(View.GONE, share.findViewById(R.id.whatsApp).getVisibility());
		assertEquals(View.VISIBLE, share.findViewById(R.id.skip).getVisibility());
		assertTrue(BasicData.shareScreenShowed(app));

		share.findViewById(R.id.skip).performClick();
		assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void shareOfferTimesOutAfterSixSeconds() throws Exception {
		long start = System.currentTimeMillis();
		launch(ShareActivity.class);
		// With no tap the offer still leads to MainActivity, and at least 6000 ms of real time
		// must pass first.
		assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(System.currentTimeMillis() - start >= 6000);
		assertTrue(BasicData.shareScreenShowed(app));
	}

	@Test
	public void emailIsRequiredThenStoredWithThePhone() throws Exception {
		GetEmailActivity form = launch(GetEmailActivity.class);
		// An empty form gives a toast, starts nothing and leaves the email flag unset.
		form.findViewById(R.id.nextBtn).performClick();
		assertEquals(app.getString(R.string.type_your_email), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedActivity());
		assertFalse(BasicData.emailObtained(app));

		((EditText) form.findViewById(R.id.editText1)).setText("reader@example.com");
		((EditText) form.findViewById(R.id.phone)).setText("9876543210");
		// Once both fields are filled, the email and phone are stored and read back through Utils.
		form.findViewById(R.id.nextBtn).performClick();
		assertTrue(BasicData.emailObtained(app));
		assertEquals("reader@example.com", Utils.getUserEmail(app));
		assertEquals("9876543210", Utils.getPhoneNumber(app));
		assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void emailStepFollowsTheShareOffer() throws Exception {
		// The earlier steps' flags are set directly, so MainActivity's first stop is the email
		// form.
		BasicData.setupCognito(app);
		BasicData.setTOSAgreed();
		BasicData.setScreenShown();
		launch(MainActivity.class);
		assertEquals(GetEmailActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	@Config(qualifiers = "mcc001")
	public void offlineSkipsTermsShareAndEmail() throws Exception {
		MainActivity main = launch(MainActivity.class);
		waitFor(() -> main.findViewById(R.id.indexList).getVisibility() == View.VISIBLE);
		Intent next = shadowOf(app).getNextStartedActivity();
		// Any activity started must be outside com.aldavel or have no component: an implicit
		// intent passes, a TOSActivity start fails.
		assertTrue(next == null || next.getComponent() == null || !next.getComponent().getClassName().startsWith("com.aldavel"));
	}
}
