/*
 * Extends the support drawer toggle to refresh the action bar menu on every drawer open and close,
 * and to hide the soft keyboard when the drawer opens. It keeps the last opened drawer view for
 * MainActivity_TeamObserver. After the drawer is closed the first time, it records that in the
 * shared preferences under OPENED_KEY.
 */
package com.jalralin.mannschaftskasse;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class MainActivity_DrawerToggle extends ActionBarDrawerToggle {
	//Util constants
	private static final String OPENED_KEY = "OPENED_KEY";

	private MainActivity mMainActivity = null;
	/**
	 * Starts from the stored flag, false by default, and becomes true after the first close.
	 */
	private Boolean mIsOpened = null;
	private View mDrawerView;	
	
	public MainActivity_DrawerToggle(MainActivity activity, DrawerLayout drawerLayout) {
        super(activity, drawerLayout, R.drawable.ic_drawer, R.string.open, R.string.close);
        this.mMainActivity = activity;	  	        
        this.mIsOpened = DefaultApplication.GetPreferences().getBoolean(MainActivity_DrawerToggle.OPENED_KEY, false);
	}
	
	@Override
    public void onDrawerClosed(View view) {
      super.onDrawerClosed(view);
      this.mMainActivity.invalidateOptionsMenu(); //Creates call to onPrepareOptionsMenu()
      // Only the first close writes the preference; later closes skip it.
      if(this.mIsOpened != null && this.mIsOpened == false){
	      this.mIsOpened = true;
	      SharedPreferences preferences = DefaultApplication.GetPreferences();
	      // Without preferences the flag is still set in memory, so no write is retried for this
	      // toggle.
	      if(preferences != null){
	    	  SharedPreferences.Editor editor = preferences.edit();
	    	  editor.putBoolean(MainActivity_DrawerToggle.OPENED_KEY, true);
	    	  editor.apply();
	      }
      }
    }
	
	@Override
	public void onDrawerOpened(View drawerView) {
		InputMethodManager inputManager = (InputMethodManager) this.mMainActivity.getSystemService(Context.INPUT_METHOD_SERVICE); 
		View focusedView = this.mMainActivity.getCurrentFocus();
		// The keyboard is hidden only when some view has focus, since its window token is needed.
		if(focusedView != null){
			inputManager.hideSoftInputFromWindow(focusedView.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
		}
		// Stays null until the drawer has opened once, so the team observer skips header updates
		// until then.
		this.mDrawerView = drawerView;
      super.onDrawerOpened(drawerView);
      this.mMainActivity.invalidateOptionsMenu(); //Creates call to onPrepareOptionsMenu()
	}
	
	public View getDrawerView(){
		return this.mDrawerView;
	}
}
