/*
 * Models one charge levied on a set of users: a name, created, completed and due dates, a per-user
 * price, a type id, and a list of User2Defrayal entries that track each user's paid date. It
 * observes the entries passed to setUsers and re-broadcasts their changes as its own.
 * getUnpaidTotal adds the price once for each entry whose paid date is below 2. compareTo sorts
 * defrayals with something unpaid ahead of fully paid ones, then by due date and name. Users are
 * added by entry or by id, removed by id and marked paid by id.
 */
package com.jalralin.mannschaftskasse.data;

import com.jalralin.mannschaftskasse.abstracts.ADataObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class Defrayal extends ADataObject<Defrayal> implements Observer
{
	private static final long serialVersionUID = 6375058685545266046L;

	private String mName;
	private long mDateCreated;
	private long mDateCompleted;
	private long mDateDue;
	private double mPrice;
	public int mDefrayaltypeId;
	public ArrayList<User2Defrayal> mUser2Defrayal = new ArrayList<User2Defrayal>();

	/**
	 * Leaves the name null and the dates and price at zero.
	 */
	public Defrayal()
	{
		mDateCreated = 0;
	}

	public Defrayal( int _id, String _name, long _dateCreated, long _dateDue, double _price )
	{
		super( _id );
		mName = _name;
		mDateCreated = _dateCreated;
		mDateDue = _dateDue;
		mPrice = _price;
	}

	public String getName()
	{
		return mName;
	}

	public void setName( String _name )
	{
		if( _name != null )
		{
			if( _name.equals( mName ) == false )
			{
				mName = _name;
				setChanged();
				notifyObservers();
			}
		}
	}

	public long getDateCreated()
	{
		return mDateCreated;
	}

	public void setDateCreated( long _date )
	{
		if( mDateCreated != _date )
		{
			mDateCreated = _date;
			setChanged();
			notifyObservers();
		}
	}

	public long getDateCompleted()
	{
		return mDateCompleted;
	}

	public void setDateCompleted( long _date )
	{
		if( mDateCompleted != _date )
		{
			mDateCompleted = _date;
			setChanged();
			notifyObservers();
		}
	}

	public long getDateDue()
	{
		return mDateDue;
	}

	public void setDateDue( long _date )
	{
		if( mDateDue != _date )
		{
			mDateDue = _date;
			setChanged();
			notifyObservers();
		}
	}

	public double getPrice()
	{
		return mPrice;
	}

	public void setPrice( double _price )
	{
		if( mPrice != _price )
		{
			mPrice = _price;
			setChanged();
			notifyObservers();
		}
	}

	public int getDefrayaltype()
	{
		return mDefrayaltypeId;
	}

	public void setDefrayaltypeId( int _id )
	{
		if( mDefrayaltypeId != _id )
		{
			mDefrayaltypeId = _id;
			setChanged();
			notifyObservers();
		}
	}

	public List<User2Defrayal> getUsersPointer()
	{
		return mUser2Defrayal;
	}

	/**
	 * Uses contains, so a duplicate is judged by User2Defrayal's equals. Unlike setUsers, this
	 * method does not make the defrayal observe the added entry.
	 */
	public void addUser( User2Defrayal _entry )
	{
		if( mUser2Defrayal.contains( _entry ) == false )
		{
			mUser2Defrayal.add( _entry );
			setChanged();
			notifyObservers();
		}
	}

	/**
	 * Returns early when any entry already has this user id. The new entry takes this defrayal's
	 * current id from getId.
	 */
	public void addUser( int _userId )
	{
		if( mUser2Defrayal == null )
			mUser2Defrayal = new ArrayList<User2Defrayal>();

		for( User2Defrayal u2d : mUser2Defrayal )
		{
			if( u2d.getUserId() == _userId )
				return;
		}
		mUser2Defrayal.add( new User2Defrayal( _userId, getId() ) );
		setChanged();
		notifyObservers();
	}

	/**
	 * Replaces all entries and subscribes this defrayal to each one, so a change inside an entry
	 * reaches update and is passed on to this defrayal's observers.
	 */
	public void setUsers( List<User2Defrayal> _users )
	{
		mUser2Defrayal.clear();
		mUser2Defrayal.addAll( _users );
		for( User2Defrayal u2d : _users )
			u2d.addObserver( this );
		setChanged();
		notifyObservers();
	}

	/**
	 * With _onlyIfUnpaid false, any entry for the user matches. With true, the entry must also
	 * have a paid date below 2: a paid date of 0 matches, but 1700000000000 does not.
	 */
	public boolean affectsUser( int _userId, boolean _onlyIfUnpaid )
	{
		for( User2Defrayal u2d : mUser2Defrayal )
		{
			if( ( u2d.getUser().getId() == _userId ) )
				if( ( ( _onlyIfUnpaid == false ) || ( u2d.getDatePaid() < 2 ) ) )
					return true;
		}
		return false;
	}

	/**
	 * Passes on any change from an observed entry without checking which entry sent it.
	 */
	@Override
	public void update( Observable observable, Object data )
	{
		setChanged();
		notifyObservers();
	}

	/**
	 * Matches the user by reference, and a user with no entry counts as not completed.
	 */
	public boolean isCompletedFor( User _usr )
	{
		for( User2Defrayal u2d : mUser2Defrayal )
		{
			if( u2d.getUser() == _usr )
				return ( u2d.getDatePaid() > 1 );
		}
		return false;
	}
	
	@Override
	public int compareTo( Defrayal _another )
	{
		double otherUnpaid = _another.getUnpaidTotal();
		double selfUnpaid = getUnpaidTotal();
		int res;
		
		// If only the other defrayal is fully paid, this one sorts first (-1). If only this one is
		// fully paid, it sorts after (1). Otherwise an earlier due date wins: a due date of 100
		// against 200 gives -1. Equal due dates fall back to the lowercase name.
		if( otherUnpaid == 0.0 && selfUnpaid != 0.0 )
		{
			res = -1;
		}
		else if( otherUnpaid != 0.0 && selfUnpaid == 0.0 )
		{
			res = 1;
		}
		else
		{
			res = (int) Math.signum( mDateDue - _another.getDateDue() );
			if( res == 0 )
				res = mName.toLowerCase().compareTo( _another.getName().toLowerCase() );
		}
		return res;
	}
	
	/**
	 * Example: a price of 5.0 with three entries whose paid dates are 0, 1 and 1700000000000 gives
	 * 10.0.
	 */
	public double getUnpaidTotal()
	{
		double res = 0.0;
		for( User2Defrayal u : mUser2Defrayal )
		{
			if( u.getDatePaid() < 2 )
				res += mPrice;
		}
		return res;
	}
	
	/**
	 * Scans from the end and removes only the last matching entry. It sends no observer
	 * notification.
	 */
	public boolean removeUser( int _userId )
	{
		if( mUser2Defrayal != null )
		{
			for( int i = mUser2Defrayal.size() - 1; i >= 0; --i )
			{
				if( mUser2Defrayal.get( i ).getUserId() == _userId )
				{
					mUser2Defrayal.remove( i );
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Sets the paid date on the first entry for this user, and _entryDate must not be null. The
	 * defrayal itself hears of the change only if it observes that entry, as it does after
	 * setUsers.
	 */
	public boolean markUserPaid( int _userId, Date _entryDate )
	{
		if( mUser2Defrayal != null )
		{
			for( User2Defrayal u2d : mUser2Defrayal )
			{
				if( u2d.getUserId() == _userId )
				{
					u2d.setDatePaid( _entryDate.getTime() );
					return true;
				}
			}
		}
		return false;
	}
}
