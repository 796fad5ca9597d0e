/*
 * Builds the one-row settings panel of a side drawer and ties each control to the default
 * SharedPreferences, to repeating alarms and to background work. getView inflates the layout anew
 * on every call and restores radio buttons and on/off icons from stored values. It then attaches
 * listeners that write changes back, and the toggles call notifyDataSetChanged so getView runs
 * again and redraws from those values. Each pass also reschedules the UpdateReceiver and
 * CheckLogin broadcasts when isMyServiceRunning does not list them, and starts
 * SyncJSON.GetOrgDetails when online. Buttons start image upload through zipUpdateMethod, refresh
 * details, mail a user query from a worker thread, or log out by cancelling alarms, clearing
 * preferences and opening SplashActivity.
 */
package com.brimefen.adapter;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.LocationManager;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.brimefen.CrashReportSender.BuildCrashReport;
import com.brimefen.CrashReportSender.GMailSender;
import com.brimefen.activity.R;
import com.brimefen.activity.SplashActivity;
import com.ralmetro.receiver.AttendanceReceiverBoot;
import com.ralmetro.receiver.CheckLogin;
import com.ralmetro.receiver.ManualUpdateService;
import com.ralmetro.receiver.SyncJSON;
import com.ralmetro.receiver.UpdateReceiver;
import com.ralmetro.util.ConnectionDetector;
import com.ralmetro.util.FileUtil;
import com.ralmetro.util.manager.MyInterface;
import com.ralmetro.util.showAlertClass;

import java.io.File;
import java.util.Calendar;
import java.util.regex.Pattern;

/**
 * The adapter always reports exactly one row, so the ListView shows a single settings panel. Its
 * fields hold the views found by the latest getView call, and the listeners reach those views
 * through the fields.
 */
public class LeftAdapter extends BaseAdapter {
	private static final String TAG = "LeftAdapter";
	Context context;
	LayoutInflater inflater;
	ProgressBar progressBar;
	ImageView cameraOption,sync_option;
	RadioGroup cameraOptiongroup,attendanceGroup;
	/**
	 * These are static and public, so every getView call replaces the buttons seen through the
	 * class with the ones from the newest inflated layout.
	 */
	public static RadioButton enroll,attendance,register;
	Button logoutButton,uploadImagesButton,updateJson,submitQuery;
	RadioButton front, rear;
	TextView about,term,help,syncAlert,autocamAlert;
	SharedPreferences preferences;
	Resources resources;
	MyInterface myInterface;
	LinearLayout camOptionLayout,camOptionLayout1, autoCamOptionLayout;

	String about_us = "<p>Copyright © 2012-2016 All Rights Reserved<br/><br/>Website:<br/><a href='http://www.checkin-app.example'>http://www.checkin-app.example</a><br/><br/>Customer Service:<br/>support@checkin-app.example</p>";
	String help_us="\nE-mail: support@checkin-app.example\n\nContact: +00-0000000000\n";
	String user_level,userName, passWord;
	LocationManager manager;
	/**
	 * These mirror the stored sync and auto-camera options. getView reloads them from preferences,
	 * and the click listeners flip them before saving.
	 */
	Boolean syncFlag=true;
	Boolean autocamFlag=true;

	int has_verification=0;
	/**
	 * The MyInterface callback receives the attendance mode as 0, 1 or 2 whenever the mode is
	 * restored or changed.
	 */
	public LeftAdapter(Context context,MyInterface myInterface) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		resources = context.getResources();
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		this.myInterface = myInterface;
		manager = (LocationManager) context.getSystemService( Context.LOCATION_SERVICE );
	}

	@Override
	public int getCount() {
		return 1;
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@SuppressLint({ "ViewHolder", "InflateParams" })
	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		// The passed-in view is ignored and the layout is inflated again, so every
		// notifyDataSetChanged rebuilds all views and listeners from preferences.
		view = inflater.inflate(R.layout.item_left_settings, null);


		this.cameraOption = (ImageView) view.findViewById(R.id.button_auto_cam);
		this.sync_option = (ImageView) view.findViewById(R.id.button_sync_data);
		this.uploadImagesButton = (Button) view.findViewById(R.id.settings_button_upload_images);
		this.updateJson = (Button) view.findViewById(R.id.settings_button_update_json);
		this.submitQuery = (Button) view.findViewById(R.id.submit_query);
		this.logoutButton = (Button) view.findViewById(R.id.settings_button_logout);

		// Progress Bar 
		progressBar=(ProgressBar) view.findViewById(R.id.progressBar);
		// The bar stays hidden until logout makes it visible; a redraw hides it again.
		progressBar.setVisibility(View.GONE);

		//add about, term and help section
		about = (TextView) view.findViewById(R.id.about);
		term = (TextView) view.findViewById(R.id.term);
		help = (TextView) view.findViewById(R.id.help);
        //Email box
		help.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
				alertDialog.setTitle("Help");
				alertDialog.setMessage(help_us);

                // The send intent fills in recipient, subject and body, and the chooser lets the
                // user pick the mail client.
                alertDialog.setPositiveButton("Send Mail", new DialogInterface.OnClickListener() {
					 public void onClick(DialogInterface dialog, int id) {

                         Intent email = new Intent(Intent.ACTION_SEND);
                         email.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@checkin-app.example"});
                         email.putExtra(Intent.EXTRA_SUBJECT, "Customer support - " + context.getString(R.string.app_name) + " application");
                         email.putExtra(Intent.EXTRA_TEXT, "\n\n\n For technical support call:\n+00-0000000000");

                         //need this to prompts email client only
                         email.setType("message/rfc822");

                         context.startActivity(Intent.createChooser(email, "Choose an Email client :"));
					 }
				});

		        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			         public void onClick(DialogInterface dialog, int id) {
				          dialog.cancel();
			         }
		        });

		        // show message
		        alertDialog.show();
			}
		});

		about.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// If the package lookup fails, versionName stays null and the dialog shows
				// "Version null".
				String versionName = null;
				try {
					versionName = context.getPackageManager()
							.getPackageInfo(context.getPackageName(), 0).versionName;
				} catch (PackageManager.NameNotFoundException e) {
					Log.d(TAG, "NameNotFound Exception caught during fetching version name of app");
					e.printStackTrace();
				}
				new showAlertClass(context,"About us","<h2>"+context.getString(R.string.app_name)+"</h2><p>Version "+versionName+"</p>"+about_us)
				.show();
			}
		});
		
		term.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				new showAlertClass(context,"Term & conditions","<p>User agrees and bound by terms of use (appterms) shared as a part of product manual and "+context.getString(R.string.app_name)+" user manual with the organization. Please review carefully before installation and/or acceptance.</p>")
				.show();
			}
		});
		
		cameraOptiongroup = (RadioGroup) view.findViewById(R.id.radioCameraOptionGroup);
		attendanceGroup = (RadioGroup) view.findViewById(R.id.attendanceGroup);
		
		front = (RadioButton) view.findViewById(R.id.cameraOption1);
		rear = (RadioButton) view.findViewById(R.id.cameraOption2);

		enroll =(RadioButton) view.findViewById(R.id.attendanceEnroll);
		attendance =(RadioButton) view.findViewById(R.id.attendanceRecognize);
		register =(RadioButton) view.findViewById(R.id.attendanceRegister);


		user_level = preferences.getString(context.getString(R.string.app_user_level),null);
		has_verification = preferences.getInt(context.getString(R.string.has_verification),0);
		// The Register option appears for user level "2", or when verification is on (1) and the
		// level is not "-1". For example, level null with verification 1 shows it, level "-1" with
		// verification 1 hides it, and level "1" with verification 0 hides it.
		if ( "2".equals(user_level) || (has_verification==1 && !("-1".equals(user_level))) ) {
			register.setVisibility(View.VISIBLE);
		} else {
			register.setVisibility(View.GONE);
		}
		

		camOptionLayout = (LinearLayout) view.findViewById(R.id.camOptionLayout);
		camOptionLayout1 = (LinearLayout) view.findViewById(R.id.camOptionLayout1);
		autoCamOptionLayout = (LinearLayout) view.findViewById(R.id.autoCamOptionLayout);

		// The camera chooser rows appear only when the device reports both a camera and a front
		// camera; otherwise there is nothing to choose between.
		if(context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
			if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)) {
				//to enable camera option
				camOptionLayout.setVisibility(View.VISIBLE);
				camOptionLayout1.setVisibility(View.VISIBLE);
			} else {
				camOptionLayout.setVisibility(View.GONE);
				camOptionLayout1.setVisibility(View.GONE);
			}
		} else {
			camOptionLayout.setVisibility(View.GONE);
			camOptionLayout1.setVisibility(View.GONE);
		}
		
		// Determining camera, corresponding radio button 
		int camera_front_rear = preferences.getInt(resources.getString(R.string.preferences_camera_front_rear),0);
		// Stored value 1 means front and 0 means rear, and a missing key defaults to 0, which
		// checks rear. Any other value leaves both buttons as the layout set them.
		switch(camera_front_rear) {
			case 0:
				rear.setChecked(true);
				front.setChecked(false);
				break;
			case 1:
				rear.setChecked(false);
				front.setChecked(true);
				break;
			default:
				break;
		}
		
		// Determining and setting mode on radio buttons when this environment is created
		int attendanceType = preferences.getInt(resources.getString(R.string.attendanceType),0);
		// The label is pushed directly because the radio group listener is attached only after
		// these setChecked calls, so restoring the saved mode does not fire it.
		myInterface.setLabel(attendanceType);
		switch(attendanceType) {
			case 0:
				enroll.setChecked(true);
				attendance.setChecked(false);
				register.setChecked(false);
				break;
			case 1:
				enroll.setChecked(false);
				attendance.setChecked(true);
				register.setChecked(false);
				break;
			case 2:
				enroll.setChecked(false);
				attendance.setChecked(false);
				register.setChecked(true);
				break;
			default:
				break;
		}

		// The listener is set after the initial checks, so it writes preferences only on user
		// changes. Front saves 1 and rear saves 0, which getView later reads back.
		cameraOptiongroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
		    public void onCheckedChanged(RadioGroup group, int checkedId) {
		        SharedPreferences.Editor editor = preferences.edit();
		        switch(checkedId) {
		        	case R.id.cameraOption1:
		        		editor.putInt(resources.getString(R.string.preferences_camera_front_rear), 1);		        		
		        		break;
		        	case R.id.cameraOption2:
		        		editor.putInt(resources.getString(R.string.preferences_camera_front_rear), 0);
		        		break;
		        	default:
		        		break;
		        }
		      // Apply preference change
	          editor.apply();
		    }
		});
		
		// Enroll, Recognize and Register map to 0, 1 and 2. Each change is stored under the
		// attendanceType key and sent to the callback so the label matches what getView will
		// restore next time.
		attendanceGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
		    public void onCheckedChanged(RadioGroup group, int checkedId) {
		        SharedPreferences.Editor editor = preferences.edit();
		        switch(checkedId) {
		        	case R.id.attendanceEnroll:
		        		editor.putInt(resources.getString(R.string.attendanceType), 0);
		        		myInterface.setLabel(0);
		        		break;
		        	case R.id.attendanceRecognize:
		        		editor.putInt(resources.getString(R.string.attendanceType), 1);
		        		myInterface.setLabel(1);
		        		break;
		        	case R.id.attendanceRegister:
						editor.putInt(resources.getString(R.string.attendanceType), 2);
						myInterface.setLabel(2);
						break;
		        	default:
		        		break;
		        }
		      // Apply preference change
	          editor.apply();
		    }
		});
		
		// Auto option functionality for the views
		syncAlert = (TextView) view.findViewById(R.id.sync_data_alert);
		autocamAlert = (TextView) view.findViewById(R.id.auto_cam_alert);
		// Both options default to true, so on a fresh or cleared preference file sync and
		// auto-camera start as ON.
		syncFlag = preferences.getBoolean(resources.getString(R.string.preferences_sync_option),true);
		autocamFlag = preferences.getBoolean(resources.getString(R.string.preferences_camera_option),true);
		if (syncFlag==true) {
			sync_option.setImageResource(R.drawable.mute_friend_icon_enable);
			syncAlert.setText(resources.getString(R.string.on));
			// To trigger sync data if sync_option saved is ON
			if(!isMyServiceRunning(UpdateReceiver.class)) {
				Log.d(TAG, "Rescheduling Auto upload service");
				System.out.println("Rescheduling Auto upload service");
				//Initiate AutoDataUpdation at scheduled intervals
				Calendar now = Calendar.getInstance();
				Intent downloader = new Intent(context, UpdateReceiver.class);
				// Request code 0 with the same receiver intent names a single PendingIntent.
				// FLAG_CANCEL_CURRENT drops any earlier one, so repeated getView passes leave one
				// alarm and not several.
				PendingIntent recurringDownload = PendingIntent.getBroadcast(context,0, downloader, PendingIntent.FLAG_CANCEL_CURRENT);
				AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
				// The first delivery is due now, and 1000*60 = 60,000 ms repeats it about once a
				// minute. Inexact repeating lets the system batch deliveries.
				alarms.setInexactRepeating(AlarmManager.RTC_WAKEUP, now.getTimeInMillis(), (1000*60), recurringDownload);

			}
		} else {
			sync_option.setImageResource(R.drawable.mute_friend_icon_disable);
			syncAlert.setText(resources.getString(R.string.off));

			if (isMyServiceRunning(UpdateReceiver.class)) {
				// Terminate AutoDataUpdation service
				System.out.println("Terminating Auto upload service");
				Intent intent = new Intent(context, UpdateReceiver.class);
				// Flags 0 rebuild the same PendingIntent identity (same component, request code
				// 0), which is what cancel needs to match the scheduled alarm.
				PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);
				AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
				alarmManager.cancel(sender);
			}
		}
		if (autocamFlag==true) {
			cameraOption.setImageResource(R.drawable.mute_friend_icon_enable);
			autocamAlert.setText(resources.getString(R.string.on));
		} else {
			cameraOption.setImageResource(R.drawable.mute_friend_icon_disable);
			autocamAlert.setText(resources.getString(R.string.off));
		}


		//Checking login every 12 hrs
		if(!isMyServiceRunning(CheckLogin.class)) {
			Log.d(TAG, "Rescheduling CheckLogin service");
			System.out.println("Rescheduling CheckLogin service");
			Calendar now = Calendar.getInstance();
			Intent downloader = new Intent(context, CheckLogin.class);
			PendingIntent recurringDownload = PendingIntent.getBroadcast(context,0, downloader, PendingIntent.FLAG_CANCEL_CURRENT);
			AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			// 1000*60*60*12 = 43,200,000 ms, which is twelve hours and still fits in an int. The
			// first check is due immediately.
			alarms.setInexactRepeating(AlarmManager.RTC_WAKEUP, now.getTimeInMillis(), (1000*60*60*12), recurringDownload);
		}
		ConnectionDetector connection;
		connection = new ConnectionDetector(context);
		// This runs on every getView pass, so each toggle redraw also starts a fresh details fetch
		// when a connection is present.
		if(connection.isConnectingToInternet()) {
			SyncJSON json = new SyncJSON(context);
			json.new GetOrgDetails().execute();
		}
		
        sync_option.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	// The flag is flipped before the branch, so true here means the user just switched
            	// sync ON and the one-minute alarm is scheduled at once.
            	syncFlag=!syncFlag;
            	if (syncFlag==true) {
            		Log.d(TAG, "Auto data update started");
    				System.out.println("Auto data update started");
					//Initiate AutoDataUpdation 
					Calendar now = Calendar.getInstance();
					Intent downloader = new Intent(context, UpdateReceiver.class);
					PendingIntent recurringDownload = PendingIntent.getBroadcast(context,0, downloader, PendingIntent.FLAG_CANCEL_CURRENT);
					AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
					alarms.setInexactRepeating(AlarmManager.RTC_WAKEUP, now.getTimeInMillis(), (1000*60), recurringDownload);
            	} else {
            		Log.d(TAG, "AutoData update stopped");
    				System.out.println("Auto data update stopped");
            		// Terminate AutoDataUpdation service
    				Intent intent = new Intent(context, UpdateReceiver.class);
    				PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);
    				AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    				alarmManager.cancel(sender);
            	}
            	// storing values into preferences
            	SharedPreferences.Editor editor = preferences.edit();
            	editor.putBoolean(resources.getString(R.string.preferences_sync_option), syncFlag);
				// Resetting url_updating together with the sync option means a toggle always
				// leaves that marker false.
				editor.putBoolean(context.getString(R.string.url_updating),false);
            	editor.apply();
            	// Redrawing reruns getView, which rereads the saved flag to set the icon and text
            	// and reruns the scheduling checks.
            	notifyDataSetChanged();
            }
        });
        
        cameraOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	autocamFlag=!autocamFlag;
            	// storing values into preferences
            	SharedPreferences.Editor editor = preferences.edit();
            	editor.putBoolean(resources.getString(R.string.preferences_camera_option), autocamFlag);
            	editor.apply();
            	notifyDataSetChanged();
            }
        });
        
        uploadImagesButton.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View view) {
				zipUpdateMethod();
	        }
        });
        
        updateJson.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View view) {

				// The field is refreshed from the default preferences before use, and the other
				// listeners then use this same instance.
				preferences = PreferenceManager.getDefaultSharedPreferences(context);

				SharedPreferences.Editor editor = preferences.edit();
				// app_update is cleared to false before the fetch starts, even when there is no
				// connection and the fetch is skipped.
				editor.putBoolean(context.getString(R.string.app_update), false);
				editor.apply();


				ConnectionDetector connection;
				connection = new ConnectionDetector(context);
				if (connection.isConnectingToInternet()) {
					// Update JSON files
					Log.d(TAG, "Triggering SyncJSON service");
					Toast toast = Toast.makeText(context, "Updating user information!", Toast.LENGTH_SHORT);
					toast.show();
					SyncJSON json = new SyncJSON(context);
					json.new GetOrgDetails().execute();

				} else {
					// Show alert for connection error
					new showAlertClass(context, "No Internet", "Please check internet connection settings.").show();
				}
	        }
        });

		submitQuery.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				LayoutInflater li = LayoutInflater.from(context);
				View alertLayout = li.inflate(R.layout.submit_query_dialog, null);

				final EditText alertUsername = (EditText) alertLayout.findViewById(R.id.et_username);
				final EditText alertPassword = (EditText) alertLayout.findViewById(R.id.et_password);
				final EditText mobile = (EditText) alertLayout.findViewById(R.id.et_mobile);
				final CheckBox etShowPassword = (CheckBox) alertLayout.findViewById(R.id.et_show_password);
				final EditText etCommentBox = (EditText) alertLayout.findViewById(R.id.et_comment_box);

				etShowPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if(isChecked){
							// show password
							alertPassword.setTransformationMethod(null);
						}else{
							// hide password
							alertPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
						}
					}
				});

				AlertDialog.Builder alert = new AlertDialog.Builder(context);

				alert.setView(alertLayout);

				// this is set the view from XML inside AlertDialog
				alert.setCancelable(false);
				// disallow cancel of AlertDialog on click of back button and outside touch
				alert.setIcon(R.drawable.ic_launcher).setTitle("Enter username and password:").setPositiveButton("Submit query", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {

						// The single & evaluates both checks, so the phone is validated even when
						// the credentials fail. Both must pass to send.
						if(checkUsernamePassword(alertUsername.getText().toString(), alertPassword.getText().toString()) & isValidMobile(mobile.getText().toString())) {

							// The Handler is created here on the main thread, so the result toast
							// posted from the worker thread is shown on the main thread.
							final Handler handler = new Handler();
							Thread thread = new Thread(new Runnable() {
								@Override
								public void run() {
									String result = "Query submitted successfully !!";
									try {
										// The network send runs on a separate thread because
										// Android does not allow network access on the main
										// thread. Any exception replaces the success text with the
										// failure message.
										String reportBody = BuildCrashReport.createErrorReport(preferences, context, etCommentBox.getText().toString(),mobile.getText().toString() );
										GMailSender sender = new GMailSender("queries@checkin-app.example", "YOUR_EMAIL_PASSWORD");
										sender.sendMail("USER QUERY REPORT", reportBody, "queries@checkin-app.example", "support@checkin-app.example");
									} catch (Exception e) {
										Log.e(TAG, "Error Sending query: " + e.toString());
										System.out.println("Error Sending query: " + e.toString());
										result = "Error sending query. Failed to submit query !!";
									}
									// The toast tells how the sending ended, on the main thread.
									final String message = result;
									handler.post(new Runnable() {
										@Override
										public void run() {
											Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
											// The toast's default view is treated as a group whose
											// first child is the message text, which is enlarged
											// to 20 before showing. The same pattern is used for
											// the other toasts here.
											ViewGroup group = (ViewGroup) toast.getView();
											TextView messageTextView = (TextView) group.getChildAt(0);
											messageTextView.setTextSize(20);
											toast.show();
										}
									});
								}
							});
							thread.start();
						} else {
							Log.e(TAG, "invalid username password while submitting query");
							Toast toast = null;
							// When both checks fail, the phone message is shown, because it is
							// tested first.
							if(!isValidMobile(mobile.getText().toString())) {
								toast = Toast.makeText(context, "Invalid phone number. Failed to submit query !!", Toast.LENGTH_LONG);
							} else {
								toast = Toast.makeText(context, "Invalid username or password. Failed to submit query !!", Toast.LENGTH_LONG);
							}
							ViewGroup group = (ViewGroup) toast.getView();
							TextView messageTextView = (TextView) group.getChildAt(0);
							messageTextView.setTextSize(20);
							toast.show();
						}
					}
				});
				alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Canceled.
					}
				});
				alert.show();
			}
		});
	        
        
        logoutButton.setOnClickListener(new View.OnClickListener() {
        	
		     @Override
				public void onClick(View arg0) {
		    	 
		    	 //Initiating and displaying ProgressBar
				progressBar.setVisibility(View.VISIBLE);
				Toast toast = Toast.makeText(context, "Logging out...", Toast.LENGTH_SHORT);
				ViewGroup group = (ViewGroup) toast.getView();
				TextView messageTextView = (TextView) group.getChildAt(0);
				messageTextView.setTextSize(20);
				toast.show();

				// FLAG_NO_CREATE returns null when no matching PendingIntent exists, so cancel
				// runs only when a CheckLogin alarm was registered.
				if(PendingIntent.getBroadcast(context, 0, new Intent(context, CheckLogin.class), PendingIntent.FLAG_NO_CREATE) != null) {
					Log.d(TAG, "Terminating CheckLogin because user is logging out");
					System.out.println("Terminating CheckLogin service");
					Intent downloader = new Intent(context, CheckLogin.class);
					PendingIntent recurringDownload = PendingIntent.getBroadcast(context,0, downloader, 0);
					AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
					alarmManager.cancel(recurringDownload);
				}
				if (PendingIntent.getBroadcast(context, 0, new Intent(context, UpdateReceiver.class), PendingIntent.FLAG_NO_CREATE) != null) {
					Log.d(TAG, "Terminating Auto upload service because user is logging out");
					System.out.println("Terminating Auto upload service");
					Intent intent = new Intent(context, UpdateReceiver.class);
					PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);
					AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
					alarmManager.cancel(sender);
				}
				// The manual upload service is stopped directly, and any alarm built with the same
				// intent is cancelled as well.
				if (isMyServiceRunning(ManualUpdateService.class)) {
					Log.d(TAG, "Terminating ManualUpdate service because user is logging out");
					System.out.println("Terminatting ManualUpdate service");
					Intent downloader = new Intent(context, ManualUpdateService.class);
					PendingIntent recurringDownload = PendingIntent.getBroadcast(context,0, downloader, 0);
					AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
					alarmManager.cancel(recurringDownload);
					context.stopService(downloader);
				}
				// The boot receiver is disabled with DONT_KILL_APP so that a reboot after logout
				// does not reschedule work, while the running app is not killed.
				ComponentName receiver = new ComponentName(context, AttendanceReceiverBoot.class);
				PackageManager pm = context.getPackageManager();
				//Disabling BootReciever, so that it is not scheduled during reboots
				pm.setComponentEnabledSetting(receiver,
							PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
							PackageManager.DONT_KILL_APP);
				FileUtil.deleteAttendanceFolder(context);

				preferences = PreferenceManager.getDefaultSharedPreferences(context);
				// storing values into preferences
				SharedPreferences.Editor editor = preferences.edit();
				// Clearing every preference removes credentials, modes and flags, so the next
				// getView falls back to the defaults: sync ON, rear camera and Enroll.
				editor.clear();
				editor.apply();
				
				// Redirecting to Splash Activity
				Intent intent = new Intent(context, SplashActivity.class);
				// Disabling backward navigation by dispatching intent
				// Clear all previous activities, Clear this task activities
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				// NEW_TASK plus CLEAR_TASK starts the splash screen as the only activity in a new
				// task, so Back cannot return to the logged-in screens.
				context.startActivity(intent);
		    }
		});
		
		return view;
	}

	/**
	 * Upload starts only when neither upload component appears in the running-services list, the
	 * device is online, and the Attendance folder under the app files directory holds more than
	 * zero bytes. Each failed condition shows its own message.
	 */
	private void zipUpdateMethod() {
		if(!isMyServiceRunning(UpdateReceiver.class) && !isMyServiceRunning(ManualUpdateService.class)) {
			ConnectionDetector connection;
			connection = new ConnectionDetector(context);
			if (connection.isConnectingToInternet()) {
				//Checking if the update folder has agy images
				File file = new File(context.getFilesDir() + "/Attendance");
				// Size is counted in bytes over all nested files, so a folder holding only empty
				// subfolders counts as 0 and nothing is uploaded.
				if (folderSize(file) > 0) {
					Log.d(TAG, "Images found in folder");
					context.startService(new Intent(context, ManualUpdateService.class));
					Toast toast = Toast.makeText(context, "Image uploading started...", Toast.LENGTH_SHORT);
					ViewGroup group = (ViewGroup) toast.getView();
					TextView messageTextView = (TextView) group.getChildAt(0);
					messageTextView.setTextSize(20);
					toast.show();

				} else {
					Log.d(TAG, "No images to upload");
					Toast toast = Toast.makeText(context, "No images to upload..!!", Toast.LENGTH_SHORT);
					ViewGroup group = (ViewGroup) toast.getView();
					TextView messageTextView = (TextView) group.getChildAt(0);
					messageTextView.setTextSize(20);
					toast.show();

				}
			} else {
				//alerting user about internet failure
				Log.e(TAG, "Internet Connectivity error");
				new showAlertClass(context, "Internet error", "Please check your internet connection.").show();
			}
		} else {
			//throwing alert for already updating event
			new showAlertClass(context,"Image uploading","Images are being uploaded..Touch anywhere to dismiss this").show();
		}
	}

	/**
	 * Sums file lengths recursively. For example, files of 100 and 50 bytes plus a subfolder
	 * holding 25 bytes give 175.
	 */
	private long folderSize(File directory) {
		long length = 0;
		try {
			// listFiles returns null for a path that is missing or not a directory, and the loop
			// then throws. The catch turns that into 0.
			for (File file : directory.listFiles()) {
				if (file.isFile())
					length += file.length();
				else
					length += folderSize(file);
			}
		} catch (Exception e) {
			Log.e(TAG, "Exception while listing files inside Attendance folder" + e);
			System.out.println("Failed to call listFiles method on Attendance folder, could be empty");
			// Any exception at this level discards sizes already added, so the whole call returns
			// 0 and not a partial sum.
			length = 0;
		}
		return length;
	}

	/**
	 * Check whether the particular service is running as per mentioned service class
	 *
	 * @param serviceClass Service class whose status is to be checked
	 * @return true if running, false otherwise.
	 */
	private boolean isMyServiceRunning(Class<?> serviceClass) {
		// The running-services list is scanned, and true is returned at the first entry whose
		// class name equals the given class name.
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE))
		{
			if (serviceClass.getName().equals(service.service.getClassName()))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Both values must be non-empty and equal to the stored username and password. If nothing is
	 * stored, the getString calls return null, equals fails and the result is false.
	 */
	private boolean checkUsernamePassword(String Username, String Password) {
		return  Username != null && !Username.isEmpty() && Password != null && !Password.isEmpty()
				&& Username.equals(preferences.getString(context.getString(R.string.app_username),null))
				&& Password.equals(preferences.getString(context.getString(R.string.app_password),null));
	}

	private boolean isValidMobile(String phone) {
		boolean check, check2;
		check = Patterns.PHONE.matcher(phone).matches();
		// The length check applies only when the input is not letters alone: "1234567" (7) passes,
		// "12345" (5) fails, and "abcdefg" is rejected by this branch.
		if(!Pattern.matches("[a-zA-Z]+", phone)) {
			check2 = phone.length() >= 6 && phone.length() <= 13;
		} else {
			check2 = false;
		}

		// The non-short-circuit | accepts the number if either the PHONE pattern or the 6 to 13
		// length rule holds.
		return check | check2;
	}
}
