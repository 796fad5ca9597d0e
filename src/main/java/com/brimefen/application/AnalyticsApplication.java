package com.brimefen.application;

import android.app.Application;
import android.content.Context;

import com.brimefen.CrashReportSender.ACRAReportSenderFactory;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;

/**
 * Starts ACRA, whose reports go out by mail through ACRAReportSenderFactory, and holds the one
 * analytics tracker that the screens share.
 */
@ReportsCrashes(reportSenderFactoryClasses = {ACRAReportSenderFactory.class})
public class AnalyticsApplication extends Application {
	private static final String TRACKING_ID = "UA-00000000-0";
	private Tracker mTracker;

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		ACRA.init(this);
	}

	synchronized public Tracker getDefaultTracker() {
		if (mTracker == null) {
			mTracker = GoogleAnalytics.getInstance(this).newTracker(TRACKING_ID);
		}
		return mTracker;
	}
}
