/*
 * Entry screen that shows the login fragment in the shared main layout, with the drawer locked
 * closed and no home button. Session data is cleared on every creation before login is shown.
 */
package com.jalralin.mannschaftskasse;

import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;

import com.jalralin.mannschaftskasse.abstracts.AMyActivity;
import com.jalralin.mannschaftskasse.fragments.start.LoginFragment;

public class StartActivity extends AMyActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.main);
		
		//Lock drawer
		((DrawerLayout) super.findViewById(R.id.root)).setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		
		//Remove drawer icon from actionbar
		super.getActionBar().setDisplayHomeAsUpEnabled(false);
		super.getActionBar().setHomeButtonEnabled(false);
				
		//Login should be starting point
		DefaultApplication.RemoveSessionData();
		// Session data was cleared just before, so login always starts without a previous user or
		// team.
		updateContent(R.string.title_login,LoginFragment.class.getName(),false,null,false);
	}
}
