// Stand-in for the Parse SDK's signed-in user.
package com.parse;

public class ParseUser {

	private final boolean isNew;

	ParseUser(boolean isNew) {
		this.isNew = isNew;
	}

	public boolean isNew() {
		return isNew;
	}
}
