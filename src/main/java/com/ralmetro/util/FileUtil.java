/*
 * Manages the attendance image store under the app's internal files directory.
 * createImageFile_nonEducation gives each image a random UUID file name and records in default
 * shared preferences a mapping from that UUID to a name built from time, location and UTC offset.
 * It places the file in the folder tree that createFolderStructure builds, and returns only the
 * File path without creating the image. Other helpers delete that tree recursively, ask an NTP
 * server for the time, and post a notification that reopens SplashActivity.
 */
package com.ralmetro.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.brimefen.activity.AlbumStorageDirFactory;
import com.brimefen.activity.BaseAlbumDirFactory;
import com.brimefen.activity.FroyoAlbumDirFactory;
import com.brimefen.activity.R;
import com.brimefen.activity.SplashActivity;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import org.apache.commons.net.ntp.NTPUDPClient;
import org.apache.commons.net.ntp.TimeInfo;

public class FileUtil {
	public static final String TIME_SERVER = "time-a.nist.gov";

	public static final String JPEG_FILE_SUFFIX = ".jpg";

	public static final String emailSender = "contactus@company.example";
	public static final String emailUsername = "contactus@company.example";
	public static final String emailReceiver = "contact@company.example";
	public static final String emailPassword = "EMAIL_PASSWORD_PLACEHOLDER";

	SharedPreferences preferences;

	private AlbumStorageDirFactory mAlbumStorageDirFactory = null;
	public static final String fileFolder = "/Attendance";
	public static final String separator = File.separator;

	public static final int NOTIFY_ME_ID_1 = 14;

	long timestamp = 0L;

	public FileUtil() {

		if (Build.VERSION.SDK_INT >= 8)
			mAlbumStorageDirFactory = new FroyoAlbumDirFactory();
		else
			mAlbumStorageDirFactory = new BaseAlbumDirFactory();

	}

	/**
	 * Preconditions: leafHierarchyAndRegisterDateString must contain a '|', or reading index 1
	 * throws ArrayIndexOutOfBoundsException. selectedHierarchy is split on '>'.
	 */
	public File createImageFile_nonEducation(Context context, String selectedHierarchy,
			String leafHierarchyAndRegisterDateString,
			int attendance_type, String sessionOrUserString, String username,
			String uniqueId, String first_name,
			double current_latitude, double current_longitude) throws IOException {

		Log.d("Lat and log", current_latitude+" & "+current_longitude);

		timestamp = 0L;
		// The offset is in seconds; for example, UTC+5:30 gives 19800.
		int offsetFromUtc = TimeZone.getDefault()
				.getOffset(new Date().getTime()) / 1000;

		timestamp = System.currentTimeMillis() / 1000;
		System.out.println("timestamp: "+timestamp);

		Date date = new Date(timestamp * 1000L);
		// Example: timestamp 1500, latitude 12.5, longitude 77.25 and offset 19800 give
		// "1500_12.5_77.25_19800".
		String imageFileNameString = timestamp + "_" + current_latitude + "_"
				+ current_longitude + "_" + offsetFromUtc;
		
		System.out.println("imageFileNameString: "+imageFileNameString);
		
		String imageFileNameUUID = UUID.randomUUID().toString();

		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();
		// The file on disk is named by the UUID; the descriptive name plus ".jpg" can be found
		// only through this preference key.
		editor.putString(imageFileNameUUID, imageFileNameString
				+ FileUtil.JPEG_FILE_SUFFIX);
		editor.apply();

		// The last segment is dropped and each kept one ends with a separator: "A>B>C" gives
		// "A/B/", and a single segment "A" gives "".
		String[] selectedHierarchyArray = selectedHierarchy.split(">");
		String selectedHierarchyPath = "";
		for (int i = 0; i < selectedHierarchyArray.length-1; i++) {
			selectedHierarchyPath += selectedHierarchyArray[i] + separator;
		}

		String[] leafHierarchyAndRegisterDateArray = leafHierarchyAndRegisterDateString
				.split("\\|");
		String leafHierarchy = leafHierarchyAndRegisterDateArray[0];
		String register_date = leafHierarchyAndRegisterDateArray[1];
		// Example: a register date of "10:30.5" becomes "10-30dot5".
		register_date = register_date.replace(":", "-");
		register_date = register_date.replace(".", "dot");
		String leafHierarchyPath = leafHierarchy + "_" + register_date;

		String sessionOrUser = "";
		// For type 2 this string is ignored, because createFolderStructure overrides it. Otherwise
		// "S|U|X" gives "S_U", and a string without '|' is used unchanged.
		if (attendance_type != 2){
		String[] userArray = sessionOrUserString.split("\\|");
		if(userArray.length > 1){
		sessionOrUser = userArray[0] + "_" + userArray[1];
		}
		else{
			sessionOrUser = sessionOrUserString;
		}
		}

		File albumF = createFolderStructure(context, selectedHierarchyPath,
				leafHierarchyPath, attendance_type, date, sessionOrUser,
				username, uniqueId, first_name);

		File imageF = new File(albumF, imageFileNameUUID
				+ FileUtil.JPEG_FILE_SUFFIX);

		return imageF;
	}

	/**
	 * Builds filesDir/Attendance/type/hierarchy/leaf_date/yyyy-MM-dd/sessionOrUser. An
	 * attendance_type other than 0, 1 or 2 leaves type null, which concatenation writes as "null".
	 */
	public static File createFolderStructure(Context context,
			String selectedHierarchyPath,
			String leafHierarchyPath, int attendance_type, Date date,
			String sessionOrUser, String username, String uniqueId,
			String first_name) {
		
		String type = null;
		File albumF;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		String pathDate = sdf.format(date);
		System.out.println("Date: "+date);
		
		if (attendance_type == 0) {
			type = context.getString(R.string.attendance_type_enroll);
		} else if (attendance_type == 1) {
			type = context.getString(R.string.attendance_type_recognize);
		} else if (attendance_type == 2) {
			type = context.getString(R.string.attendance_type_verify);
			sessionOrUser = username + "_" + uniqueId + "_" + first_name;
		}

		// selectedHierarchyPath already ends in a separator, so a doubled separator appears;
		// java.io.File collapses it when normalizing the path.
		String createFolderPath = context.getFilesDir() + fileFolder
				+ separator
				+ type
				+ separator + selectedHierarchyPath + separator
				+ leafHierarchyPath + separator + pathDate + separator
				+ sessionOrUser;
		
		System.out.println("create folder path is: "+createFolderPath);
		
		albumF = new File(createFolderPath);
		// A failed mkdirs is only logged, so the returned File may not exist.
		if (!albumF.exists()) {
			if (!albumF.mkdirs()) {
				Log.d("App", "failed to create directory for storing images");
				System.out.println("failed to create directory for storing images");				
				
			}
		}

		return albumF;
	}

	public static void deleteAttendanceFolder(Context context) {
		String folderPath = context.getFilesDir() + fileFolder;
		File file = new File(folderPath);
		deleteFileOrFolder(file);
	}

	/**
	 * Depth-first: the children go first because a directory must be empty before delete() can
	 * remove it.
	 */
	public static void deleteFileOrFolder(File fileOrDirectory) {
		if (fileOrDirectory.isDirectory()) {
			for (File child : fileOrDirectory.listFiles())
				deleteFileOrFolder(child);
			fileOrDirectory.delete();
		} else if (fileOrDirectory.isFile()) {
			fileOrDirectory.delete();
		}
	}

	/**
	 * Returns the server's receive time in Java milliseconds, or 0 when the host lookup or request
	 * throws an IOException.
	 */
	public static long getServerTime() {
		long serverTime = 0;
		NTPUDPClient timeClient = new NTPUDPClient();
		// A lost reply ends the wait after 10 seconds with 0.
		timeClient.setDefaultTimeout(10000);
		try {
			InetAddress inetAddress = InetAddress.getByName(TIME_SERVER);
			TimeInfo timeInfo = timeClient.getTime(inetAddress);

			serverTime = timeInfo.getMessage().getReceiveTimeStamp().getTime();

		} catch (IOException e) {

		} finally {
			timeClient.close();
		}
		return serverTime;
	}

	/**
	 * Fetches server time off the main thread. On 0 it computes the device time in seconds, but
	 * only prints it.
	 */
	static class RetrieveServerTime extends AsyncTask<Long, Long, Long> {

		@Override
		protected Long doInBackground(Long... timestamp) {
			return getServerTime();
		}

		@Override
		protected void onPostExecute(Long timestamp) {
			if (timestamp == 0) {
				Long timeSeconds = System.currentTimeMillis() / 1000;
				System.out.println("timestamp on postExecution of background service to fetch server time: "+timeSeconds);
			}
		}

	}

	/**
	 * Each call reuses request code and id 14. FLAG_UPDATE_CURRENT therefore replaces the extras
	 * of the existing pending intent, and notify replaces any earlier notification, so at most one
	 * is shown.
	 */
	public static void showNotification(String title, String note,
			Context context) {

		NotificationManager manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		Intent in = new Intent(context, SplashActivity.class);

		Bundle bundle = new Bundle();

		bundle.putString("title", title);
		bundle.putString("note", note);

		in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		in.putExtras(bundle);

		PendingIntent contentIntent = PendingIntent.getActivity(context,
				NOTIFY_ME_ID_1, in, PendingIntent.FLAG_UPDATE_CURRENT | Intent.FILL_IN_DATA);
		Notification.Builder builder = new Notification.Builder(context);
		

		builder.setSmallIcon(R.drawable.ic_launcher);
		builder.setContentTitle(title);
		builder.setWhen(System.currentTimeMillis());
		builder.setContentText(note);
		builder.setContentIntent(contentIntent);
		Uri uri = RingtoneManager
				.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		builder.setSound(uri);
		// The pattern alternates wait and vibrate durations in milliseconds: 1000 ms off, 1000 ms
		// on, and so on.
		builder.setVibrate(new long[] { 1000, 1000, 1000, 1000, 1000 });

		Notification notification = builder.build();

		manager.notify(NOTIFY_ME_ID_1, notification);

	}

}
