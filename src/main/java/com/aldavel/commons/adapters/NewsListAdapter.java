/*
 * Renders news items as rows of the given layout, filling the title, description and image from
 * each item's title, text and image fields. Ion loads the images asynchronously from the image
 * address.
 */
package com.aldavel.commons.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldavel.commons.R;
import com.koushikdutta.ion.Ion;

import java.util.List;

import org.json.JSONObject;

/**
 * News rows: title, text and the image that Ion loads.
 */
public class NewsListAdapter extends ArrayAdapter<JSONObject> {

	private final int resource;

	public NewsListAdapter(Context context, int resource, List<JSONObject> objects) {
		super(context, resource, objects);
		this.resource = resource;
	}

	public JSONObject getItemAtPosition(int position) {
		return getItem(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// When convertView is given the row is reused, so every field is set on each call.
		View row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(resource, parent, false);
		JSONObject item = getItem(position);
		((TextView) row.findViewById(R.id.title)).setText(item.optString("title"));
		((TextView) row.findViewById(R.id.desc)).setText(item.optString("text"));
		ImageView image = (ImageView) row.findViewById(R.id.imageView1);
		// optString gives an empty string for a missing image. The image is then cleared, so a
		// recycled row does not keep an earlier item's picture.
		if (item.optString("image").isEmpty()) {
			image.setImageDrawable(null);
		} else {
			Ion.with(getContext(), item.optString("image")).intoImageView(image);
		}
		return row;
	}
}
