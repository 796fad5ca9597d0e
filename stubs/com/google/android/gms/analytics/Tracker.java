/*
 * Stand-in for Google Analytics (play-services-analytics), a tracking service that cannot be had
 * here: it sends nothing anywhere. This tracker keeps and logs the hits it is sent. See README.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
	private final String trackingId;
	private String screenName;
	private final List<Map<String, String>> hits = new ArrayList<>();

	Tracker(String trackingId) {
		this.trackingId = trackingId;
	}

	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	/** Keeps the hit, with the screen name set at the time, and logs it. */
	public synchronized void send(Map<String, String> params) {
		Map<String, String> hit = new HashMap<>(params);
		hit.put("&tid", trackingId);
		hit.put("&cd", screenName);
		hits.add(hit);
		Log.i("Tracker", "hit " + hit);
	}

	/** The hits sent so far, oldest first. */
	public synchronized List<Map<String, String>> getHits() {
		return new ArrayList<>(hits);
	}
}
