/*
 * Implements ACRA's ReportSender hook: send builds a text body from the report's entries, then
 * creates a new GMailSender with the stored login for each report and mails the body under a
 * subject made from the upper-cased app name. Any failure while mailing is rethrown as
 * ReportSenderException.
 */
package com.brimefen.CrashReportSender;

import android.content.Context;
import android.support.annotation.NonNull;

import com.brimefen.activity.R;

import org.acra.ReportField;
import org.acra.collector.CrashReportData;
import org.acra.model.Element;
import org.acra.sender.ReportSender;
import org.acra.sender.ReportSenderException;

import java.util.Map;

/**
 * Mails each ACRA crash report, one "FIELD : value" line a field, from the given account.
 */
public class ACRAReportSender implements ReportSender {
	private final String user;
	private final String password;

	public ACRAReportSender(String user, String password) {
		this.user = user;
		this.password = password;
	}

	@Override
	public void send(@NonNull Context context, @NonNull CrashReportData errorContent) throws ReportSenderException {
		StringBuilder body = new StringBuilder();
		// Entries appear in the report map's iteration order, and each value is written through
		// its toString.
		for (Map.Entry<ReportField, Element> field : errorContent.entrySet()) {
			body.append(field.getKey()).append(" : ").append(field.getValue()).append("\n");
		}
		try {
			// The login user is also the sender address.
			new GMailSender(user, password).sendMail(context.getString(R.string.app_name).toUpperCase() + " CRASH REPORT",
					body.toString(), user, "reports@mail.example");
		} catch (Exception e) {
			// Wrapping the error in ReportSenderException hands the failure back to ACRA in the
			// exception type its interface declares.
			throw new ReportSenderException("Error sending crash report by mail", e);
		}
	}
}
