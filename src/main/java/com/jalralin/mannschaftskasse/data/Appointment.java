/*
 * Holds one team appointment: a name, description, place, required number of users, a date-time
 * stored as a long, and a list of participation entries. Each setter stores the value and notifies
 * observers only when the value actually differs, and the string setters ignore null. addUser
 * creates the participation entries, and get and getComments filter them by join state. compareTo
 * puts later date-times first and falls back to the case-insensitive name.
 */
package com.jalralin.mannschaftskasse.data;

import com.jalralin.mannschaftskasse.abstracts.ADataObject;
import com.jalralin.mannschaftskasse.enums.EJoinState;

import java.util.List;
import java.util.Vector;

public class Appointment extends ADataObject<Appointment>
{
	private static final long serialVersionUID = -515239913858586319L;

	private String mName;
	private long mDateTime;
	private String mDescription;
	private String mPlace;
	private int mRequiredUsers;
	
	public Appointment(String _name, String _description, String _place, int _reqUsers, long _dateTime)
	{
		super();
		
		mName = _name;
		mDateTime = _dateTime;
		mDescription = _description;
		mPlace = _place;
		mRequiredUsers = _reqUsers;
	}
	
	public String getName()
	{
		return mName;
	}

	/**
	 * A null name is ignored rather than cleared, so this setter can never set the field to null.
	 */
	public void setName( String _name )
	{
		if ( _name != null )
		{
			if ( _name.equals( mName ) == false )
			{
				mName = _name;
				setChanged();
				notifyObservers();
			}
		}
	}
	
	public String getDescription()
	{
		return mDescription;
	}
	
	public void setDescription( String _Description )
	{
		if ( _Description != null )
		{
			if ( _Description.equals( mDescription ) == false )
			{
				mDescription = _Description;
				setChanged();
				notifyObservers();
			}
		}
	}
	
	public String getPlace()
	{
		return mPlace;
	}
	
	public void setPlace( String _Place )
	{
		if ( _Place != null )
		{
			if ( _Place.equals( mPlace ) == false )
			{
				mPlace = _Place;
				setChanged();
				notifyObservers();
			}
		}
	}
	
	public int getRequiredUsers()
	{
		return mRequiredUsers;
	}
	
	public void setRequiredUsers( int _RequiredUsers )
	{
		if ( _RequiredUsers != mRequiredUsers )
		{
			mRequiredUsers = _RequiredUsers;
			setChanged();
			notifyObservers();
		}
	}
	
	public long getDateTime()
	{
		return mDateTime;
	}
	
	public void setDateTime( long _date )
	{
		if ( mDateTime != _date )
		{
			mDateTime = _date;
			setChanged();
			notifyObservers();
		}
	}
	
	/**
	 * getUsersPointer hands this list out directly, so edits made through it skip the observer
	 * notification that addUser sends.
	 */
	private List<User2Appointment> mUsers = new Vector<User2Appointment>();
	
	public List<User2Appointment> getUsersPointer()
	{
		return mUsers;
	}
	
	/**
	 * There is no duplicate check, so adding the same user twice creates two entries, and
	 * getUserParticipation then reports only the first one.
	 */
	public void addUser( User _usr, EJoinState _js, String _comment )
	{
		mUsers.add( new User2Appointment( _usr, _js, _comment, this ) );
		setChanged();
		notifyObservers();
	}
	
	/**
	 * Builds a new list, so callers can change the result without touching the appointment's own
	 * entries.
	 */
	public List<User2Appointment> get( EJoinState _state )
	{
		List<User2Appointment> result = new Vector<User2Appointment>();
		for ( User2Appointment u2a : mUsers )
		{
			if ( u2a.getJoinState() == _state )
				result.add( u2a );
		}
		return result;
	}
	
	/**
	 * Matches the user by reference, not by equals, and returns null when the user has no entry.
	 */
	public EJoinState getUserParticipation( User _usr )
	{
		for ( User2Appointment u2a : mUsers )
		{
			if ( _usr == u2a.getUser() )
			{
				return u2a.getJoinState();
			}
		}
		return null;
	}
	
	/**
	 * Works like get but also skips entries whose comment is null or empty.
	 */
	public List<User2Appointment> getComments( EJoinState _state )
	{
		List<User2Appointment> comments = new Vector<User2Appointment>();
		for ( User2Appointment u2a : mUsers )
		{
			if ( u2a.getJoinState() == _state && u2a.getComment() != null && ( !u2a.getComment().isEmpty() ) )
				comments.add( u2a );
		}
		return comments;
	}
	
	@Override
	public int compareTo( Appointment _another )
	{
		// Subtracting this date from the other's puts later dates first: with this at 200 and the
		// other at 100, signum(100 - 200) gives -1. Equal dates fall back to the lowercase name
		// order.
		int res = (int)Math.signum( _another.getDateTime() - mDateTime );
		if ( res == 0 )
			res = mName.toLowerCase().compareTo( _another.getName().toLowerCase() );
		return res;
	}
}
