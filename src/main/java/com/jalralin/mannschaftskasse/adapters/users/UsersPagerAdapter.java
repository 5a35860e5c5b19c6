package com.jalralin.mannschaftskasse.adapters.users;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;

import com.jalralin.mannschaftskasse.DefaultApplication;
import com.jalralin.mannschaftskasse.R;
import com.jalralin.mannschaftskasse.data.UsersGroup;
import com.jalralin.mannschaftskasse.fragments.main.UsersFragment;

import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

/**
 * The {@link FragmentPagerAdapter} for the tabs with the {@link UsersFragment}.
 * 
 *
 */
public class UsersPagerAdapter extends FragmentPagerAdapter implements Observer {

	/**
	 * Contains a list of all groups of the team, only their names and ids.
	 */
	private List<UsersGroup> mGroups;

	/**
	 * Construct.
	 * 
	 * @param _uf
	 *            {@link UsersFragment} where the pager is located.
	 */
	public UsersPagerAdapter(UsersFragment _uf) {
		super(_uf.getChildFragmentManager());

		loadGroups();

		DefaultApplication.GetUserGroupsManager().addObserver(this);
	}

	/**
	 * Loads all groups.
	 */
	private void loadGroups() {

		// get the name for the first tab which represents to show "all users"
		Activity activity = DefaultApplication.GetActivity();
		// Falls back to a fixed German title when no activity is available for resources.
		String title = activity == null ? "Alle" : activity.getString(R.string.all);

		this.mGroups = new Vector<UsersGroup>();
		// Tab 0 is a pseudo group with id -1 so its fragment lists all users; the real groups
		// follow, shifted by one position.
		UsersGroup allGroup = new UsersGroup(-1, title);
		this.mGroups.add(allGroup);
		this.mGroups.addAll(DefaultApplication.GetUserGroupsManager().getGroupListPointer());
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return mGroups.get(position).getName();
	}

	@Override
	public Fragment getItem(int i) {
		Fragment f = new UsersListFragment();

		// set the group id given the position
		Bundle args = new Bundle();
		// Page i gets the id of mGroups entry i, so page 0 receives -1.
		args.putInt("groupId", mGroups.get(i).getId());
		f.setArguments(args);

		return f;
	}

	@Override
	public long getItemId(int position) {
		// Pages are kept per group id, so a page shows its own group after the groups change.
		return mGroups.get(position).getId();
	}

	@Override
	public int getItemPosition(Object object) {
		// Treats every page as changed, so notifyDataSetChanged rebuilds all pages instead of
		// keeping them in place.
		return FragmentPagerAdapter.POSITION_NONE;
	}

	@Override
	public int getCount() {
		return mGroups.size();
	}

	@Override
	public void update(Observable observable, Object data) {
		// The groups are reloaded before notifying, so getCount and the titles match the new list.
		loadGroups();
		super.notifyDataSetChanged();
	}
}
