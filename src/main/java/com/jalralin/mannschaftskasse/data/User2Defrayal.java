/*
 * Records a user's share of a defrayal by storing only the two ids and a paid timestamp. getUser
 * and getDefrayal resolve the ids through the DefaultApplication managers on each call. Each
 * setter notifies observers only when the stored value changes.
 */
package com.jalralin.mannschaftskasse.data;

import com.jalralin.mannschaftskasse.DefaultApplication;

import java.io.Serializable;
import java.util.Observable;

public class User2Defrayal extends Observable implements Serializable
{

	private static final long	serialVersionUID	= 4128876273832293869L;
	private int					mUserId;
	private int					mDefrayalId;
	/**
	 * Stays 0 when the two-id constructor is used.
	 */
	private long				mDatePaid			= 0;

	public User2Defrayal( int _userId, int _defrayalId ) {
		this.mUserId = _userId;
		this.mDefrayalId = _defrayalId;
	}

	public User2Defrayal( int _userId, int _defrayalId, long _datePaid ) {
		this.mUserId = _userId;
		this.mDefrayalId = _defrayalId;
		this.mDatePaid = _datePaid;
	}

	public User getUser()
	{
		// Looked up on every call, so the result follows the manager's current contents.
		return DefaultApplication.GetUsersManager().get( this.mUserId );
	}

	public int getUserId()
	{
		return this.mUserId;
	}

	public void setUser( User _usr )
	{
		// _usr must be non-null; only the id is kept, not the object.
		if ( this.mUserId != _usr.getId() ) {
			this.mUserId = _usr.getId();
			super.setChanged();
			super.notifyObservers();
		}
	}

	public int getDefrayalId()
	{
		return this.mDefrayalId;
	}

	public void setDefrayal( Defrayal _def )
	{
		if ( this.mDefrayalId != _def.getId() ) {
			this.mDefrayalId = _def.getId();
			// java.util.Observable only calls its observers when setChanged has run before
			// notifyObservers.
			setChanged();
			notifyObservers();
		}
	}

	public Defrayal getDefrayal()
	{
		return DefaultApplication.GetDefrayalManager().get( this.mDefrayalId );
	}

	public void setDatePaid( long _date )
	{
		if ( this.mDatePaid != _date ) {
			this.mDatePaid = _date;
			super.setChanged();
			super.notifyObservers();
		}
	}

	public long getDatePaid()
	{
		return this.mDatePaid;
	}
}
