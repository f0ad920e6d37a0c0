/*
 * Pages through the chapters listed in the book index, one fragment per chapter. The constructor
 * reads the index from disk once; if it is missing or unreadable, the adapter keeps an empty array
 * and shows no pages. Each page carries only the chapter id in its arguments. ChapterFragment
 * loads that chapter's file when its view is created and renders the content as HTML.
 */
package com.aldavel.commons.adapters;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aldavel.commons.BookReader;
import com.aldavel.commons.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One page a chapter of the book index, titled by the chapter.
 */
public class TabbedActivityAdapter extends FragmentPagerAdapter {

	/**
	 * Starts empty, so getCount returns 0 instead of failing when no index loads.
	 */
	private JSONArray chapters = new JSONArray();

	public TabbedActivityAdapter(FragmentManager fm, Context ctx) {
		super(fm);
		try {
			JSONObject index = BookReader.getIndex(ctx);
			if (index != null) {
				chapters = index.getJSONArray("items");
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	@Override
	public int getCount() {
		return chapters.length();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return chapters.optJSONObject(position).optString("title");
	}

	@Override
	public Fragment getItem(int position) {
		ChapterFragment page = new ChapterFragment();
		Bundle args = new Bundle();
		// Only the id goes into the arguments, which are what the fragment has when it creates its
		// view.
		args.putString("id", chapters.optJSONObject(position).optString("id"));
		page.setArguments(args);
		return page;
	}

	public static class ChapterFragment extends Fragment {

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View page = inflater.inflate(R.layout.fragment_main, container, false);
			try {
				// The chapter's HTML sits under chapter.content in the file. Any read or parse
				// error is printed, and the page keeps its empty layout.
				JSONObject chapter = BookReader.getChapter(getActivity(), getArguments().getString("id")).getJSONObject("chapter");
				((TextView) page.findViewById(R.id.textView1)).setText(Html.fromHtml(chapter.getString("content")));
			} catch (Throwable t) {
				t.printStackTrace();
			}
			return page;
		}
	}
}
