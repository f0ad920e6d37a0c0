/*
 * Base for the app's Robolectric tests. Before each test it clears the static state the app keeps
 * across activities, starts StubServer, and routes AsyncTasks to a fresh cached thread pool that
 * is shut down afterwards. Tests drive screens with launch, run the main looper with waitFor until
 * a condition holds, and collect started intents with nextStarted. Helpers set the onboarding
 * flags, unpack the sample book from the directory named by the stubs.www property, and store
 * feeds, all in the places the app itself reads.
 */
package com.aldavel.commons;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.aldavel.commons.receivers.AlarmReceiver;
import com.aldavel.commons.service.NewsService;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubs.StubServer;

/**
 * Runs the app under Robolectric against the stand-in server, with fresh app data in each test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPackageMonitor.class)
public abstract class AppTest {

	protected Application app;
	/**
	 * A thread pool per test for AsyncTask work; endTasks interrupts whatever is still running in
	 * it.
	 */
	private ExecutorService tasks;

	@Before
	public void freshApp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// The app keeps these in statics, which outlive one test's application.
		BasicData.setup = false;
		BasicData.APP_LIST = null;
		AlarmReceiver.alarmRinged = false;
		AlarmReceiver.lastRing = null;
		// NewsService.last is private, so it is cleared by reflection; the name here must match
		// the field.
		Field lastFetch = NewsService.class.getDeclaredField("last");
		lastFetch.setAccessible(true);
		lastFetch.set(null, null);
		// Cleared so that a value set by one test does not carry into the next.
		System.clearProperty("facebook.me");
		StubServer.start();
		// Each test is a fresh process: the timers of an earlier test's screens, which sleep for
		// seconds on the background threads, do not hold up this one's tasks.
		tasks = Executors.newCachedThreadPool();
		// AsyncTask work runs on this pool, and its results still reach the main looper, which
		// waitFor idles.
		ShadowPausedAsyncTask.overrideExecutor(tasks);
	}

	@After
	public void endTasks() {
		tasks.shutdownNow();
	}

	/** Runs the main looper, as Android would, until the condition holds. */
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// The condition is checked first, so one that already holds returns without idling.
		// Otherwise the loop idles the looper and sleeps 20 ms between checks, and fails after
		// 15000 ms.
		for (long end = System.currentTimeMillis() + 15000; !condition.getAsBoolean(); Thread.sleep(20)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	protected Intent nextStarted() throws InterruptedException {
		final Intent[] next = new Intent[1];
		// The one-element array lets the lambda hand back the intent it found; that intent is then
		// gone from the queue of started activities.
		waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Starts the activity that an intent names, as Android would. */
	protected static <T extends Activity> T launch(Intent intent) throws Exception {
		assertNotNull(intent.getComponent());
		// Unchecked cast: if the caller's T does not match the component's class, the assignment
		// at the call site throws ClassCastException.
		Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	protected static <T extends Activity> T launch(Class<T> screen) {
		// setup creates, starts and resumes the screen before returning.
		return Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen)).setup().get();
	}

	/** The first three onboarding steps done. */
	protected void onboarded() {
		// The store is opened against the application first, because the writes below go through
		// it.
		BasicData.setupCognito(app);
		BasicData.setTOSAgreed();
		BasicData.setScreenShown();
		BasicData.put("email", "reader@example.com");
		BasicData.put("phone", "9876543210");
	}

	protected File bookFile(String name) {
		return BookReader.bookFile(app, name);
	}

	/** The sample book of the stand-in server, unpacked as the download leaves it. */
	protected void bookOnDevice() throws Exception {
		File book = bookFile("index.json").getParentFile();
		book.mkdirs();
		// Copies every file of the yogasana folder flat into the book folder, index.json included,
		// so isBookAvailable is true at once. Files.copy throws if a target already exists; each
		// test's fresh app data avoids that.
		for (File file : new File(System.getProperty("stubs.www"), "yogasana").listFiles()) {
			Files.copy(file.toPath(), new File(book, file.getName()).toPath());
		}
	}

	/** A feed of the stand-in server, stored as the app's fetch stores it. */
	protected static void feedStored(String key, String feed) throws Exception {
		// Stores the raw file text, not the re-serialized array that FetchNewsTask stores; feed
		// names the file feed.json in the stubs.www directory.
		BasicData.put(key, new String(Files.readAllBytes(new File(System.getProperty("stubs.www"), feed + ".json").toPath()), "UTF-8"));
	}

	protected static void tap(ListView list, int position) {
		// Builds a detached row view and clicks it through the list's listener, passing the
		// position as the id too, so the list need not be laid out.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	protected static boolean logged(String tag, String message) {
		return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.equals(message));
	}
}
