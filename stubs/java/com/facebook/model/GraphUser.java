// Stand-in for the Facebook SDK's Graph user: the profile's fields.
package com.facebook.model;

import org.json.JSONObject;

/**
 * The SDK's GraphUser is an interface.
 */
public class GraphUser {

	private final JSONObject profile;

	public GraphUser(JSONObject profile) {
		this.profile = profile;
	}

	public String getId() {
		return profile.optString("id");
	}

	public String getName() {
		return profile.optString("name");
	}

	public Object getProperty(String name) {
		return profile.opt(name);
	}
}
