/*
 * Tests how the app fetches its news and apps feeds and what it builds from them: the start-up
 * fetch, the drawer rows, the news list, the empty-news toast, NewsService's hourly refresh and
 * the daily alarm's refresh and notification. Each test launches real activities, services or
 * receivers under Robolectric and reads results back through BasicData, polling with waitFor where
 * a fetch or image load finishes later. The fetched feeds come from files StubServer serves, so
 * the expected titles, counts and package names follow those files. The alarm test shifts the Joda
 * clock and puts it back in a finally block.
 */
package com.aldavel.commons.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.aldavel.commons.AppTest;
import com.aldavel.commons.BasicData;
import com.aldavel.commons.R;
import com.aldavel.commons.receivers.AlarmReceiver;
import com.aldavel.commons.service.NewsService;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import org.joda.time.DateTimeUtils;
import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

public class FeedsTest extends AppTest {

	/**
	 * Nothing is set up first, yet launching MainActivity must store both feeds; the checks read
	 * news item 1 and apps item 5 by index, so reordering either feed file breaks them.
	 */
	@Test
	public void startFetchesNewsAndAppsFromTheHttpsFeeds() throws Exception {
		launch(MainActivity.class);
		waitFor(() -> BasicData.get("news") != null && BasicData.get("apps") != null);
		assertEquals("सकाळचा योग", new JSONArray(BasicData.get("news")).getJSONObject(1).getString("title"));
		assertEquals("com.aldavel.marathi.kadambari", new JSONArray(BasicData.get("apps")).getJSONObject(5).getString("packagename"));
	}

	@Test
	public void drawerRowsAndTheirTaps() throws Exception {
		onboarded();
		bookOnDevice();
		feedStored("apps", "get-app");
		MainActivity main = launch(MainActivity.class);
		// The drawer is read only after the index list shows, and its adapter can still be unset
		// at that point, hence the second wait.
		waitFor(() -> main.findViewById(R.id.indexList).getVisibility() == View.VISIBLE);
		ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
		waitFor(() -> drawer.getAdapter() != null);
		String[] rows = new String[drawer.getAdapter().getCount()];
		for (int i = 0; i < rows.length; i++) {
			rows[i] = (String) drawer.getAdapter().getItem(i);
		}
		// Compared as one Arrays.toString string, so any change of label, order or row count
		// fails; the taps below use this order: 1 is the share row, 2 the news row, 5 the novel
		// app.
		assertEquals("[Inbox (1), Share on Facebook, बातम्या, Recommended Apps, मराठी आरत्या, मराठी कादंबरी]", java.util.Arrays.toString(rows));

		tap(drawer, 1);
		assertTrue(nextStarted().getDataString().endsWith(android.net.Uri.encode("https://play.google.com/store/apps/details?id=com.aldavel.marathi.yogasana")));
		tap(drawer, 2);
		assertEquals(NewsActivity.class.getName(), nextStarted().getComponent().getClassName());
		tap(drawer, 5);
		assertEquals("market://details?id=com.aldavel.marathi.kadambari", nextStarted().getDataString());
		// The FlurryAgent stub logs each event as "event " plus its name, so this finds the
		// promoted_apps event raised during the taps above.
		assertTrue(logged("FlurryAgent", "event promoted_apps"));
	}

	@Test
	public void newsScreenListsTheNewsAndOpensOne() throws Exception {
		onboarded();
		feedStored("news", "marathi-news-feed");
		NewsActivity news = launch(NewsActivity.class);
		ListView list = (ListView) news.findViewById(R.id.newsList);
		assertEquals(3, list.getAdapter().getCount());
		// getView with a null view builds row 1 fresh from the adapter; its image is set only
		// later, hence the wait.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("सकाळचा योग", ((TextView) row.findViewById(R.id.title)).getText().toString());
		assertEquals("दहा मिनिटांचा सराव दिवसभर ताजेतवाने ठेवतो.", ((TextView) row.findViewById(R.id.desc)).getText().toString());
		ImageView image = (ImageView) row.findViewById(R.id.imageView1);
		waitFor(() -> image.getDrawable() != null);

		tap(list, 2);
		Intent page = nextStarted();
		// Row 2 is the third feed item; its page goes to WebActivity as the url extra, not as
		// intent data.
		assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("https://static.media.example/news/3.html", page.getStringExtra("url"));
		assertTrue(logged("FlurryAgent", "event openedUrl"));
	}

	@Test
	public void newsScreenWithoutNewsSaysSo() throws Exception {
		onboarded();
		NewsActivity news = launch(NewsActivity.class);
		// With no feed stored the list gets no adapter at all, and the toast is checked only by
		// how it starts.
		assertNull(((ListView) news.findViewById(R.id.newsList)).getAdapter());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Unable to reach server"));
	}

	@Test
	public void newsServiceStartedAsTheAppStartsItRefreshesFromTheHttpFeed() throws Exception {
		launch(MainActivity.class);
		// This start intent is reused below, so both built services receive the intent the app
		// itself sends.
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(NewsService.class.getName(), start.getComponent().getClassName());
		waitFor(() -> BasicData.get("news") != null);
		// Both keys are cleared so the next wait can only pass once this service has fetched
		// again, not on the start-up fetch's results.
		BasicData.put("news", null);
		BasicData.put("apps", null);
		NewsService first = Robolectric.buildService(NewsService.class, start).create().startCommand(0, 1).get();
		waitFor(() -> BasicData.get("news") != null && BasicData.get("apps") != null);
		assertEquals(3, new JSONArray(BasicData.get("news")).length());

		// Started again within the hour, as a new service: the same pool, no second pair of hourly fetches.
		Field pool = NewsService.class.getDeclaredField("scheduleTaskExecutor");
		pool.setAccessible(true);
		ScheduledThreadPoolExecutor hourly = (ScheduledThreadPoolExecutor) pool.get(first);
		// The queue size before the second start is the baseline: a second pair of hourly fetches
		// would raise it by two.
		int fetches = hourly.getQueue().size();
		NewsService again = Robolectric.buildService(NewsService.class, start).create().startCommand(0, 2).get();
		// Waiting until the second service stops itself makes sure its start command is done
		// before the pool is compared.
		waitFor(() -> shadowOf(again).isStoppedBySelf());
		assertSame(hourly, pool.get(again));
		assertEquals(fetches, hourly.getQueue().size());
	}

	@Test
	public void dailyAlarmInAColdProcessRefreshesNewsAndNotifiesTheFirstFitItem() throws Exception {
		onboarded();
		AlarmReceiver.setupAlarm(app);
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
		// The id comes from the package alone: a setup in another process replaces this alarm.
		assertEquals("12141", BasicData.get("receiver-id"));
		AlarmReceiver.setupAlarm(app);
		// The second setup replaces the first alarm rather than adding one, so exactly one stays
		// scheduled.
		assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
		String older = "[{\"title\": \"जुनी बातमी\", \"text\": \"\", \"image\": \"https://static.media.example/news/1.png\"}]";
		// An older feed is stored so the wait below can tell a refreshed feed from what was there.
		BasicData.put("news", older);
		// The process is gone: nothing in the one that the alarm starts has opened the store.
		Field store = BasicData.class.getDeclaredField("store");
		store.setAccessible(true);
		// Nulling the static store and clearing setup make BasicData look unopened, as in a new
		// process; the wait below needs setup true again.
		store.set(null, null);
		BasicData.setup = false;

		new AlarmReceiver().onReceive(app, shadowOf(alarm.operation).getSavedIntent());
		Intent refresh = shadowOf(app).getNextStartedService();
		// The refresh goes to the http feed host.
		assertEquals("http://api.feedhost.example/api.jsp?command=marathi-news-feed", refresh.getDataString());
		Robolectric.buildService(NewsService.class, refresh).create().startCommand(0, 1);
		waitFor(() -> BasicData.setup && !older.equals(BasicData.get("news")));

		// idleFor advances the main looper's clock a minute and runs what was posted for that
		// span, so delayed notification work gets its turn.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		int id = Integer.parseInt(BasicData.get("receiver-id"));
		waitFor(() -> shadowOf(notifications).getNotification(id) != null);
		Notification posted = shadowOf(notifications).getNotification(id);
		// This title is news item 1 in the first test, so item 0 of the feed is not the one
		// notified.
		assertEquals("सकाळचा योग", posted.extras.getString(Notification.EXTRA_TITLE));
		assertNotNull(posted.getLargeIcon());
		Intent open = shadowOf(posted.contentIntent).getSavedIntent();
		assertEquals(NewsActivity.class.getName(), open.getComponent().getClassName());

		// The process lives on: the same day's rings are ignored, the next day's refreshes again.
		new AlarmReceiver().onReceive(app, shadowOf(alarm.operation).getSavedIntent());
		// A null start means the second ring on the same day started no refresh.
		assertNull(shadowOf(app).getNextStartedService());
		// Joda time is moved a day ahead so the next ring counts as a new day; finally puts the
		// system clock back for later tests.
		DateTimeUtils.setCurrentMillisOffset(AlarmManager.INTERVAL_DAY);
		try {
			new AlarmReceiver().onReceive(app, shadowOf(alarm.operation).getSavedIntent());
			assertEquals(refresh.getDataString(), shadowOf(app).getNextStartedService().getDataString());
		} finally {
			DateTimeUtils.setCurrentMillisSystem();
		}
	}

	@Test
	public void newsNotificationWaitingForItsImageLeavesTheMainThreadFree() throws Exception {
		onboarded();
		AlarmReceiver.setupAlarm(app);
		// An image server that takes the request and never answers.
		try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			// The port picked when the socket bound goes into the only item's image URL, so the
			// notification's image load targets the silent socket.
			BasicData.put("news", "[{\"title\": \"सकाळचा योग\", \"text\": \"\", \"image\": \"http://localhost:" + silent.getLocalPort() + "/2.png\"}]");
			new AlarmReceiver().onReceive(app, new Intent().putExtra("alarm_message", "{}"));
			long start = System.currentTimeMillis();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
			// A minute of looper time must pass in under 5 s of real time; an image wait on the
			// main thread would hold idleFor up.
			assertTrue(System.currentTimeMillis() - start < 5000);
		}
	}
}
