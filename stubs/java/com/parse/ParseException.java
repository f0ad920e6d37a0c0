// Stand-in for the Parse SDK's error.
package com.parse;

public class ParseException extends Exception {

	public ParseException(String message) {
		super(message);
	}
}
