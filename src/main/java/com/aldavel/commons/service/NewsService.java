/*
 * Starts hourly background fetches of the news feed and the app list on a shared scheduled pool.
 * Each start first makes sure BasicData is set up. It schedules new fetches only if none has run
 * within the last hour.
 */
package com.aldavel.commons.service;

import android.app.IntentService;
import android.content.Intent;

import com.aldavel.commons.BasicData;
import com.aldavel.commons.tasks.FetchAppsListTask;
import com.aldavel.commons.tasks.FetchNewsTask;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;

public class NewsService extends IntentService {
	
	/**
	 * Time of the latest fetch, set by both hourly tasks. Because those tasks keep renewing it,
	 * later starts inside the hour schedule nothing new.
	 */
	static DateTime last = null;
	
	// One pool for the process: each start makes a new service, and the hourly fetches outlive it.
	static ScheduledExecutorService scheduleTaskExecutor;
    
	public NewsService() {
		this("NewsService");
	}

	public NewsService(String name) {
		super(name);
		// Created once per process, since every service instance runs this constructor.
		if( scheduleTaskExecutor == null ) {
			scheduleTaskExecutor= Executors.newScheduledThreadPool(5);
		}
	}

	@Override
	protected void onHandleIntent(Intent intent) {
			if( !BasicData.setup ) {
				BasicData.setupCognito(this);
			}
			if( last == null || DateTime.now().minusHours(1).isAfter(last) ) {
				Runnable r = new Runnable() {
				  public void run() {
					  last = DateTime.now();
					  FetchNewsTask t = new FetchNewsTask();
					  t.execute("http://api.feedhost.example/api.jsp?command=marathi-news-feed");
					}
				};
				// An initial delay of 0 runs both fetches at once, then every hour for as long as
				// the process lives.
				scheduleTaskExecutor.scheduleAtFixedRate(r, 0, 1, TimeUnit.HOURS);
				scheduleTaskExecutor.scheduleAtFixedRate(new Runnable() {
					  public void run() {
						    last = DateTime.now();
						    FetchAppsListTask t = new FetchAppsListTask();
						    t.execute("http://api.feedhost.example/api.jsp?command=get-app");
						  }
						}, 0, 1, TimeUnit.HOURS);
				}
	}

}
