/*
 * Holds the user groups, keeps them sorted and notifies observers on adds, deletes and changes
 * reported by any watched group. Deleting a group also unregisters this manager from it and
 * removes the group from each user that the users manager lists for it. reloadList only swaps in
 * an empty list; groups arrive through addGroups or setGroups.
 */
package com.jalralin.mannschaftskasse.manager;

import com.jalralin.mannschaftskasse.DefaultApplication;
import com.jalralin.mannschaftskasse.data.User;
import com.jalralin.mannschaftskasse.data.UsersGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class UserGroupsManager extends Observable implements Observer {

	private ArrayList<UsersGroup> mGroups;

	public UserGroupsManager()
	{
		reloadList();
	}

	public void reloadList()
	{
		mGroups = new ArrayList<UsersGroup>();
		Collections.sort(mGroups);
		super.setChanged();
		super.notifyObservers();
	}

	public ArrayList<UsersGroup> getGroupListPointer()
	{
		return mGroups;
	}

	public void addGroup(UsersGroup _group)
	{
		mGroups.add(_group);
		_group.addObserver(this);
		super.setChanged();
		super.notifyObservers();
	}

	public void deleteGroup(UsersGroup _group)
	{
		mGroups.remove(_group);
		_group.deleteObserver(this);

		// Each user holding the group drops it too, so no user keeps a reference to the deleted
		// group.
		List<User> users = DefaultApplication.GetUsersManager().getUsers(_group);
		for (User u : users)
			u.removeGroup(_group);

		super.setChanged();
		super.notifyObservers();
	}

	@Override
	public void update(Observable observable, Object data)
	{
		setChanged();
		notifyObservers();
	}

	public UsersGroup getGroup(int _groupId)
	{
		for (UsersGroup ug : mGroups)
		{
			if (ug.getId() == _groupId)
			{
				return ug;
			}
		}
		// Returns null, not a placeholder, when no group has this id.
		return null;
	}

	public void addGroups(List<UsersGroup> _usersgroups)
	{
		mGroups.addAll(_usersgroups);
		for (UsersGroup g : _usersgroups)
		{
			g.addObserver(this);
		}
		Collections.sort(mGroups);
		super.setChanged();
		super.notifyObservers();
	}

	public void clear()
	{
		// Clears without notifying; setGroups depends on addGroups for its single notification.
		mGroups.clear();
	}

	public void setGroups(List<UsersGroup> usersgroups)
	{
		mGroups.clear();
		addGroups(usersgroups);
	}

	public void notifyChanged()
	{
		super.setChanged();
		super.notifyObservers();
	}
}
