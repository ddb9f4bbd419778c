package com.google.android.apps.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Google Analytics for Android (v1) tracker. Nothing is sent anywhere: each event
 * tracked while a session is open is kept, as "category,action,label,value", for a test to read.
 */
public class GoogleAnalyticsTracker {

	private static final GoogleAnalyticsTracker instance = new GoogleAnalyticsTracker();

	private final List<String> events = new ArrayList<String>();
	private String accountId;

	public static GoogleAnalyticsTracker getInstance() {
		return instance;
	}

	/**
	 * Nothing is sent, so there is no address to hide.
	 */
	public void setAnonymizeIp(boolean anonymizeIp) {
	}

	/**
	 * Nothing is sent, so every event is kept whatever the rate.
	 */
	public void setSampleRate(int sampleRate) {
	}

	/**
	 * Opens a session for the account; the dispatch period has no use here.
	 */
	public synchronized void startNewSession(String accountId, int dispatchPeriod, Context context) {
		this.accountId = accountId;
	}

	public synchronized void stopSession() {
		accountId = null;
	}

	/**
	 * Keeps the event if a session is open, drops it otherwise.
	 */
	public synchronized void trackEvent(String category, String action, String label, int value) {
		if (accountId != null) {
			events.add(category + "," + action + "," + label + "," + value);
		}
	}

	/**
	 * The events kept so far, oldest first.
	 */
	public synchronized List<String> getEvents() {
		// The real tracker has no such method, since it dispatches events to the Analytics servers
		// instead of keeping them. isSessionOpen is likewise extra.
		return new ArrayList<String>(events);
	}

	public synchronized boolean isSessionOpen() {
		return accountId != null;
	}

	private GoogleAnalyticsTracker() {
	}
}
