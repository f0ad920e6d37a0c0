/*
 * Builds drawer rows from two parallel sources. The titles array gives the text at each position,
 * and the JSON array at the same position gives a type that picks the icon. Rows are recycled, so
 * icon visibility and background are reset before each type is handled.
 */
package com.aldavel.commons.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldavel.commons.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The drawer rows: inbox, share, news, the separator and the suggested apps. An item is its title.
 */
public class AppListAdapter extends ArrayAdapter<String> {

	private final JSONArray list;

	public AppListAdapter(Context context, String[] titles, JSONArray list) {
		super(context, R.layout.drawer_list_item, titles);
		this.list = list;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(R.layout.drawer_list_item, parent, false);
		// A position past the end of the JSON array gives null and an empty type, which falls
		// through to the default app icon.
		JSONObject item = list.optJSONObject(position);
		String type = item == null ? "" : item.optString("type");
		TextView title = (TextView) row.findViewById(R.id.text1);
		title.setText(getItem(position));
		ImageView icon = (ImageView) row.findViewById(R.id.imgIcon);
		// Reset here because a recycled row may have been a separator, with its icon gone and a
		// grey background.
		icon.setVisibility(View.VISIBLE);
		row.setBackgroundColor(Color.TRANSPARENT);
		if (type.equals("inbox")) {
			icon.setImageResource(R.drawable.mail);
		} else if (type.equals("compose")) {
			icon.setImageResource(R.drawable.compose);
		} else if (type.equals("news")) {
			icon.setImageResource(R.drawable.news);
		} else if (type.equals("separator")) {
			icon.setVisibility(View.GONE);
			row.setBackgroundColor(Color.LTGRAY);
		} else {
			// Any other type, including an empty one, shows the app icon.
			icon.setImageResource(R.drawable.marathi_app);
		}
		return row;
	}
}
