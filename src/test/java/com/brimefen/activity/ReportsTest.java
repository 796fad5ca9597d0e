package com.brimefen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;

import com.brimefen.application.AnalyticsApplication;
import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;

import org.acra.ACRA;
import org.acra.sender.SenderService;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.mail.internet.MimeMessage;

/** Crash reports and queries by mail (to a local SMTP server), screen hits and the rating prompt. */
@RunWith(RobolectricTestRunner.class)
public class ReportsTest {
	private final AppTestSupport app = new AppTestSupport();
	// The app's accounts are placeholders, so the local server takes any login.
	private final GreenMail smtp = new GreenMail(ServerSetupTest.SMTP)
			.withConfiguration(GreenMailConfiguration.aConfig().withDisabledAuthentication());

	@Before
	public void startServers() throws Exception {
		smtp.start();
		System.setProperty("gmailsender.host", "localhost");
		System.setProperty("gmailsender.port", String.valueOf(ServerSetupTest.SMTP.getPort()));
		app.startServer();
	}

	@After
	public void stopServers() {
		smtp.stop();
		app.stopServer();
	}

	private MimeMessage onlyMail() {
		assertTrue(smtp.waitForIncomingEmail(10000, 1));
		MimeMessage[] mails = smtp.getReceivedMessages();
		assertEquals(1, mails.length);
		return mails[0];
	}

	private AlertDialog openQueryDialog(HomeActivity home, String user, String password, String mobile) {
		AppTestSupport.drawer(home, R.id.submit_query).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.et_username)).setText(user);
		((EditText) dialog.findViewById(R.id.et_password)).setText(password);
		((EditText) dialog.findViewById(R.id.et_mobile)).setText(mobile);
		((EditText) dialog.findViewById(R.id.et_comment_box)).setText("The wheel is empty");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return dialog;
	}

	@Test
	public void submitQueryMailsTheSupportAddress() throws Exception {
		app.logIn("manager1", "secret12");
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

		openQueryDialog(home, "manager1", "wrong", "5550100");
		assertEquals("Invalid username or password. Failed to submit query !!", ShadowToast.getTextOfLatestToast());
		openQueryDialog(home, "manager1", "secret12", "abc");
		assertEquals("Invalid phone number. Failed to submit query !!", ShadowToast.getTextOfLatestToast());
		assertEquals(0, smtp.getReceivedMessages().length);

		openQueryDialog(home, "manager1", "secret12", "5550100");
		MimeMessage mail = onlyMail();
		AppTestSupport.waitFor(() -> "Query submitted successfully !!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("USER QUERY REPORT", mail.getSubject());
		assertEquals("queries@checkin-app.example", mail.getFrom()[0].toString());
		assertEquals("support@checkin-app.example", mail.getAllRecipients()[0].toString());
		String body = GreenMailUtil.getBody(mail);
		assertTrue(body, body.contains("User Comments : \r\nThe wheel is empty"));
		assertTrue(body, body.contains("App username : manager1"));
		assertTrue(body, body.contains("Mobile Number : 5550100"));

		smtp.stop();
		openQueryDialog(home, "manager1", "secret12", "5550100");
		AppTestSupport.waitFor(() -> "Error sending query. Failed to submit query !!".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void failedHomeSetupMailsACrashReportAndReturnsToSplash() throws Exception {
		app.preferences.edit().putString("app_username", "manager1").putString("outputJSON", "not json").commit();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

		MimeMessage mail = onlyMail();
		assertEquals("ATTENDANCE CRASH REPORT", mail.getSubject());
		assertEquals("support@mail.example", mail.getFrom()[0].toString());
		assertEquals("reports@mail.example", mail.getAllRecipients()[0].toString());
		assertTrue(GreenMailUtil.getBody(mail).contains("Device : "));
		List<String> started = new ArrayList<>();
		for (Intent intent; (intent = shadowOf(home).getNextStartedActivity()) != null; ) {
			started.add(String.valueOf(intent.getComponent()));
		}
		assertTrue(started.toString(), started.contains(new android.content.ComponentName(home, SplashActivity.class).toString()));
		assertNull(app.preferences.getString("app_username", null));
	}

	@Test
	public void uncaughtExceptionGoesThroughAcraToTheCrashMail() throws Exception {
		// ACRA keeps its reporter in a static field, which outlives the test that made it: start it
		// afresh for this test's application, as a new process would.
		for (String name : new String[] {"mApplication", "errorReporterSingleton"}) {
			Field field = ACRA.class.getDeclaredField(name);
			field.setAccessible(true);
			field.set(null, null);
		}
		ACRA.init((Application) app.context);
		ACRA.getErrorReporter().handleException(new IllegalStateException("wheel broke"));
		Intent send = null;
		for (Intent started; (started = shadowOf((Application) app.context).getNextStartedService()) != null; ) {
			send = started;
		}
		SenderService sender = Robolectric.buildIntentService(SenderService.class, send).create().get();
		Method onHandleIntent = SenderService.class.getDeclaredMethod("onHandleIntent", Intent.class);
		onHandleIntent.setAccessible(true);
		onHandleIntent.invoke(sender, send);

		MimeMessage mail = onlyMail();
		assertEquals("ATTENDANCE CRASH REPORT", mail.getSubject());
		assertEquals("reports@mail.example", mail.getAllRecipients()[0].toString());
		assertTrue(GreenMailUtil.getBody(mail).contains("wheel broke"));
	}

	@Test
	public void trackerHoldsTheScreenHitsOfTheScreensOpened() {
		app.logIn("manager1", "secret12");
		Robolectric.buildActivity(HomeActivity.class).setup();

		List<String> screens = new ArrayList<>();
		for (Map<String, String> hit : ((AnalyticsApplication) app.context).getDefaultTracker().getHits()) {
			screens.add(hit.get("&cd"));
		}
		assertTrue(screens.toString(), screens.contains("Image~ConfigurationActivity"));
		assertTrue(screens.toString(), screens.contains("Image~HomeActivity"));
	}

	@Test
	public void ratingPromptShowsOnceThresholdsPassAndNeverAfterNo() {
		app.logIn("manager1", "secret12");
		SharedPreferences rater = app.context.getSharedPreferences("apprater", 0);
		rater.edit().putLong("date_firstlaunch", System.currentTimeMillis() - 4L * 24 * 60 * 60 * 1000).putLong("launch_count", 5).commit();

		Robolectric.buildActivity(HomeActivity.class).setup();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		Robolectric.buildActivity(HomeActivity.class).setup();
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Rate Attendance", shadowOf(prompt).getTitle().toString());

		prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlertDialog.reset();
		Robolectric.buildActivity(HomeActivity.class).setup();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
