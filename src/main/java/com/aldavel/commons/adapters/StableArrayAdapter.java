/*
 * Shows JSON items in a list using the text of each item's title field, and relies on ArrayAdapter
 * for the rows themselves.
 */
package com.aldavel.commons.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import org.json.JSONObject;

/**
 * Rows of JSON items, each showing its "title".
 */
public class StableArrayAdapter extends ArrayAdapter<JSONObject> {

	public StableArrayAdapter(Context context, int textViewResourceId, List<JSONObject> objects) {
		super(context, textViewResourceId, objects);
	}

	public JSONObject getItemAtPosition(int position) {
		return getItem(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The superclass inflates the row and sets its text to the item's toString, so the
		// resource must be a plain TextView. That text is then replaced by the title, or by an
		// empty string when the item has none.
		TextView row = (TextView) super.getView(position, convertView, parent);
		row.setText(getItem(position).optString("title"));
		return row;
	}
}
