/*
 * Hosts a ViewPager of fragments from TabbedActivityAdapter next to a navigation drawer, and
 * handles Facebook login through Parse. setupDrawer builds the drawer entries as a JSONArray of
 * type/title objects, binds them to an AppListAdapter, routes taps by position and opens the
 * drawer. It runs from onCreate and again after each login attempt. onLoginClick starts the Parse
 * Facebook login and onActivityResult hands the result back to Parse. On success, makeMeRequest
 * copies the Graph profile into the current ParseInstallation and recreates the activity once the
 * save succeeds.
 */
package com.aldavel.commons.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ShareActionProvider;

import com.facebook.FacebookRequestError;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.model.GraphUser;
import com.google.android.gms.ads.InterstitialAd;
import com.aldavel.commons.BasicData;
import com.aldavel.commons.Navigation;
import com.aldavel.commons.R;
import com.aldavel.commons.Utils;
import com.aldavel.commons.adapters.AppListAdapter;
import com.aldavel.commons.adapters.TabbedActivityAdapter;
import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseFacebookUtils;
import com.parse.ParseInstallation;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TabbedActivity extends FragmentActivity

{

	
	TabbedActivityAdapter adapter ;
	ViewPager mViewPager;
	Context ctx;
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private ActionBarDrawerToggle mDrawerToggle;

	private CharSequence mDrawerTitle;
	private CharSequence mTitle;
	private String[] mDrawerTitles;
	
	public static Context staticContext = null;
	static boolean shown = false;
	private InterstitialAd interstitial;
	private boolean isOffline = false;
	
	//Progress Dialog
	private Dialog progressDialog;
	
	
	
	

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
			
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.pager_main);
		// The adapter receives this activity as well as the support fragment manager that the
		// ViewPager pages are built with.
		adapter = new TabbedActivityAdapter(getSupportFragmentManager(),this);
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mViewPager.setAdapter(adapter);
		setupDrawer();
		
	}
	

	
	 /**
	  * Rebuilds the whole drawer each time it is called, replacing the adapter, click listener and
	  * toggle rather than adding to them. Any exception is printed and stops the rebuild at that
	  * point.
	  */
	 public void setupDrawer()
	 {
		 try
		 {
			 Utils.LOG("Refreshing the drawer");
				// Fixed drawer positions: 0 is the inbox header, 1 shares on Facebook, 2 is the
				// optional news entry. The click listener compares taps against these same
				// constants, so reordering entries here means changing them there too.
				final int SHARE_POS = 1;
				final int NEWS_POS = 2;
				JSONArray list = new JSONArray();
				
				if (list != null)
				{
					int inboxCount = 1;
					
					String inboxTitle = "Inbox ";
					
					
					JSONObject inbox = new JSONObject();
					inbox.put("type", "inbox");
					
					// With inboxCount fixed at 1 the title reads "Inbox (1)".
					inbox.put("title",  inboxTitle+"("+inboxCount+")");
					list.put(0, inbox);

					JSONObject compose = new JSONObject();
					compose.put("type", "compose");
					compose.put("title", getString(R.string.share_on_fb));
					list.put(SHARE_POS, compose);
					
					String news = getString(R.string.news);
					// The news entry is added only when the news string resource is exactly
					// "true"; otherwise the list has two entries and position 2 is absent.
					if("true".equals(news))
					{
						JSONObject news_post = new JSONObject();
						news_post.put("type", "news");
						news_post.put("title", getString(R.string.news_title));
						list.put(NEWS_POS, news_post);
						
						
						
					}
					
				
					
				}
				
				// Titles are copied in index order, so mDrawerTitles[i] matches list[i] for the
				// adapter.
				mDrawerTitles = new String[list.length()];
				for (int i = 0; i < list.length(); i++)
					mDrawerTitles[i] = list.getJSONObject(i).getString("title");
				// mDrawerTitle is what the action bar shows while the drawer is open; both start
				// as the activity title.
				mTitle = mDrawerTitle = getTitle();
				mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
				mDrawerList = (ListView) findViewById(R.id.left_drawer);

				
					// Set the adapter for the list view
					ListAdapter drawerAdapter = new AppListAdapter(this, mDrawerTitles, list);
					mDrawerList.setAdapter(drawerAdapter);
					mDrawerList.invalidateViews();
					
				
					// Set the list's click listener
				
			
				
				TabbedActivity activity = this;	
				// The listener captures list and the position constants, so taps are resolved
				// against the entries built in this call.
				mDrawerList.setOnItemClickListener(new ListView.OnItemClickListener()
				{

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id)
					{
						if (list != null)
						{
							// Tapping the inbox header does nothing.
							if( position == 0)
							{
								// The inbox entry has no action
							}
							else if( position == SHARE_POS)
							{
								try
								{
									// Shares this app's Play Store page, built from its package
									// ID, through the intent returned by Utils.shareOnFB.
									startActivity(Utils.shareOnFB(activity, "https://play.google.com/store/apps/details?id=" + Utils.getPackageID(activity)));
								}
								catch(Throwable t)
								{
									t.printStackTrace();
								}
							}
							else if(position == NEWS_POS)
							{
								// Opens NewsActivity only if the adapter's item at this position,
								// cast to a String, equals the news title.
								String title  = (String)mDrawerList.getAdapter().getItem(position);
								if(title.equals(getString(R.string.news_title)))
								{
									Navigation.openActivity(activity, NewsActivity.class, null);
								}
								
							}
							else
							{
								try
								{
									JSONObject item = BasicData.APP_LIST.getJSONObject(position);
									
									
									Intent goToMarket = new Intent(Intent.ACTION_VIEW)
									.setData(Uri.parse("market://details?id=" + item.getString("packagename")));
									BasicData.logEvent("promoted_apps", ctx);
									startActivity(goToMarket);
								}
								catch (JSONException e)
								{
									e.printStackTrace();
								}
							}
						}
					}
				});
				// The toggle swaps the action bar title between the drawer title and the activity
				// title as the drawer opens and closes. It also lets the home button open and
				// close the drawer through onOptionsItemSelected.
				mDrawerToggle = new ActionBarDrawerToggle(this, 
						mDrawerLayout, R.drawable.ic_drawer, R.string.drawer_open, R.string.drawer_close)
				{
					
					public void onDrawerClosed(View view) 
					{

						super.onDrawerClosed(view);
						getActionBar().setTitle(TabbedActivity.this.getTitle());
						invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
					}

					/** Called when a drawer has settled in a completely open state */
					public void onDrawerOpened(View drawerView)
					{
						super.onDrawerOpened(drawerView);
						getActionBar().setTitle(mDrawerTitle);
						invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
					}

				};
				
				// Set the drawer toggle as the DrawerListener
				mDrawerLayout.setDrawerListener(mDrawerToggle);
				try{
				// Opens the drawer each time it is rebuilt, including after login.
				mDrawerLayout.openDrawer(mDrawerList);}
				catch(Throwable t ){t.printStackTrace();}
				// Enables the home/up affordance that the toggle uses as the drawer button.
				getActionBar().setDisplayHomeAsUpEnabled(true);
				getActionBar().setHomeButtonEnabled(true);
				
		 }
		catch (Throwable t)
		{
			t.printStackTrace();
		}
	 }
	


	 
	@Override
	protected void onPostCreate(Bundle savedInstanceState)
	{
		super.onPostCreate(savedInstanceState);
		// mDrawerToggle stays null if setupDrawer threw before creating it. syncState aligns the
		// indicator with the drawer's restored open or closed state.
		if(mDrawerToggle!=null)
		mDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}
	
	 @Override
	public boolean onOptionsItemSelected(MenuItem item) {
	        // The action bar home/up action should open or close the drawer.
	        // ActionBarDrawerToggle will take care of this.
	        return (mDrawerToggle!=null && mDrawerToggle.onOptionsItemSelected(item)) ? true:onOptionsItemSelectedSuper(item);
	        
	    }
	 

	 /**
	  * Requests the logged-in user's Facebook Graph profile using the session held by
	  * ParseFacebookUtils, and stores it on the current ParseInstallation. The callback runs after
	  * executeAsync completes; with a null user only the error category is logged.
	  */
	 private void makeMeRequest() {
		    Request request = Request.newMeRequest(ParseFacebookUtils.getSession(),
		        new Request.GraphUserCallback() {
		    	
		        @Override
			  public void onCompleted(GraphUser user, Response response) {
		          if (user != null) {
		        	  JSONObject userProfile = new JSONObject();
		          try {
		        	  
		        	  
		        	  userProfile.put("facebookId", user.getId());
		        	  userProfile.put("name", user.getName());
		        	  
		        	  // gender and email are added only when the Graph user carries them.
		        	  if(user.getProperty("gender")!=null)
		        		  userProfile.put("gender", user.getProperty("gender"));
		        		  
		        	  if(user.getProperty("email") != null)
		        		  userProfile.put("email", user.getProperty("email"));
		        		  
		        	
		        		  
		        		  ParseInstallation installation = ParseInstallation.getCurrentInstallation();
		        		  
		        		  // The installation stores the full profile as a JSON string, plus name
		        		  // and Facebook ID as separate keys.
		        		  installation.put("profile",userProfile.toString());
		        		  installation.put("name", user.getName());
		        		  installation.put("facebookId", user.getId());
		        		  // An email containing "facebook" stays in the profile JSON but is not
		        		  // stored in the installation's own email field.
		        		  if(user.getProperty("email") != null && !user.getProperty("email").toString().contains("facebook"))
		        			  installation.put("email", user.getProperty("email"));
		        		  
		        		  installation.saveInBackground(new SaveCallback()
		        		  {
		        			  
		        			  public	void done(ParseException e) {
		        				    if (e == null) {
		        				    	// Only a successful save recreates the activity; a failed
		        				    	// save is logged and the screen stays as it is.
		        				    	updateViewsWithProfileInfo();
		        				    	
		        				    } else {
		        				    	Utils.LOG("Failed to logi");
		        				    	e.printStackTrace();
		        				    }
		        				  }
		        		  });
		        			 
		        		  Utils.LOG("Saving the user Profile" + userProfile.toString());
		        		  
		        		  
		        		  
		            
		          } catch (JSONException e) {
		            Log.d("debug-log",
		                "Error parsing returned user data. " + e);
		          }

		          } else if (response.getError() != null) {
		            if ((response.getError().getCategory() == FacebookRequestError.Category.AUTHENTICATION_RETRY)
		                || (response.getError().getCategory() == FacebookRequestError.Category.AUTHENTICATION_REOPEN_SESSION)) {
		              Log.d("debug-log",
		                  "The facebook session was invalidated." + response.getError());
		            } else {
		              Log.d("debug-log",
		                  "Some other error: " + response.getError());
		            }
		          }
		        }
		      });
		    request.executeAsync();
		    
		  }
	 
	 private void updateViewsWithProfileInfo() 
	 {
		 // recreate() destroys and rebuilds the activity, so onCreate and setupDrawer run again
		 // with the new installation data.
		 recreate();
		  		  
	    
	  }

	 
	 @Override
		public void onActivityResult(int requestCode, int resultCode,final Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			 // Parse needs the login activity result forwarded here to complete the Facebook login
			 // started in onLoginClick.
			 ParseFacebookUtils.finishAuthentication(requestCode, resultCode, data );
		}
	 
	 /**
	  * Has the public void (View) signature that an android:onClick layout attribute calls.
	  */
	 public void onLoginClick(View v) {
		    progressDialog = ProgressDialog.show(this, "", "Logging in...", true);
		    List<String> permissions  = Arrays.asList("public_profile", "email", "user_friends");
		ParseFacebookUtils.logIn(permissions,
		        this, new LogInCallback() {
		  @Override
		  public void done(ParseUser user, ParseException err) {
		    
			  // Dismissed first on each outcome, including cancellation, so the dialog closes
			  // before any follow-up work.
			  progressDialog.dismiss();
		    if (user == null) {
		      Log.d("debug-log", "Uh oh. The user cancelled the Facebook login.");
		    } else if (user.isNew()) {
		      Log.d("debug-log", "User signed up and logged in through Facebook!");
		      
		      // New and returning users take the same path: both fetch the profile.
		      makeMeRequest();
		    } else {
		      Log.d("debug-log", "User logged in through Facebook!");
		      
		      makeMeRequest();
		    }
		    // Runs on each outcome, including a cancelled login, rebuilding the drawer.
		    setupDrawer();
		  }
		});}
	 
	 

		/**
		 * Returns true even if inflating or wiring the share provider throws, so the menu is still
		 * shown.
		 */
		@Override
		public boolean onCreateOptionsMenu(Menu menu) {
			super.onCreateOptionsMenu(menu);
			
			try
			{
				// Inflate menu resource file.
				MenuInflater menuInflater = getMenuInflater();
				menuInflater.inflate(R.menu.maintabbed, menu);
				
				MenuItem shareItem = menu.findItem(R.id.menu_item_share);
				
				// Fetch and store ShareActionProvider
				mShareActionProvider = (ShareActionProvider) shareItem.getActionProvider();
				// Gives the share action provider a plain-text ACTION_SEND intent carrying
				// BasicData.SHARE_MESSAGE.
				setShareIntent(getShareIntent());
				
			}
			catch(Throwable t)
			{
				t.printStackTrace();
			}
			return true;
		}

		
		/**
		 * Fallback used when the drawer toggle does not consume the item: the share item goes to
		 * WhatsApp and every other item goes to the framework. Any throwable makes it return
		 * false.
		 */
		public boolean onOptionsItemSelectedSuper(MenuItem item) {

			boolean retVal = false;
			try{
			// Handle item selection
			if (item.getItemId() == R.id.share) {
				Navigation.shareOnWhatsApp(this,BasicData.SHARE_MESSAGE);
				retVal = true;
			} else {
				retVal = super.onOptionsItemSelected(item);
			}
			}catch(Throwable t){}
			return retVal;
		}
	
		/**
		 * Null until onCreateOptionsMenu fetches it; setShareIntent checks for that.
		 */
		private ShareActionProvider mShareActionProvider;

		// Call to update the share intent
		private void setShareIntent(Intent shareIntent) {
			if (mShareActionProvider != null) {
				mShareActionProvider.setShareIntent(shareIntent);
			}
		}
		
		private Intent getShareIntent(){
			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			sendIntent.putExtra(Intent.EXTRA_TEXT, BasicData.SHARE_MESSAGE);
			sendIntent.setType("text/plain");
			return sendIntent;
		}
		
		
		@Override
		public boolean onPrepareOptionsMenu(Menu menu) {
			
			
			return super.onPrepareOptionsMenu(menu);
		}
			
		
		
}
