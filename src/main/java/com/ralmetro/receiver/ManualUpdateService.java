/*
 * Each start command launches one plain thread that runs uploadImages. uploadImages gathers the
 * JPEGs by a recursive walk, sends each one with upload and counts the successes. The
 * SharedPreferences field is set before that thread starts and is read throughout the run. The
 * final notification's pending intent reopens the splash screen.
 */
package com.ralmetro.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;

import com.brimefen.activity.R;
import com.brimefen.activity.SplashActivity;
import com.ralmetro.util.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Uploads every image under filesDir/Attendance to the server, off the main thread, with its folder
 * path, the descriptive name FileUtil stored under its UUID and the checksum the camera stored
 * under its file name. Each image the server takes is deleted with both entries. At the end it
 * posts notification 13 with the outcome and stops itself.
 */
public class ManualUpdateService extends Service {
	private static final String TAG = "ManualUpdateService";
	/**
	 * Used as both the notification id and the pending intent's request code, so each run replaces
	 * the previous outcome notification.
	 */
	public static final int NOTIFY_ME_ID_2 = 13;
	SharedPreferences preferences;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		new Thread(new Runnable() {
			@Override
			public void run() {
				uploadImages();
			}
		}).start();
		// START_NOT_STICKY means the system does not restart the service if the process dies
		// mid-upload; images left behind stay for the next run.
		return START_NOT_STICKY;
	}

	private void uploadImages() {
		File root = new File(getFilesDir() + FileUtil.fileFolder);
		List<File> images = new ArrayList<>();
		listImages(root, images);
		int uploaded = 0;
		for (File image : images) {
			String fileName = image.getName();
			// Every listed name ends in the suffix, so stripping it gives the UUID key under which
			// the descriptive name is stored.
			String uuid = fileName.substring(0, fileName.length() - FileUtil.JPEG_FILE_SUFFIX.length());
			// Folder path relative to root, without a leading separator: for root/Enroll/A/b.jpg
			// it is "Enroll/A".
			String path = image.getParentFile().getAbsolutePath().substring(root.getAbsolutePath().length() + 1);
			// Missing entries fall back to the file name as the name and an empty checksum, so the
			// image is still sent.
			if (upload(image, path, preferences.getString(uuid, fileName), preferences.getString(fileName, ""))) {
				// The file is deleted and both keys removed only after a 200 reply, so a failed
				// image keeps its file and entries for another try.
				image.delete();
				preferences.edit().remove(uuid).remove(fileName).apply();
				uploaded++;
			}
		}
		Log.d(TAG, uploaded + " of " + images.size() + " images uploaded");
		// With no images, 0 == 0 gives "0 images uploaded"; with 1 of 2 sent, the failure text is
		// used.
		showNotification(uploaded == images.size() ? uploaded + " images uploaded"
				: "Image upload failed: " + uploaded + " of " + images.size() + " images uploaded");
		stopSelf();
	}

	private static void listImages(File folder, List<File> images) {
		// listFiles returns null for a missing folder or a non-folder, which ends that branch with
		// nothing added.
		File[] children = folder.listFiles();
		if (children == null) {
			return;
		}
		for (File child : children) {
			if (child.isDirectory()) {
				listImages(child, images);
			} else if (child.getName().endsWith(FileUtil.JPEG_FILE_SUFFIX)) {
				images.add(child);
			}
		}
	}

	private boolean upload(File image, String path, String name, String checksum) {
		HttpURLConnection connection = null;
		try {
			// Basic credentials built from the stored login and encoded without line breaks, as a
			// header value needs.
			String credentials = preferences.getString(getString(R.string.app_username), null) + ":"
					+ preferences.getString(getString(R.string.app_password), null);
			URL url = new URL(getString(R.string.app_data) + "upload?path=" + URLEncoder.encode(path, "UTF-8")
					+ "&name=" + URLEncoder.encode(name, "UTF-8") + "&checksum=" + URLEncoder.encode(checksum, "UTF-8"));
			connection = (HttpURLConnection) url.openConnection();
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(10000);
			connection.setRequestProperty("Content-Type", "image/jpeg");
			connection.setRequestProperty("Authorization",
					"Basic " + Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP));
			// Closing the output stream ends the request body before getResponseCode reads the
			// reply.
			try (InputStream in = new FileInputStream(image); OutputStream out = connection.getOutputStream()) {
				byte[] buffer = new byte[8192];
				int read;
				while ((read = in.read(buffer)) > 0) {
					out.write(buffer, 0, read);
				}
			}
			// Any status other than 200, such as a refused login, counts as a failure without an
			// exception.
			return connection.getResponseCode() == HttpURLConnection.HTTP_OK;
		} catch (IOException e) {
			Log.e(TAG, "Upload of " + image + " failed", e);
			return false;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private void showNotification(String note) {
		PendingIntent contentIntent = PendingIntent.getActivity(this, NOTIFY_ME_ID_2,
				new Intent(this, SplashActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
		Notification notification = new Notification.Builder(this)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(getString(R.string.app_name))
				.setContentText(note)
				.setContentIntent(contentIntent)
				.build();
		((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(NOTIFY_ME_ID_2, notification);
	}

	/**
	 * Removes a shown notification by its id, as UpdateReceiver.CancelNotification does.
	 */
	public static void CancelNotification(Context ctx, int notifyId) {
		UpdateReceiver.CancelNotification(ctx, notifyId);
	}
}
