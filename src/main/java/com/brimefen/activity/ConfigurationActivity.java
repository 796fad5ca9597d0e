/*
 * Runs the login screen: it checks the username and password, saves them to shared preferences,
 * then runs two chained background tasks. LoginDetails posts the credentials to the "login"
 * endpoint and treats any "ack" XML element in the reply as a failed login. On success it starts
 * GetOrgDetails, which fetches the "getjson" profile, stores the raw JSON and each parsed field,
 * then opens HomeActivity. Neither task takes the credentials as parameters; both read them back
 * from preferences, so onClick must apply them first. The form container and the progress bar are
 * swapped while a request runs, and some failures clear preferences and restart at the splash
 * screen.
 */
package com.brimefen.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.brimefen.application.AnalyticsApplication;
import com.ralmetro.util.ConnectionDetector;
import com.ralmetro.util.FileUtil;
import com.ralmetro.util.ServiceHandler;
import com.ralmetro.util.showAlertClass;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class ConfigurationActivity extends AppCompatActivity implements View.OnClickListener {

	/**
	 * The form container: hidden while a request runs and shown again after most failures.
	 */
	LinearLayout parent;
	/**
	 * The application context, used for preference keys and toasts; dialogs and intents use the
	 * activity itself.
	 */
	Context context;
	SharedPreferences preferences;
	Button submitButton;
	EditText username, password;
	ProgressBar progressBar;
	private static final String TAG = "ConfigurationActivity";
	CheckBox mCbShowPwd;
	ActionBar mActionBar;
	Resources resources;
	private Tracker mTracker;
	ConnectionDetector detector;

	private static final int TAG_CODE_PERMISSION_STORAGE = 4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "Creating configuration Acitivity");
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_config);

		AnalyticsApplication application = (AnalyticsApplication) getApplication();
		mTracker = application.getDefaultTracker();

		// context, preferences and resources must be set before initActionbar and findViewById
		// run, because both read them.
		context = getApplicationContext();
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		detector = new ConnectionDetector(context);
		resources = getResources();
		
		initActionbar();
		findViewById();
		sendScreenImageName();

		// Deletes the attendance folder on a background thread.
		Runnable deletingAttendanceFolder = new Runnable() {
			@Override
			public void run() {
				Log.i(TAG, "Deleting attendance folder");
				FileUtil.deleteAttendanceFolder(context);
			}
		};
		// The folder is deleted on a separate thread that is never joined, so the screen shows
		// without waiting for the deletion.
		Thread deletingAttendanceFolderThread = new Thread(
				deletingAttendanceFolder);
		deletingAttendanceFolderThread.start();
	}


	private void sendScreenImageName() {
		Log.i(TAG, "Setting screen name: " + TAG);
		mTracker.setScreenName("Image~" + TAG);
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	private void findViewById() {
		Log.i(TAG, "fetching visual layouts and components");
		submitButton = (Button) findViewById(R.id.config_submitConfig);
		submitButton.setOnClickListener(this);
		username = (EditText) findViewById(R.id.config_username);
		password = (EditText) findViewById(R.id.config_password);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		progressBar.setVisibility(View.GONE);

		parent = (LinearLayout) findViewById(R.id.parent);
		parent.setVisibility(View.VISIBLE);

		// The form stays visible when the app_update flag is true or no username is saved;
		// otherwise both the form and the progress bar are hidden. For example, a saved username
		// "amy" with app_update false leaves both hidden.
		if (preferences.getBoolean(context.getString(R.string.app_update),
				false)
				|| null == preferences.getString(
						getString(R.string.app_username), null)) {

		} else {
			// Organization details already exists
			parent.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
		}

		mCbShowPwd = (CheckBox) findViewById(R.id.cbShowPwd);
		mCbShowPwd
		.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Checking the box swaps the password field's transformation method so the text
				// shows; unchecking it masks the characters again.
				if (!isChecked) {
					// hide password
					password.setTransformationMethod(PasswordTransformationMethod
							.getInstance());
				} else {
					// show password
					password.setTransformationMethod(HideReturnsTransformationMethod
							.getInstance());
				}
			}
		});
	}

	private void initActionbar() {
		Log.i(TAG, "Initiating action bar");
		// getSupportActionBar returns the bar supplied by the theme, and resources must already be
		// set for the title lookup.
		mActionBar = getSupportActionBar();
		mActionBar.setDisplayShowHomeEnabled(true);
		mActionBar.setIcon(R.drawable.ic_launcher);
		mActionBar.setTitle(resources.getString(R.string.app_name));
	}

	@Override
	public void onClick(View v) {
		Log.d(TAG, "Logging in..");
		switch (v.getId()) {

		case R.id.config_submitConfig:
			username.setError(null);
			password.setError(null);
			// Both inputs are trimmed, so whitespace-only input counts as empty, and any spaces at
			// the start or end of the password are not saved.
			String user = username.getText().toString().trim();
			String pass = password.getText().toString().trim();
			Log.d(TAG, "username provided by user=" + user);
			Log.d(TAG, "password provided by user");

			if (user.isEmpty()) {
				Log.d(TAG, "username too small");
				username.setError("username too small");
				username.requestFocus();
			} else if (pass == null || pass.isEmpty()) {
				Log.d(TAG, "password too small");
				password.setError("password too small");
				password.requestFocus();
			} else {
				hideSoftKeyboard();
				if(detector.isConnectingToInternet()) {
					// The credentials are saved before the tasks start because both tasks read
					// them back from preferences, not from the fields.
					SharedPreferences.Editor editor = preferences.edit();
					editor.putString(context.getString(R.string.app_username), user);
					editor.putString(context.getString(R.string.app_password), pass);
					editor.apply();

					final Toast loginToast = Toast.makeText(this, "Logging in", Toast.LENGTH_SHORT);
					loginToast.show();
					// The Handler is created on the UI thread and cancels the "Logging in" toast
					// after 500 ms.
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							loginToast.cancel();
						}
					}, 500);

					// Only the login request starts here; GetOrgDetails is started from
					// LoginDetails.onPostExecute when the login succeeds.
					LoginDetails login = new LoginDetails();
					login.execute();
				}
				else {
					Log.d(TAG, "Failed to Connect to internet");
					showAlertClass info = new showAlertClass(ConfigurationActivity.this,"No Internet","Please check internet connection settings.");
					info.show();
				}



			}
			break;
		}
	}

	/**
	 * Ignores its params and returns the raw login response, or null when the call throws.
	 */
	private class LoginDetails extends AsyncTask<String, String, String> {

		private static final String TAG = "LoginOrgDetails";
		String jsonStr;
		String userName = null;
		String passWord = null;
		ServiceHandler serviceHandler = new ServiceHandler();

		@Override
		protected String doInBackground(String... params) {
			try {
				Log.d(TAG, "Inside doInBackground");
				userName = preferences.getString(
						context.getString(R.string.app_username), null);
				passWord = preferences.getString(
						context.getString(R.string.app_password), null);
				// The endpoint is the app_data resource string with "login" appended.
				jsonStr = serviceHandler.makeServiceCalltologin(context.getString(R.string.app_data)+"login", userName, passWord);
			} catch (Exception e) {
				// On any exception jsonStr stays null, so onPostExecute takes the connectivity
				// branch.
				Log.e(TAG, "Error while connecting to server");
				showAlertClass info = new showAlertClass(ConfigurationActivity.this,"Error while connecting to server","Please try again!");
				e.printStackTrace();
			}
			Log.d(TAG, "Login API response=" + jsonStr);
			return jsonStr;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the UI thread before the request: it shows the progress bar and hides the
			// form.
			progressBar.setVisibility(View.VISIBLE);
			parent.setVisibility(View.GONE);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {

				Log.d(TAG, "onPostExecute after login");
				if (result!=null && !result.isEmpty()) {


					// The response is parsed as XML with entity-reference expansion turned off.
					DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
					dbf.setExpandEntityReferences(false);
					DocumentBuilder db = dbf.newDocumentBuilder();
					InputSource is = new InputSource(new StringReader(result));

					Document doc = db.parse(is);
					// getElementsByTagName matches "ack" at any depth under the root element, not
					// only its direct children.
					NodeList nodes = doc.getDocumentElement().getElementsByTagName("ack");

					/*
					 * An ack element in the response means the login failed.
					 */
					if( nodes!=null && nodes.getLength() >0 ) {
						Log.d(TAG, "Login Failed , please try again");
						Toast.makeText(context,"Invalid username or password, please try again with valid user.", Toast.LENGTH_LONG).show();
						progressBar.setVisibility(View.GONE);
						parent.setVisibility(View.VISIBLE);
					} else {

						// The form stays hidden here; GetOrgDetails.onPreExecute shows the
						// progress bar again for the second request.
						Log.d(TAG, "Login successful");
						progressBar.setVisibility(View.GONE);
						GetOrgDetails god = new GetOrgDetails();
						god.execute();
					}
				}
				else {
					// A null or empty response restores the form, but
					// redirectToLoginPageWithoutCrash then clears every preference, including the
					// credentials just saved, and opens the splash screen.
					progressBar.setVisibility(View.GONE);
					parent.setVisibility(View.VISIBLE);
					Log.d(TAG, "Connectivity Problem!");
					Toast.makeText(context,"Please check internet connection!.", Toast.LENGTH_LONG).show();
					redirectToLoginPageWithoutCrash();
				}
			}
			catch ( SAXException e) {
				// A SAX parse error restores the form, while the IOException and
				// ParserConfigurationException branches only log, leaving the form hidden.
				Log.e(TAG,"This is th exception ");
				progressBar.setVisibility(View.GONE);
				parent.setVisibility(View.VISIBLE);

			} catch ( IOException e) {
				Log.e(TAG,"Input output exception is "+e);

			} catch ( ParserConfigurationException pe) {
				Log.e(TAG,"Parsing XML Exception "+pe);

			}

		}



	}

	/**
	 * Fetches the user and organization profile as JSON, using the credentials saved in
	 * preferences, and handles the result on the UI thread.
	 */
	private class GetOrgDetails extends AsyncTask<String, String, String> {

		private static final String TAG = "GetOrgDetails";
		String jsonStr, url = null;
		String userName = null;
		String passWord = null;
		ServiceHandler serviceHandler = new ServiceHandler();

		@Override
		protected String doInBackground(String... params) {
			try {
				Log.d(TAG, "Inside doInBackground");
				// The endpoint is the app_data resource string with "getjson" appended.
				url = context.getString(R.string.app_data) + "getjson";
				userName = preferences.getString(
						context.getString(R.string.app_username), null);
				passWord = preferences.getString(
						context.getString(R.string.app_password), null);
				jsonStr = serviceHandler.makeServiceCall(url, userName,
						passWord);
			} catch (Exception e) {
				Log.e(TAG, "Error while connecting to server");
				showAlertClass info = new showAlertClass(ConfigurationActivity.this,"Error while connecting to server","Please try again!");
				e.printStackTrace();
			}
			Log.d(TAG, "getJSON response=" + jsonStr);
			return jsonStr;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressBar.setVisibility(View.VISIBLE);
			parent.setVisibility(View.GONE);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				Log.d(TAG, "onPostExecute");

				if (result!=null && !result.isEmpty()) {
					// A response that is not valid JSON throws a JSONException here, which the
					// outer catch handles.
					JSONObject jsonObj = new JSONObject(result);

					SharedPreferences.Editor editor = preferences.edit();

					String ack = null;
					try {
						Log.d(TAG, "Checking ack from json response");
						// getString throws when the key is absent, so ack stays null and a reply
						// without "ack" is treated as success.
						ack = jsonObj.getString("ack");
					} catch (JSONException je) {
						Log.v(TAG, "Caught exception while trying to fetch ack from json response" + je);
					}
					/*
					 * ack code = 0002 : authentication failed.
					 * Any other ack code is treated as a connectivity problem.
					 */
					if (ack!=null && !ack.isEmpty()) {

						// Only "0002" removes the saved credentials; any other ack value keeps
						// them and shows the connectivity alert.
						if (ack.equals("0002")) {
							editor.remove(context
									.getString(R.string.app_username));
							editor.remove(context
									.getString(R.string.app_password));
							editor.apply();
							progressBar.setVisibility(View.GONE);
							parent.setVisibility(View.VISIBLE);

							showAlertClass info = new showAlertClass(ConfigurationActivity.this,"Authentication problem","Invalid username or password, please try again with valid user.");
							info.show();

							Log.d(TAG,"Authentication failed for given username/password");
						}
						else {
							progressBar.setVisibility(View.GONE);
							parent.setVisibility(View.VISIBLE);
							Log.d(TAG, "Connectivity Problem!");

							showAlertClass info = new showAlertClass(ConfigurationActivity.this,"Connectivity problem","Please check internet connection!!");
							info.show();
						}
					} else {
						progressBar.setVisibility(View.GONE);
						// Saving JSON string to shared preferences.
						editor.putString(context.getString(R.string.outputJSON),
								result);
						editor.apply();

						parseJSON(result, editor);

						// Home opens once the org details are stored.
						Intent intent = new Intent(ConfigurationActivity.this, HomeActivity.class);
						// HomeActivity is started and this activity is finished, so Back does not
						// return to the login form.
						startActivity(intent);
						finish();
					}
				} else {
					progressBar.setVisibility(View.GONE);
					parent.setVisibility(View.VISIBLE);
					Log.d(TAG, "Connectivity Problem!");

					showAlertClass info = new showAlertClass(ConfigurationActivity.this,"Connectivity problem","Please check internet connection!!");
					info.show();
				}
			} catch (JSONException e) {
				// A malformed response or a missing required field in parseJSON ends up here.
				Log.e(TAG,
						"Exception occured while parsing json in ConfigurationActivity.java");
				System.out
				.println("Exception occured while parsing json in ConfigurationActivity.java:\n"
						+ e);

				showAlertClass info = new showAlertClass(ConfigurationActivity.this,"Connectivity problem","Please check internet connection!!");
				info.show();

				Handler handler = new Handler();
				// After 3000 ms every preference is cleared and the splash screen starts with
				// NEW_TASK and CLEAR_TASK, which begins a fresh task.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						SharedPreferences.Editor editor = preferences.edit();
						editor.clear();
						editor.apply();
						Intent intent = new Intent(ConfigurationActivity.this,
								SplashActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(intent);
					}
				}, 3000);

			}

		}
	}

	/*
	 * Clears the stored preferences and restarts from the splash screen.
	 */
	private void redirectToLoginPageWithoutCrash() {

		// clear removes every key, not just the credentials, so the organization data and the
		// stored JSON are lost too.
		SharedPreferences.Editor edit = preferences.edit();
		edit.clear();
		edit.apply();
		Intent intent = new Intent(ConfigurationActivity.this,SplashActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
	}


	/**
	 * jobj.get throws a JSONException for any missing key, so all nine profile fields and the
	 * "organization" array are required. Each value is stored as text through toString, so a
	 * number such as 42 is saved as "42".
	 */
	private void parseJSON(String result, SharedPreferences.Editor editor) throws JSONException {
		Log.d(TAG,"Parsing json response");
		JSONObject jobj = new JSONObject(result);
		String hostname = jobj.get("hostname").toString();
		String unique_id = jobj.get("unique_id").toString();
		String user_level = jobj.get("user_level").toString();
		String first_name = jobj.get("first_name").toString();
		String last_name = jobj.get("last_name").toString();
		String date_joined = jobj.get("date_joined").toString();
		String enrollment_date = jobj.get("enrollment_date").toString();
		String email = jobj.get("email").toString();
		String mobile = jobj.get("mobile").toString();
		editor.putString(context.getString(R.string.app_hostname), hostname);
		editor.putString(context.getString(R.string.app_user_unique_id),unique_id);
		editor.putString(context.getString(R.string.app_user_level), user_level);
		editor.putString(context.getString(R.string.app_user_first_name),first_name);
		editor.putString(context.getString(R.string.app_user_last_name),last_name);
		editor.putString(context.getString(R.string.app_user_date_joined),date_joined);
		editor.putString(context.getString(R.string.app_user_enrollment_date),enrollment_date);
		editor.putString(context.getString(R.string.app_user_email),email);
		editor.putString(context.getString(R.string.app_user_mobile),mobile);
		JSONArray jarray = jobj.getJSONArray("organization");
		int cnt = jarray.length();
		// Organization details are stored only when exactly one organization is returned
		String organizationName,organizationType;
		int has_verification;
		// With zero organizations, or two or more, the organization keys are left as they were
		// before.
		if(cnt==1){
			organizationName=jarray.getJSONObject(0).getString("organization_name");
			organizationType=jarray.getJSONObject(0).getString("organizationType");
			// has_verification arrives as a string and is saved as an int; a non-numeric value
			// makes Integer.parseInt throw NumberFormatException.
			has_verification = Integer.parseInt(jarray.getJSONObject(0).getString("has_verification"));
			System.out.println("Organization name is: "+organizationName);
			System.out.println("Organization type is: "+organizationType);
			System.out.println("Organization has verification value: "+has_verification);

			editor.putString(context.getString(R.string.organizationName),organizationName);
			editor.putString(context.getString(R.string.organizationType),organizationType);
			editor.putInt(context.getString(R.string.has_verification),has_verification);

		}

		// This is the same editor that onPostExecute already applied once; applying it again
		// commits the fields added here.
		editor.apply();
	}


	/**
	 * getCurrentFocus can return null when no view has focus; the exception that follows is
	 * swallowed, so the keyboard simply stays as it is.
	 */
	public void hideSoftKeyboard() {
		try {
			InputMethodManager inputMethodManager = (InputMethodManager) this
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(this.getCurrentFocus()
					.getWindowToken(), 0);

		} catch (Exception e) {

		}
	}

}
