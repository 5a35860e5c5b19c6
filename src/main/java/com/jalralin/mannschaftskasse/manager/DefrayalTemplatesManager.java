/*
 * Keeps the defrayal templates of the current team and mirrors them into a per-team
 * SharedPreferences file. Each template is one entry, keyed by its id in decimal and holding its
 * parsable string. setTeam opens that file and rebuilds the list from it. Adding or removing a
 * template, or a change reported by a watched template, writes the entry with commit and then
 * notifies observers. The penalty and reward views split templates by the sign of their default
 * price.
 */
package com.jalralin.mannschaftskasse.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalralin.mannschaftskasse.DefaultApplication;
import com.jalralin.mannschaftskasse.data.DefrayalTemplate;
import com.jalralin.mannschaftskasse.data.Team;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

public class DefrayalTemplatesManager extends Observable implements Observer {

	private List<DefrayalTemplate> mDefrayalTemplates;

	private SharedPreferences mPreferences;
	private SharedPreferences.Editor mPreferencesEdit;

	/**
	 * Without a current team no preferences file is opened and the list starts empty. Adding,
	 * removing and update all write through the editor that setTeam creates, so setTeam must run
	 * before them.
	 */
	public DefrayalTemplatesManager()
	{
		Team t = DefaultApplication.GetTeamManager().getTeam();
		if (t != null)
		{
			setTeam(t.getId());
		} else
		{
			loadDefrayals();
		}
	}

	public void setTeam(int _teamId)
	{
		// Each team id gets its own preferences file, so switching teams swaps the whole template
		// set; for example, team 7 reads the file ending in _7.
		this.mPreferences = DefaultApplication
				.GetActivity()
				.getSharedPreferences(
						"com.jalralin.teamcash.defrayal_templates_" + _teamId,
						Context.MODE_PRIVATE);
		this.mPreferencesEdit = this.mPreferences.edit();
		loadDefrayals();
	}

	private void loadDefrayals()
	{
		// A fresh list replaces the old one, so a reference taken earlier from getAllListPointer
		// keeps the old templates.
		mDefrayalTemplates = new Vector<DefrayalTemplate>();
		if (mPreferences != null)
		{
			Map<String, ?> templates = mPreferences.getAll();
			for (Map.Entry<String, ?> template : templates.entrySet())
			{
				// Every stored key must parse as a long and every value must be a String, or
				// loading throws.
				DefrayalTemplate dt = DefrayalTemplate.fromString(
						Long.parseLong(template.getKey()),
						(String) template.getValue());
				dt.addObserver(this);
				mDefrayalTemplates.add(dt);
			}
		}
		setChanged();
		notifyObservers();
	}

	public List<DefrayalTemplate> getAllListPointer()
	{
		return mDefrayalTemplates;
	}

	public void addDefrayalTemplate(DefrayalTemplate _dt)
	{
		mDefrayalTemplates.add(_dt);
		mPreferencesEdit.putString("" + _dt.getMyId(), _dt.getParsableString())
				.commit();
		_dt.addObserver(this);
		setChanged();
		notifyObservers();
	}

	public void removeDefrayalTemplate(DefrayalTemplate _dt)
	{
		mDefrayalTemplates.remove(_dt);
		mPreferencesEdit.remove(Long.toString(_dt.getMyId())).commit();
		setChanged();
		notifyObservers();
	}

	@Override
	public void update(Observable observable, Object data)
	{
		// Only templates register this manager as an observer, so the cast holds. The changed
		// template is written again under its id, replacing its previous entry.
		DefrayalTemplate dt = (DefrayalTemplate) observable;
		mPreferencesEdit.putString("" + dt.getMyId(), dt.getParsableString())
				.commit();
		setChanged();
		notifyObservers();
	}

	public boolean hasPenaltyTemplates()
	{
		for (DefrayalTemplate d : mDefrayalTemplates)
		{
			// Templates with a default price of zero or above count as penalties, zero or below as
			// rewards; zero counts as both.
			if (d.getDefaultPrice() >= 0)
				return true;
		}
		return false;
	}

	public boolean hasRewardTemplates()
	{
		for (DefrayalTemplate d : mDefrayalTemplates)
		{
			if (d.getDefaultPrice() <= 0)
				return true;
		}
		return false;
	}

	public List<DefrayalTemplate> getPenalties()
	{
		List<DefrayalTemplate> res = new ArrayList<DefrayalTemplate>();
		for (DefrayalTemplate d : mDefrayalTemplates)
		{
			if (d.getDefaultPrice() >= 0)
				res.add(d);
		}
		return res;
	}

	public List<DefrayalTemplate> getRewards()
	{
		List<DefrayalTemplate> res = new ArrayList<DefrayalTemplate>();
		for (DefrayalTemplate d : mDefrayalTemplates)
		{
			if (d.getDefaultPrice() <= 0)
				res.add(d);
		}
		return res;
	}
}
