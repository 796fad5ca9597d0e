/*
 * Builds a plain-text crash report by collecting app version details and the phone's line number,
 * then dumping logcat and keeping only lines that name a handful of app components. Device fields,
 * the user's details from shared preferences, the comments passed in and the filtered log are
 * joined into one string. Missing data is filled in: an empty version name and code 0 when the
 * package lookup fails, and the mobile argument when no line number is available.
 */
package com.brimefen.CrashReportSender;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.brimefen.activity.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class BuildCrashReport {

	/**
	 * The username and organization name are read from sprefs under resource-string keys; a
	 * missing key is appended as the text "null".
	 */
	public static String createErrorReport(SharedPreferences sprefs, Context context, String comments, String mobile) {

		String mno="";
		String appVersionName = "";
		int appVersion = 0;
		String appType = "Production";

		// The package lookups and the line-number lookup share one try block, so a
		// NameNotFoundException also skips the line number; mno stays "" and later falls back to
		// mobile.
		try {
			appVersionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
			mno = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
		} catch (PackageManager.NameNotFoundException p) {
			appVersionName = "";
			appVersion = 0;
		} catch (SecurityException s) {
			// Without the phone state permission the line number is not given; the mobile passed in stands for it.
		}

		StringBuilder log = new StringBuilder();

		try {
			// "logcat -d" dumps the current log buffer and exits, so readLine reaches the end of
			// the stream instead of waiting for new lines.
			Process process = Runtime.getRuntime().exec("logcat -d");

			BufferedReader bufferedReader = new BufferedReader(
					new InputStreamReader(process.getInputStream()));

			String line;
			while ((line = bufferedReader.readLine()) != null) {

				// Each matching line is kept with a newline in front of it, so the log section
				// starts on its own line.
				if(line.contains("HomeActivity") || line.contains("AutoFaceDetectionCamera") || line.contains("LeftAdapter") || line.contains("ManualCamera") || line.contains("ManualUpdateService") || line.contains("ConfigurationActivity") || line.contains("NetworkChangeReceiver")){

					log.append("\n" + line);

				}

			}
			bufferedReader.close();
			process.destroy();
		} catch (IOException e) {
			// On an IOException the log keeps whatever lines were read before the failure.
			System.out.println("Unable to fetch logs:\n" + e);
		}

		// getLine1Number may return null or "", and either one falls back to the argument: with
		// mno "" and mobile "9000", the report shows "Mobile Number : 9000".
		if(mno==null || mno.isEmpty()){
			mno=mobile;
		}

		StringBuilder body = new StringBuilder();

		// The fields are written in a fixed order, one per line, with blank lines around the
		// comments and the log; Build.HOST is printed under the "User IP" label.
		body.append("Device : " + Build.BRAND + "-" + Build.MODEL).append("\n").append("Apptype : " + appType).append("\n").append("Android Version : " + Build.VERSION.SDK_INT).append("\n").append("App Version Code : " + appVersion).append("\n").append("App Version Name : " + appVersionName).append("\n")
		.append("App username : " + sprefs.getString(context.getString(R.string.app_username), null)).append("\n").append("Mobile Number : " + mno).append("\n").append("Organization Name : " + sprefs.getString(context.getString(R.string.organizationName), null)).append("\n").append("User IP : " + Build.HOST).append("\n\n").append("User Comments : \n" + comments).append("\n\n").append("LOG CAT : \n" + log.toString() + "\n\n");
		return body.toString();
	}
}
