// Stand-in for the Parse SDK's login callback.
package com.parse;

public interface LogInCallback {

	void done(ParseUser user, ParseException err);
}
