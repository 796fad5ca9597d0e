package com.ralmetro.receiver;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.WindowManager.LayoutParams;

import com.brimefen.activity.HomeActivity;
import com.brimefen.activity.R;
import com.brimefen.activity.SplashActivity;
import com.ralmetro.util.ConnectionDetector;
import com.ralmetro.util.FileUtil;
import com.ralmetro.util.ServiceHandler;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Checks on each broadcast, when online, whether the stored credentials are still accepted by
 * logging in on an AsyncTask. If the XML reply holds an "ack" element, it tears the app down: it
 * cancels the upload alarm, stops ManualUpdateService, disables AttendanceReceiverBoot, deletes
 * the attendance folder, clears the preferences, warns the user, and from HomeActivity restarts at
 * SplashActivity after 3 s. The context and preferences set in onReceive are shared fields, read
 * later by the task and by isMyServiceRunning.
 */
public class CheckLogin extends BroadcastReceiver {

	/**
	 * Overwritten on each onReceive, so a running task uses the most recently set context.
	 */
	Context context;
	SharedPreferences preferences;
	private final String TAG = "CheckLogin";

	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		System.out.println("CheckLogin : onReceive called");
		Log.d(TAG, "On recieve called");
		// When offline, nothing happens until the next broadcast.
		if (new ConnectionDetector(context).isConnectingToInternet()) {
			new GetOrgDetails().execute();
		}

	}

	private class GetOrgDetails extends
			AsyncTask<String, String, String> {

		/**
		 * Stays null when no username is stored or the call throws, and then onPostExecute does
		 * nothing.
		 */
		String loginStr;
		ServiceHandler serviceHandler = new ServiceHandler();

		@Override
		protected String doInBackground(String... params) {
			try {

				String userName = preferences.getString(
						context.getString(R.string.app_username),
						null);
				String passWord = preferences.getString(
						context.getString(R.string.app_password),
						null);
				// Only the username is checked, so a null password is still passed to the login
				// call.
				if(userName !=null && !userName.isEmpty())
					loginStr = serviceHandler.makeServiceCalltologin(context.getString(R.string.app_data)+"login",
					 userName,
					 passWord);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			System.out.println("CheckLogin Response: " + loginStr);
			
			return loginStr;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			try {
				Log.d(TAG, "onPostExecute after login");
				if (result != null && !result.isEmpty()) {
					
					SharedPreferences.Editor editor = preferences.edit(); 
					DocumentBuilderFactory factory = DocumentBuilderFactory
							.newInstance();
					// Entity references are not expanded while the reply is parsed.
					factory.setExpandEntityReferences(false);
					Element rootElement = factory.newDocumentBuilder()
							.parse(new InputSource(new StringReader(result)))
							.getDocumentElement();

					// An "ack" element means the credentials were rejected
					NodeList nodes = rootElement
							.getElementsByTagName("ack");
					// One "ack" element or more triggers the full teardown; any other reply leaves
					// everything as it was.
					if (nodes != null)
						if (nodes.getLength() > 0) {
							
							// Cancels the upload alarm when one is set. Intent target plus request
							// code 0 matches the alarm set by AttendanceReceiverBoot.
							if (PendingIntent.getBroadcast(context, 0, new Intent(context, UpdateReceiver.class), PendingIntent.FLAG_NO_CREATE) != null) {
								System.out.println("Terminating Auto upload service");
								Intent intent = new Intent(context,
										UpdateReceiver.class);
								PendingIntent sender = PendingIntent
										.getBroadcast(context, 0, intent, 0);
								AlarmManager alarmManager = (AlarmManager) context
										.getSystemService(Context.ALARM_SERVICE);
								alarmManager.cancel(sender);
							}
							// The service is found by its class name among the running services.
							if (isMyServiceRunning(ManualUpdateService.class)) {
								System.out.println("Terminatting ManualUpdate service");
								Intent intent = new Intent(context,
										ManualUpdateService.class);
								PendingIntent pintent = PendingIntent
										.getBroadcast(context, 0, intent, 0);
								AlarmManager am = (AlarmManager) context
										.getSystemService(Context.ALARM_SERVICE);
								am.cancel(pintent);
								// The service is stopped directly as well as having its pending
								// intent cancelled.
								context.stopService(intent);
							}
							ComponentName receiver = new ComponentName(context, 
									AttendanceReceiverBoot.class);
							PackageManager pm = context.getPackageManager();
							// Disabling the receiver keeps it from receiving further broadcasts.
							// DONT_KILL_APP keeps the process alive while the change is made.
							pm.setComponentEnabledSetting(receiver,
							        PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
							        PackageManager.DONT_KILL_APP);
							FileUtil.deleteAttendanceFolder(context);
							// clear removes every default preference, including the username. A
							// later "ack" therefore skips the dialog and restart, but still
							// reaches the notification below.
							if(preferences.getString(context.getString(R.string.app_username), null)!=null){
								editor.clear();
								editor.apply();
								AlertDialog.Builder alertDialog = new AlertDialog.Builder(
										context);
								alertDialog.setIcon(R.drawable.ic_launcher);
								// An exact class match, so only a HomeActivity context takes the
								// delayed-restart path.
								if (context.getClass() == HomeActivity.class) {
									alertDialog.setTitle("Authorization problem!!");
									alertDialog
									.setMessage("You are no longer authorised to use Application. Contact your IT Manager or login again with valid user credentials.");
									AlertDialog alertDialogNew = alertDialog.create();
									// The dialog is shown only when it has a window, as a system
									// alert, because the context may not be an activity.
									if(alertDialogNew.getWindow() != null){
										alertDialogNew.getWindow().setType(
												LayoutParams.TYPE_SYSTEM_ALERT);
										alertDialogNew.show();
									}
									// onPostExecute runs on the main thread, so this handler posts
									// the restart there 3000 ms later.
									Handler handler = new Handler();
									handler.postDelayed(new Runnable() {

										@Override
										public void run() {
											// Clearing again also removes anything written during
											// the 3-second wait.
											SharedPreferences.Editor editor = preferences.edit(); 
											editor.clear();
											editor.apply();
											try {
												
												
												// With FLAG_NO_CREATE the lookup returns null when
												// no CheckLogin pending intent exists, so cancel
												// runs only for an alarm that was set.
												if (PendingIntent.getBroadcast(context, 0, new Intent(context, CheckLogin.class), PendingIntent.FLAG_NO_CREATE) != null) {
													System.out.println("Terminating CheckLogin service");
													Intent intent = new Intent(context,
															CheckLogin.class);
													PendingIntent sender = PendingIntent
															.getBroadcast(context, 0, intent, 0);
													AlarmManager alarmManager = (AlarmManager) context
															.getSystemService(Context.ALARM_SERVICE);
													alarmManager.cancel(sender);
												}


											} catch (Exception e) {
												// The return does not skip the finally block, so the
												// splash still starts after a failure.
												return;
											}
											finally{
												// Restart the app from the splash screen in a fresh task
												Intent intent=new Intent(context, SplashActivity.class);
												// NEW_TASK with CLEAR_TASK starts the splash in a
												// fresh task and clears the old one.
												intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
												context.startActivity(intent);
											}


										}

									}, 3000);

								}
								else{
									// Any context other than HomeActivity gets the dialog only,
									// with no restart.
									alertDialog.setTitle(R.string.app_name);
									alertDialog
									.setMessage("Authorization problem!!"+"\nYou are no longer authorised to use Application. Contact your IT Manager or login again with valid user credentials.");
									AlertDialog alertDialogNew = alertDialog.create();
									if(alertDialogNew.getWindow() != null){
										alertDialogNew.getWindow().setType(
												LayoutParams.TYPE_SYSTEM_ALERT);
										alertDialogNew.show();
									}
									
								}
							}
							// Shown whenever an "ack" arrives, whether or not the preferences
							// still held a username.
							FileUtil.showNotification(context.getString(R.string.app_name), "Authorization problem!!"+"\nYou are no longer authorised to use Application. Contact your IT Manager or login again with valid user credentials.",
									context);
							
						}
					
				}
			} catch (SAXException e) {
				// A reply that is not XML is logged and changes nothing.
				Log.e(TAG, "This is th exception ");
			} catch (IOException e) {
				Log.e(TAG, "Input output exception is " + e);

			} catch (ParserConfigurationException pe) {
				Log.e(TAG, "Parsing XML Exception " + pe);
			}
		}

	}
	/**
	 * Compares fully qualified class names against every running service that ActivityManager
	 * reports; it returns false when there is no match.
	 */
	private boolean isMyServiceRunning(Class<?> serviceClass) {
	    ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	    for (RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
	      if (serviceClass.getName().equals(service.service.getClassName())) {
	            return true;
	        }
	    }
	    return false;
	}

}
