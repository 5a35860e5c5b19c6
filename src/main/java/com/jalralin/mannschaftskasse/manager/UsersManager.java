package com.jalralin.mannschaftskasse.manager;

import android.util.SparseArray;

import com.jalralin.mannschaftskasse.DefaultApplication;
import com.jalralin.mannschaftskasse.abstracts.AManager;
import com.jalralin.mannschaftskasse.data.User;
import com.jalralin.mannschaftskasse.data.UsersGroup;
import com.jalralin.mannschaftskasse.enums.EMembershipState;
import com.jalralin.mannschaftskasse.enums.ERanks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

/**
 * This class manages users and handles notification.
 * 
 * This class automatically observes added users.
 * This class also sorts the user array.
 */
public class UsersManager extends AManager<User> implements Observer {
	public static User MUnknownUser = new User(-99, "Unbekannt", "", "-", ERanks.UNRANKED,
			EMembershipState.DECLINED, null);

	// Fields
	SparseArray<User> mDeletedUsers;
	private TeamManager mTeamManager;

	public UsersManager(TeamManager _teamMgr) {
		super(new ArrayList<User>());
		this.add(DefaultApplication.GetUserSelfManager().getCurrentUser());
		this.mDeletedUsers = new SparseArray<User>();
		this.mTeamManager = _teamMgr;
		this.mTeamManager.addObserver(this);
	}

	/**
	 * Get the users from the manager. When the given UsersGroup is null, all
	 * users will be returned. Else, the users are filtered by their
	 * UsersGroups.
	 * 
	 * @param _group
	 *            - The users group.
	 */
	public List<User> getUsers(UsersGroup _group) {
		List<User> res = new Vector<User>();

		// Return all users
		if (_group == null) {
			res.addAll(this.mData);
		} else {
			// Return filtered users
			for (User u : this.mData) {
				if (u.getGroupsPointer().contains(_group)) {
					res.add(u);
				}
			}
		}
		return res;
	}

	/**
	 * Adds a single user to the users. This manager automatically observes
	 * the added user.
	 * 
	 * @param _user
	 *            - A user to add.
	 */
	@Override
	public void add(User _user) {
		if (_user != null) {
			_user.addObserver(this);
			super.add(_user);
		}
	}

	@Override
	public void update(Observable observable, Object data) {
		Collections.sort(this.mData);

		super.setChanged();
		super.notifyObservers();
	}

	/**
	 * Gets the user from its id.
	 * @return Returns the user or the unknown user.
	 */
	@Override
	public User get(int _id) {
		User u = super.get(_id);
		if (u == null && this.mDeletedUsers != null)
			u = this.mDeletedUsers.get(_id);
		if (u == null)
			u = MUnknownUser;
		return u;
	}

	public int count() {
		return this.mData.size();
	}

	@Override
	public void add(List<User> _users) {
		for (User u : _users)
			u.addObserver(this);
		super.add(_users);
	}

	@Override
	public void set(List<User> _users) {
		this.mData.clear();
		this.add(_users);
	}

	@Override
	public void clear() {
		this.mDeletedUsers.clear();
		super.clear();
	}
	
	public void notifyChanged()
	{
		super.setChanged();
		super.notifyObservers();
	}

	// ################## DELETED USERS #####################
	/**
	 * Sets the deleted Users
	 * @param _deletedUsers
	 */
	public void setDeletedUsers(List<User> _deletedUsers)
	{
		this.mDeletedUsers.clear();
		for (User u : _deletedUsers)
		{
			this.mDeletedUsers.put(u.getId(), u);
		}
		this.notifyChanged();
	}
	
	/**
	 * Adds a single deleted User
	 * @param _user
	 */
	public void addDeletedUser(User _user)
	{
		if (_user != null)
		{
			this.mDeletedUsers.put(_user.getId(), _user);
		}
		this.notifyChanged();
	}
	
	/**
	 * Removes a deleted user
	 * @param _id
	 */
	public void removeDeletedUser(int _id)
	{
		this.mDeletedUsers.remove(_id);
		this.notifyChanged();
	}
	
	public ArrayList<User> getDeletedUsers()
	{
		ArrayList<User> res = new ArrayList<>();
		for (int i = 0; i < this.mDeletedUsers.size(); i++)
			res.add(this.mDeletedUsers.valueAt(i));
		Collections.sort(res);
		return res;
	}
	
	/* Fast user updater for get all teams task	 */
	private void updateUsers(SparseArray<User> _users)
	{
		List<User> oldUserList = this.getListPointer();
		int oldUserCount = oldUserList.size();
		// iterate given users and update users
		for (int i = 0; i < oldUserCount; i++)
		{
			User oldUser = oldUserList.get(i);
			User newUser = _users.get(oldUser.getId());
			if (newUser == null) // User is no longer among the given users
			{
				// move the user from the users to the deleted users
				oldUserList.remove(i);
				this.addDeletedUser(oldUser);
				
				oldUserCount = oldUserCount - 1;
				i = i - 1; 
			}
			else // Update old user
			{
				oldUser.update(newUser);
				// remove the new user from the users array
				_users.remove(oldUser.getId());
			}			
		}
		
		// Run reverse through the given users, it's still containing the newly added users
		for (int i = (_users.size() - 1); i >= 0; i--)
		{
			User u = _users.valueAt(i);
			// Prefer an existing deleted user instance with the same id, brought up to the new data
			u = this.mDeletedUsers.get(u.getId(), u);
			if (u != _users.valueAt(i))
				u.update(_users.valueAt(i));
			u.addObserver(this);
			oldUserList.add(u);
		}
	}
	
	/* Fast user updater for get all teams task */
	private void updateDeletedUsers(SparseArray<User> _users)
	{
		int oldUserCount = this.mDeletedUsers.size();
		// iterate over all deleted users and update them
		for (int i = 0; i < oldUserCount; i++)
		{
			User oldUser = this.mDeletedUsers.valueAt(i);
			User newUser = _users.get(oldUser.getId());
			if (newUser == null)
			{
				// Remove the user from deleted users
				this.mDeletedUsers.removeAt(i);
				
				oldUserCount = oldUserCount - 1;
				i = i - 1;
				
			}
			else
			{
				// Update the user and remove it from the given users
				oldUser.update(newUser);
				_users.remove(oldUser.getId());
			}
		}
		
		// All users, which is still in the given array, shall be inserted into the deleted users
		// Run reverse through the given users, and add the users to the deleteUsers
		for (int i = (_users.size() - 1); i >= 0; i--)
		{
			this.mDeletedUsers.put(_users.keyAt(i), _users.valueAt(i));
		}
	}
	
	/**
	 * Updates the usermanager with new user data. The new data are not cloned.
	 * The comparison is done by the users id.
	 * 
	 * @param _users
	 * @param _deletedUsers
	 */
	public void update(SparseArray<User> _users, SparseArray<User> _deletedUsers)
	{
		// Update or remove old users and add news ones
		this.updateUsers(_users);
		// update or delete old deleted users and add new ones
		this.updateDeletedUsers(_deletedUsers);
		
		// Notify the users manager
		DefaultApplication.GetUsersManager().notifyChanged();
	}
	
	public void clearDeletedUser()
	{
		this.mDeletedUsers.clear();
	}	
}
