/*
 * Holds the currently selected team and notifies observers only when a different instance is set.
 * clear resets it to null without notifying.
 */
package com.jalralin.mannschaftskasse.manager;

import com.jalralin.mannschaftskasse.data.Team;

import java.util.Observable;

public class TeamManager extends Observable {

	private Team mTeam;

	public void setTeam(Team _team)
	{
		if (mTeam != _team)
		{
			mTeam = _team;
			super.setChanged();
			super.notifyObservers();
		}
	}

	public Team getTeam()
	{
		return mTeam;
	}

	public void clear()
	{
		mTeam = null;
	}
}
