/*
 * Handles taps on MainActivity's drawer list. Header rows are ignored, and every other tap closes
 * the drawer. The logout and team-change markers trigger those actions, and any other non-null
 * target is passed with the item's name, and its extras if present, to updateContent.
 */
package com.jalralin.mannschaftskasse;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.jalralin.mannschaftskasse.abstracts.AMyActivity;
import com.jalralin.mannschaftskasse.enums.EListItemType;
import com.jalralin.mannschaftskasse.interfaces.IListItem;
import com.jalralin.mannschaftskasse.uiObjects.MyListItem;

public class MainActivity_NavClickListener implements AdapterView.OnItemClickListener {
	private MainActivity mMainActivity;
	
	public MainActivity_NavClickListener(MainActivity mainActivity){
		this.mMainActivity = mainActivity;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		//Get Item and redirect or navigate
		Object item = parent.getItemAtPosition(pos);
		//Only handle clicks on non-header items
		if(((IListItem)item).getViewType() != EListItemType.LIST_HEADER){					
			//Close drawer
			this.mMainActivity.closeDrawer();
			//Proceed with click depending on itemtype
			MyListItem listItem = (MyListItem)item;
			// Targets are matched against the two marker constants that setupNavigationDrawer
			// assigned; anything else is taken as a fragment class name.
			if(listItem.getMenuTarget() == MainActivity.LOGOUT){
				DefaultApplication.Logout(this.mMainActivity);
			}
			else if(listItem.getMenuTarget() == MainActivity.CHANGE_TEAM){
			    this.changeTeam();
			}
			else if(listItem.getMenuTarget() != null){
				if(listItem.hasExtras()){
					// The extras carry values such as the page number set for the member defrayals
					// entry.
					this.mMainActivity.updateContent(listItem.getName(),listItem.getMenuTarget(),listItem.getExtras(),true);
				}
				else {
					this.mMainActivity.updateContent(listItem.getName(),listItem.getMenuTarget(),true);
				}
			}
		}
	}
	
	private void changeTeam(){
		//Open team selection
		Intent myIntent = new Intent(this.mMainActivity, SelectTeamActivity.class);
		// Team selection is started from the activity DefaultApplication holds; if it has none,
		// nothing opens.
		AMyActivity activity = DefaultApplication.GetActivity();
		if(activity != null){
			activity.startActivity(myIntent);
		}
	}
}
