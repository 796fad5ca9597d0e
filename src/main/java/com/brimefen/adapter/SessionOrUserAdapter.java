/*
 * Feeds a wheel widget with session or user labels, normalising "name|suffix" entries once in the
 * constructor. The stored list then serves getItemsCount and getItemText, and getItem restyles
 * each row as transparent and horizontally centred.
 */
package com.brimefen.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.brimefen.activity.R;

import java.util.ArrayList;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

public class SessionOrUserAdapter extends AbstractWheelTextAdapter {
	ArrayList<String> sessionsOrUsers;
	Resources resources;

	public SessionOrUserAdapter(Context context,
			ArrayList<String> sessionsOrUsers) {
		super(context, R.layout.institution_holo_layout, 0);
		
		// Only the first entry decides whether the list holds "name|suffix" pairs
		boolean userList = false;
		for (String string : sessionsOrUsers) {
			// The pipe is escaped because split takes a regex. A first entry of "a|" splits to
			// length 1, since trailing empty parts are dropped, so it counts as a plain list.
			String[] sessionOrUserArray=string.split("\\|");
			if(sessionOrUserArray.length>1){
				userList=true;
			}
			// The loop ends after the first entry. For an empty list it never runs, and the list
			// is kept unchanged.
			break;
		}
		if(userList){
			ArrayList<String> sessionsOrUsersWithoutDummy=new ArrayList<String>(sessionsOrUsers.size());
			for (String string : sessionsOrUsers) {
				String[] sessionOrUserArray=string.split("\\|");
				// Once the first entry is split, every later entry is read at index 1 too. For
				// example, "Alice|DUMMY" becomes "Alice" because the match ignores case, and
				// "Bob|B2" becomes "Bob B2".
				if(sessionOrUserArray[1].equalsIgnoreCase("dummy")){
					sessionsOrUsersWithoutDummy.add(sessionOrUserArray[0]);
				}else{
					sessionsOrUsersWithoutDummy.add(sessionOrUserArray[0]+" "+sessionOrUserArray[1]);
				}
			}
			this.sessionsOrUsers = sessionsOrUsersWithoutDummy;
		}else{
			// A plain list is kept by reference rather than copied.
			this.sessionsOrUsers=sessionsOrUsers;
		}
		
		resources = context.getResources();
		setItemTextResource(R.id.name);
	}

	@Override
	public View getItem(int index, View cachedView, ViewGroup parent) {
		View view = super.getItem(index, cachedView, parent);
		view.setBackgroundColor(Color.TRANSPARENT);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		params.gravity = Gravity.CENTER_HORIZONTAL;
		view.setLayoutParams(params);
		return view;
	}

	@Override
	public int getItemsCount() {
		return sessionsOrUsers.size();
	}

	@Override
	protected CharSequence getItemText(int index) {
		return sessionsOrUsers.get(index);
	}
}
