/*
 * Stand-in for Google Analytics (play-services-analytics), a tracking service that cannot be had
 * here: it sends nothing anywhere. Its trackers keep and log the hits they are sent. See README.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
	private static GoogleAnalytics instance;

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleAnalytics();
		}
		return instance;
	}

	public Tracker newTracker(String trackingId) {
		return new Tracker(trackingId);
	}
}
