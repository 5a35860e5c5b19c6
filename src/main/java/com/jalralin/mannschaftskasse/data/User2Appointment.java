/*
 * Links one user to one appointment with a join state and a free-text comment. The user and
 * appointment setters notify observers only when a different reference is set. The join state and
 * comment setters assign silently. Sorting follows the linked user's order.
 */
package com.jalralin.mannschaftskasse.data;

import com.jalralin.mannschaftskasse.abstracts.ADataObject;
import com.jalralin.mannschaftskasse.enums.EJoinState;

public class User2Appointment extends ADataObject<User2Appointment>
{

	private static final long	serialVersionUID	= -6472802052446784743L;
	private User				mUser;
	/**
	 * The constructor overwrites this MAYBE default with whatever state it is given.
	 */
	private EJoinState			mJoinState			= EJoinState.MAYBE;
	private Appointment			mAppointment;
	private String				mComment;

	public User2Appointment( User _usr, EJoinState _joins, String _comment, Appointment _appointment ) {

		this.mUser = _usr;
		this.mJoinState = _joins;
		this.mComment = _comment;
		this.mAppointment = _appointment;
	}

	public User getUser()
	{
		return this.mUser;
	}

	public void setUser( User _usr )
	{
		// Compared by reference, so an equal but separate User object still counts as a change.
		if ( this.mUser != _usr ) {
			this.mUser = _usr;
			super.setChanged();
			super.notifyObservers();
		}
	}

	public void setAppointment( Appointment _appointment )
	{
		if ( this.mAppointment != _appointment ) {
			this.mAppointment = _appointment;
			setChanged();
			notifyObservers();
		}
	}

	public Appointment getAppointment()
	{
		return this.mAppointment;
	}

	public void setJoinState( EJoinState _js )
	{
		// Unlike the user and appointment setters, this does not notify observers.
		this.mJoinState = _js;
	}

	public EJoinState getJoinState()
	{
		return this.mJoinState;
	}

	@Override
	public int compareTo( User2Appointment _another )
	{
		// The order comes from User.compareTo: rank first, then case-insensitive name.
		return this.mUser.compareTo( _another.getUser() );
	}

	public String getComment()
	{
		return this.mComment;
	}

	public void setComment( String _comment )
	{
		this.mComment = _comment;
	}
}
