package com.brimefen.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

/**
 * Shared steps of the tests: the stand-in server on a copy of its data, waiting for the app's
 * background work, and logging in through the login screen as a user would.
 */
class AppTestSupport {
	final Context context = RuntimeEnvironment.getApplication();
	final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
	Path data;
	private HttpServer server;

	/** Starts the stand-in server at the app's app_data address, serving a copy of stubs/server/data. */
	void startServer() throws IOException {
		data = Files.createTempDirectory("attendance-server");
		Path source = Paths.get("stubs/server/data");
		try (Stream<Path> files = Files.walk(source)) {
			for (Path file : (Iterable<Path>) files::iterator) {
				Path target = data.resolve(source.relativize(file).toString());
				if (Files.isDirectory(file)) {
					Files.createDirectories(target);
				} else {
					Files.copy(file, target);
				}
			}
		}
		server = attendanceserver.AttendanceServer.start(new URL(context.getString(R.string.app_data)).getPort(), data);
	}

	void stopServer() {
		if (server != null) {
			server.stop(0);
		}
	}

	/** Runs the main looper until the condition holds, as the app's background tasks finish. */
	static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Types the name and password on a new login screen and taps the button. */
	ConfigurationActivity submitLogin(String user, String password) {
		ConfigurationActivity login = Robolectric.buildActivity(ConfigurationActivity.class).setup().get();
		((EditText) login.findViewById(R.id.config_username)).setText(user);
		((EditText) login.findViewById(R.id.config_password)).setText(password);
		login.findViewById(R.id.config_submitConfig).performClick();
		return login;
	}

	/** Logs in on the login screen and waits until the profile is stored or the form is back. */
	ConfigurationActivity logIn(String user, String password) {
		ConfigurationActivity login = submitLogin(user, password);
		waitFor(() -> preferences.contains("outputJSON") || login.findViewById(R.id.parent).getVisibility() == android.view.View.VISIBLE);
		return login;
	}

	/** The view with the given id in Home's drawer, once the drawer has been laid out afresh. */
	static View drawer(HomeActivity home, int id) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return ((ListView) home.findViewById(R.id.left_drawer)).getChildAt(0).findViewById(id);
	}

	/** The repeating alarm set for the receiver with the given interval, or null. */
	ShadowAlarmManager.ScheduledAlarm alarm(Class<?> receiver, long interval) {
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
			if (alarm.interval == interval && shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(receiver.getName())) {
				return alarm;
			}
		}
		return null;
	}

	/** A phone's automatic time setting, which a phone also answers through Settings.System. */
	void setAutomaticTime(boolean on) {
		Settings.Global.putString(context.getContentResolver(), Settings.Global.AUTO_TIME, on ? "1" : "0");
		Settings.System.putString(context.getContentResolver(), Settings.System.AUTO_TIME, on ? "1" : "0");
	}
}
