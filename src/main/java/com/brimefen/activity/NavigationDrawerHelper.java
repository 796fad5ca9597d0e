package com.brimefen.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;

/**
 * Sets up the support action bar and the drawer toggle for one AppCompatActivity.
 */
public class NavigationDrawerHelper {
	AppCompatActivity mActivity;

	private DrawerLayout mDrawerLayout;

	private ListView mDrawerListView;

	private ActionBarDrawerToggle mDrawerToggle;

	private ActionBar mActionBar;
	SharedPreferences preferences;
	Resources resources;
    public NavigationDrawerHelper(Context context) {
		// The context must be an AppCompatActivity; any other Context throws ClassCastException
		// here.
		mActivity = (AppCompatActivity) context;
		initSlideMenuHelper();
	}

	/**
	 * This method is helper method to initialise action bar.
	 */
	public void initSlideMenuHelper() {
		// The activity must already have a support action bar, because the calls below use it
		// without a null check.
		mActionBar = mActivity.getSupportActionBar();
		preferences= PreferenceManager.getDefaultSharedPreferences(mActivity);
		resources = mActivity.getResources();
		mActionBar.setDisplayHomeAsUpEnabled(true);
		mActionBar.setHomeButtonEnabled(true);
		mActionBar.setDisplayShowHomeEnabled(true);
		mActionBar.setHomeAsUpIndicator(R.drawable.hamburger);
		mActionBar.setIcon(R.drawable.ic_launcher);
		// The preference key is the organizationName resource string itself. When nothing is
		// stored under it, the app name is shown.
		mActionBar.setTitle(preferences.getString(resources.getString(R.string.organizationName),resources.getString(R.string.app_name)));

	}

	/**
	 * This method is getter method for Drawer layout.
	 */
	public DrawerLayout getDrawerLayout() {
		return mDrawerLayout;
	}

	/**
	 * This method is setter method for Drawer layout.
	 */
	public void setDrawerLayout(DrawerLayout mDrawerLayout) {
		this.mDrawerLayout = mDrawerLayout;
	}

	/**
	 * This method is setter method for Drawer ListView
	 */
	public void setDrawerListView(ListView mDrawerListView) {
		this.mDrawerListView = mDrawerListView;
	}

	/**
	 * This method is getter method for Drawer ListView
	 */
	public ListView getDrawerListView() {
		return mDrawerListView;
	}

	/**
	 * This method resets the action bar title when the Navigation drawer is
	 * closed.
	 */
	public void onDrawerClosed() {
		mActionBar.setTitle(preferences.getString(resources.getString(R.string.organizationName),resources.getString(R.string.app_name)));
	}

	/**
	 * This method sets the action bar title when the Navigation drawer is
	 * opened.
	 */
	public void onDrawerOpened() {
		mActionBar.setTitle("Open");
	}

	/**
	 * This method is used to get Drawer toggle objects
	 */
	public ActionBarDrawerToggle getDrawerToggle() {
		return mDrawerToggle;
	}

	/**
	 * This method is Helper function to set the Drawer Toggle object State
	 */
	public void setDrawerToggle() {
		// The toggle is built only once a drawer layout has been set. Called earlier, this does
		// nothing and getDrawerToggle keeps its previous value.
		if (mActivity != null && mDrawerLayout != null) {

			mDrawerToggle = new ActionBarDrawerToggle(mActivity, mDrawerLayout,
					R.drawable.ic_drawer, R.string.drawer_open,
					R.string.drawer_close);

			mDrawerLayout.setDrawerListener(mDrawerToggle);
			// syncState makes the indicator match the drawer's current open or closed state.
			mDrawerToggle.syncState();
		}
	}
	
	
}
