/*
 * Runs the launch screen of a book app: it starts Parse push, schedules an alarm, and on a
 * background thread opens the first unmet setup screen (terms, share, email) before downloading or
 * showing the book. Once a book is present, loadIndex fills the chapter list from the book index,
 * builds a side drawer of fixed rows plus app suggestions, and loads a banner ad. Facebook login
 * through Parse leads to makeMeRequest, which stores the profile on the Parse installation and
 * then calls loadIndex again. The drawer toggle exists only after loadIndex has built it, so each
 * lifecycle hook that uses it checks for null first.
 */
package com.aldavel.commons.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.FacebookRequestError;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.model.GraphUser;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.aldavel.commons.BasicData;
import com.aldavel.commons.BookReader;
import com.aldavel.commons.Navigation;
import com.aldavel.commons.R;
import com.aldavel.commons.S3Data;
import com.aldavel.commons.Utils;
import com.aldavel.commons.adapters.AppListAdapter;
import com.aldavel.commons.adapters.StableArrayAdapter;
import com.aldavel.commons.receivers.AlarmReceiver;
import com.aldavel.commons.service.NewsService;
import com.aldavel.commons.tasks.FetchAppsListTask;
import com.aldavel.commons.tasks.FetchNewsTask;
import com.parse.LogInCallback;
import com.parse.Parse;
import com.parse.ParseException;
import com.parse.ParseFacebookUtils;
import com.parse.ParseInstallation;
import com.parse.ParseUser;
import com.parse.PushService;
import com.parse.SaveCallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity{

	/**
	 * Base context captured in onCreate; the startup task, the retry button and the drawer clicks
	 * use it for BasicData checks and launches.
	 */
	Context ctx;
	
	public static Context staticContext;
	/**
	 * Drawer row labels, one per entry of the combined suggestion list, in the same order as the
	 * adapter positions the drawer click handler checks.
	 */
	private String[] mDrawerTitles;
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private CharSequence mTitle;
	private ActionBarDrawerToggle mDrawerToggle;
	/**
	 * Title shown while the drawer is open; set from getTitle() in loadIndex.
	 */
	private CharSequence mDrawerTitle;

	/**
	 * Shown when Facebook login starts and dismissed in the login callback.
	 */
	private Dialog progressDialog;
	/**
	 * When true, the terms, share and email screens are skipped and startup goes straight to the
	 * book check.
	 */
	private boolean isOffline = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        
		super.onCreate(savedInstanceState);
		
		// The device's Android ID is read only to be logged.
		String ANDROID_ID = Settings.Secure.getString(this.getContentResolver(),
                Settings.Secure.ANDROID_ID); 
		
		Utils.LOG(ANDROID_ID);
		
		
		// Parse is initialized before loadIndex and the login flow use ParseInstallation; a
		// failure is printed and startup continues.
		try {
			Parse.initialize(this, this.getString(R.string.parse_id), 
					this.getString(R.string.parse_key));
			// Push notifications the user opens launch PushActivity.
			PushService.setDefaultPushCallback(this, PushActivity.class);
		}catch(Exception ex){
			ex.printStackTrace();
		}
		
		
		final MainActivity activity = this;
		setContentView(R.layout.activity_main);
		ctx = this.getBaseContext();

		// Set on every onCreate. The application's context, so that the static keeps no screen alive.
		staticContext = ctx.getApplicationContext();

		AlarmReceiver.setupAlarm(ctx);
		// The pre-download panel is shown first and hidden at once when a book is already stored,
		// so it stays up only when no book is on the device yet.
		showPreDownload();
		if (BasicData.isBookAvailable(this)) {
			hidePreDownload();
		}
		
		// Offline builds are flagged by this string resource being exactly "true"; any other value
		// counts as online.
		isOffline = this.getString(R.string.offline).equals("true");
		
		// Startup routing runs off the UI thread after a 300 ms wait and takes only the first
		// matching branch: for example, an online build with terms agreed and share screen shown
		// but no email yet opens GetEmailActivity and goes no further, so on that pass the book is
		// neither downloaded nor listed.
		AsyncTask<Void, Void, Void> t = new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				if(!BasicData.isTOSAgreed(ctx) && !isOffline){
					Navigation.openActivity(ctx, TOSActivity.class, null);
				}else if(!BasicData.shareScreenShowed(ctx) && !isOffline){
					Navigation.openActivity(ctx, ShareActivity.class, null);
				}else if(!BasicData.emailObtained(ctx) && !isOffline){
					Navigation.openActivity(ctx, GetEmailActivity.class, null);
				}else if(!BasicData.isBookAvailable(ctx)){
					S3Data.downloadBookZip(activity);
				}else{
					// The advanced flag picks the tabbed UI; otherwise the view updates are posted
					// to the UI thread, because hidePreDownload and loadIndex change views and
					// this code runs on the background thread.
					final String newUI = activity.getString(R.string.advanced);
					if(newUI.equals("true")){
						Navigation.openActivity(activity, TabbedActivity.class, null);
					}else{
						activity.runOnUiThread(new Runnable(){
							@Override
							public void run() {
								if(newUI.equals("true")){
									Navigation.openActivity(activity, TabbedActivity.class, null);
								}

								activity.hidePreDownload();		
								activity.loadIndex();
							}
						});
					}
				}
				return null;
			}
		};

		t.execute();	
		
		// News and app-list fetches and the news service start on every onCreate, whichever branch
		// the routing took; any failure while starting them is printed and ignored.
		try{
			FetchNewsTask fetchNewsTask = new FetchNewsTask();
			fetchNewsTask.execute("https://api.newsfeed.example/api.jsp?command=marathi-news-feed");

			FetchAppsListTask fetchAppsTask = new FetchAppsListTask();
			fetchAppsTask.execute("https://api.newsfeed.example/api.jsp?command=get-app");

			Intent mServiceIntent = new Intent(this, NewsService.class);
			mServiceIntent.setData(Uri.parse("https://api.newsfeed.example/api.jsp?command=marathi-news-feed"));

			startService(mServiceIntent);
		}catch(Throwable te){
			te.printStackTrace();
		}

		// Retry acts only while the book is still missing: it restarts the download and hides the
		// connection-failed message.
		Button retry = (Button) findViewById(R.id.buttonRetry);
		retry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				if (!BasicData.isBookAvailable(ctx)) {
					S3Data.downloadBookZip(activity);
					TextView connectionFailed = (TextView) findViewById(R.id.connectionFailed);
					connectionFailed.setVisibility(View.GONE);
				}
			}
		});

		showInterstitials();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Hands the login screen's result to Parse so the callback given in onLoginClick can run.
		ParseFacebookUtils.finishAuthentication(requestCode, resultCode, data);
	}
	
	/**
	 * Requests profile, email and friends permissions; the callback dismisses the dialog, logs a
	 * cancel when no user comes back, and otherwise fetches the profile for both new and returning
	 * users.
	 */
	public void onLoginClick(View v) {
	    progressDialog = ProgressDialog.show(MainActivity.this, "", "Logging in...", true);
	    List<String> permissions = Arrays.asList("public_profile", "email", "user_friends");
	    ParseFacebookUtils.logIn(permissions, this, new LogInCallback() {
	        @Override
	        public void done(ParseUser user, ParseException err) {
	            progressDialog.dismiss();
	            if (user == null) {
	                Log.d("debug-log", "Uh oh. The user cancelled the Facebook login.");
	            } else if (user.isNew()) {
	                Log.d("debug-log", "User signed up and logged in through Facebook!");
	                makeMeRequest();
	            } else {
	                Log.d("debug-log", "User logged in through Facebook!");
	                makeMeRequest();
	            }
	        }
	    });
	}
	
    /**
     * Builds the main screen from stored data in separate try blocks, so a failure in one part
     * still lets the next one run: installation fields, then book index and chapter list, then
     * drawer, then ad. Each call replaces the list adapters, click listeners and drawer toggle,
     * and reopens the drawer.
     */
    public void loadIndex() {
    	try{
			// Email and phone are turned into strings before saving; saveInBackground returns at
			// once, and an exception here skips only these installation fields.
			ParseInstallation.getCurrentInstallation().put("email", Utils.getUserEmail(this).toString());
			ParseInstallation.getCurrentInstallation().put("phone", Utils.getPhoneNumber(this).toString());
			ParseInstallation.getCurrentInstallation().saveInBackground();
    	}catch(Throwable t){
    		t.printStackTrace();
    	}
    	
        try {
        	FrameLayout container = (FrameLayout)findViewById(R.id.container);
        	container.setBackgroundColor(Color.WHITE);
        	
			// A null index leaves the chapter list hidden; a missing title, author.name, summary
			// or items key throws JSONException, which skips the rest of this block but not the
			// drawer setup.
			JSONObject index = BookReader.getIndex(this);
			ListView listview = (ListView) findViewById(R.id.listview);
			
			String multiplebooks = getString(R.string.multiplebooks);

			final ArrayList<JSONObject> chapters = new ArrayList<JSONObject>();
			
			if (index != null) {
				LinearLayout l = (LinearLayout) this.findViewById(R.id.indexList);
				l.setVisibility(View.VISIBLE);
				
				TextView txtTitle = (TextView) findViewById(R.id.bookTitle);
				txtTitle.setText(index.getString("title"));

				TextView txtAuthor = (TextView) findViewById(R.id.bookAuthor);
				txtAuthor.setText(index.getJSONObject("author").getString("name"));

				TextView txtSummary = (TextView) findViewById(R.id.bookSummary);
				txtSummary.setText(index.getString("summary"));

				JSONArray chapterset = index.getJSONArray("items");
				
				// Each entry of items becomes one list row, in index order.
				for (int i = 0; i < chapterset.length(); i++) {
					 chapters.add(chapterset.getJSONObject(i));
				}
				
				final StableArrayAdapter adapter = new StableArrayAdapter(this, android.R.layout.simple_list_item_1, chapters);
				listview.setAdapter(adapter);
				final MainActivity activity = this;
				
				listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, final View view,
							int position, long id) {
						
						// A multiplebooks value of exactly "true" treats each row as a book and
						// opens its chapter list; any other value opens the row as a chapter in
						// WebActivity. Either way the row's JSON travels as a string extra.
						if(multiplebooks == null || !multiplebooks.equals("true")){
							JSONObject item = adapter
									.getItemAtPosition(position);
							
							Intent intent = new Intent(activity, WebActivity.class);
							intent.putExtra("chapter", item.toString());
							activity.startActivity(intent);
						}else{
							JSONObject item = adapter
									.getItemAtPosition(position);
							
							Intent intent = new Intent(activity, ChapterListActivity.class);
							intent.putExtra("book", item.toString());
							activity.startActivity(intent);
						}

					}
				});
			}
        } catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
        
        try {
			JSONArray list = BasicData.getAppSuggestions(this);
			
			
			// With no suggestions stored, the list is empty and the drawer holds the fixed rows alone.
			if(list!=null){
				// JSONArray.put(index, value) replaces the value already at that index, so the
				// fixed rows overwrite the first suggestions: with news on, positions 0 to 3
				// become inbox, share, news and separator and suggestions from position 4 remain;
				// with news off only positions 0 to 2 are replaced.
				JSONObject inbox = new JSONObject();
				inbox.put("type", "inbox");
				inbox.put("title", "Inbox (1)");
				list.put(0, inbox);
				JSONObject compose = new JSONObject();
				compose.put("type", "compose");
				compose.put("title", this.getString(R.string.share_on_fb));
				list.put(1, compose);						
				
				String newsEnabled = this.getString(R.string.news);
				if("true".equals(newsEnabled)){
					JSONObject news = new JSONObject();
					news.put("type", "news");
					news.put("title", this.getString(R.string.news_title));
					list.put(2, news);
					
					JSONObject separator = new JSONObject();
					separator.put("type", "separator");
					separator.put("title", "Recommended Apps");
					list.put(3, separator);
					
				}else{
					JSONObject separator = new JSONObject();
					separator.put("type", "separator");
					separator.put("title", "Recommended Apps");
					list.put(2, separator);
				}
			}
			
			// Labels are read in list order, so drawer position n shows the title of list entry n.
			mDrawerTitles = new String[list.length()];
			for (int i = 0; i < list.length(); i++) {
				mDrawerTitles[i] = list.getJSONObject(i).getString("title");
			}
			
			mTitle = mDrawerTitle = getTitle();
			mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
			mDrawerList = (ListView) findViewById(R.id.left_drawer);

			// set up the drawer's list view with items and click listener
			final String newUI = this.getString(R.string.advanced);
			// Only an advanced value of "false" forces the drawer views visible; otherwise their
			// visibility stays as the layout sets it.
			if(newUI.equals("false")){
				mDrawerLayout.setVisibility(View.VISIBLE);
				mDrawerList.setVisibility(View.VISIBLE);
			}

			mDrawerList.setAdapter( new AppListAdapter(this, mDrawerTitles, list));
			final MainActivity activity = this;
			mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent,
						final View view, int position, long id) {
					
					// Clicks are matched by position against BasicData.APP_LIST, and only
					// positions inside it count; position 0 does nothing. Position 1 shares the
					// app's store page on Facebook, position 2 opens news only when its label
					// equals the news title, and any higher position opens the store listing for
					// APP_LIST's packagename at that index and logs a promoted_apps event.
					if(BasicData.APP_LIST!=null 
							&& position < BasicData.APP_LIST.length()
							&& position!=0){
						
						if(position==1){
							try{
								activity.startActivity(Utils.shareOnFB(activity, "https://play.google.com/store/apps/details?id="+Utils.getPackageID(ctx)));
							}catch(Throwable t){
								t.printStackTrace();
							}
						}else if(position == 2){
							String title =  (String) mDrawerList.getAdapter().getItem(position);
							
							if(title.equals(getString(R.string.news_title))){
								Navigation.openActivity(activity, NewsActivity.class, null);
							}
						}else{
							try {
								JSONObject app = BasicData.APP_LIST.getJSONObject(position);
					        	
					        	Intent goToMarket = new Intent(Intent.ACTION_VIEW)
				              .setData(Uri.parse("market://details?id=" +  app.getString("packagename")));
					            BasicData.logEvent("promoted_apps", ctx);
					            startActivity(goToMarket);     
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				}
			});
			
			mTitle = mDrawerTitle = getTitle();
			mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
			// The toggle swaps the action bar title on open and close and invalidates the options
			// menu so onPrepareOptionsMenu runs again.
			mDrawerToggle = new ActionBarDrawerToggle(
					this,                  /* host Activity */
					mDrawerLayout,         /* DrawerLayout object */
					R.drawable.ic_drawer,  /* nav drawer image to replace 'Up' caret */
					R.string.drawer_open,  /* "open drawer" description for accessibility */
					R.string.drawer_close  /* "close drawer" description for accessibility */
					) {
				@Override
				public void onDrawerClosed(View view) {
					super.onDrawerClosed(view);
					getActionBar().setTitle(getTitle());
					invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
				}

				@Override
				public void onDrawerOpened(View drawerView) {
					super.onDrawerOpened(drawerView);
					getActionBar().setTitle(mDrawerTitle);
					invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
				}
			};
			
			// Set the drawer toggle as the DrawerListener
			mDrawerLayout.setDrawerListener(mDrawerToggle);

			try{
				// The drawer opens each time loadIndex runs; a failure is caught here so the
				// action bar home setup below still happens.
				mDrawerLayout.openDrawer(mDrawerList);
			}catch(Throwable t){
				t.printStackTrace();
			}
			
			getActionBar().setDisplayHomeAsUpEnabled(true);
			getActionBar().setHomeButtonEnabled(true);
			
			
		} catch (Throwable t) {
			t.printStackTrace();
		} 
        
        
        try{
        	// Look up the AdView as a resource and load a request.
			  AdView adView = (AdView)this.findViewById(R.id.gAdView);
			  
			  // The emulator is registered as a test device, so on an emulator the banner receives
			  // test ads.
			  AdRequest adRequest = new AdRequest.Builder()
			  .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
			  .build();
			  
			  adView.loadAd(adRequest);
        }catch(Throwable t){
        	t.printStackTrace();
        }
    }
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Both panel methods change views, so callers must be on the UI thread.
	 */
	public void hidePreDownload() {
		LinearLayout preDownload = (LinearLayout) findViewById(R.id.preDownload);
		preDownload.setVisibility(View.GONE);
	}
	
	public void showPreDownload() {
		LinearLayout preDownload = (LinearLayout) findViewById(R.id.preDownload);
		preDownload.setVisibility(View.VISIBLE);
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		// mDrawerToggle is null until loadIndex has built it, hence the checks here and in the two
		// methods below.
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		if(mDrawerToggle!=null)
		mDrawerToggle.syncState();
	}
	
	
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if(mDrawerToggle!=null)
		mDrawerToggle.onConfigurationChanged(newConfig);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The action bar home/up action should open or close the drawer.
		// ActionBarDrawerToggle will take care of this.
		if (mDrawerToggle!=null && mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}
		// Handle action buttons
		return super.onOptionsItemSelected(item);
	}
	
    /**
     * Fetches the logged-in user from the Graph API with the Facebook session Parse holds and
     * copies id, name, optional gender and email onto the Parse installation, both as a JSON
     * string under profile and as separate fields. The email field is overwritten only when the
     * address does not contain "facebook", so such an address leaves the email stored by loadIndex
     * in place. loadIndex runs when the request completes, whatever its outcome, and again through
     * updateViewsWithProfileInfo once the save succeeds.
     */
    private void makeMeRequest() {
    	final MainActivity activity = this;
	    Request request = Request.newMeRequest(ParseFacebookUtils.getSession(), 
	    		new Request.GraphUserCallback() {
	        @Override
	        public void onCompleted(GraphUser user, Response response) {
	            if (user != null) {
	                // Create a JSON object to hold the profile info
	                JSONObject userProfile = new JSONObject();
	                try {
	                    // Populate the JSON object
	                    userProfile.put("facebookId", user.getId());
	                    userProfile.put("name", user.getName());
	                    if (user.getProperty("gender") != null) {
	                        userProfile.put("gender", user.getProperty("gender"));
	                    }
	                    if (user.getProperty("email") != null) {
	                        userProfile.put("email", user.getProperty("email"));
	                    }
	                    
	                    ParseInstallation installation = ParseInstallation.getCurrentInstallation();
	                    installation.put("profile",userProfile.toString());
	                    installation.put("name", user.getName());
	                    installation.put("facebookId", user.getId());
	                    
	                    if(user.getProperty("email") != null
	                    		&& !user.getProperty("email").toString().contains("facebook")){
	                    	installation.put("email", user.getProperty("email"));
	                    }
	                    
	                    installation.saveInBackground(new SaveCallback() {
						@Override
						public void done(ParseException e) {
							if(e==null){
								 // Show the user info
				                updateViewsWithProfileInfo();  
							}else{
								 Utils.LOG("Failed to logi");
								 e.printStackTrace();
							}
						}
	                    });
	                    
	                    Utils.LOG("Saving the user Profile" + userProfile.toString());
	                } catch (JSONException e) {
	                    Log.d("debug-log", "Error parsing returned user data. " + e);
	                }
	                
	            } else if (response.getError() != null) {
	                // Session errors of the retry or reopen kind are only logged; no new login is
	                // started.
	                if ((response.getError().getCategory() == FacebookRequestError.Category.AUTHENTICATION_RETRY)
	                    || (response.getError().getCategory() == FacebookRequestError.Category.AUTHENTICATION_REOPEN_SESSION)) {
	                    Log.d("debug-log", "The facebook session was invalidated." + response.getError());
	                } else {
	                    Log.d("debug-log", "Some other error: " + response.getError());
	                }
	            }
	            
	            activity.loadIndex();
	        }
	    });
	    request.executeAsync();
	} 
	
    /**
     * Refreshes the screen after a successful profile save by rebuilding it through loadIndex.
     */
    private void updateViewsWithProfileInfo() {
    	loadIndex();
    }

}
