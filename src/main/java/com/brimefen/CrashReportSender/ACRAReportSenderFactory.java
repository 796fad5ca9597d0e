package com.brimefen.CrashReportSender;

import android.content.Context;
import android.support.annotation.NonNull;

import org.acra.config.ACRAConfiguration;
import org.acra.sender.ReportSender;
import org.acra.sender.ReportSenderFactory;

// ACRA crash report sender factory; crash reports are sent by mail.
public class ACRAReportSenderFactory implements ReportSenderFactory {

	public ACRAReportSenderFactory() {
	}

	// Mail account used for sending crash reports
	@NonNull
	@Override
	public ReportSender create(@NonNull Context aContext,
			@NonNull ACRAConfiguration config) {

		return new ACRAReportSender("support@mail.example", "PASSWORD_PLACEHOLDER");
	}

}
