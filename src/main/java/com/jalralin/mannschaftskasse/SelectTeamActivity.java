package com.jalralin.mannschaftskasse;

import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;

import com.jalralin.mannschaftskasse.abstracts.AMyActivity;
import com.jalralin.mannschaftskasse.fragments.selectteam.SelectTeamFragment;

public class SelectTeamActivity extends AMyActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//Setup view
		super.setContentView(R.layout.main);
		
		//Lock drawer
		((DrawerLayout) super.findViewById(R.id.root)).setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		
		//Remove back button from actionbar
		super.getActionBar().setDisplayHomeAsUpEnabled(false);
		// The home button and up arrow are off, so the locked drawer cannot be reached from the
		// action bar.
		super.getActionBar().setHomeButtonEnabled(false);
		
		//Setup team selection
		super.updateContent(R.string.title_select_team,SelectTeamFragment.class.getName(),false,null,false);
	}
	
	// Back logs out instead of finishing the activity
	@Override
	public void onBackPressed() {
		// super is not called, so the activity does not finish by itself. Logout decides where the
		// user goes next.
		DefaultApplication.Logout(this);
	}
}
