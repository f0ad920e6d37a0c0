/*
 * Tests the book flow against StubServer: the first download with its progress, then the index; a
 * failed download and its retry; sharing before anything loads; the index screen with its chapter
 * list and stored contact details; a library index whose rows open a book's chapter list; and
 * WebActivity's back handling and share. Every test first marks onboarding done.
 */
package com.aldavel.commons.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.aldavel.commons.AppTest;
import com.aldavel.commons.BasicData;
import com.aldavel.commons.R;
import com.parse.ParseInstallation;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.annotation.Config;

import stubs.StubServer;

public class BookTest extends AppTest {

	private static String text(MainActivity main, int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	@Test
	public void bookDownloadsWithProgressThenTheIndexShows() throws Exception {
		onboarded();
		MainActivity main = launch(MainActivity.class);
		// Right after launch no book is on the device, so the pre-download view is showing.
		assertEquals(View.VISIBLE, main.findViewById(R.id.preDownload).getVisibility());
		waitFor(() -> main.findViewById(R.id.indexList).getVisibility() == View.VISIBLE);
		// 100% appears only if the server sent a content length; without one, no progress is
		// published.
		assertEquals("100%", text(main, R.id.progessPercentage));
		assertEquals(View.GONE, main.findViewById(R.id.preDownload).getVisibility());
		assertEquals("योगासने", text(main, R.id.bookTitle));
		assertTrue(BasicData.isBookAvailable(app));
	}

	@Test
	public void failedDownloadShowsTheFailureAndRetryDownloads() throws Exception {
		onboarded();
		// With the server stopped the download throws, and onPostExecute then shows the failure
		// view.
		StubServer.stop();
		MainActivity main = launch(MainActivity.class);
		waitFor(() -> main.findViewById(R.id.connectionFailed).getVisibility() == View.VISIBLE);
		StubServer.start();
		main.findViewById(R.id.buttonRetry).performClick();
		// The retry hides the failure view at once, before its new download finishes.
		assertEquals(View.GONE, main.findViewById(R.id.connectionFailed).getVisibility());
		waitFor(() -> main.findViewById(R.id.indexList).getVisibility() == View.VISIBLE);
	}

	@Test
	public void shareBeforeTheIndexLoadsStartsTheWhatsAppShare() throws Exception {
		onboarded();
		// With the server stopped the index never loads, so the share starts from the menu before
		// any book is shown.
		StubServer.stop();
		MainActivity main = launch(MainActivity.class);
		// clickMenuItem returns the handler's result, which is true for the share item.
		assertTrue(shadowOf(main).clickMenuItem(R.id.share));
		Intent sent = nextStarted();
		assertEquals("com.whatsapp", sent.getPackage());
		assertEquals(BasicData.SHARE_MESSAGE, sent.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void indexListsTheChaptersAndOpensOne() throws Exception {
		onboarded();
		// The book is already unpacked, so no download runs and the pre-download view is hidden
		// from the start.
		bookOnDevice();
		MainActivity main = launch(MainActivity.class);
		assertEquals(View.GONE, main.findViewById(R.id.preDownload).getVisibility());
		waitFor(() -> main.findViewById(R.id.indexList).getVisibility() == View.VISIBLE);
		assertEquals("योगासने", text(main, R.id.bookTitle));
		assertEquals("आल्डावेल प्रकाशन", text(main, R.id.bookAuthor));
		assertEquals("रोजच्या सरावासाठी तीन सोपी आसने.", text(main, R.id.bookSummary));
		ListView chapters = (ListView) main.findViewById(R.id.listview);
		assertEquals(3, chapters.getAdapter().getCount());
		assertEquals("शवासन", ((TextView) chapters.getAdapter().getView(2, null, chapters)).getText().toString());
		// The contact values stored by onboarded reach the Parse installation once the main screen
		// has loaded.
		assertEquals("reader@example.com", ParseInstallation.getCurrentInstallation().get("email"));
		assertEquals("9876543210", ParseInstallation.getCurrentInstallation().get("phone"));

		// Tapping the second chapter starts WebActivity; its title becomes the page title and its
		// content is loaded into the WebView as data.
		tap(chapters, 1);
		WebActivity page = launch(nextStarted());
		assertEquals("वृक्षासन", page.getTitle().toString());
		assertTrue(shadowOf((WebView) page.findViewById(R.id.webView1)).getLastLoadData().data.contains("दुसऱ्या पायाचा तळवा"));
	}

	@Test
	@Config(qualifiers = "mcc003")
	public void withSeveralBooksARowOpensTheBooksChapters() throws Exception {
		onboarded();
		bookOnDevice();
		File index = bookFile("index.json");
		String book = new String(Files.readAllBytes(index.toPath()), "UTF-8");
		// Wraps the sample book as the only item of a library index, so the index row is a book
		// instead of a chapter.
		Files.write(index.toPath(), ("{\"title\": \"ग्रंथालय\", \"author\": {\"name\": \"आल्डावेल\"}, \"summary\": \"\", \"items\": [" + book + "]}").getBytes("UTF-8"));
		MainActivity main = launch(MainActivity.class);
		waitFor(() -> main.findViewById(R.id.indexList).getVisibility() == View.VISIBLE);
		tap((ListView) main.findViewById(R.id.listview), 0);
		// The book row opens ChapterListActivity, which takes the book's title.
		ChapterListActivity books = launch(nextStarted());
		assertEquals("योगासने", books.getTitle().toString());

		ListView chapters = (ListView) books.findViewById(R.id.listviewchapters);
		assertEquals(3, chapters.getAdapter().getCount());
		tap(chapters, 2);
		WebActivity page = launch(nextStarted());
		assertEquals("शवासन", page.getTitle().toString());
	}

	@Test
	public void webPageWalksBackItsHistoryAndSharesTheUrl() throws Exception {
		onboarded();
		String url = "https://static.media.example/news/1.html";
		WebActivity page = launch(new Intent(app, WebActivity.class).putExtra("url", url));
		WebView web = (WebView) page.findViewById(R.id.webView1);
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		// The reader follows the page's link.
		shadowOf(web).pushEntryToHistory(url);
		shadowOf(web).pushEntryToHistory("https://static.media.example/news/2.html");

		// The first back steps back in the WebView history and keeps the screen open; the second,
		// with no history left, finishes the screen.
		page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertFalse(page.isFinishing());
		page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(page.isFinishing());

		assertTrue(shadowOf(page).clickMenuItem(R.id.share));
		Intent sent = nextStarted();
		assertEquals("com.whatsapp", sent.getPackage());
		// The shared text ends with the page's url.
		assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).endsWith(url));
	}
}
