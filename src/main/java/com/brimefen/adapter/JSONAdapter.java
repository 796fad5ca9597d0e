package com.brimefen.adapter;

import android.content.SharedPreferences;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONAdapter {

	public void initJSONParser(String jsonResult,SharedPreferences preferences) {
		SharedPreferences.Editor editor = preferences.edit();
		try {
			// The level list is built afresh on each parse.
			editor.remove("selectHierarchy").apply();
			parseJSON(jsonResult, preferences, editor);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * For each key whose value is a one-element array, reads "<key>_name" from that element,
	 * records it and recurses into it.
	 */
	public void parseJSON(String jsonObjResult,SharedPreferences preferences,SharedPreferences.Editor editor) throws JSONException{
		String key,hierarchyName;
		// Input that is not a JSON object throws JSONException to the caller.
		JSONObject jsonObject = new JSONObject(jsonObjResult);
		JSONArray jsonArray;
		Iterator<String> iter = jsonObject.keys();
		while (iter.hasNext()) {
			key = iter.next();
			try {
				
				Object checkArray = jsonObject.get(key);
				if (checkArray instanceof JSONArray) {
					jsonArray = (JSONArray) jsonObject.get(key);		
					// Only single-entry arrays are descended into; anything else ends the walk
					if (jsonArray.length()==1) {
						JSONObject childObject=(JSONObject)jsonArray.get(0);
						// Example: {"zone":[{"zone_name":"North"}]} puts "zoneNorth" as "" and
						// appends "North," to "selectHierarchy", applied so that the next level reads it.
						hierarchyName=(String)childObject.get(key + "_name");
						String selectedHierarchy=preferences.getString("selectHierarchy", "");
						editor.putString(key + hierarchyName, "");
						editor.putString("selectHierarchy",selectedHierarchy+hierarchyName+",").apply();
						parseJSON(jsonArray.get(0).toString(),preferences,editor);
						System.out.println("jsonArrayLength: "+jsonArray.length());
						
					}
					else {
						break;
					}
				}
			} catch (JSONException e) {
				// A JSONException for one key is swallowed, and the loop goes on to the next key.
				System.out.println("Exception caught inside First Json Array");
				
			}
		}
	}

}
