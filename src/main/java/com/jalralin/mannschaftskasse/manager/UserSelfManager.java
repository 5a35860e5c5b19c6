/*
 * Holds the signed-in user together with that user's teams and pending invitations, each list kept
 * sorted. Observers are notified only when the user reference changes. Refilling the team or
 * invitation lists does not notify.
 */
package com.jalralin.mannschaftskasse.manager;

import com.jalralin.mannschaftskasse.data.TeamSelectionItem;
import com.jalralin.mannschaftskasse.data.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Observable;

public class UserSelfManager extends Observable {

	private User mUser;

	private ArrayList<TeamSelectionItem> mTeams;
	private ArrayList<TeamSelectionItem> mInvitations;

	public void setCurrentUser(User _user, ArrayList<TeamSelectionItem> teams,
			ArrayList<TeamSelectionItem> invitations)
	{
		// Passing null always takes this branch, so both lists are reset even if no user was set.
		// Passing the same non-null instance again leaves the lists untouched.
		if (mUser != _user || _user == null)
		{
			// A null list becomes an empty one, so the later clear-and-refill in setTeams and
			// setInvitations has a list to work on. A list that is passed in is kept and sorted in
			// place.
			mTeams = teams == null ? new ArrayList<TeamSelectionItem>() : teams;
			mInvitations = invitations == null ? new ArrayList<TeamSelectionItem>()
					: invitations;
			Collections.sort(mTeams);
			Collections.sort(mInvitations);

			mUser = _user;
			super.setChanged();
			super.notifyObservers();
		}
	}

	public void setCurrentUser(User _user)
	{
		if (mUser != _user)
		{
			mUser = _user;
			super.setChanged();
			super.notifyObservers();
		}
	}

	public User getCurrentUser()
	{
		return mUser;
	}

	public ArrayList<TeamSelectionItem> getCurrentUsersTeams()
	{
		return mTeams;
	}

	public ArrayList<TeamSelectionItem> getCurrentUsersInvitations()
	{
		return mInvitations;
	}

	public void clear()
	{
		// The lists are emptied rather than replaced, so references obtained earlier see them
		// empty.
		if (mTeams != null)
			mTeams.clear();
		if (mInvitations != null)
			mInvitations.clear();
		mUser = null;
	}

	public void setInvitations(List<TeamSelectionItem> teamInvites)
	{
		// Needs a prior call to the three-argument setCurrentUser, since mInvitations is null
		// until then.
		mInvitations.clear();
		mInvitations.addAll(teamInvites);
		Collections.sort(mInvitations);
	}

	public void setTeams(List<TeamSelectionItem> _teams)
	{
		mTeams.clear();
		mTeams.addAll(_teams);
		Collections.sort(mTeams);
	}
}
