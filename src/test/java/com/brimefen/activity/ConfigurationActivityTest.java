/*
 * Robolectric tests of the login screen, each run against a local HTTP server that AppTestSupport
 * starts before and stops after every test. Tests log in through the helper, then check which path
 * the screen took by reading the stored preferences, the next started activity, the latest toast
 * or the latest dialog. One test puts its own server on the same port to send a login reply the
 * screen cannot read.
 */
package com.brimefen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.ralmetro.util.showAlertClass;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ConfigurationActivityTest {
	private final AppTestSupport app = new AppTestSupport();

	@Before
	public void startServer() throws Exception {
		app.startServer();
	}

	@After
	public void stopServer() {
		app.stopServer();
	}

	@Test
	public void rightPasswordStoresProfileAndOpensHome() {
		ConfigurationActivity login = app.logIn("manager1", "secret12");

		// Success means HomeActivity is the next activity started and every profile field has been
		// copied into preferences. has_verification is read with default 0, so the 1 must really
		// have been written.
		assertEquals(HomeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertEquals("manager1", app.preferences.getString("app_username", null));
		assertEquals("M001", app.preferences.getString("app_user_unique_id", null));
		assertEquals("2", app.preferences.getString("app_user_level", null));
		assertEquals("5550100", app.preferences.getString("app_user_mobile", null));
		assertEquals("Greenfield", app.preferences.getString("organizationName", null));
		assertEquals("enterprise", app.preferences.getString("organizationType", null));
		assertEquals(1, app.preferences.getInt("has_verification", 0));
	}

	@Test
	public void wrongPasswordShowsToastAndKeepsForm() {
		ConfigurationActivity login = app.logIn("manager1", "wrong");

		// A wrong password must leave the form visible, start nothing and store no outputJSON
		// entry.
		assertEquals("Invalid username or password, please try again with valid user.", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, login.findViewById(R.id.parent).getVisibility());
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(app.preferences.contains("outputJSON"));
	}

	@Test
	public void failedProfileOrUnreadableLoginReplyKeepsTheLoginForm() throws Exception {
		// Removing manager1's profile file from the test data makes the step after the password
		// check fail. The screen reports that with a Connectivity problem dialog instead of
		// opening home.
		Files.delete(app.data.resolve("profiles/manager1.json"));
		ConfigurationActivity login = app.logIn("manager1", "secret12");
		assertEquals("Connectivity problem", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialogTvTitle)).getText().toString());
		assertNull(shadowOf(login).getNextStartedActivity());

		// The regular server is stopped first so that its port is free for the replacement.
		app.stopServer();
		// The port comes from the app_data URL the app itself calls, so requests land on this
		// server. Its /login answers status 200 with plain text instead of a reply the screen can
		// parse. A response length of 0 makes the body go out chunked.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), new URL(app.context.getString(R.string.app_data)).getPort()), 0);
		server.createContext("/login", exchange -> {
			exchange.sendResponseHeaders(200, 0);
			exchange.getResponseBody().write("Service unavailable".getBytes());
			exchange.close();
		});
		server.start();
		try {
			login = app.logIn("manager1", "secret12");
			// A hidden progress bar shows that the unreadable reply was handled and did not leave
			// the screen stuck loading.
			assertEquals(View.GONE, login.findViewById(R.id.progressBar).getVisibility());
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void emptyFieldsShowTheirErrors() {
		ConfigurationActivity login = Robolectric.buildActivity(ConfigurationActivity.class).setup().get();
		EditText username = login.findViewById(R.id.config_username);
		EditText password = login.findViewById(R.id.config_password);

		// The username is checked first. With both fields empty only its error shows; the password
		// error appears once the username passes, and that also clears the username error.
		login.findViewById(R.id.config_submitConfig).performClick();
		assertEquals("username too small", username.getError().toString());

		username.setText("manager1");
		login.findViewById(R.id.config_submitConfig).performClick();
		assertNull(username.getError());
		assertEquals("password too small", password.getError().toString());
	}

	@Test
	public void noNetworkShowsNoInternetDialog() {
		ConnectivityManager connectivity = (ConnectivityManager) app.context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the screen see no connection, so it must show No Internet
		// and store nothing.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		app.submitLogin("manager1", "secret12");

		showAlertClass dialog = (showAlertClass) ShadowDialog.getLatestDialog();
		assertEquals("No Internet", ((TextView) dialog.findViewById(R.id.dialogTvTitle)).getText().toString());
		assertFalse(app.preferences.contains("app_username"));
	}

	@Test
	public void showPasswordBoxRevealsPassword() {
		ConfigurationActivity login = Robolectric.buildActivity(ConfigurationActivity.class).setup().get();
		EditText password = login.findViewById(R.id.config_password);
		CheckBox showPassword = login.findViewById(R.id.cbShowPwd);

		// Checking the box removes the password masking, and unchecking it restores the masking.
		showPassword.setChecked(true);
		assertFalse(password.getTransformationMethod() instanceof PasswordTransformationMethod);
		showPassword.setChecked(false);
		assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
	}
}
