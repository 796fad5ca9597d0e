/*
 * Robolectric tests of the home screen, run after a real login against the local server. Setup
 * grants location and camera permissions, feeds a GPS fix, turns automatic time on and empties the
 * queue of started activities. That way a test's getNextStartedActivity sees only what home itself
 * launches. Helpers walk the hierarchy with the next button and move wheels with synthetic touch
 * drags. Tests then read the selection labels, the extras sent to the camera screen, stored
 * preferences, toasts and dialogs.
 */
package com.brimefen.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import kankan.wheel.widget.WheelView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeActivityTest {
	private final AppTestSupport app = new AppTestSupport();
	private HomeActivity home;

	@Before
	public void logInWithLocationAndAutomaticTime() throws Exception {
		app.startServer();
		app.logIn("manager1", "secret12");
		// Permissions, the GPS provider and a location fix are all set before home is built, so
		// the screen finds them when it is created.
		shadowOf((Application) app.context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA);
		LocationManager locationManager = (LocationManager) app.context.getSystemService(Context.LOCATION_SERVICE);
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(12.97);
		location.setLongitude(77.59);
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(locationManager).simulateLocation(location);
		app.setAutomaticTime(true);
		// logIn leaves HomeActivity queued as a started activity. Clearing it lets capture return
		// null when a press starts nothing, which the registration test relies on.
		shadowOf((Application) app.context).clearNextStartedActivities();
		home = openHome();
	}

	@After
	public void stopServer() {
		app.stopServer();
	}

	private HomeActivity openHome() {
		HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// Idling the main looper runs the work the new activity posted during setup, so tests see
		// the screen after it has settled.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private String text(int id) {
		return ((TextView) home.findViewById(id)).getText().toString();
	}

	private View drawer(int id) {
		return AppTestSupport.drawer(home, id);
	}

	/** Drags the wheel by the given number of items, as a finger would, and lets go. */
	static void drag(WheelView wheel, int items) {
		long time = SystemClock.uptimeMillis();
		// Each wheel item is taken as a third of the wheel's height. The finger moves up by items
		// times that height, plus one more pixel in the same direction, so a positive count moves
		// to later items. Example: a 300-pixel wheel gives itemHeight 100 and y 150, so drag by 2
		// ends at 150 - 200 - 1 = -51. A count of 0 gives no move.
		float x = wheel.getWidth() / 2f, itemHeight = wheel.getHeight() / 3f, y = wheel.getHeight() / 2f, end = y - items * itemHeight - Math.signum(items);
		wheel.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
		// The move and the release come 5 and 10 seconds after the press, so the drag is slow
		// rather than a quick flick.
		wheel.dispatchTouchEvent(MotionEvent.obtain(time, time + 5000, MotionEvent.ACTION_MOVE, x, end, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(time, time + 10000, MotionEvent.ACTION_UP, x, end, 0));
	}

	private void next() {
		home.findViewById(R.id.nextHierarchy).performClick();
	}

	private Intent capture() {
		home.findViewById(R.id.capture_button).performClick();
		return shadowOf(home).getNextStartedActivity();
	}

	/** Walks Greenfield > North and picks the given team. */
	private void walkToTeam(int team) {
		home.findViewById(R.id.hierarchy_label_layout).performClick();
		next();
		next();
		drag((WheelView) home.findViewById(R.id.hierarchySelector), team);
		next();
	}

	@Test
	public void walksTheTreeDownAndUpAndPicksAUser() {
		WheelView hierarchy = home.findViewById(R.id.hierarchySelector);
		WheelView users = home.findViewById(R.id.sessionOrUserSelector);

		// Team 0 is Alpha, a leaf, so the next button hides. The user wheel then steps forward to
		// Ravi and back to Asha.
		walkToTeam(0);
		assertEquals("Greenfield>North>Alpha", text(R.id.selectedHierarchyText));
		assertEquals(View.GONE, home.findViewById(R.id.nextHierarchy).getVisibility());
		drag(users, 1);
		assertEquals("Ravi Kumar, E18", text(R.id.selectedSessionOrUserText));
		drag(users, -1);
		assertEquals("Asha, E17", text(R.id.selectedSessionOrUserText));

		// Going up one level leaves the hierarchy wheel on item 0, Alpha's position, which later
		// walks up and back down rely on.
		home.findViewById(R.id.previousHierarchy).performClick();
		assertEquals("Greenfield>North", text(R.id.selectedHierarchyText));
		assertEquals(0, hierarchy.getCurrentItem());
		home.findViewById(R.id.previousHierarchy).performClick();
		assertEquals("Greenfield", text(R.id.selectedHierarchyText));
	}

	@Test
	public void captureOpensTheChosenCameraWithTheSelection() {
		walkToTeam(0);
		drag((WheelView) home.findViewById(R.id.sessionOrUserSelector), 1);

		// With the default attendance type 0 and camera options, capture opens the face-detection
		// camera. It passes the path, the picked user as a pipe-joined record, the leaf with its
		// date string, and the front/rear choice.
		Intent camera = capture();
		assertEquals(AutoFaceDetectionCamera.class.getName(), camera.getComponent().getClassName());
		Bundle extras = camera.getExtras();
		assertEquals(0, extras.getInt("attendanceType"));
		assertEquals("Greenfield>North>Alpha", extras.getString("selectedHierarchy"));
		assertEquals("ravi02|E18|Ravi|Kumar|dummy|dummy", extras.getString("sessionOrUser"));
		assertEquals("Alpha|2016-03-01 10:30:00.0", extras.getString("leafHierarchyAndRegisterDateString"));
		assertEquals(0, extras.getInt("preferences_camera_front_rear"));

		// Turning the auto-camera option off makes capture choose Manualcamera. The walk up and
		// back down selects Alpha and Ravi again before capturing.
		drawer(R.id.button_auto_cam).performClick();
		home.findViewById(R.id.previousHierarchy).performClick();
		next();
		drag((WheelView) home.findViewById(R.id.sessionOrUserSelector), 1);
		assertEquals(Manualcamera.class.getName(), capture().getComponent().getClassName());
	}

	@Test
	public void savedPathIsRestoredWhenHomeOpensAgain() {
		walkToTeam(1);
		// A fresh activity must show the path picked in the previous one, so the selection
		// outlives the activity.
		home = openHome();
		assertEquals("Greenfield>North>Beta", text(R.id.selectedHierarchyText));
	}

	@Test
	public void leafWithoutUsersToastsAndSessionModeListsSessions() {
		walkToTeam(1);
		// Beta has no users, so reaching it shows a toast.
		assertEquals("No users found!!", ShadowToast.getTextOfLatestToast());

		// The recognize option stores attendanceType 1 and relabels the lower wheel for sessions.
		// Going up, moving from Beta back to Alpha and stepping down fills that wheel with
		// sessions, and item 2 is Session 3.
		drawer(R.id.attendanceRecognize).performClick();
		assertEquals(1, app.preferences.getInt("attendanceType", 0));
		assertEquals("Session : ", text(R.id.selectedSessionOrUserLabel));
		assertEquals("Select Session:", text(R.id.wheelSessionOrUserLabel));
		home.findViewById(R.id.previousHierarchy).performClick();
		drag((WheelView) home.findViewById(R.id.hierarchySelector), -1);
		next();
		WheelView sessions = home.findViewById(R.id.sessionOrUserSelector);
		drag(sessions, 2);
		assertEquals("Session 3", text(R.id.selectedSessionOrUserText));
	}

	@Test
	public void registrationChecksTheFieldsThenOpensTheCamera() {
		// Register mode hides the user wheel and, once a leaf is reached, shows the registration
		// fields.
		drawer(R.id.attendanceRegister).performClick();
		assertEquals(View.GONE, home.findViewById(R.id.sessionOrUserSelector).getVisibility());
		walkToTeam(0);
		assertEquals(View.VISIBLE, home.findViewById(R.id.register_verification_user).getVisibility());

		EditText username = home.findViewById(R.id.register_username_text);
		username.setText("neha");
		((EditText) home.findViewById(R.id.register_unique_id_text)).setText("E20");
		((EditText) home.findViewById(R.id.register_first_name_text)).setText("Neha");
		// capture returns null while a field error is shown, because nothing is started. The
		// username must satisfy the length rule behind error_username_6 and must not match an
		// existing user such as asha01.
		assertNull(capture());
		assertEquals(app.context.getString(R.string.error_username_6), username.getError().toString());

		username.setText("asha01");
		assertNull(capture());
		assertEquals(app.context.getString(R.string.error_username_exists), username.getError().toString());

		username.setText("neha03");
		Intent camera = capture();
		assertEquals(AutoFaceDetectionCamera.class.getName(), camera.getComponent().getClassName());
		// Registration uses attendanceType 2 and sends the username, unique id and first name in
		// that order.
		assertEquals(2, camera.getIntExtra("attendanceType", 0));
		assertArrayEquals(new String[] {"neha03", "E20", "Neha"}, camera.getStringArrayExtra("userDetail"));
	}

	@Test
	public void manualTimeShowsTheDateAndTimeDialog() {
		// With automatic time off, capture shows the date and time settings dialog.
		app.setAutomaticTime(false);
		capture();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Date and Time settings", shadowOf(dialog).getTitle().toString());
	}

	@Test
	public void drawerRadiosAndSwitchesAreStored() {
		drawer(R.id.cameraOption1).performClick();
		// Each read uses the default that the other option would give, so a pass proves the value
		// was actually written.
		assertEquals(1, app.preferences.getInt("preferences_camera_front_rear", 0));
		drawer(R.id.cameraOption2).performClick();
		assertEquals(0, app.preferences.getInt("preferences_camera_front_rear", 1));

		drawer(R.id.button_auto_cam).performClick();
		// The default of true means false was really stored, and the drawer label reads OFF.
		assertFalse(app.preferences.getBoolean("preferences_camera_option", true));
		assertEquals("OFF", ((TextView) drawer(R.id.auto_cam_alert)).getText().toString());
	}

	@Test
	public void drawerDialogs() {
		drawer(R.id.help).performClick();
		AlertDialog help = ShadowAlertDialog.getLatestAlertDialog();
		// The help dialog's positive button leads to a chooser that wraps a message/rfc822 intent.
		// The looper is idled so pending work runs before the application's started activities are
		// read.
		help.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent chooser = shadowOf(home.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("message/rfc822", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());

		// About and Terms each show the app's own dialog, identified by its title view.
		drawer(R.id.about).performClick();
		assertEquals("About us", ((TextView) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.dialogTvTitle)).getText().toString());
		drawer(R.id.term).performClick();
		assertEquals("Term & conditions", ((TextView) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.dialogTvTitle)).getText().toString());
	}

	@Test
	public void networkLocationUpdatesEndWithHome() {
		LocationManager locationManager = (LocationManager) app.context.getSystemService(Context.LOCATION_SERVICE);
		// Only the network provider is enabled here. The screen built below must register a
		// location listener, and every listener must be gone once it is destroyed.
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		Location location = new Location(LocationManager.NETWORK_PROVIDER);
		location.setLatitude(12.97);
		location.setLongitude(77.59);
		shadowOf(locationManager).simulateLocation(location);

		ActivityController<HomeActivity> screen = Robolectric.buildActivity(HomeActivity.class).setup();
		assertFalse(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
		screen.pause().stop().destroy();
		assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void backClosesDrawerThenMenuThenExitsOnSecondPress() {
		android.support.v4.widget.DrawerLayout drawerLayout = home.findViewById(R.id.drawer_layout);
		drawerLayout.openDrawer(home.findViewById(R.id.left_drawer), false);
		// The first back press closes the open drawer. The loop moves the clock 20 ms at a time
		// for 50 frames and calls computeScroll each time, so the close animation runs to its end
		// before the check.
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		for (int frame = 0; frame < 50; frame++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			drawerLayout.computeScroll();
		}
		assertFalse(drawerLayout.isDrawerOpen(home.findViewById(R.id.left_drawer)));

		// Tapping the hierarchy label brings up the option menu, and back hides it. A second of
		// idle time before and after lets the animations finish.
		home.findViewById(R.id.hierarchy_label_layout).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.INVISIBLE, home.findViewById(R.id.camoptionsmenu).getVisibility());

		// With nothing left open, the third press only shows the exit hint.
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("Tap back button again in order to exit", ShadowToast.getTextOfLatestToast());
		int toasts = ShadowToast.shownToastCount();
		// The second press goes to the framework's back handling, which leaves the app; the host
		// does not finish a task's root activity there, so the sign is that no hint shows again.
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(toasts, ShadowToast.shownToastCount());
	}
}
