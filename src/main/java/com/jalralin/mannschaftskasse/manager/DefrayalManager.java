/*
 * Keeps the loaded defrayals in their natural sort order and answers filtered queries over them:
 * all of them, penalties (price zero or more) or rewards (price zero or less). Each query can be
 * limited to one user, and to unpaid entries, through Defrayal.affectsUser. Every add, and every
 * change reported by a watched defrayal, re-sorts the list and notifies observers through
 * markChanged. A lookup by id returns a shared placeholder instead of null when nothing matches.
 */
package com.jalralin.mannschaftskasse.manager;

import com.jalralin.mannschaftskasse.data.Defrayal;
import com.jalralin.mannschaftskasse.enums.EDefrayals;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class DefrayalManager extends Observable implements Observer {

	/**
	 * Placeholder that get returns whenever no id matches; every miss returns this same static
	 * instance.
	 */
	public static Defrayal MUnknownDefrayal = new Defrayal(-99, "Unbekannt", 0,
			0, 0);

	private ArrayList<Defrayal> mDefrayals;

	public DefrayalManager()
	{
		mDefrayals = new ArrayList<Defrayal>();
	}

	/**
	 * Any type other than PENALTIES or REWARDS falls through to getAll.
	 */
	public ArrayList<Defrayal> getDefrayalList(EDefrayals _type, int _userId,
			boolean _onlyUnpaid)
	{
		ArrayList<Defrayal> result;
		switch (_type)
		{
			case PENALTIES:
				result = getPenalties(_userId, _onlyUnpaid);
				break;
			case REWARDS:
				result = getRewards(_userId, _onlyUnpaid);
				break;
			default:
				result = getAll(_userId, _onlyUnpaid);
				break;
		}
		return result;
	}

	public ArrayList<Defrayal> getAll()
	{
		return getAll(-1, false);
	}

	/**
	 * A negative user id turns off filtering entirely, so _onlyUnpaid is then ignored; for
	 * example, getAll(-1, true) still includes paid entries. A new list is built on each call, so
	 * callers can change it without touching the managed one.
	 */
	public ArrayList<Defrayal> getAll(int _userId, boolean _onlyUnpaid)
	{
		ArrayList<Defrayal> res = new ArrayList<Defrayal>();
		if (mDefrayals != null)
		{
			if (_userId < 0)
			{
				res.addAll(mDefrayals);
			} else
			{
				for (Defrayal d : mDefrayals)
				{
					if (d.affectsUser(_userId, _onlyUnpaid))
						res.add(d);
				}
			}
		}
		return res;
	}

	public ArrayList<Defrayal> getRewards()
	{
		return getRewards(-1, false);
	}

	public ArrayList<Defrayal> getRewards(int _userId, boolean _onlyUnpaid)
	{
		ArrayList<Defrayal> res = new ArrayList<Defrayal>();
		for (Defrayal d : mDefrayals)
		{
			// A price of exactly zero passes both this test and the one in getPenalties, so such a
			// defrayal appears in both lists.
			if (d.getPrice() <= 0
					&& (_userId < 0 || d.affectsUser(_userId, _onlyUnpaid)))
				res.add(d);
		}
		return res;
	}

	public ArrayList<Defrayal> getPenalties()
	{
		return getPenalties(-1, false);
	}

	public ArrayList<Defrayal> getPenalties(int _userId, boolean _onlyUnpaid)
	{
		ArrayList<Defrayal> res = new ArrayList<Defrayal>();
		for (Defrayal d : mDefrayals)
		{
			if (d.getPrice() >= 0
					&& (_userId < 0 || d.affectsUser(_userId, _onlyUnpaid)))
				res.add(d);
		}
		return res;
	}

	public Defrayal get(int _id)
	{
		for (Defrayal d : mDefrayals)
		{
			if (d.getId() == _id)
				return d;
		}
		return MUnknownDefrayal;
	}

	public void addDefrayal(Defrayal _defrayal)
	{
		mDefrayals.add(_defrayal);
		_defrayal.addObserver(this);
		markChanged();
	}

	public void removeDefrayal(Defrayal _defrayal)
	{
		// Removal notifies without re-sorting, since taking an item out leaves the remaining items
		// in order.
		mDefrayals.remove(_defrayal);
		setChanged();
		notifyObservers();
	}

	@Override
	public void update(Observable observable, Object data)
	{
		markChanged();
	}

	public void addDefrayals(List<Defrayal> _defrayals)
	{
		mDefrayals.addAll(_defrayals);
		for (Defrayal d : _defrayals)
		{
			d.addObserver(this);
		}
		markChanged();
	}

	public void clear()
	{
		// Empties the list without notifying observers.
		mDefrayals.clear();
	}

	public void setDefrayals(List<Defrayal> defrayals)
	{
		mDefrayals.clear();
		addDefrayals(defrayals);
	}

	public void markChanged()
	{
		// Requires Defrayal to be Comparable; re-sorting on each change keeps every query
		// returning items in that order.
		Collections.sort(mDefrayals);
		setChanged();
		notifyObservers();
	}
}
