/*
 * Records one team expense with an author, title, date, description and amount. Setters notify
 * observers only on a real change, and entries sort newest first, then by lowercase title.
 */
package com.jalralin.mannschaftskasse.data;

import com.jalralin.mannschaftskasse.abstracts.ADataObject;

public class Teamdefrayal extends ADataObject<Teamdefrayal>
{
	private static final long serialVersionUID = -7414246054356325895L;

	private User mAuthor;
	private String  mTitle;
	private long mDate;
	private String  mDescription;
	private double mAmount;
	
	public Teamdefrayal( User _author, String _title, long _date, String _description, double _amount )
	{
		super();
		mAuthor = _author;
		mTitle = _title;
		mDate = _date;
		mDescription = _description;
		mAmount = _amount;
	}
	
	public Teamdefrayal( int _id, User _author, String _title, long _date, String _description, double _amount)
	{
		super( _id );
		mAuthor = _author;
		mTitle = _title;
		mDate = _date;
		mDescription = _description;
		mAmount = _amount;
	}
	
	public void setAmount( double _amount )
	{
		// Compares doubles exactly, so 2.5 and 2.5000000001 count as different and trigger a
		// notification.
		if(mAmount != _amount)
		{
			mAmount = _amount;
			super.setChanged();
			super.notifyObservers();
		}
	}
	
	public double getAmount()
	{
		return mAmount;
	}
	
	/**
	 * Compares authors by reference, so a distinct but equal User still triggers a notification.
	 */
	public void setAuthor( User _author )
	{
		if (  mAuthor != _author )
		{
			mAuthor = _author;
			super.setChanged();
			super.notifyObservers();
		}
	}
	
	public User getAuthor()
	{
		return mAuthor;
	}
	
	public void setTitle( String _title )
	{
		if ( mTitle == null || ( mTitle.equals( _title ) == false ) )
		{
			mTitle = _title;
			super.setChanged();
			super.notifyObservers();
		}
	}

	public String getTitle()
	{
		return mTitle;
	}

	public void setDate( long _date )
	{
		if ( _date != mDate )
		{
			mDate = _date;
			super.setChanged();
			super.notifyObservers();
		}
	}

	public long getDate()
	{
		return mDate;
	}
	
	/**
	 * Writes mDescription, which getText also reads. Null is accepted, and a null current
	 * description always counts as a change.
	 */
	public void setText( String _text )
	{
		if ( mDescription == null || ( mDescription.equals( _text ) == false ) )
		{
			mDescription = _text;
			super.setChanged();
			super.notifyObservers();
		}
	}

	public String getText()
	{
		return mDescription;
	}
	
	@Override
	public int compareTo( Teamdefrayal _another )
	{
		// Later dates sort first: with this at 100 and the other at 200, signum(200 - 100) gives
		// 1, so this one sorts after. Equal dates compare titles, which must be non-null.
		int res = (int)Math.signum( _another.mDate - mDate );
		if ( res == 0 )
			res = mTitle.toLowerCase().compareTo( _another.getTitle().toLowerCase() );
		return res;
	}
}
