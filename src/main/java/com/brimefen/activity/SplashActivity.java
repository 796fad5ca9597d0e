/*
 * Shows a full-screen splash with no action bar, clears two notifications, then after 2000 ms
 * routes to HomeActivity when a username is stored in the default preferences, or to
 * ConfigurationActivity otherwise. It then finishes itself, and onDestroy removes the delayed
 * routing if the user leaves first.
 */
package com.brimefen.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

import com.ralmetro.receiver.ManualUpdateService;
import com.ralmetro.receiver.UpdateReceiver;

public class SplashActivity extends AppCompatActivity {

	SharedPreferences preferences;
	Resources resources;
	/**
	 * Held in a field so that onDestroy removes exactly the callbacks that onCreate posted on this
	 * handler.
	 */
	private final Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getSupportActionBar().hide();

		setContentView(R.layout.activity_splash);
		resources = getResources();
		preferences=PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// Each notification is cleared by its id.
		UpdateReceiver.CancelNotification(getApplicationContext(), UpdateReceiver.NOTIFY_ME_ID_0);
		ManualUpdateService.CancelNotification(getApplicationContext(), ManualUpdateService.NOTIFY_ME_ID_2);
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				try {
							// Only a missing key sends the user to configuration; an empty stored
							// username still counts as logged in.
							if(preferences.getString(getString(R.string.app_username), null)!=null){
								startActivity(new Intent(SplashActivity.this,
										HomeActivity.class));
							}
							else{
								startActivity(new Intent(SplashActivity.this,
										ConfigurationActivity.class));
							}
						// Finishing removes the splash from the back stack, so Back from the next
						// screen does not return here.
						finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, 2000);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Leaving during the splash drops the pending start.
		handler.removeCallbacksAndMessages(null);
	}
}
