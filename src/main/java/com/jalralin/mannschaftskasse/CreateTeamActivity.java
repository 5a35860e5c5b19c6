/*
 * Starts team creation with the navigation drawer locked closed and the action bar home button
 * disabled, so the user cannot navigate away to other sections.
 */
package com.jalralin.mannschaftskasse;

import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;

import com.jalralin.mannschaftskasse.abstracts.AMyActivity;
import com.jalralin.mannschaftskasse.fragments.createteam.CreateTeamName;

public class CreateTeamActivity extends AMyActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.main);

		((DrawerLayout) super.findViewById(R.id.root)).setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		super.getActionBar().setDisplayHomeAsUpEnabled(false);
		super.getActionBar().setHomeButtonEnabled(false);

		// Shows the CreateTeamName fragment, passed by class name, under the create-team title.
		this.updateContent(R.string.title_create_team, CreateTeamName.class.getName(), false, null, false);

	}
}
