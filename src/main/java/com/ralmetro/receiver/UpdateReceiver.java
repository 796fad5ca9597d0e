/*
 * On each broadcast, starts ManualUpdateService when all of these hold: a connection is present,
 * the sync option preference is on, and both the stored username and password are non-empty.
 * Otherwise it does nothing. A static helper cancels a posted notification by its id.
 */
package com.ralmetro.receiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.brimefen.activity.R;
import com.ralmetro.util.ConnectionDetector;

public class UpdateReceiver extends BroadcastReceiver {
	Context context;	
	SharedPreferences preferences;
	  public static final int NOTIFY_ME_ID_0 = 12;
	@Override
	public void onReceive(Context context, Intent intent) {
		
		this.context = context;
		preferences = PreferenceManager.getDefaultSharedPreferences(context);	
		System.out.println("UpdateReceiver : onReceive called");
		
		// Defaults to true, so sync runs unless the option was explicitly saved as false.
		Boolean syncBoolean = preferences.getBoolean(this.context.getString(R.string.preferences_sync_option), true);
		System.out.println("The sync data option is :"+syncBoolean);  
		
		String user_Name = preferences.getString(context.getString(R.string.app_username), null);
		String passWord = preferences.getString(context.getString(R.string.app_password), null);
		
		ConnectionDetector cd = new ConnectionDetector(context); 
		Boolean isInternetPresent = cd.isConnectingToInternet();
		if(isInternetPresent   && syncBoolean && user_Name != null && !user_Name.isEmpty() && passWord != null && !passWord.isEmpty()){
            
            context.startService(new Intent(context,ManualUpdateService.class));
			
		}
	}
	
	
	/**
	 * Pass the id that was given to notify(), for example FileUtil.NOTIFY_ME_ID_1 (14) for the
	 * notification posted by FileUtil.showNotification.
	 */
	public static void CancelNotification(Context ctx, int notifyId) {
        String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager nMgr = (NotificationManager) ctx.getSystemService(ns);
        
        nMgr.cancel(notifyId);
    }

}
