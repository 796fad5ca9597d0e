/*
 * On any broadcast it receives, schedules an inexact wake-up alarm that fires UpdateReceiver
 * starting now and repeating roughly every 60000 ms. FLAG_CANCEL_CURRENT replaces any earlier
 * pending intent with request code 0, so each receipt leaves one schedule.
 */
package com.ralmetro.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

public class AttendanceReceiverBoot extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		
			Calendar cal = Calendar.getInstance();
			Intent intent2 = new Intent(context, UpdateReceiver.class);
			PendingIntent pintent = PendingIntent.getBroadcast(context, 0,
					intent2, PendingIntent.FLAG_CANCEL_CURRENT);
			// Get the AlarmManager service
			AlarmManager am = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);

			am.setInexactRepeating(AlarmManager.RTC_WAKEUP,
					cal.getTimeInMillis(), 60000, pintent);

		}
	
}
