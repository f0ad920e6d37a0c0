// Stand-in for the Facebook SDK's request error.
package com.facebook;

public class FacebookRequestError {

	/**
	 * The SDK's Category has more values than these two.
	 */
	public enum Category {
		AUTHENTICATION_RETRY, AUTHENTICATION_REOPEN_SESSION
	}

	private final Category category;

	FacebookRequestError(Category category) {
		this.category = category;
	}

	public Category getCategory() {
		return category;
	}

	@Override
	public String toString() {
		return "FacebookRequestError: " + category;
	}
}
