package com.jalralin.mannschaftskasse;

import android.app.Activity;
import android.view.View;
import android.widget.ArrayAdapter;

import com.jalralin.mannschaftskasse.interfaces.IListItem;
import com.jalralin.mannschaftskasse.util.TitlePanelSetup;

import java.util.Observable;
import java.util.Observer;

public class MainActivity_TeamObserver implements Observer{
	private ArrayAdapter<IListItem> mDrawerAdapter;
	private MainActivity_DrawerToggle mDrawerToggle;
	private Activity mActivity;
	
	/**
	 * The adapter is kept as passed, so it must already exist when the observer is created. A
	 * later replacement adapter would not be refreshed.
	 */
	public MainActivity_TeamObserver(MainActivity_DrawerToggle drawerToggle, Activity activity, ArrayAdapter<IListItem> drawerAdapter){
		this.mDrawerToggle = drawerToggle;
		this.mActivity = activity;
		this.mDrawerAdapter = drawerAdapter;
	}
	
	@Override
	public void update(Observable observable, Object data) {
		View drawerView = this.mDrawerToggle.getDrawerView();
		// Updates are skipped until the drawer has been opened once, because the drawer view is
		// only known from then on.
		if(drawerView != null){
			// The team is read from the team manager, not from the observable argument.
			//Update logo, background, name, season and colour of the header
			TitlePanelSetup.SetupDrawerTitle(drawerView);
			//Refresh drawer list
			this.mDrawerAdapter.notifyDataSetChanged();
		}
	}

}
