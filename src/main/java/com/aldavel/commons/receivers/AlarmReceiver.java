/*
 * Schedules a daily wake-up broadcast and, when that broadcast arrives, starts the news service
 * and shows a news notification. setupAlarm derives an id from the package, stores it as
 * receiver-id and registers the repeating alarm. onReceive is gated by the static alarmRinged and
 * lastRing fields, so only one notification is pending at a time and at most one fires in ten
 * hours. A delayed runnable on a one-off thread then picks a story from the stored news JSON,
 * downloads its image and posts it under the stored receiver-id.
 */
package com.aldavel.commons.receivers;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.aldavel.commons.BasicData;
import com.aldavel.commons.R;
import com.aldavel.commons.Utils;
import com.aldavel.commons.activities.NewsActivity;
import com.aldavel.commons.service.NewsService;
import com.koushikdutta.ion.Ion;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlarmReceiver extends BroadcastReceiver {
	/**
	 * Process-wide flag, true from an accepted broadcast until its delayed notification runs, so
	 * broadcasts in between are ignored.
	 */
	public static boolean alarmRinged = false;
	/**
	 * Time of the last accepted broadcast. It is kept only in memory, so it starts null again
	 * after the process restarts.
	 */
	public static DateTime lastRing = null;
	/**
	 * Repeat period passed to setRepeating. A change only takes effect on the next setupAlarm
	 * call.
	 */
	public static long ALARM_INTERVAL = AlarmManager.INTERVAL_DAY;
	
    @Override
    public void onReceive(Context context, Intent intent) {
    	try {
    		Log.d("debug-log", "Received broadcast");
    		// Example: lastRing 08:00, broadcast at 17:00 gives a cutoff of 07:00, and lastRing is
    		// after it, so nothing happens. A broadcast at 19:00 gives 09:00 and goes ahead.
    		if( !alarmRinged && (lastRing == null || !lastRing.isAfter(DateTime.now().minusHours(10)))) {
		        intent.getExtras().getString("alarm_message");
		        alarmRinged = true;
		        lastRing = DateTime.now();
		        try {
		        	Intent mServiceIntent = new Intent(context, NewsService.class);
		        	mServiceIntent.setData(Uri.parse("http://api.feedhost.example/api.jsp?command=marathi-news-feed"));
		        	context.startService(mServiceIntent);
		        } catch( Throwable te ) {
		        	te.printStackTrace();
		        }
		        final Context ctx = context;
		        // The notification waits for its image to download: it is built on a thread of its own.
		        HandlerThread notifier = new HandlerThread("news-notification");
		        notifier.start();
		        Handler handler = new Handler(notifier.getLooper());
				final Runnable runnable = new Runnable() {
					
					public void run() {
						// Cleared before the notification attempt so that a failure below cannot
						// block later broadcasts. lastRing still enforces the ten-hour gap.
						alarmRinged = false;
						try {
							generateNotificationForNews(ctx);
						} catch (Exception e) { }
						// This runs on the notifier thread, so it stops that thread's looper and
						// lets the thread end after its one task.
						Looper.myLooper().quit();
					}
				};
				// Runs one minute after the service start, reading whatever news BasicData holds
				// by then.
				handler.postDelayed(runnable, 1*60*1000);
    		}
    	
    	} catch( Exception e ) {
    		e.printStackTrace();
    	}
    }
    
    
    private static void generateNotificationForNews(Context context) throws JSONException, InterruptedException, ExecutionException {
		if( !BasicData.setup ) {
			BasicData.setupCognito(context);
		}
		String news = BasicData.get("news");
		if( news == null ) {
			Utils.LOG("News is null");
		} else {
			JSONArray newsList = new JSONArray(news);
			if( newsList.length() != 0 ) {
				JSONObject item = null;
				// item is left null when none fits.
				for( int i = 0; i < newsList.length(); i++, item = null ) {
					// Takes the first item with a non-blank title and image whose title doesn't
					// start with "Live". For [{"title":"Live score"}, {"title":"A","image":"x"}]
					// the second item is chosen.
					item = newsList.getJSONObject(i);
					if( item.optString("title","").trim().equals("")) {
						continue;
					}
					if( item.optString("image","").trim().equals("") ) {
						continue;
					}
					if( item.optString("title","").trim().startsWith("Live") ) {
						continue;
					}
					break;
				}
				if( item != null ) {
					Future<Bitmap> future = Ion.with(context).load(item.getString("image")).withBitmap().asBitmap();
					// Blocks the notifier thread until the download ends. A failed download throws
					// here, and the caller swallows it.
					Bitmap bitmap = future.get();
					Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		
					NotificationCompat.Builder mBuilder =
					        new NotificationCompat.Builder(context)
					        .setSmallIcon(R.drawable.ic_launcher)
					        .setContentTitle(item.getString("title"))
					        .setSound(soundUri)
					        .setLargeIcon(bitmap)
					        .setContentText(item.getString("text"));
		
					Intent resultIntent = new Intent(context, NewsActivity.class);
					// The whole chosen item travels as JSON, so NewsActivity gets every field and
					// not just the title and text.
					resultIntent.putExtra("message", item.toString());
					// Request code 0 with FLAG_UPDATE_CURRENT reuses a single PendingIntent,
					// replacing its extras with the newest item.
					PendingIntent resultPendingIntent =
									PendingIntent.getActivity(
									context,
									0,
									resultIntent,
									PendingIntent.FLAG_UPDATE_CURRENT
							);
		
		
					mBuilder.setContentIntent(resultPendingIntent);
					
					// Needs setupAlarm to have stored receiver-id first. Reusing one id means each
					// notification replaces the previous one.
					int mNotificationId = Integer.parseInt(BasicData.get("receiver-id"));
					try {	
						// The news string resource switches posting on only when it reads exactly
						// "true".
						if( context.getString(R.string.news).equals("true") ) {
							NotificationManager mNotifyMgr = 
							        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			
							mNotifyMgr.notify(mNotificationId, mBuilder.build());
						}
					} catch( Throwable t ) {
						t.printStackTrace();
					}
				}
			} else {
				Utils.LOG("News is empty");
			}
		}
	}

	public static void setupAlarm( Context ctx ) {
    	String PKG = Utils.getPackageID(ctx);
    	int receiverId = 13451;
    	try {
	    	MessageDigest digest = MessageDigest.getInstance("md5");
	    	digest.update(PKG.getBytes());
	    	// The result is parsed from a five-character prefix of the digest's decimal form after
	    	// the pattern replacement. It serves both as the stored receiver-id and as the
	    	// PendingIntent request code.
	    	receiverId = Integer.parseInt(new BigInteger(1, digest.digest()).toString().replaceAll("[a-z@A-Z\\[]*", "1").substring(0,5));
	    	BasicData.put("receiver-id", ""+receiverId);
    	} catch( NoSuchAlgorithmException se ) {
    		se.printStackTrace();
    	}
    	
    	JSONObject message = new JSONObject();
    	try {
			message.put("id", receiverId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.MINUTE, 1);
        Intent intent = new Intent(ctx, AlarmReceiver.class);
        intent.putExtra("alarm_message", message.toString());
        // With the same request code and FLAG_UPDATE_CURRENT, repeat calls reuse this
        // PendingIntent, so setRepeating replaces the earlier alarm rather than adding another.
        PendingIntent sender = PendingIntent.getBroadcast(ctx, receiverId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        // The first broadcast comes one minute from now, then every ALARM_INTERVAL, waking the
        // device if needed.
        am.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), ALARM_INTERVAL, sender);
    }
}
