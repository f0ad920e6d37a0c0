/*
 * Lists the stored news feed: the cached news string is parsed as a JSON array, each object
 * becomes a row, and tapping a row opens its url in WebActivity and logs an openedUrl event. A
 * missing or empty feed shows a toast instead of a list, and an openedNews event is logged in both
 * cases.
 */
package com.aldavel.commons.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.aldavel.commons.BasicData;
import com.aldavel.commons.R;
import com.aldavel.commons.adapters.NewsListAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsActivity extends BaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_layout);
		
		ListView listview = (ListView) findViewById(R.id.newsList);
		final ArrayList<JSONObject> newsItems = new ArrayList<JSONObject>();
		
		String news = BasicData.get("news");
		
		// A null value or the literal "[]" counts as no news; any other string that isn't a JSON
		// array throws and leaves the list empty without a toast.
		if(news!=null && !news.equals("[]")){
			try {
				JSONArray newsList = new JSONArray(news);
				
				for (int i = 0; i < newsList.length(); i++) {
					 newsItems.add(newsList.getJSONObject(i));
				}
				final NewsListAdapter adapter = new NewsListAdapter(this, R.layout.news_list_item, newsItems);
				listview.setAdapter(adapter);
				final NewsActivity activity = this;
				
				listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						JSONObject item = adapter.getItemAtPosition(position);
						
						Log.d("debug-log", item.toString());
						
						Intent intent = new Intent(activity, WebActivity.class);
						
						try {
							// A row without url still launches WebActivity, just without this
							// extra.
							intent.putExtra("url", item.getString("url"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						ctx.startActivity(intent);
						
						// The log call runs after the launch, and its failures are only printed.
						try{
							BasicData.logEvent("openedUrl", ctx);
						}catch(Throwable t){
							t.printStackTrace();
						}
					}
				});
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else{
			Toast toast = Toast.makeText(this, "Unable to reach server. Please try later by pressing Back button.", Toast.LENGTH_LONG);
			toast.show();
		}
		
		try{
			BasicData.logEvent("openedNews", this);
		}catch(Throwable t){
			t.printStackTrace();
		}
		
	}
}
