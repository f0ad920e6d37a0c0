// Stand-in for the Facebook SDK's session: the sign-in service is not rebuilt here; an open
// session holds the signed-in profile.
package com.facebook;

import org.json.JSONObject;

public class Session {

	final JSONObject profile;

	/**
	 * The SDK's Session is built from a Context, not a profile.
	 */
	public Session(JSONObject profile) {
		this.profile = profile;
	}
}
