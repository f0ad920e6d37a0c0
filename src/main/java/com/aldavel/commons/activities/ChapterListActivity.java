/*
 * Shows one book's chapters. onCreate parses the book JSON passed in the "book" string extra, sets
 * the screen title from its title, and lists each object of its items array through
 * StableArrayAdapter. Tapping a row starts WebActivity with that chapter object, serialized to a
 * string, in the "chapter" extra.
 */
package com.aldavel.commons.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.aldavel.commons.R;
import com.aldavel.commons.adapters.StableArrayAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the chapters of one book from the "book" extra; a tap opens the chapter in WebActivity.
 */
public class ChapterListActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chapter_list_layout);
		// A book string without a title or an items array is printed and leaves the screen with
		// its layout but no list.
		try {
			JSONObject book = new JSONObject(getIntent().getStringExtra("book"));
			setTitle(book.getString("title"));
			JSONArray items = book.getJSONArray("items");
			ArrayList<JSONObject> chapters = new ArrayList<JSONObject>();
			for (int i = 0; i < items.length(); i++) {
				chapters.add(items.getJSONObject(i));
			}
			final StableArrayAdapter adapter = new StableArrayAdapter(this, android.R.layout.simple_list_item_1, chapters);
			ListView listview = (ListView) findViewById(R.id.listviewchapters);
			listview.setAdapter(adapter);
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Intent intent = new Intent(ChapterListActivity.this, WebActivity.class);
					// The whole chapter object travels as JSON text, not just its id.
					intent.putExtra("chapter", adapter.getItemAtPosition(position).toString());
					startActivity(intent);
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
