/*
 * Feeds a wheel widget from a list of strings. Each row is inflated from institution_holo_layout,
 * with its text placed in R.id.name, and getItem gives every row a transparent background, centred
 * horizontally at its wrapped size.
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

public class HierarchyAdapter extends AbstractWheelTextAdapter {
	ArrayList<String> hierarchyList;
	Resources resources;

	public HierarchyAdapter(Context context, ArrayList<String> hierarchyList) {
		super(context, R.layout.institution_holo_layout, 0);
		// The caller's list is kept as-is, so later changes to it show up in getItemsCount and
		// getItemText.
		this.hierarchyList = hierarchyList;
		resources = context.getResources();
		setItemTextResource(R.id.name);
	}

	@Override
	public View getItem(int index, View cachedView, ViewGroup parent) {
		View view = super.getItem(index, cachedView, parent);
		
		// The base adapter builds or reuses the row; this only restyles it, so the styling is
		// applied again on every call.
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
		return hierarchyList.size();
	}

	@Override
	protected CharSequence getItemText(int index) {
		return hierarchyList.get(index);
	}
}
