/*
 * Before each test, a local server starts on a fresh copy of its data, the user logs in through
 * the login screen, and Home opens once its own profile sync has finished; one attendance image is
 * then planted. Each test then edits the server's data, taps a drawer item or fires an alarm. It
 * checks the preferences, the Attendance folder, the alarms, the notifications and the next
 * started activity.
 */
package com.brimefen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.brimefen.adapter.JSONAdapter;
import com.brimefen.adapter.LeftAdapter;
import com.ralmetro.receiver.AttendanceReceiverBoot;
import com.ralmetro.receiver.CheckLogin;
import com.ralmetro.receiver.UpdateReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/** Keeping the profile in sync, the 12-hour login check and logout, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
	private final AppTestSupport app = new AppTestSupport();
	private HomeActivity home;
	private File attendanceImage;

	@Before
	public void logInAndOpenHome() throws Exception {
		app.startServer();
		app.logIn("manager1", "secret12");
		home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// The drawer starts a profile sync of its own: let it finish first.
		AppTestSupport.waitFor(() -> app.preferences.getBoolean("app_update", false));
		// Three bytes are enough, since the tests only check whether the Attendance folder
		// survives.
		attendanceImage = new File(app.context.getFilesDir(), "Attendance/Enroll/x/y.jpg");
		// mkdirs comes first because Files.write does not create missing parent folders.
		attendanceImage.getParentFile().mkdirs();
		Files.write(attendanceImage.toPath(), new byte[] {1, 2, 3});
	}

	@After
	public void stopServer() {
		app.stopServer();
	}

	/**
	 * Plain text replacement in the copied file; when from is absent, the file stays as it was and
	 * the later assertions fail.
	 */
	private void editServerData(String file, String from, String to) throws Exception {
		Path path = app.data.resolve(file);
		Files.write(path, new String(Files.readAllBytes(path), StandardCharsets.UTF_8).replace(from, to).getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * These must equal the intervals the app sets, since alarm() matches on the exact interval.
	 */
	private static final long MINUTE = 60 * 1000L, TWELVE_HOURS = 12 * 60 * MINUTE;

	private void fireLoginCheckAlarm() throws Exception {
		// Sending the pending intent acts as the alarm going off, without waiting twelve hours.
		app.alarm(CheckLogin.class, TWELVE_HOURS).operation.send();
	}

	@Test
	public void drawerUpdateBringsTheServersProfileChanges() throws Exception {
		editServerData("profiles/manager1.json", "\"user_level\": \"2\"", "\"user_level\": \"1\"");
		editServerData("profiles/manager1.json", "\"has_verification\": \"1\"", "\"has_verification\": \"0\"");
		// Visible before the update, so the later GONE shows that the new verification value took
		// effect.
		assertEquals(android.view.View.VISIBLE, LeftAdapter.register.getVisibility());

		AppTestSupport.drawer(home, R.id.settings_button_update_json).performClick();
		assertEquals("Updating user information!", ShadowToast.getTextOfLatestToast());
		// Waits for the update flag again before reading the stored level and verification values.
		AppTestSupport.waitFor(() -> app.preferences.getBoolean("app_update", false));

		assertEquals("1", app.preferences.getString("app_user_level", null));
		assertEquals(0, app.preferences.getInt("has_verification", 1));
		assertEquals(android.view.View.GONE, LeftAdapter.register.getVisibility());
	}

	@Test
	public void loginCheckWithRefusedPasswordClearsEverything() throws Exception {
		// Confirms that the upload alarm exists first, so its absence afterwards comes from the
		// refused check.
		assertNotNull(app.alarm(UpdateReceiver.class, MINUTE));
		editServerData("users.properties", "manager1=secret12", "manager1=changed");

		fireLoginCheckAlarm();
		AppTestSupport.waitFor(() -> !app.preferences.contains("app_username"));

		assertTrue(app.preferences.getAll().isEmpty());
		assertFalse(new File(app.context.getFilesDir(), "Attendance").exists());
		assertNull(app.alarm(UpdateReceiver.class, MINUTE));
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.context.getPackageManager()
				.getComponentEnabledSetting(new ComponentName(app.context, AttendanceReceiverBoot.class)));
		NotificationManager notifications = (NotificationManager) app.context.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(notifications).getAllNotifications().size());
	}

	@Test
	public void loginCheckWithAcceptedPasswordChangesNothing() throws Exception {
		fireLoginCheckAlarm();
		// There is no change to wait for, so the loop keeps idling the main looper for 1.5
		// seconds; this gives the background check time to finish before the assertions.
		long end = System.currentTimeMillis() + 1500;
		while (System.currentTimeMillis() < end) {
			AppTestSupport.waitFor(() -> true);
		}
		assertEquals("manager1", app.preferences.getString("app_username", null));
		assertTrue(attendanceImage.exists());
		NotificationManager notifications = (NotificationManager) app.context.getSystemService(Context.NOTIFICATION_SERVICE);
		assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
	}

	@Test
	public void logoutClearsEverythingAndReturnsToSplash() {
		// Clears activities started earlier, so the next one read is the one that logout starts.
		shadowOf((Application) app.context).clearNextStartedActivities();
		AppTestSupport.drawer(home, R.id.settings_button_logout).performClick();

		assertTrue(app.preferences.getAll().isEmpty());
		assertFalse(new File(app.context.getFilesDir(), "Attendance").exists());
		assertNull(app.alarm(UpdateReceiver.class, MINUTE));
		assertNull(app.alarm(CheckLogin.class, TWELVE_HOURS));
		Intent splash = shadowOf((Application) app.context).getNextStartedActivity();
		assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
		// CLEAR_TASK removes Home and any other screens beneath the splash screen.
		assertTrue((splash.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
	}

	@Test
	public void initJSONParserStoresTheLevelNamesOfAOnePathTree() {
		// One organization with one branch: each key is the level name joined to the item name,
		// and selectHierarchy lists the names in order, each followed by a comma.
		new JSONAdapter().initJSONParser("{\"organization\":[{\"organization_name\":\"Greenfield\","
				+ "\"branch\":[{\"branch_name\":\"North\"}]}]}", app.preferences);
		assertTrue(app.preferences.contains("organizationGreenfield"));
		assertTrue(app.preferences.contains("branchNorth"));
		assertEquals("Greenfield,North,", app.preferences.getString("selectHierarchy", null));
	}
}
