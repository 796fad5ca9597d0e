/*
 * On each broadcast, clears the app_update flag in default shared preferences and, when a
 * connection is present, starts GetOrgDetails. GetOrgDetails fetches JSON on a background thread
 * using the stored username and password. Back on the main thread it stores the raw reply and the
 * user and organization fields in preferences, shows or hides LeftAdapter.register, and only then
 * sets app_update back to true. The task reads the context and preferences fields, so onReceive or
 * the one-argument constructor must set them before the task runs.
 */
package com.ralmetro.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;

import com.brimefen.activity.R;
import com.brimefen.adapter.LeftAdapter;
import com.ralmetro.util.ConnectionDetector;
import com.ralmetro.util.ServiceHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncJSON extends BroadcastReceiver{
	/**
	 * Set by onReceive or the one-argument constructor and read later by GetOrgDetails on both its
	 * threads.
	 */
	Context context;
	SharedPreferences preferences;
	private final String TAG = "SyncJson";
	/**
	 * Overwritten with the raw reply each time doInBackground completes its call.
	 */
	String returnedJson = "";
	
	    
	  
	    
	    /**
	     * The framework creates a manifest-declared BroadcastReceiver through a no-argument
	     * constructor, so this one must stay.
	     */
	    public SyncJSON() {
	    }

	    /**
	     * Does the same preference reset as onReceive but never starts a sync.
	     */
	    public SyncJSON(Context context){
	    	
	    	this.context = context;
	    	preferences = PreferenceManager.getDefaultSharedPreferences(context);
	    	Log.d(TAG, "On recieve called");
	    	SharedPreferences.Editor editor = preferences.edit();
	        // saving Preferences
	        editor.putBoolean(context.getString(R.string.app_update), false);
	        editor.apply();
	    	
	    }

	    @Override
	    public void onReceive(Context context, Intent intent) {
	    	
	    	// app_update is forced to false before any fetch so readers see the sync as
	    	// unfinished. It stays false unless onPostExecute parses a full reply.
	    	this.context = context;
	    	preferences = PreferenceManager.getDefaultSharedPreferences(context);
	    	Log.d(TAG, "On recieve called");
	    	SharedPreferences.Editor editor = preferences.edit();
	        // saving Preferences
	        editor.putBoolean(context.getString(R.string.app_update), false);
	        editor.apply();
	    		        
	        ConnectionDetector cd = new ConnectionDetector(context); 
			Boolean isInternetPresent = cd.isConnectingToInternet();
			// Without a connection no task starts and app_update stays false.
			if(isInternetPresent){
				new GetOrgDetails().execute();
			}
    }
	    
	/**
	 * doInBackground runs off the main thread for the network call; onPostExecute runs on the main
	 * thread, where the register view may be changed. The String parameters are not read.
	 */
	public class GetOrgDetails extends AsyncTask<String, String, String> {
			String jsonStr;
			ServiceHandler serviceHandler = new ServiceHandler();

			@Override
	    	protected String doInBackground(String... params) {
	    		try {
					String userName = preferences.getString(
							context.getString(R.string.app_username), null);
					String passWord = preferences.getString(
							context.getString(R.string.app_password), null);
		    		// The URL is the app_data resource followed by "getjson". ServiceHandler
		    		// returns "" on most failures and {"ack":"0002"} for some rejected logins.
		    		jsonStr = serviceHandler.makeServiceCall(context.getString(R.string.app_data)+"getjson", userName,passWord);
		    		returnedJson = jsonStr;
				} catch (Exception e) {
					Log.e(TAG, "Exception in doInBackground",e);
				}
	    	    // If an exception is thrown before the call returns, jsonStr stays null and
	    	    // onPostExecute skips it.
	    	    Log.d(TAG, "SyncJSON Response: "+jsonStr);					
				return jsonStr;
	    	}

	        @Override
	        protected void onPreExecute() {
	            super.onPreExecute();

	        }

	        @Override
	        protected void onPostExecute(String result) {
	            super.onPostExecute(result);
	            
	            try {
	            	// A null or empty reply changes nothing and leaves app_update false.
	            	if(result != null && !result.isEmpty()){
	            		JSONObject jsonObject = new JSONObject(result); 
		            	
		            	SharedPreferences.Editor editor = preferences.edit();
		            	
		            	String ack = null;
		            	// getString throws when the key is absent; catching it here makes a
		            	// missing ack mean an ordinary data reply.
		            	try{
		            		ack = jsonObject.getString("ack");
		            	}
		            	catch(JSONException ex){
		            		//ack key may not exist
		            	}
		            	
		            	// Any non-empty ack, such as "0002" from ServiceHandler, skips every edit,
		            	// so app_update stays false.
		            	if (ack == null || ack.isEmpty()) {
		            	
		            		editor.putString(context.getString(R.string.outputJSON),
		            				result);
		            		// Each get below throws JSONException when its key is absent, which
		            		// jumps to the outer catch before any apply(). No edit made so far,
		            		// including outputJSON, is then saved.
		            		Log.d(TAG, "Parsing json response");
		            		// getting values from json string
		            		String hostname = jsonObject.get("hostname").toString();
		            		String unique_id = jsonObject.get("unique_id").toString();
		            		String user_level = jsonObject.get("user_level").toString();
		            		String first_name = jsonObject.get("first_name").toString();
		            		String last_name = jsonObject.get("last_name").toString();
		            		String date_joined = jsonObject.get("date_joined").toString();
		            		String enrollment_date = jsonObject.get("enrollment_date").toString();
		            		String email = jsonObject.get("email").toString();
		            		String mobile = jsonObject.get("mobile").toString();                            
		            			    	        				    
		            		editor.putString(context.getString(R.string.app_hostname), hostname);
		            		editor.putString(context.getString(R.string.app_user_unique_id), unique_id);
		            		editor.putString(context.getString(R.string.app_user_level), user_level);
		            		editor.putString(context.getString(R.string.app_user_first_name), first_name);
		            		editor.putString(context.getString(R.string.app_user_last_name), last_name);
		            		editor.putString(context.getString(R.string.app_user_date_joined), date_joined);
		            		editor.putString(context.getString(R.string.app_user_enrollment_date), enrollment_date);
		            		editor.putString(context.getString(R.string.app_user_email), email);
		            		editor.putString(context.getString(R.string.app_user_mobile), mobile);
		            		
		            		// Organization fields are stored only when the array has exactly one
		            		// entry; zero or several entries skip that block.
		            		JSONArray organizationList = jsonObject.getJSONArray("organization");
		            		if(organizationList.length() == 1){
		            			
		            			String organizationName = organizationList.getJSONObject(0).getString("organization_name");
		            			String organizationType = organizationList.getJSONObject(0).getString("organizationType");
		            			int has_verification = Integer.parseInt(organizationList.getJSONObject(0).getString("has_verification"));
		            			
					        		System.out.println("Organization name is: "+organizationName);
					        		System.out.println("Organization type is: "+organizationType);
					        		System.out.println("Organization has verification value: "+has_verification);
		            			    	        				    
		            			editor.putString(context.getString(R.string.organizationName), organizationName);
		            			editor.putString(context.getString(R.string.organizationType), organizationType);
		            			editor.putInt(context.getString(R.string.has_verification), has_verification);
		            			
		        				    	// Examples: user_level "1" with has_verification 1 shows
		        				    	// the view. "1" with 0 hides it. "-1" with 1 hides it. "2"
		        				    	// always shows it.
		        				    	if (!"2".equals(user_level)
		        							&& (has_verification != 1 || ("-1".equals(user_level)))) {
		        				    		LeftAdapter.register.setVisibility(View.GONE);
		        				    	} else {
		        				    		LeftAdapter.register.setVisibility(View.VISIBLE);
		        				    	}
		        				    	    
		            		}            			    	
		            		
		            		// Level "2" is shown even when the organization list does not have
		            		// exactly one entry.
		            		if ("2".equals(user_level)) {
		    					LeftAdapter.register.setVisibility(View.VISIBLE);
		    				}
		            		
		            		// The parsed fields are applied first; app_update becomes true only in
		            		// the later apply and only on this path.
		            		editor.apply();
		            		editor.putBoolean(context.getString(R.string.app_update), true);
		            		editor.apply();
		            		

		            	}
	            	}
	            	else{
	            		System.out.println("Received Input is not valid json in SyncJSON.java");
	            	}	   
	            	
	            } catch (JSONException ex) {
	            	// Only JSONException is caught here; the edits already queued are then not
	            	// applied.
	            	System.out.println("Json Exception caught in SyncJSON.java: "+ex);
	            }
	        }

		
	}
	    

   		    
}
