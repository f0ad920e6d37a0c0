/*
 * Reuses FetchNewsTask unchanged, except that the fetched array is stored under the apps key
 * instead of news.
 */
package com.aldavel.commons.tasks;

/**
 * Fetches the suggested apps and stores them where BasicData.getAppSuggestions reads them.
 */
public class FetchAppsListTask extends FetchNewsTask {

	public FetchAppsListTask() {
		key = "apps";
	}
}
